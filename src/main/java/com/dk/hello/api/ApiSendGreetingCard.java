/*
 * Sends the stored user id, token and card text as form parameters by POST to
 * habit/sendGreetingCard. The parser checks whether the reply has a DATA entry but fills nothing
 * from it, so every call to parse yields a fresh, empty VipSet. getParamsJson returns null and
 * isJsonPost returns false, so only getParams supplies the body.
 */
package com.dk.hello.api;

import com.dk.hello.HabitSharedPre;
import com.dk.hello.model.VipSet;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class ApiSendGreetingCard extends AbsApi{

    private String cardContent;

    public ApiSendGreetingCard(String cardContent){
        this.cardContent = cardContent;
    }

    @Override
    public RequestParams getParams() {
        RequestParams p = new RequestParams();
        // Both credentials come from HabitSharedPre at the moment params are built; an id of 7 is
        // sent as "7".
        p.add("userId", HabitSharedPre.instance().getInt("userId") + "");
        p.add("token", HabitSharedPre.instance().getString("token"));
        p.add("cardContent", cardContent);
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
        return "habit/sendGreetingCard";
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
            VipSet vipSet = new VipSet();
            try {
                if (jo.has(DATA)) {
                    String data = getString(DATA);
                    // A null or "null" DATA returns at once; any other value falls through to the
                    // same empty VipSet, so the reply's content never reaches the caller.
                    if(data==null||data.equals("null")){
                        return vipSet;
                    }
                }
            } catch (Exception e) {
                // Errors from reading the reply are only printed; the caller still receives the
                // empty VipSet.
                e.printStackTrace();
            }
            return vipSet;
        }
    }
}
