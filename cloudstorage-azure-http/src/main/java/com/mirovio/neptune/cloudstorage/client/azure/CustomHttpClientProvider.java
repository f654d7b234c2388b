/*
 * Supplies Azure SDK clients with an OkHttp-based asynchronous HTTP client. Connect and write time
 * out after 10 seconds, while reads and each whole call may take up to 10 minutes. Every
 * createInstance call builds a new client.
 */
package com.mirovio.neptune.cloudstorage.client.azure;

import com.azure.core.http.HttpClient;
import com.azure.core.http.HttpClientProvider;
import com.azure.core.http.okhttp.OkHttpAsyncHttpClientBuilder;

import java.time.Duration;

public class CustomHttpClientProvider implements HttpClientProvider {
    @Override
    public HttpClient createInstance() {
        final OkHttpAsyncHttpClientBuilder builder = new OkHttpAsyncHttpClientBuilder();
        return builder.connectionTimeout(Duration.ofSeconds(10))
                .writeTimeout(Duration.ofSeconds(10))
                .callTimeout(Duration.ofMinutes(10))
                .readTimeout(Duration.ofMinutes(10))
                .build();
    }
}
