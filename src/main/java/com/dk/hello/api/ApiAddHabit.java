/*
 * Sends a POST with the stored user id, the token and a new habit name, then turns the DATA object
 * of the reply into a Habit. Parameters are read fresh on each getParams call. The parser copies
 * the scalar fields one by one, then converts signList, an array of millisecond timestamps, into
 * CalendarDay entries.
 */
package com.dk.hello.api;

import android.content.Context;

import com.dk.hello.HabitSharedPre;
import com.dk.hello.model.Habit;
import com.dk.hello.widget.calendarview.CalendarDay;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApiAddHabit extends  AbsApi {

    private String name;

    private Context context;

    public ApiAddHabit(Context context,String name) {
        this.context = context;
        this.name = name;
    }

    @Override
    public String getKeyUrl() {
        return "habit/add";
    }

    @Override
    public JSONObject getParamsJson() {
        return null;
    }

    @Override
    public boolean isJsonPost() {
        return false;
    }

    @Override
    public RequestParams getParams() {
        RequestParams params = new RequestParams();
        params.add("userId", HabitSharedPre.instance().getInt("userId") + "");
        params.add("token", HabitSharedPre.instance().getString("token"));
        params.add("habitName", name);
        return params;
    }

    @Override
    public ApiParser getParser() {
        return new ApiAddHabit.thisParser();
    }

    @Override
    public HttpType getHttpType() {
        return HttpType.POST;
    }

    public class thisParser extends ApiParser{

        @Override
        public Object parse(String body) {
            // The inherited parse runs before jo is read below.
            super.parse(body);
            Habit habit = new Habit();
            try {
                if (jo.has(DATA)) {
                    String data = getString(DATA);
                    // A missing DATA value or the literal text null returns a Habit holding only
                    // its default field values.
                    if (data == null || data.equals("null"))
                        return habit;
                    JSONObject jsonData = new JSONObject(data);
                    // Fields are set in this order. If the JSONObject construction or any getter
                    // throws, the catch leaves every later field at its default and still returns
                    // the partly filled habit.
                    habit.setHabitId(getIntByJSONObject(jsonData,"habitId"));
                    habit.setName(getStringByJSONObject(jsonData,"habitName"));
                    habit.setStartTime(getLongByJSONObject(jsonData,"startTime"));
                    habit.setEndTime(getLongByJSONObject(jsonData,"endTime"));
                    habit.setState(getIntByJSONObject(jsonData,"state"));
                    habit.setRechargeId(getIntByJSONObject(jsonData,"rechargeId"));
                    habit.setRechargeSucceed(getBooleanByJSONObject(jsonData,"rechargeSucceed"));
                    habit.setRefund(getBooleanByJSONObject(jsonData,"refund"));
                    habit.setDepositTotal(getIntByJSONObject(jsonData,"depositTotal"));
                    habit.setTodaySignAdd(getIntByJSONObject(jsonData,"todaySignAdd"));
                    habit.setLimitStartTime(getLongByJSONObject(jsonData,"limitStartTime"));
                    habit.setLimitEndTime(getLongByJSONObject(jsonData,"limitEndTime"));
                    habit.setLastSetLimitTime(getLongByJSONObject(jsonData,"lastSetLimitTime"));

                    ArrayList<CalendarDay> arrayList = new ArrayList<>();
                    // signList arrives as a string and is parsed again as a JSON array. Each
                    // element is cast to long, passed to Date as milliseconds since the epoch, and
                    // reduced to a CalendarDay.
                    String signList = getStringByJSONObject(jsonData,"signList");
                    JSONArray jsonArray = new JSONArray(signList);
                    int n = jsonArray.length();
                    for (int i = 0; i < n; i++) {
                        // This cast needs the element to be a Long. Any other type throws, which
                        // stops the loop and skips setSignList below.
                        long time = (long)jsonArray.get(i);
                        CalendarDay calendarDay = CalendarDay.from(new Date(time));
                        arrayList.add(calendarDay);
                    }
                    // Runs only after every element has been converted.
                    habit.setSignList(arrayList);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return habit;
        }

    }
}
