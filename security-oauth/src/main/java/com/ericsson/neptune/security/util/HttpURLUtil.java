package com.ericsson.neptune.security.util;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * URL and query string helpers. Query values are kept as they travel, URL-encoded.
 */
public class HttpURLUtil {

    /**
     * @return the parameters of the query string in their order, an empty map for none
     */
    public static Map<String, String> parseQueryString(String queryString) {
        Map<String, String> parameters = new LinkedHashMap<String, String>();
        if (queryString != null) {
            for (String pair : queryString.split("&")) {
                if (!pair.isEmpty()) {
                    int equals = pair.indexOf('=');
                    parameters.put(equals < 0 ? pair : pair.substring(0, equals), equals < 0 ? "" : pair.substring(equals + 1));
                }
            }
        }
        return parameters;
    }

    public static String buildQueryString(Map<String, String> parameters) {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> parameter : parameters.entrySet()) {
            if (query.length() > 0) {
                query.append('&');
            }
            query.append(parameter.getKey()).append('=').append(parameter.getValue());
        }
        return query.toString();
    }

    public static boolean isAbsoluteURL(String url) {
        try {
            return url != null && new URI(url).isAbsolute();
        } catch (URISyntaxException e) {
            return false;
        }
    }

    /**
     * @return scheme://host[:port] of the URL, null when it is not a valid URL
     */
    public static String buildBaseURL(String url) {
        if (!isValidURL(url)) {
            return null;
        }
        URI uri = URI.create(url);
        return uri.getScheme() + "://" + uri.getHost() + (uri.getPort() < 0 ? "" : ":" + uri.getPort());
    }

    public static boolean isValidURL(String url) {
        try {
            return url != null && new URL(url).toURI().getHost() != null;
        } catch (MalformedURLException | URISyntaxException e) {
            return false;
        }
    }

    /**
     * @return the URL with the parameter added to its query, null when the URL is not valid
     */
    public static String appendParameterToRequestUrl(String url, String name, String value) {
        if (!isValidURL(url)) {
            return null;
        }
        return url + (url.contains("?") ? "&" : "?") + name + "=" + EncodingUtils.encodeURL(value, "UTF-8");
    }
}
