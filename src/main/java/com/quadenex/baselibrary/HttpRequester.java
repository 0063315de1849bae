/*
 * Fetches a URL as text with one blocking GET and folds every outcome into the returned string, so
 * callers handle no exceptions. A call can block for up to the two timeouts.
 */
package com.quadenex.baselibrary;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpRequester {

    /**
     * A blocking GET. Returns the body on success, "ggww_response_error:" and the status code on
     * an HTTP error, and "" when the server can't be reached.
     */
    public static String get(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Ten seconds each for connecting and for reading, so an unreachable host ends in the
            // catch with "" instead of hanging.
            connection.setConnectTimeout(10 * 1000);
            connection.setReadTimeout(10 * 1000);
            int code = connection.getResponseCode();
            // Any code outside 2xx, e.g. 404, returns "ggww_response_error:404" without reading
            // the body.
            if (code < 200 || code >= 300) {
                return "ggww_response_error:" + code;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            in.close();
            // The body is decoded as UTF-8 whatever charset the server declares.
            return out.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            // Runs on every path, including the early error return, so the connection is always
            // released.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
