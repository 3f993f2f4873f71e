/*
 * Fetches the stored user's habits from habit/EndHabitList with a POST of the user id and token.
 * It turns the list array inside the reply's DATA object into Habit models. parse walks the array
 * and hands each element to parseModel, which fills one Habit and converts its signList timestamps
 * into CalendarDay values. A failure inside parseModel is contained to that habit, while a failure
 * in parse stops the walk.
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

public class ApiEndHabitList extends  AbsApi {


    @Override
    public String getKeyUrl() {
        return "habit/EndHabitList";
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
        return params;
    }

    @Override
    public ApiParser getParser() {
        return new thisParser();
    }

    @Override
    public HttpType getHttpType() {
        return HttpType.POST;
    }

    public class thisParser extends ApiParser{

        @Override
        public Object parse(String body) {
            super.parse(body);
            // An empty list is returned when DATA is absent, and also when a failure happens
            // before any habit is added.
            ArrayList<Habit> result = new ArrayList<>();
            try {
                if (jo.has(DATA)) {
                    result = new ArrayList<>();
                    // DATA is used without a null check. Text that is not a JSON object throws
                    // here, and the empty list is returned.
                    JSONObject jsonData = new JSONObject(getString(DATA));
                    // list is read as a string and then parsed again into a JSONArray.
                    String list = getStringByJSONObject(jsonData,"list");
                    JSONArray jsonArray = new JSONArray(list);
                    int n = jsonArray.length();
                    for (int i = 0; i < n; i++){
                        // The cast requires each element to be a JSON object. Otherwise the loop
                        // stops and returns the habits already added, so a bad third element
                        // leaves two.
                        JSONObject jsonHabit = (JSONObject)jsonArray.get(i);
                        result.add(parseModel(jsonHabit));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        /**
         * Its own catch means a bad field yields a partly filled Habit rather than aborting the
         * list. Fields after the failing key keep their default values, and signList may be left
         * unset.
         */
        private Habit parseModel(JSONObject jsonData){
            Habit model = new Habit();
            try {
                model.setHabitId(getIntByJSONObject(jsonData,"habitId"));
                model.setName(getStringByJSONObject(jsonData,"habitName"));
                model.setStartTime(getLongByJSONObject(jsonData,"startTime"));
                model.setEndTime(getLongByJSONObject(jsonData,"endTime"));
                model.setState(getIntByJSONObject(jsonData,"state"));
                model.setRechargeId(getIntByJSONObject(jsonData,"rechargeId"));
                model.setRechargeSucceed(getBooleanByJSONObject(jsonData,"rechargeSucceed"));
                model.setRefund(getBooleanByJSONObject(jsonData,"refund"));
                model.setDepositTotal(getIntByJSONObject(jsonData,"depositTotal"));
                model.setTodaySignAdd(getIntByJSONObject(jsonData,"todaySignAdd"));
                model.setLimitStartTime(getLongByJSONObject(jsonData,"limitStartTime"));
                model.setLimitEndTime(getLongByJSONObject(jsonData,"limitEndTime"));
                model.setLastSetLimitTime(getLongByJSONObject(jsonData,"lastSetLimitTime"));

                ArrayList<CalendarDay> arrayList = new ArrayList<>();
                String signList = getStringByJSONObject(jsonData,"signList");
                JSONArray jsonArray = new JSONArray(signList);
                int n = jsonArray.length();
                for (int i = 0; i < n; i++) {
                    // Each element is cast to long and treated as epoch milliseconds. A non-Long
                    // element throws, which ends this habit's sign list before setSignList runs.
                    long time = (long)jsonArray.get(i);
                    CalendarDay calendarDay = CalendarDay.from(new Date(time));
                    arrayList.add(calendarDay);
                }
                model.setSignList(arrayList);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return model;
        }
    }
}
