package com.dk.hello.api;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Blocking form POST; run it off the main thread.
 */
public class PayRequest {

    /**
     * POSTs param (already form-encoded, e.g. "a=1&b=2") to url and returns the reply body, or
     * null when the request fails or the server answers with an error status.
     */
    public static String sendPost(String url, String param) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            // 10000 ms = 10 s to connect, and 10 s for each wait on reply data.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            // A null param sends an empty body.
            out.write((param == null ? "" : param).getBytes(StandardCharsets.UTF_8));
            out.close();

            // This throws for an error status (400 and up), so such replies return null instead of
            // a body.
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                body.write(buffer, 0, n);
            }
            in.close();
            return new String(body.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // This runs on both the success and the failure path.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
