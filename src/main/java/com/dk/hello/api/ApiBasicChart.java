/*
 * Fetches two summary counts for the stored user. It sends a POST with only the user id and token,
 * and the reply's DATA object fills okHabitNum and signTotal of a BasicChart.
 */
package com.dk.hello.api;

import com.dk.hello.HabitSharedPre;
import com.dk.hello.model.BasicChart;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * There are no constructor fields; every value sent comes from HabitSharedPre when getParams is
 * called.
 */
public class ApiBasicChart extends  AbsApi {

    @Override
    public String getKeyUrl() {
        return "habit/getBasicChart";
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
            BasicChart model = new BasicChart();
            try {
                if (jo.has(DATA)) {
                    // DATA goes straight into the JSONObject constructor. A value that is not JSON
                    // object text throws here, is caught, and both counts keep their default
                    // values.
                    JSONObject jsonData = new JSONObject(getString(DATA));
                    model.setOkHabitNum(getIntByJSONObject(jsonData,"okHabitNum"));
                    // This is skipped if reading okHabitNum throws.
                    model.setSignTotal(getIntByJSONObject(jsonData,"signTotal"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return model;
        }
    }
}
