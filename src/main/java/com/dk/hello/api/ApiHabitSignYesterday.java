/*
 * Builds the form POST that signs one habit for the previous day at habit/signYesterday. It sends
 * the same parameters as the sign-today request: the stored userId and token, read from
 * HabitSharedPre when getParams runs, plus the caller's habitId and continueDays. The reply goes
 * through the same steps: ApiParser records ret and msg, and then the data object's fields and
 * sign dates are copied into a new Habit. A failure is printed and the Habit is still returned,
 * empty or partly filled, never null.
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

public class ApiHabitSignYesterday extends AbsApi {
    /**
     * 上下文
     */
    private Context context;
    private int habitId;
    private int continueDays;

    public ApiHabitSignYesterday(Context context, int habitId, int continueDays) {
        this.context = context;
        this.habitId = habitId;
        this.continueDays = continueDays;
    }

    @Override
    public RequestParams getParams() {
        RequestParams params = new RequestParams();
        // The userId is read when the parameters are built, not when the object is made, so it
        // must be stored by then; 42 is sent as the text "42".
        params.add("userId", "" + HabitSharedPre.instance().getInt("userId"));
        params.add("token", HabitSharedPre.instance().getString("token"));
        params.add("habitId", habitId + "");
        params.add("continueDays", continueDays + "");
        return params;
    }


    @Override
    public JSONObject getParamsJson() {
        // No JSON body; with isJsonPost false, only the form parameters from getParams describe
        // the request.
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
            // Fills jo, ret and message before the reads below. If the reply is not valid JSON, jo
            // keeps its earlier object, empty on a fresh parser, and an empty Habit comes back.
            super.parse(jsonStr);
            Habit res = new Habit();
            try {
                if(jo.has(DATA)){
                    String data = getString(DATA);
                    // Covers both a missing data key, which gives null, and a JSON null, which
                    // reads as the text "null"; either way the Habit stays empty.
                    if(data==null||data.equals("null")){
                        return res;
                    }
                    // Missing or unreadable fields become 0, false or null through the ApiParser
                    // helpers instead of throwing.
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
                    // If the sign list cannot be read as an array, the catch below runs after the
                    // other fields are set, so the Habit has them but no sign list.
                    String signListJson = getStringByJSONObject(jsonObject,"signList");
                    JSONArray jsonArray = new JSONArray(signListJson);
                    int size = jsonArray.length();
                    for(int i=0;i<size;i++){
                        // Entries are millisecond times since the epoch; new Date(long) takes them
                        // as such before CalendarDay.from builds a day from each.
                        long signDay = (long)jsonArray.get(i);
                        CalendarDay calendarDay = CalendarDay.from(new Date(signDay));
                        signList.add(calendarDay);
                    }
                    res.setSignList(signList);
                }
            }catch (Exception e){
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
        return "habit/signYesterday";
    }

}
