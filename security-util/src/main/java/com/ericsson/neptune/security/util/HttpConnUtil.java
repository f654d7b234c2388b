package com.ericsson.neptune.security.util;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class HttpConnUtil {

    /**
     * @return a connection to the HTTP or HTTPS URL, null for another kind of URL
     */
    public static HttpURLConnection openHttpConnection(String url) throws IOException {
        URLConnection connection = new URL(url).openConnection();
        return connection instanceof HttpURLConnection ? (HttpURLConnection) connection : null;
    }
}
