package com.ericsson.neptune.cms;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;

import org.apache.tomee.embedded.Configuration;
import org.apache.tomee.embedded.Container;

/**
 * The one embedded TomEE of the tests, with the built cms war deployed at /cms as the start deploys it.
 */
public final class CmsServer
{
    private static Container container;
    private static int port;

    private CmsServer()
    {
    }

    public static synchronized String baseUrl() throws Exception
    {
        if (container == null)
        {
            try (ServerSocket socket = new ServerSocket(0))
            {
                port = socket.getLocalPort();
            }
            container = new Container(new Configuration().http(port).randomHttpPort().property("openejb.deployments.classpath", "false"));
            container.deploy("cms", new File(System.getProperty("cms.war")));
            Runtime.getRuntime().addShutdownHook(new Thread(() -> {
                try
                {
                    container.close();
                }
                catch (Exception e)
                {
                    // going down anyway
                }
            }));
        }
        return "http://localhost:" + container.getConfiguration().getHttpPort() + "/cms";
    }

    public static HttpURLConnection open(String path) throws Exception
    {
        HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl() + path).openConnection();
        connection.setInstanceFollowRedirects(false);
        return connection;
    }
}
