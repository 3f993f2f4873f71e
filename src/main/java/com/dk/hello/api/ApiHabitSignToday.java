/*
 * Builds the form POST that signs one habit for today at habit/sign, and turns the reply into a
 * Habit. getParams reads the stored userId and token from HabitSharedPre when it is called, so
 * both must be saved before the request is built; habitId and continueDays come from the caller.
 * getParser returns a new inner parser. Its parse first lets ApiParser read ret and msg, then
 * copies the data object's fields and sign dates into a new Habit. Errors are only printed, so the
 * Habit is returned partly or wholly unfilled but never null.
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

public class ApiHabitSignToday extends AbsApi {
    /**
     * 上下文
     */
    private Context context;
    private int habitId;
    private int continueDays;

    public ApiHabitSignToday(Context context, int habitId, int continueDays) {
        this.context = context;
        this.habitId = habitId;
        this.continueDays = continueDays;
    }

    @Override
    public RequestParams getParams() {
        RequestParams params = new RequestParams();
        // The empty-string concatenation turns the int into its decimal text, so a userId of 42 is
        // sent as "42"; the int fields below are sent the same way.
        params.add("userId", "" + HabitSharedPre.instance().getInt("userId"));
        params.add("token", HabitSharedPre.instance().getString("token"));
        params.add("habitId", habitId + "");
        params.add("continueDays", continueDays + "");
        return params;
    }


    @Override
    public JSONObject getParamsJson() {
        // No JSON body is built; isJsonPost returns false, so the request is described only by the
        // form parameters from getParams.
        return null;
    }

    @Override
    public boolean isJsonPost() {
        return false;
    }


    @Override
    public ApiParser getParser() {
        return new thisParser();
    }


    public class thisParser  extends ApiParser{
        @Override
        public Object parse(String jsonStr) {
            // Must run first: it replaces jo with the parsed reply and fills ret and message, and
            // every read below goes through jo. If jsonStr is not valid JSON, jo keeps its earlier
            // object, which is empty on a fresh parser, so has(DATA) is false and an empty Habit
            // is returned.
            super.parse(jsonStr);
            Habit res = new Habit();
            try {
                if(jo.has(DATA)){
                    String data = getString(DATA);
                    // A missing key gives null from getString, and a JSON null value comes back as
                    // the text "null"; both end with an empty Habit.
                    if(data==null||data.equals("null")){
                        return res;
                    }
                    // data holds an object. Each field below falls back to 0, false or null
                    // through the ApiParser helpers when it is missing or unreadable, so one
                    // absent field does not stop the others.
                    JSONObject jsonObject = new JSONObject(data);
                    res.setHabitId(getIntByJSONObject(jsonObject,"habitId"));
                    res.setName(getStringByJSONObject(jsonObject,"habitName"));
                    res.setStartTime(getLongByJSONObject(jsonObject,"startTime"));
                    res.setEndTime(getLongByJSONObject(jsonObject,"endTime"));
                    res.setState(getIntByJSONObject(jsonObject,"state"));
                    res.setRechargeId(getIntByJSONObject(jsonObject,"rechargeId"));
                    res.setRechargeSucceed(getBooleanByJSONObject(jsonObject,"rechargeSucceed"));
                    res.setRefund(getBooleanByJSONObject(jsonObject,"refund"));
                    res.setDepositTotal(getIntByJSONObject(jsonObject,"depositTotal"));
                    res.setTodaySignAdd(getIntByJSONObject(jsonObject,"todaySignAdd"));
                    res.setLimitStartTime(getLongByJSONObject(jsonObject,"limitStartTime"));
                    res.setLimitEndTime(getLongByJSONObject(jsonObject,"limitEndTime"));
                    res.setLastSetLimitTime(getLongByJSONObject(jsonObject,"lastSetLimitTime"));
                    ArrayList<CalendarDay> signList = new ArrayList<>();
                    // signList is read as text and parsed again as an array. A failure here is
                    // caught below after the fields above are already set, so the Habit keeps them
                    // but gets no sign list.
                    String signListJson = getStringByJSONObject(jsonObject,"signList");
                    JSONArray jsonArray = new JSONArray(signListJson);
                    int size = jsonArray.length();
                    for(int i=0;i<size;i++){
                        // Each entry is a time in milliseconds since the epoch, as new Date(long)
                        // expects; for example 86400000 is one day after the epoch, and
                        // CalendarDay.from then builds the day from that Date.
                        long signDay = (long)jsonArray.get(i);
                        CalendarDay calendarDay = CalendarDay.from(new Date(signDay));
                        signList.add(calendarDay);
                    }
                    res.setSignList(signList);
                }
            }catch (Exception e){
                // The error is only printed; the caller gets whatever was filled in before it.
                e.printStackTrace();
            }
            return res;
        }
    }

    @Override
    public HttpType getHttpType() {
        return HttpType.POST;
    }

    @Override
    public String getKeyUrl() {
        return "habit/sign";
    }

}
