package com.sysavio.neptune.alerts.rest.client;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;

/**
 * Fetches alerts from an alert provider over HTTP(S).
 */
public class RestClient
{
    private final int readTimeout;
    private final int connTimeout;

    public RestClient(int readTimeout, int connTimeout)
    {
        this.readTimeout = readTimeout;
        this.connTimeout = connTimeout;
    }

    /**
     * @return the body of a GET of the URL
     * @throws IOException when the provider cannot be reached or answers with an error status
     */
    public String getAlerts(String url) throws IOException
    {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(connTimeout);
        connection.setReadTimeout(readTimeout);
        connection.setRequestProperty("Accept", "application/json");
        try
        {
            int status = connection.getResponseCode();
            if (status >= 400)
            {
                throw new IOException("HTTP error code " + status + " from " + url);
            }
            try (InputStream in = connection.getInputStream())
            {
                return IOUtils.toString(in, StandardCharsets.UTF_8);
            }
        }
        finally
        {
            connection.disconnect();
        }
    }
}
