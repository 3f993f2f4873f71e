/*
 * Posts the stored userId and token to habit/loginOut, with no other parameters. The parser lets
 * ApiParser record ret and msg, then returns a new, empty Habit whether or not the reply carries
 * data. Success and the server's text must therefore be read from the parser's getRet and
 * getMessage, not from the returned object.
 */
package com.dk.hello.api;

import com.dk.hello.HabitSharedPre;
import com.dk.hello.model.Habit;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class ApiLoginOut extends AbsApi {


    public ApiLoginOut() {

    }

    @Override
    public RequestParams getParams() {
        RequestParams params = new RequestParams();
        // Both values are read from HabitSharedPre when getParams is called, so they must still be
        // stored at that moment.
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
            // Records ret and message; if the reply is not valid JSON, ret stays false on a fresh
            // parser.
            super.parse(jsonStr);
            Habit res = new Habit();
            try {
                if(jo.has(DATA)){
                    String data = getString(DATA);
                    if(data==null||data.equals("null")){
                        return res;
                    }
                    JSONObject jsonObject = new JSONObject(data);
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
        return "habit/loginOut";
    }

}
