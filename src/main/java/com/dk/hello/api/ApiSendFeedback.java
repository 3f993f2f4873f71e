/*
 * Builds a form-encoded POST to habit/sendFeedback that carries the stored user id and token plus
 * the caller's feedback text, and turns the reply into a Habit. The text is held from construction
 * until getParams reads it. getParamsJson returns null and isJsonPost returns false, so the
 * request goes as plain parameters. The nested parser copies no reply fields into the Habit, so
 * callers get an empty Habit whether the reply holds data or not.
 */
package com.dk.hello.api;

import com.dk.hello.HabitSharedPre;
import com.dk.hello.model.Habit;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class ApiSendFeedback extends AbsApi{

    private  String feedback;

    public ApiSendFeedback(String feedback){
        this.feedback = feedback;
    }

    @Override
    public RequestParams getParams() {
        RequestParams p = new RequestParams();
        // The user id and token are read from HabitSharedPre each time params are built, not at
        // construction, so a later login changes what is sent; an int id such as 42 becomes the
        // string "42".
        p.add("userId", HabitSharedPre.instance().getInt("userId") + "");
        p.add("token", HabitSharedPre.instance().getString("token"));
        // The type field is always sent as the constant "1".
        p.add("type", "1");
        p.add("feedback", feedback);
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
        return "habit/sendFeedback";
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
            // super.parse runs first, and jo is read only after this call.
            super.parse(json);
            Habit habit = new Habit();
            try {
                if (jo.has(DATA)) {
                    String data = getString(DATA);
                    // A missing DATA value or the literal text "null" ends parsing early with the
                    // blank Habit.
                    if(data==null||data.equals("null")){
                        return habit;
                    }
                    // If DATA is not a JSON object this throws, the catch prints the trace, and
                    // the blank Habit is still returned.
                    JSONObject dataJo = new JSONObject(data);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return habit;
        }
    }
}
