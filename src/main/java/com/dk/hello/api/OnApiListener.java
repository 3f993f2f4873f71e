package com.dk.hello.api;

/**
 * Result of one request sent through HttpRestClient, on the main thread. path is the request's
 * getKeyUrl().
 */
public interface OnApiListener {

    /** data is what the request's parser returned */
    void Success(String path, Object data);

    /** msg is the server's message, or a network error text */
    void Failed(String path, String msg);
}
