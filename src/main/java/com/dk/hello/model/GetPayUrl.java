package com.dk.hello.model;

/**
 * PaySapi pay address and its already encoded form parameters.
 */
public class GetPayUrl {
    private String url;
    /**
     * Already form-encoded, so it can go to PayRequest.sendPost unchanged.
     */
    private String param;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }
}
