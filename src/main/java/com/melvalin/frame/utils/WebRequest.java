/*
 * Builds the server's endpoint addresses from one base and fetches a URL's whole response body as
 * a string. Callers pair a static URL getter with makeWebServiceCall, which reports any I/O
 * failure as an empty string rather than throwing.
 */
package com.melvalin.frame.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Calls the app's server. Its address is the system property "frames.server", by default this
 * machine's port 8080.
 */
public class WebRequest {

    public static final int GET = 1;

    private static String serverUrl() {
        // Read on every call, so changing the property takes effect for the next URL built; the
        // paths appended below assume the base ends with a slash.
        return System.getProperty("frames.server", "http://localhost:8080/");
    }

    public static String getAdsUrl() {
        return serverUrl() + "apps";
    }

    public static String getFramesUrl() {
        return serverUrl() + "frames";
    }

    /**
     * Returns the response body, or an empty string when the call fails.
     */
    public String makeWebServiceCall(String url, int requestMethod) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            // Any method value other than GET is sent as POST.
            connection.setRequestMethod(requestMethod == GET ? "GET" : "POST");
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Reads in 4 KB chunks until read returns -1 at end of stream, writing only the n
            // bytes each read filled.
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            // The whole body is decoded as UTF-8 regardless of any charset the response declares.
            return body.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            // Callers cannot tell a failed call from an empty body, since both come back as "".
            return "";
        } finally {
            if (connection != null) {
                // Runs on success and failure alike, releasing the connection once the body has
                // been read or the call has failed.
                connection.disconnect();
            }
        }
    }
}
