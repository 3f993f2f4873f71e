package com.dk.hello.api;

import android.content.Context;
import android.os.Looper;

import com.dk.hello.Global;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.ResponseHandlerInterface;

import java.nio.charset.StandardCharsets;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.client.methods.HttpUriRequest;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.protocol.BasicHttpContext;
import cz.msebera.android.httpclient.protocol.HttpContext;

/**
 * Sends a request to the backend at Global.SERVER_URL and reports its parsed result to the
 * listener on the main thread.
 */
public class HttpRestClient {

    /**
     * loopj hands every request the client's one HttpContext. Two requests running at once (a
     * screen often sends two) would then read each other's connection from it, and a reply could be
     * lost as "Connection has been shut down". Each request gets a context of its own on top.
     */
    private static AsyncHttpClient client = new AsyncHttpClient() {
        @Override
        protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest uriRequest,
                                                       String contentType, ResponseHandlerInterface responseHandler, Context context) {
            // Writes go to this per-request context, while lookups it cannot answer fall back to
            // the shared one. The client's defaults stay readable that way.
            return super.newAsyncHttpRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType, responseHandler, context);
        }
    };

    /**
     * POSTs api.getParams() as a form to SERVER_URL + api.getKeyUrl(). A reply with ret true goes
     * to Success with what the parser returned, anything else to Failed with a message to show.
     */
    public static void api(final AbsApi api, final OnApiListener listener) {
        // Passed to both callbacks, so one listener can tell its requests apart.
        final String path = api.getKeyUrl();
        // The main looper makes both callbacks run on the main thread, so listeners may touch
        // views.
        client.post(Global.SERVER_URL + path, api.getParams(), new AsyncHttpResponseHandler(Looper.getMainLooper()) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Each call builds a new parser, so ret and message from one reply never leak into
                // another.
                ApiParser parser = api.getParser();
                // A null body is parsed as "". That gives Failed with the fallback text instead of
                // an exception.
                String body = responseBody == null ? "" : new String(responseBody, StandardCharsets.UTF_8);
                Object result = parser.parse(body);
                if (parser.getRet()) {
                    listener.Success(path, result);
                } else {
                    // A body that is not JSON leaves the message unset; parserMessage then gives
                    // the fallback text.
                    String msg = parser.getMessage();
                    listener.Failed(path, msg != null ? msg : parser.parserMessage());
                }
            }

            // Also runs for HTTP error statuses. The status code is passed in, and the body is
            // never parsed.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // statusCode 0: no reply at all
                listener.Failed(path, statusCode == 0 ? "网络连接失败，请检查网络" : "服务器开了个小差");
            }
        });
    }
}
