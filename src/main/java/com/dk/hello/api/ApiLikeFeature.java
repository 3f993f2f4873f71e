/*
 * Sends the stored userId and token plus a caller-given featureId as a form POST to
 * habit/likeNewFeature. Its parser only lets ApiParser record ret and msg from the reply. parse
 * returns an empty string on every path, so callers must read the outcome from the parser's getRet
 * and getMessage.
 */
package com.dk.hello.api;

import com.dk.hello.HabitSharedPre;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class ApiLikeFeature extends AbsApi {

    int featureId;

    public ApiLikeFeature(int featureId) {
        this.featureId = featureId;
    }

    @Override
    public RequestParams getParams() {
        RequestParams params = new RequestParams();
        // userId and token are read from HabitSharedPre when the parameters are built, so they
        // must be stored by then.
        params.add("userId", "" + HabitSharedPre.instance().getInt("userId"));
        params.add("token", HabitSharedPre.instance().getString("token"));
        params.add("featureId", featureId+"");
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
            // Fills ret and message. The data check after it changes nothing, since each branch
            // and the fall-through return the same empty string.
            super.parse(jsonStr);
            try {
                if(jo.has(DATA)){
                    String data = getString(DATA);
                    if(data==null||data.equals("null")){
                        return "";
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            return "";
        }
    }

    @Override
    public HttpType getHttpType() {
        return HttpType.POST;
    }

    @Override
    public String getKeyUrl() {
        return "habit/likeNewFeature";
    }

}
