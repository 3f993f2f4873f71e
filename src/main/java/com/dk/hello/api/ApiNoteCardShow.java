/*
 * Reports one showing of a note card, with a caller-given click count, as a form POST to
 * habit/noteCardShow, together with the stored userId and token. The parser only lets ApiParser
 * record ret and msg from the reply, then returns a new, empty VipSet on every path. The outcome
 * is therefore read from the parser's getRet and getMessage.
 */
package com.dk.hello.api;

import com.dk.hello.HabitSharedPre;
import com.dk.hello.model.VipSet;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class ApiNoteCardShow extends AbsApi {
    /**
     * 卡片id
     */
    private int cardId;
    /**
     * 卡片 点击量
     */
    private int clickNum;

    public ApiNoteCardShow(int cardId, int clickNum) {
        this.cardId = cardId;
        this.clickNum = clickNum;
    }

    @Override
    public RequestParams getParams() {
        RequestParams params = new RequestParams();
        params.add("userId", "" + HabitSharedPre.instance().getInt("userId"));
        params.add("token", HabitSharedPre.instance().getString("token"));
        params.add("cardId", cardId+"");
        // showNum is always "1", so each request reports a single showing; clickNum is passed on
        // as given, so 3 is sent as "3".
        params.add("showNum", "1");
        params.add("clickNum", clickNum+"");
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
            // Fills ret and message. The data check below does not change the result, since every
            // branch returns the same empty VipSet.
            super.parse(jsonStr);
            VipSet res = new VipSet();
            try {
                if(jo.has(DATA)){
                    String data = getString(DATA);
                    if(data==null||data.equals("null")){
                        return res;
                    }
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
        return "habit/noteCardShow";
    }

}
