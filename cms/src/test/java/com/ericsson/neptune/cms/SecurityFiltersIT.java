package com.ericsson.neptune.cms;

import static com.ericsson.neptune.cms.CmsServer.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpRequest.BodyPublishers;
import java.net.http.HttpResponse;
import java.net.http.HttpResponse.BodyHandlers;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Base64;
import java.util.TreeSet;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The security filters as a library of other web apps, deployed beside cms (src/test/webapps): Neptune's UI at /portal
 * and a component at /component, against cms's users service and the sign-in provider stand-in.
 */
public class SecurityFiltersIT
{
    private static final String ADMIN = "Basic " + Base64.getEncoder().encodeToString("admin:admin123".getBytes(StandardCharsets.UTF_8));

    private static String host;
    private static String component;
    private static String provider;

    @BeforeClass
    public static void deployWebApps() throws Exception
    {
        String cms = CmsServer.baseUrl();
        host = cms.substring(0, cms.lastIndexOf("/cms"));
        component = host + "/component";
        provider = CmsServer.providerUrl();
        String providerUrls = "neptune_sso_oauth2_provider_login_url=" + provider + "/oauth/authorize\nneptune_sso_oauth2_provider_logout_url=" + provider
                + "/logout\nneptune_sso_token_endpoint_url=" + provider + "/oauth/token\nneptune_sso_oauth2_provider_validate_url=" + provider
                + "/oauth/validate\nneptune_sso_oauth2_provider_refreshtoken_url=" + provider + "/refreshtoken\n";
        File conf = new File(System.getProperty("test.webapps"));
        Files.writeString(new File(conf, "portal.properties").toPath(), providerUrls);
        Files.writeString(new File(conf, "component.properties").toPath(), providerUrls + "neptune_sso_webservice_url=" + cms + "/services/users/self\n");
        CmsServer.deploy("portal", new File("src/test/webapps/portal"));
        CmsServer.deploy("component", new File("src/test/webapps/component"));
        // the portal exchanges its codes with its secret
        call(CmsServer.provider(), "addClient", "neptune-ui", "ui-secret");
    }

