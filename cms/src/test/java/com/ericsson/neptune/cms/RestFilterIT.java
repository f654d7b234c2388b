/*
 * Tests a separately deployed web app whose REST filter accepts Basic credentials checked against
 * the server's user store and Bearer tokens checked at the provider's validate URL. The provider
 * URL is written into the app's properties file before the app is deployed.
 */
package com.ericsson.neptune.cms;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.net.http.HttpResponse.BodyHandlers;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

import org.junit.Test;

/**
 * The older REST filter NeptuneWSFilter in a web app deployed beside cms (src/test/webapps/rest-filter), whose Basic
 * sign-in checks cms's user store and whose Bearer tokens are validated at the sign-in provider stand-in.
 */
public class RestFilterIT
{
    private static String send(String authorization) throws Exception
    {
        String cms = CmsServer.baseUrl();
        // The host root is the base URL cut at its last "/cms", and the rest-filter app is reached
        // beside it.
        HttpRequest request = HttpRequest.newBuilder(URI.create(cms.substring(0, cms.lastIndexOf("/cms")) + "/rest-filter/rest2/users"))
                .header("Authorization", authorization).build();
        HttpResponse<String> response = HttpClient.newHttpClient().send(request, BodyHandlers.ofString());
        // A 200 answer is reported with its trimmed body, which holds the user name. Any other
        // answer is reported by its status alone.
        return response.statusCode() == 200 ? "200 " + response.body().trim() : String.valueOf(response.statusCode());
    }

    private static String basic(String credentials)
    {
        return "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void aCorrectBasicPasswordReachesTheWebAppAsItsUser() throws Exception
    {
        File conf = new File(System.getProperty("test.webapps"));
        Files.writeString(new File(conf, "rest-filter.properties").toPath(), "neptune_sso_oauth2_provider_validate_url=" + CmsServer.providerUrl() + "/oauth/validate\n");
        CmsServer.deploy("rest-filter", new File("src/test/webapps/rest-filter"));

        assertEquals("200 admin", send(basic("admin:admin123")));
        assertEquals("401", send(basic("admin:wrong")));
        // An unknown Bearer token is refused just like a wrong password.
        assertEquals("401", send("Bearer no-such-token"));
    }
}
