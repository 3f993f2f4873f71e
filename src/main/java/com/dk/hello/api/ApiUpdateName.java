/*
 * Sends a form POST to habit/updateUserName that renames the signed-in user, using the user id and
 * token kept in HabitSharedPre. The nested parser only checks that any data field parses as a JSON
 * object, and it returns a new Habit with nothing filled in.
 */
package com.dk.hello.api;

import com.dk.hello.HabitSharedPre;
import com.dk.hello.model.Habit;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * 修改姓名
 */
public class ApiUpdateName extends AbsApi {
    
    private String newName;

    public ApiUpdateName(String newName) {
        this.newName = newName;
    }

    @Override
    public RequestParams getParams() {
        RequestParams params = new RequestParams();
        params.add("userId", "" + HabitSharedPre.instance().getInt("userId"));
        params.add("token", HabitSharedPre.instance().getString("token"));
        // Concatenating with an empty string turns a null name into the literal text "null"
        // instead of dropping the parameter.
        params.add("newName", newName + "");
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

    @Override
    public String getKeyUrl() {
        return "habit/updateUserName";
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
        public Object parse(String jsonStr) {
            super.parse(jsonStr);
            
            Habit habit = new Habit();

            try {
                if (jo.has(DATA)) {
                    String data = getString(DATA);
                    if (data != null && !data.equals("null")) {

                        // only checks that the data is valid JSON
                        new JSONObject(data);

                    }
                }

            }
            catch (Exception e) {
                e.printStackTrace();
            }
            // The same empty Habit comes back whether parsing worked or threw, since the exception
            // is only printed.
            return habit;
        }

    }

}
