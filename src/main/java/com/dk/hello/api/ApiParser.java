/*
 * Base parser for server replies. parse turns the reply text into the shared jo object and reads
 * the boolean ret and the text msg from it, keeping them for getRet and getMessage. Subclasses
 * call super.parse first and then read their own fields from jo, or from nested objects, with the
 * typed getters. Each getter returns a default of 0, 0.0, false or null instead of throwing when
 * the key is missing or its value cannot be read as that type.
 */
package com.dk.hello.api;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ApiParser {
    private boolean ret;
    private String message;
    /**
     * Holds the last reply parsed. It starts as an empty object, so the getters work before parse;
     * after release sets it to null, the getters throw, so release must come after all reads.
     */
    protected JSONObject jo ;
    public static final String DATA = "data";

    protected ApiParser(){
        jo = new JSONObject();
    }

    /**
     * 解析数据
     */
    public Object parse(String jsonStr)
    {
        try
        {
            // Invalid JSON throws here before jo is replaced, so jo, ret and message keep their
            // earlier values: an empty object, false and null on a fresh parser.
            jo = new JSONObject(jsonStr);

            parserRet();
            parserMessage();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return null; //parse 函数会根据不同的返回结果返回不同的对象
    }

    public void release()
    {
        jo = null;
    }

    /**
     * 得到返回值
     */
    public boolean parserRet()
    {
        try {
            // A missing ret, or one that is not a boolean, gives false through getBoolean, so only
            // a value that JSONObject.getBoolean reads as true counts as success.
            ret = getBoolean("ret");
        } catch (Exception e) {
            e.printStackTrace();
            ret = false;
        }
        return ret;
    }

    /**
     * 得到返回结果的文字描述
     */
    public String parserMessage()
    {
        // Fallback text for a msg that is missing, empty or unreadable. It is set first so that
        // any failure below leaves it in place.
        message = "服务器开了个小差";
        try {
            if(jo.has("msg")){
                // A JSON null msg reads as the text "null", which is not empty, so it replaces the
                // fallback.
                if(!TextUtils.isEmpty(jo.getString("msg")))
                    message = getString("msg");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return message;
    }

    public boolean getRet() {
        return ret;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Returns 0 both for a missing key and for a value that is not a number, so callers cannot
     * tell either case from a real 0.
     */
    protected int getInt(String key) {
        try {
            if (jo.has(key)) {
                return jo.getInt(key);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 0;
    }


    /**
     * Returns null when the key is absent. A JSON null value comes back as the text "null", which
     * is why the subclasses check for both.
     */
    protected String getString(String key) {
        if (jo.has(key)) {
            try {
                return jo.getString(key);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    protected boolean getBoolean(String key) {
        if (jo.has(key)) {
            try {
                return jo.getBoolean(key);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    protected long getLong(String key) {
        if (jo.has(key)) {
            try {
                return jo.getLong(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * The ByJSONObject variants read from a nested object the caller passes in rather than from
     * jo, with the same defaults as the jo getters.
     */
    protected int getIntByJSONObject(JSONObject jsonObject, String key) {
        if (jsonObject.has(key)) {
            try {
                return jsonObject.getInt(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    protected boolean getBooleanByJSONObject(JSONObject jsonObject, String key) {
        if (jsonObject.has(key)) {
            try {
                return jsonObject.getBoolean(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    protected String getStringByJSONObject(JSONObject jsonObject, String key) {
        if (jsonObject.has(key)) {
            try {
                return jsonObject.getString(key);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    protected long getLongByJSONObject(JSONObject jsonObject,String key){
        if(jsonObject.has((key))){
            try {
                return jsonObject.getLong(key);
            }catch (JSONException e){
                e.printStackTrace();
            }
        }
        return 0;
    }

    protected double getDoubleByJSONObject(JSONObject jsonObject,String key){
        if(jsonObject.has((key))){
            try {
                return jsonObject.getDouble(key);
            }catch (JSONException e){
                e.printStackTrace();
            }
        }
        return 0.0;
    }
}
