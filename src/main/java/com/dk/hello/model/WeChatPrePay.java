/*
 * Plain holder for the fields of one prepay order, each stored as given without checks.
 */
package com.dk.hello.model;

/**
 * WeChat prepay order data, copied into a PayReq.
 */
public class WeChatPrePay {
    private String appId;
    /**
     * Underscore names are kept as they stand, and the getters and setters follow them, e.g.
     * getMch_id.
     */
    private String mch_id;
    private String prepayid;
    /**
     * Named packageValue because package is a Java keyword and cannot name a field.
     */
    private String packageValue;
    private String nonce_str;
    /**
     * Signature text stored as given; nothing here computes or checks it.
     */
    private String sign;
    /**
     * A long, unlike the string fields; convert it where a string is needed.
     */
    private long timestamp;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getMch_id() {
        return mch_id;
    }

    public void setMch_id(String mch_id) {
        this.mch_id = mch_id;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public void setPrepayid(String prepayid) {
        this.prepayid = prepayid;
    }

    public String getPackageValue() {
        return packageValue;
    }

    public void setPackageValue(String packageValue) {
        this.packageValue = packageValue;
    }

    public String getNonce_str() {
        return nonce_str;
    }

    public void setNonce_str(String nonce_str) {
        this.nonce_str = nonce_str;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
