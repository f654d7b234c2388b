/*
 * Checks RestHelper.sendRest against a local HTTP server that answers 200 with a JSON body only
 * when the Authorization header is Bearer followed by the token, and 401 otherwise; the test
 * expects the body for 200 and an empty string for a refused token or a non-HTTP URL.
 */
package com.ericsson.neptune.security.util;

import static org.junit.Assert.assertEquals;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class RestHelperTest
{
    @Test
    public void sendsTheBearerTokenAndGivesTheBodyOnlyFor200() throws Exception
    {
        // Port 0 lets the system pick a free port, which getAddress reads back for the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            boolean authorized = "Bearer t0k3n".equals(exchange.getRequestHeaders().getFirst("Authorization"));
            byte[] body = (authorized ? "{\"user\":\"admin\"}" : "denied").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(authorized ? 200 : 401, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try
        {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/users/self";
            assertEquals("{\"user\":\"admin\"}", new RestHelper().sendRest(url, "t0k3n"));
            assertEquals("", new RestHelper().sendRest(url, "wrong"));
            // An ftp URL opens no HTTP connection, and sendRest is expected to give an empty
            // string then rather than fail.
            assertEquals("", new RestHelper().sendRest("ftp://127.0.0.1/users/self", "t0k3n"));
        }
        finally
        {
            // Stopped with no delay even when an assertion fails, so the port is freed.
            server.stop(0);
        }
    }
}
