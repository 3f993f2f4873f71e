/*
 * Asks the server, by a POST to habit/getSmsCode, for an SMS code for a phone number. It sends no
 * stored user id or token, only phoneNumber. The parser inspects DATA but copies nothing, so the
 * caller always gets a new empty VipSet.
 */
package com.dk.hello.api;

import com.dk.hello.model.VipSet;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class ApiSmsCode extends AbsApi{

    private String phoneNumber;

    public ApiSmsCode(String phoneNumber){
        this.phoneNumber = phoneNumber;
    }

    @Override
    public RequestParams getParams() {
        RequestParams p = new RequestParams();
        // The number goes out exactly as given; no format check or trimming happens here.
        p.add("phoneNumber",phoneNumber);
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
        return "habit/getSmsCode";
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
                    // Null, "null" and any other DATA value all lead to the same empty VipSet.
                    if(data==null||data.equals("null")){
                        return vipSet;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return vipSet;
        }
    }
}
