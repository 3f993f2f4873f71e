/*
 * Fetches the new-feature list: it POSTs userId and token to habit/getNewFeature and maps each
 * data.list item to a NewFeature with its id, title and like count.
 */
package com.dk.hello.api;

import com.dk.hello.HabitSharedPre;
import com.dk.hello.model.NewFeature;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取新功能列表
 */
public class ApiGetNewFeature extends AbsApi {

    @Override
    public RequestParams getParams() {
        RequestParams p = new RequestParams();
        // As in the other calls, an unset userId goes out as "0".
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
        return "habit/getNewFeature";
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
         * Reads data.list; a missing or bad list gives an empty list, never null.
         */
        @Override
        public Object parse(String json) {
            super.parse(json);
            ArrayList<NewFeature> list = new ArrayList<>();
            try {
                if (jo.has(DATA)) {
                    String data = getString(DATA);
                    // A null data result and the text "null" both leave the list empty.
                    if (data != null && !data.equals("null")) {
                        JSONObject dataJo = new JSONObject(data);
                        // list is read back as a string and reparsed as an array, so text that is
                        // not an array throws and the empty list is returned.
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
         * featureId, title and likeNum are read in that order, and a failure part way keeps the
         * earlier fields and returns the item anyway.
         */
        private NewFeature parseModel(JSONObject item) {
            NewFeature model = new NewFeature();
            try {
                model.setFeatureId(getIntByJSONObject(item, "featureId"));
                model.setTitle(getStringByJSONObject(item, "title"));
                model.setLikeNum(getIntByJSONObject(item, "likeNum"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return model;
        }
    }
}
