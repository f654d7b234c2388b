/*
 * Sends an authenticated HTTP GET request and returns the response body as a string. sendRest
 * wraps a token in a Bearer header and passes it to makeGetRequest, which opens a connection
 * through HttpConnUtil, asks for JSON, and reads the body only when the status is 200. Failures
 * are logged and produce an empty string instead of an exception. Once a connection is opened, it
 * is disconnected on every path.
 */
package com.ericsson.neptune.security.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.Objects;

import org.apache.log4j.Logger;

/*******************************************************************************
 * RestHelper includes REST operations authorized with a bearer token.
 * 
 * <h3>Example:</h3>
 * <pre>
     RestHelper restHelper = new RestHelper();
     String https = "https://localhost";
     String token = "accessToken";
     restHelper.sendRest(https, token);
 * </pre>
 * 
 *******************************************************************************/
public class RestHelper {

    private static final Logger LOG = Logger.getLogger(RestHelper.class);

    /**
     * Returned when the status is not 200 or the request fails.
     */
    private static final String EMPTY_RESPONSE = "";

    public String sendRest(final String httpUrl,final String accessToken) {
        // For example, token "abc" becomes "Bearer abc"; a null token becomes "Bearer null".
        final String bearerAuth = String.format("Bearer %s", accessToken);
        return makeGetRequest(httpUrl,bearerAuth);
    }

    public String makeGetRequest(final String requestUri, final String authorizationHeader) {
        String response = EMPTY_RESPONSE;
        HttpURLConnection conn = null;
        try{
            conn = HttpConnUtil.openHttpConnection(requestUri);
            // A null connection becomes a NullPointerException, which the catch below logs, so the
            // caller gets an empty string.
            Objects.requireNonNull(conn, "Cannot establish http connection with " + requestUri);
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Authorization", authorizationHeader);
            conn.setRequestProperty("Accept", "application/json");
            conn.setDoOutput(true);
            // Reading the status code sends the request; any status other than 200, including
            // other 2xx codes, is logged and yields the empty response.
            if (HttpURLConnection.HTTP_OK == conn.getResponseCode()) {
                response = getResponseBody(conn);
            } else {
                LOG.warn("Failed to make GET request with " + requestUri);
            }
        } catch (Exception ex) {
            LOG.warn(ex.getMessage());
            LOG.debug(ex);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return response;
    }

    private String getResponseBody(HttpURLConnection conn){
        StringBuilder sb = new StringBuilder();
        // Lines are joined without separators, so line breaks in the body are dropped; a read
        // error partway through returns the text read so far.
        try (BufferedReader br = getBufferReader(conn)) {
            String line = br.readLine();
            while (line != null) {
                sb.append(line);
                line = br.readLine();
            }
        } catch (Exception ex) {
            LOG.warn(ex.getMessage());
            LOG.debug(ex);
        }
        return sb.toString();
    }

    // Falls back to the error stream when the input stream cannot be opened
    private BufferedReader getBufferReader(HttpURLConnection conn) throws IOException{
        BufferedReader br;
        try {
            br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
        }catch (Exception ex){
            br = new BufferedReader(new InputStreamReader(conn.getErrorStream()));
        }
        return br;
    }

}
