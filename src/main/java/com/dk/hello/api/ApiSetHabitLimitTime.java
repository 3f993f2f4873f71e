/*
 * Posts a new supervision window for one habit to habit/setHabitLimitTime and rebuilds the Habit
 * from the server's reply. The habit id and the two bounds are fixed at construction and sent as
 * decimal strings with the stored user id and token. On reply the parser copies scalar fields from
 * the DATA object into a Habit, then turns the signList array of timestamps into CalendarDay
 * values. Any failure along the way is printed and the Habit built so far is returned, so callers
 * may get one with only some fields set.
 */
package com.dk.hello.api;

import com.dk.hello.HabitSharedPre;
import com.dk.hello.model.Habit;
import com.dk.hello.widget.calendarview.CalendarDay;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 设置习惯监督时间。
 */
public class ApiSetHabitLimitTime extends AbsApi{

    /**
     * habitId, start and end are written only in the constructor and read by getParams.
     */
    private int habitId;
    /**
     * start and end are sent unchanged as longs; the code puts no check on their order or unit.
     */
    private long start;
    private long end;

    public ApiSetHabitLimitTime(int habitId,long start,long end){
        this.habitId = habitId;
        this.start = start;
        this.end = end;
    }

    @Override
    public RequestParams getParams() {
        RequestParams p = new RequestParams();
        p.add("userId", HabitSharedPre.instance().getInt("userId") + "");
        p.add("token", HabitSharedPre.instance().getString("token"));
        p.add("habitId", habitId + "");
        // A long such as 1500000000000 goes out as the text "1500000000000".
        p.add("limitStartTime",start+"");
        p.add("limitEndTime",end+"");
        return p;
    }

    @Override
    public ApiParser getParser() {
        return new thisParser();
    }

    @Override
    public HttpType getHttpType() {
        return HttpType.POST;
    }

    @Override
    public String getKeyUrl() {
        return "habit/setHabitLimitTime";
    }

    @Override
    public JSONObject getParamsJson() {
        return null;
    }

    @Override
    public boolean isJsonPost() {
        return false;
    }

    public class thisParser extends ApiParser {

        @Override
        public Object parse(String json) {
            super.parse(json);
            Habit habit = new Habit();
            try {
                if (jo.has(DATA)) {
                    String data = getString(DATA);
                    // A null DATA or the literal "null" returns the blank Habit before any field
                    // is read.
                    if(data==null||data.equals("null")){
                        return habit;
                    }
                    JSONObject dataJo = new JSONObject(data);
                    // The field order matters for partial results: if a getter throws, every
                    // setter above it has already run and the rest stay at their defaults.
                    habit.setHabitId(getIntByJSONObject(dataJo, "habitId"));
                     habit.setName(getStringByJSONObject(dataJo, "habitName"));
                    habit.setStartTime(getLongByJSONObject(dataJo, "startTime"));
                    habit.setEndTime(getLongByJSONObject(dataJo, "endTime"));
                    habit.setState(getIntByJSONObject(dataJo, "state"));
                    habit.setRechargeId(getIntByJSONObject(dataJo, "rechargeId"));
                    habit.setRechargeSucceed(getBooleanByJSONObject(dataJo, "rechargeSucceed"));
                    habit.setRefund(getBooleanByJSONObject(dataJo, "refund"));
                    habit.setDepositTotal(getIntByJSONObject(dataJo, "depositTotal"));
                    habit.setDepositTotal(getIntByJSONObject(dataJo, "depositTotal"));
                    habit.setTodaySignAdd(getIntByJSONObject(dataJo, "todaySignAdd"));
                    habit.setLimitStartTime(getLongByJSONObject(dataJo, "limitStartTime"));
                    habit.setLimitEndTime(getLongByJSONObject(dataJo, "limitEndTime"));
                    habit.setLastSetLimitTime(getLongByJSONObject(dataJo, "lastSetLimitTime"));

                    // Sign dates arrive as a JSON array string inside DATA; it is re-parsed here
                    // and each element becomes one CalendarDay, in array order, so [t1, t2] yields
                    // two days.
                    ArrayList<CalendarDay> signList = new ArrayList<>();
                    String signListStr = getStringByJSONObject(dataJo, "signList");
                    JSONArray ja = new JSONArray(signListStr);
                    int signLength = ja.length();
                    for(int i = 0; i < signLength;i++){
                        // Each element is cast to long and passed to Date as milliseconds since
                        // the epoch.
                        long signDate = (long)ja.get(i);
                        CalendarDay date = CalendarDay.from(new Date(signDate));
                        signList.add(date);
                    }
                    // The list is attached only after the loop finishes, so an exception inside it
                    // leaves the Habit without a sign list.
                    habit.setSignList(signList);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return habit;
        }
    }
}
