/*
 * Requests the exp trend chart. getParams sends the signed-in userId and token from HabitSharedPre
 * to habit/getExpChart by POST, and thisParser turns data.list into ChartPoint items.
 * getParamsJson returns null and isJsonPost false, so no JSON body is built.
 */
package com.dk.hello.api;

import com.dk.hello.HabitSharedPre;
import com.dk.hello.model.ChartPoint;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取修为趋势图表数据
 */
public class ApiExpChart extends AbsApi {

    @Override
    public RequestParams getParams() {
        RequestParams p = new RequestParams();
        // An unset userId reads as 0 from HabitSharedPre.getInt, so a signed-out call still sends
        // "0".
        p.add("userId", HabitSharedPre.instance().getInt("userId") + "");
        p.add("token", HabitSharedPre.instance().getString("token"));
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
        return "habit/getExpChart";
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

        /**
         * Reads data.list of {label, value}; value arrives as numeric text. A missing or bad list
         * gives an empty list, never null.
         */
        @Override
        public Object parse(String json) {
            // super.parse fills jo, which the checks below read, so it has to run first.
            super.parse(json);
            ArrayList<ChartPoint> list = new ArrayList<>();
            try {
                if (jo.has(DATA)) {
                    String data = getString(DATA);
                    // Both a null result and the literal text "null" skip parsing and leave the
                    // list empty.
                    if (data != null && !data.equals("null")) {
                        JSONObject dataJo = new JSONObject(data);
                        // The loop sits inside the try, so one bad entry stops it but keeps what
                        // came before: if the third item is not an object, the list returns with
                        // the first two points.
                        JSONArray array = new JSONArray(getStringByJSONObject(dataJo, "list"));
                        for (int i = 0; i < array.length(); i++) {
                            list.add(parseModel((JSONObject) array.get(i)));
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return list;
        }

        /**
         * A bad value leaves the point at 0 but keeps its label.
         */
        private ChartPoint parseModel(JSONObject item) {
            ChartPoint model = new ChartPoint();
            try {
                model.setLabel(getStringByJSONObject(item, "label"));
                // A value of "12.5" becomes 12.5f, while text such as "n/a" throws after the label
                // is already set.
                model.setValue(Float.parseFloat(getStringByJSONObject(item, "value")));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return model;
        }
    }
}
