/*
 * Requests a list from habit/LostHabitList, sending only the stored userId and token, and parses
 * the reply into an ArrayList of Habit. The parser reads data as an object, takes its list array,
 * and passes each element to parseModel. parseModel maps the same fields and sign dates as the
 * single-habit sign replies. An empty list comes back when data is absent, and errors are printed
 * while the list built so far is returned.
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

public class ApiLostHabitList extends AbsApi {

    public ApiLostHabitList() {

    }

    @Override
    public RequestParams getParams() {
        RequestParams params = new RequestParams();
        // userId and token are read from HabitSharedPre when the parameters are built, so they
        // must be stored by then.
        params.add("userId", "" + HabitSharedPre.instance().getInt("userId"));
        params.add("token", HabitSharedPre.instance().getString("token"));
        return params;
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
    public ApiParser getParser() {
        return new thisParser();
    }


    public class thisParser  extends ApiParser{
        @Override
        public Object parse(String jsonStr) {
            super.parse(jsonStr);
            // Starting with an empty list means the caller never gets null, even when the reply
            // has no data or is not JSON.
            ArrayList<Habit> modelList = new ArrayList<>();
            try {
                if(jo.has(DATA)){
                    modelList = new ArrayList<>();
                    // There is no null or "null" check here as in the single-habit parsers: if
                    // data is a JSON null or not an object, this throws, and the catch returns the
                    // empty list.
                    JSONObject jsonObject = new JSONObject(getString(DATA));
                    String listJson = getStringByJSONObject(jsonObject,"list");
                    JSONArray jsonArray = new JSONArray(listJson);
                    int size = jsonArray.length();
                    for(int i=0;i<size;i++){
                        // Each element must be a JSON object. One that is not throws on the cast
                        // and ends the loop, so the list keeps only the habits added before it.
                        Habit habit = parseModel((JSONObject) jsonArray.get(i));
                        modelList.add(habit);
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            return modelList;
        }

        /**
         * parseModel catches its own errors, so a bad field in one habit, such as an unreadable
         * signList, yields a Habit with the fields set before it and does not stop the loop over
         * the rest.
         */
        private Habit parseModel(JSONObject jsonObject){
            Habit res = new Habit();
            try {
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
                String signListJson = getStringByJSONObject(jsonObject,"signList");
                JSONArray jsonArray = new JSONArray(signListJson);
                int size = jsonArray.length();
                for(int i=0;i<size;i++){
                    // Entries are millisecond times since the epoch, turned into a Date and then a
                    // CalendarDay.
                    long signDay = (long)jsonArray.get(i);
                    CalendarDay calendarDay = CalendarDay.from(new Date(signDay));
                    signList.add(calendarDay);
                }
                res.setSignList(signList);
            }catch (Exception e){
                e.printStackTrace();
            }
            return  res;
        }
    }

    @Override
    public HttpType getHttpType() {
        return HttpType.POST;
    }

    @Override
    public String getKeyUrl() {
        return "habit/LostHabitList";
    }

}
