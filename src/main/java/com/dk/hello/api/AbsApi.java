/*
 * Defines what each request class must supply: an endpoint path, form or JSON parameters, an HTTP
 * method, and a parser for the reply.
 */
package com.dk.hello.api;

import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public abstract class AbsApi {

    public abstract String getKeyUrl();

    public abstract RequestParams getParams();

    public abstract JSONObject getParamsJson();

    public abstract boolean isJsonPost();

    public abstract ApiParser getParser();

    public abstract HttpType getHttpType();

}