    private static HttpClient browser()
    {
        return HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).cookieHandler(new CookieManager()).build();
    }

    private static HttpResponse<String> send(HttpClient browser, String url, String authorization, String form) throws Exception
    {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(url));
        if (authorization != null)
        {
            request.header("Authorization", authorization);
        }
        if (form != null)
        {
            request.header("Content-Type", "application/x-www-form-urlencoded").POST(BodyPublishers.ofString(form));
        }
        return browser.send(request.build(), BodyHandlers.ofString());
    }

    private static HttpResponse<String> get(HttpClient browser, String url) throws Exception
    {
        return send(browser, url, null, null);
    }

    private static String location(HttpResponse<String> response)
    {
        return response.headers().firstValue("Location").orElse("");
    }

    /** Follows the redirects of the response up to one that leads to a URL starting with stop. */
    private static HttpResponse<String> follow(HttpClient browser, HttpResponse<String> response, String stop) throws Exception
    {
        while (response.statusCode() == 302 && !location(response).startsWith(stop))
        {
            response = get(browser, location(response));
        }
        return response;
    }

    /** The roles cms holds for admin, as its users service answers them, in order. */
    private static String adminRoles() throws Exception
    {
        String self = send(browser(), host + "/cms/services/users/self", ADMIN, null).body().replaceFirst(".*\"roleSets\":\\[([^\\]]*)\\].*", "$1");
        return new TreeSet<String>(Arrays.asList(self.replace("\"", "").split(","))).toString();
    }

    private static String answer(HttpResponse<String> response)
    {
        return response.statusCode() + " " + response.body().trim();
    }

    @Test
    public void browserSignsInOnAComponentThroughTheProviderAndThePortal() throws Exception
    {
        HttpClient browser = browser();
        HttpResponse<String> page = get(browser, component + "/ui/");
        assertEquals(302, page.statusCode());
        assertTrue(location(page), location(page).startsWith(provider + "/oauth/authorize?")
                && location(page).contains("client_id=neptune-ui") && location(page).contains("redirect_uri=" + URLEncoder.encode(host + "/portal/", StandardCharsets.UTF_8))
                && !location(page).contains("client_secret"));
        assertTrue(follow(browser, page, "-").body().contains("j_password"));

        // the provider sends the code to the portal, which exchanges it for a token and sends the browser back to the page
        HttpResponse<String> signedIn = follow(browser, send(browser, provider + "/login.do", null, "j_username=admin&j_password=admin123"), component + "/ui/?access_token=");
        String token = location(signedIn).substring(location(signedIn).indexOf('=') + 1);
        // the token has expired when the page validates it: the filter refreshes it
        call(CmsServer.provider(), "expireTokens");
        page = follow(browser, signedIn, "-");
        assertTrue(answer(page), answer(page).matches("200 admin [-0-9a-f]{36} \\Q" + adminRoles() + "\\E admin") && !page.body().contains(token));

        assertTrue(answer(get(browser, component + "/ui/")).startsWith("200 admin "));
        assertEquals(200, get(browser, component + "/ui/?logoutsrc=logoutbutton").statusCode());
        assertEquals(302, get(browser, component + "/ui/").statusCode());
        // a token the provider does not know sends the browser to the sign-in
        assertTrue(location(get(browser, component + "/ui/?access_token=no-such-token")).startsWith(provider + "/oauth/authorize?"));
    }

    @Test
    public void thePortalTakesOnlyTheCodesOfSignInsTheBrowserStarted() throws Exception
    {
        HttpClient browser = browser();
        follow(browser, get(browser, component + "/ui/"), "-");
        HttpResponse<String> code = follow(browser, send(browser, provider + "/login.do", null, "j_username=admin&j_password=admin123"), host + "/portal/?code=");
        // another browser that opens the link of the code is sent to the sign-in, not to the page
        assertTrue(location(code), location(get(browser(), location(code))).startsWith(provider + "/oauth/authorize?"));
    }

    @Test
    public void restBaseUrlIsTheHostWhenTheHostNameStartsLikeTheContextPath() throws Exception
    {
        // a copy of the component at /local, the first letters of localhost
        Path component = Paths.get("src/test/webapps/component"), local = Paths.get("target/local");
        for (Path file : (Iterable<Path>) Files.walk(component)::iterator)
        {
            Path copy = local.resolve(component.relativize(file).toString());
            if (!Files.isDirectory(copy))
            {
                Files.copy(file, copy, StandardCopyOption.REPLACE_EXISTING);
            }
        }
        CmsServer.deploy("local", local.toFile());
        String token = send(browser(), provider + "/oauth/token", null, "grant_type=password&username=admin&password=admin123").body()
                .replaceAll(".*\"access_token\":\"([^\"]+)\".*", "$1");
        String page = answer(get(browser(), host + "/local/ui/?base&access_token=" + token));
        assertTrue(page, page.endsWith(" admin " + host));
    }

    @Test
    public void oauthHandlerSignsInAtThePortalAndItsLogoutReachesTheComponents() throws Exception
    {
        Class<?> handler = CmsServer.load("com.sysavio.neptune.util.OAuthHandler");
        SSLSocketFactory sockets = HttpsURLConnection.getDefaultSSLSocketFactory();
        HostnameVerifier hosts = HttpsURLConnection.getDefaultHostnameVerifier();
        call(handler, "initialize", host + "/portal/", "admin", "admin123", "");
        call(handler, "login");
        // the handler trusts the provider on its own connections, not on every connection of the JVM
        assertSame(sockets, HttpsURLConnection.getDefaultSSLSocketFactory());
        assertSame(hosts, HttpsURLConnection.getDefaultHostnameVerifier());
        String token = (String) call(handler, "getAccessToken");
        assertTrue((Boolean) call(handler, "isLoggedIn"));

        // Neptune's UI opens a component's page with its token: the component posts its session cookies to the portal
        HttpClient browser = browser();
        assertEquals("200 admin " + token + " " + adminRoles() + " admin", answer(get(browser, component + "/ui/?access_token=" + token)));
        // the logout lands on the provider's login page, and the portal has logged the user out of the component
        call(handler, "logout");
        assertFalse((Boolean) call(handler, "isLoggedIn"));
        assertEquals(302, get(browser, component + "/ui/").statusCode());
    }

    @Test
    public void componentRestCallersSignInWithBasicOrBearerAndGetTheirRolesFromNeptune() throws Exception
    {
        HttpClient client = browser();
        assertEquals("200 admin admin123 " + adminRoles() + " admin", answer(send(client, component + "/rest/?permission=SettingsManagement_Modify", ADMIN, null)));
        String token = send(client, provider + "/oauth/token", null, "grant_type=password&username=admin&password=admin123").body()
                .replaceAll(".*\"access_token\":\"([^\"]+)\".*", "$1");
        assertEquals("200 admin " + token + " " + adminRoles() + " admin", answer(send(client, component + "/rest/", "Bearer " + token, null)));

        assertEquals(401, send(client, component + "/rest/", "Bearer no-such-token", null).statusCode());
        assertEquals(401, send(client, component + "/rest/", null, null).statusCode());
        // Neptune does not know the password
        assertEquals(401, send(client, component + "/rest/", "Basic " + Base64.getEncoder().encodeToString("admin:wrong".getBytes(StandardCharsets.UTF_8)), null).statusCode());
        // EndpointAuthorizationUtil: a permission the caller lacks
        assertTrue(answer(send(client, component + "/rest/?permission=Reports_View", ADMIN, null)).startsWith("401 admin "));
        // the components' container sign-in refuses to run on Neptune
        assertEquals(417, get(client, host + "/portal/services/users").statusCode());
    }
}
