/*
 * Posts an exchange of one goods item with contact details: user id, token, goods id, name, phone,
 * mail and an optional address. It maps the reply's DATA object onto a GoodsExchange. getParams
 * reads the user id and token on each call. The parser sets each field in the order listed, stops
 * at the first failing key, and keeps the earlier values.
 */
package com.dk.hello.api;

import android.text.TextUtils;

import com.dk.hello.HabitSharedPre;
import com.dk.hello.model.GoodsExchange;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class ApiExchangeGoods extends AbsApi {

    /**
     * These fields are package-private and set once in the constructor, with no checks there.
     */
    int goodsId;
    String personName;
    String personPhone;
    String personMail;
    String personAddress;

    public ApiExchangeGoods(int goodsId,String personName,String personPhone,String personMail,String personAddress) {
        this.goodsId = goodsId;
        this.personName = personName;
        this.personPhone = personPhone;
        this.personMail = personMail;
        this.personAddress = personAddress;
    }

    @Override
    public String getKeyUrl() {
        return "habit/exchangeGoods";
    }

    @Override
    public JSONObject getParamsJson() {
        return null;
    }

    @Override
    public boolean isJsonPost() {
        return false;
    }

    /**
     * 请求方法
     */
    @Override
    public HttpType getHttpType() {
        return HttpType.POST;
    }

    @Override
    public RequestParams getParams() {
        RequestParams params = new RequestParams();
        params.add("userId", HabitSharedPre.instance().getInt("userId") + "");
        params.add("token", HabitSharedPre.instance().getString("token"));
        params.add("goodsId", goodsId + "");
        // Name, phone and mail are added without checks; only the address is dropped when it is
        // null or empty.
        params.add("personName", personName);
        params.add("personPhone", personPhone);
        params.add("personMail", personMail);
        // TextUtils.isEmpty covers both null and "", so either one leaves the personAddress key
        // out of the form.
        if (!TextUtils.isEmpty(personAddress)){
            params.add("personAddress", personAddress);
        }
        return params;
    }

    @Override
    public ApiParser getParser() {
        return new ApiExchangeGoods.thisParser();
    }

    public class thisParser extends ApiParser{

        @Override
        public Object parse(String body) {
            super.parse(body);
            GoodsExchange model = new GoodsExchange();
            try {
                if (jo.has(DATA)) {
                    String data = getString(DATA);
                    // A missing DATA value or the literal text null returns a GoodsExchange with
                    // default values.
                    if (data == null || data.equals("null"))
                        return model;

                    JSONObject jsonData = new JSONObject(data);
                    // A throw at any key, such as goodsName, leaves that field and every later one
                    // at its default, while id, userId and goodsId stay set.
                    model.setId(getIntByJSONObject(jsonData,"id"));
                    model.setUserId(getIntByJSONObject(jsonData,"userId"));
                    model.setGoodsId(getIntByJSONObject(jsonData,"goodsId"));
                    model.setGoodsName(getStringByJSONObject(jsonData,"goodsName"));
                    model.setExchangePrice(getIntByJSONObject(jsonData,"exchangePrice"));
                    model.setExchangeTime(getLongByJSONObject(jsonData,"exchangeTime"));
                    model.setPersonName(getStringByJSONObject(jsonData,"personName"));
                    model.setPersonPhone(getStringByJSONObject(jsonData,"personPhone"));
                    model.setPersonMail(getStringByJSONObject(jsonData,"personMail"));
                    model.setPersonAddress(getStringByJSONObject(jsonData,"personAddress"));
                    model.setExchangeDescription(getStringByJSONObject(jsonData,"exchangeDescription"));

                }
            } catch (Exception e) {
                // The stack trace is printed and the partly filled model is returned, never null.
                e.printStackTrace();
            }
            return model;
        }
    }
}
