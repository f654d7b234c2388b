/*
 * Integration tests for component registration. They use the component manager and synchronizer
 * beans by reflection through CmsServer, create Component entities, and serve a fixed registration
 * document from local HTTP and HTTPS servers. The tests check status ids and synchronization
 * timestamps, the Module_Permission names granted to the admin user's roles, and the validation
 * messages on create. Each test deletes the components it creates, so the names reports, gone and
 * alpha can be reused by the others.
 */
package com.ericsson.neptune.cms;

import static com.ericsson.neptune.cms.CmsServer.baseUrl;
import static com.ericsson.neptune.cms.CmsServer.bean;
import static com.ericsson.neptune.cms.CmsServer.call;
import static com.ericsson.neptune.cms.CmsServer.create;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/**
 * Component registration and synchronization: the registration document of cms, the synchronizer against cms itself,
 * a component that the test serves and one that does not answer, and the rules of the component manager.
 */
public class ComponentsIT
{
    // status ids of IComponentManager.ComponentStatusType
    private static final Integer ACTIVE = 1;
    /**
     * Compared as Integer with what getStatusId returns.
     */
    private static final Integer INACTIVE = 2;

    /**
     * One module, Reports, with two permissions. Once stored and granted, they show up among the
     * admin roles as Reports_View and Reports_Export.
     */
    private static final String REPORTS = "<Component xmlns=\"http://www.vendor.example/component\" name=\"reports\" displayName=\"Reports\">"
            + "<Locations><DefaultLocation>http://127.0.0.1/reports</DefaultLocation></Locations><Modules><Module name=\"Reports\" displayName=\"Reports\">"
            + "<Permissions><Permission name=\"View\" displayName=\"View\"/><Permission name=\"Export\" displayName=\"Export\"/></Permissions>"
            + "</Module></Modules></Component>";

    private static Object components() throws Exception
    {
        return bean("cms/ComponentManager/local", "com.ericsson.neptune.componentmgr.service.IComponentManager");
    }

    private static Object synchronizer() throws Exception
    {
        return bean("cms/ComponentSynchronizer/local", "com.ericsson.neptune.componentmgr.service.IComponentSynchronizer");
    }

    private static Object component(String name, String baseURL) throws Exception
    {
        // Made in the program's class loader and not yet stored; the manager's create stores it.
        Object component = create("com.sysavio.neptune.realm.persist.Component");
        call(component, "setName", name);
        call(component, "setBaseURL", baseURL);
        return component;
    }

    @SuppressWarnings("unchecked")
    private static Set<String> adminRoles() throws Exception
    {
        // A new AuthorizationModule asked for the role names of the user admin.
        return (Set<String>) call(create("com.ericsson.neptune.rest.authorization.AuthorizationModule"), "getRoles", "admin");
    }

    private static Set<String> registered() throws Exception
    {
        Set<String> names = new TreeSet<>();
        // The names of the components whose registration data is stored, sorted by the TreeSet.
        for (Object registration : (Collection<?>) call(synchronizer(), "getComponentRegistrationData"))
        {
            names.add((String) call(registration, "getName"));
        }
        return names;
    }

    @Test
    public void registrationDocumentOfCmsListsItsLocationsMenusAndModules() throws Exception
    {
        // The connection follows no redirects, so 200 means the document itself was served.
        HttpURLConnection connection = CmsServer.open("/components/cms/component");
        assertEquals(200, connection.getResponseCode());
        String xml = new String(connection.getInputStream().readAllBytes(), UTF_8);
        // Checks fragments rather than the whole document, so other content and its order may
        // change. The default location must equal the base URL.
        for (String part : new String[] { "Component xmlns=\"http://www.vendor.example/component\" name=\"cms\" displayName=\"cms\"",
                "<DefaultLocation>" + baseUrl() + "</DefaultLocation><Location name=\"services\">/cms/services</Location>",
                "<Module name=\"UserManagement\" displayName=\"UserManagement\"><Permissions><Permission name=\"View\" displayName=\"View\"/>",
                "<Module name=\"ComponentManagement\" displayName=\"Component Management\"><Permissions><Permission name=\"View\" displayName=\"View\"/>"
                        + "<Permission name=\"Create\" displayName=\"Create\"/><Permission name=\"Modify\" displayName=\"Modify\"/>"
                        + "<Permission name=\"Delete\" displayName=\"Delete\"/></Permissions></Module>",
                "<MenuGroup mergeRequired=\"true\" name=\"Administration\" displayName=\"Administration\"><Children><MenuItem name=\"Users\" displayName=\"Users\">"
                        + "<Url><LocationName>services</LocationName><Path>/users/getUsers</Path></Url>"
                        + "<Authorization><Permission moduleName=\"UserManagement\" permissionName=\"View\"/></Authorization></MenuItem>" })
        {
            assertTrue(xml, xml.contains(part));
        }
    }

    @Test
    public void synchronizationStoresTheModulesOfTheComponentsThatAnswer() throws Exception
    {
        // Port 0 picks a free port.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        serveReports(server);
        try
        {
            Object cms = call(components(), "getComponent", "cms");
            call(cms, "setBaseURL", baseUrl() + "/components");
            call(components(), "update", cms);
            // gone does not answer; reports, after it, is synchronized all the same
            call(components(), "create", component("gone", "http://127.0.0.1:1/components"));
            Object reports = call(components(), "create", component("reports", "http://127.0.0.1:" + server.getAddress().getPort() + "/registration"));

            call(synchronizer(), "synchronize");
            for (String name : new String[] { "cms", "reports" })
            {
                assertEquals(ACTIVE, call(call(components(), "getComponent", name), "getStatusId"));
                assertNotNull(call(call(components(), "getComponent", name), "getLastSuccessfulSynchTimestamp"));
            }
            Object gone = call(components(), "getComponent", "gone");
            // A failed fetch marks the component inactive and sets no timestamp.
            assertEquals(INACTIVE, call(gone, "getStatusId"));
            assertNull(call(gone, "getLastSuccessfulSynchTimestamp"));
            assertEquals(new TreeSet<>(Arrays.asList("cms", "reports")), registered());
            // ComponentManagement_Delete comes from the program's own modules, the other two from
            // the served document.
            assertTrue(adminRoles().containsAll(Arrays.asList("Reports_View", "Reports_Export", "ComponentManagement_Delete")));

            // Only the registration data goes; the component row stays, so updateRegistration can
            // fetch it again.
            call(synchronizer(), "deleteComponentRegistrationData", Collections.singletonList("reports"));
            assertEquals(Collections.singleton("cms"), registered());
            // True when the fetch succeeds, and false for the component that does not answer.
            assertTrue((Boolean) call(synchronizer(), "updateRegistration", "reports"));
            assertFalse((Boolean) call(synchronizer(), "updateRegistration", "gone"));
            assertEquals(new TreeSet<>(Arrays.asList("cms", "reports")), registered());

            // deleted by id, then again by name, with its modules and their grants
            call(components(), "deleteComponent", call(reports, "getId"));
            assertNull(call(components(), "getComponent", "reports"));
            assertFalse(adminRoles().contains("Reports_View"));
            // A new row with the same URL gets no grants back until its registration is updated.
            call(components(), "create", component("reports", (String) call(reports, "getBaseURL")));
            assertTrue((Boolean) call(synchronizer(), "updateRegistration", "reports"));
            assertTrue(adminRoles().contains("Reports_View"));
            call(components(), "deleteComponent", "reports");
            assertNull(call(components(), "getComponent", "reports"));
            assertFalse(adminRoles().contains("Reports_View"));
            call(components(), "deleteComponent", "gone");
        }
        finally
        {
            server.stop(0);
        }
    }

    @Test
    public void anHttpsComponentWithItsOwnCertificateIsSynchronizedAndOtherHttpsKeepsItsChecks() throws Exception
    {
        // The same bundled store as the alarms tests; its certificate is not in the default trust
        // store.
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = ComponentsIT.class.getResourceAsStream("/app.p12"))
        {
            keyStore.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        serveReports(server);
        // Saved so the test can check that accepting this certificate left the JVM-wide HTTPS
        // defaults untouched.
        SSLSocketFactory sockets = HttpsURLConnection.getDefaultSSLSocketFactory();
        HostnameVerifier hosts = HttpsURLConnection.getDefaultHostnameVerifier();
        try
        {
            // its certificate names the host app, not localhost
            call(components(), "create", component("reports", "https://localhost:" + server.getAddress().getPort() + "/registration"));
            // Succeeds although the certificate does not name the host in the URL.
            assertTrue((Boolean) call(synchronizer(), "updateRegistration", "reports"));
            assertEquals(ACTIVE, call(call(components(), "getComponent", "reports"), "getStatusId"));
            assertSame(sockets, HttpsURLConnection.getDefaultSSLSocketFactory());
            assertSame(hosts, HttpsURLConnection.getDefaultHostnameVerifier());
        }
        finally
        {
            // Deleted in finally, so a failing assertion does not leave reports behind for the
            // other tests.
            call(components(), "deleteComponent", "reports");
            server.stop(0);
        }
    }

    /** Starts the server answering the registration document of the component reports. */
    private static void serveReports(HttpServer server)
    {
        // Only this path is answered; the server gives any other path a 404.
        server.createContext("/registration/reports/component", exchange -> {
            byte[] body = REPORTS.getBytes(UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    private static void assertRefused(Object component, String message) throws Exception
    {
        try
        {
            // The refusal is matched by the exception's simple name, since its class lives in the
            // program's class loader.
            call(components(), "create", component);
            fail("created " + call(component, "getName"));
        }
        catch (Exception e)
        {
            assertEquals("ValidationException", e.getClass().getSimpleName());
            assertEquals(message, e.getMessage());
        }
    }

    @Test
    public void componentsAreValidatedFoundAndDeletedByName() throws Exception
    {
        // create returns the stored component with its id, which update and the lookup by id use.
        Object alpha = call(components(), "create", component("alpha", "http://alpha.invalid/components"));
        call(alpha, "setBaseURL", "http://beta.invalid/components");
        call(components(), "update", alpha);
        assertEquals("http://beta.invalid/components", call(call(components(), "getComponent", call(alpha, "getId")), "getBaseURL"));

        // Names clash regardless of case.
        assertRefused(component("ALPHA", "http://gamma.invalid/"), "Component Name already used by \"alpha\"");
        // URLs clash regardless of case in the host.
        assertRefused(component("gamma", "http://BETA.invalid/components"), "Component URL already used by \"alpha\"");
        // Several failures come back in one message, joined by "; ".
        assertRefused(component("gam ma", "gamma.invalid"),
                "Component Name can contain only alphanumeric characters, underscores and hyphens; Component URL is malformed");
        assertRefused(component(" ", "http://gam ma/"), "Component Name is required.; Component URL is not formatted strictly according to RFC2396");

        // The count of a page search must equal the size of the full list.
        Object page = call(components(), "getComponents", create("com.sysavio.neptune.realm.persist.SearchMetadata", 0, 0));
        assertEquals((long) ((Collection<?>) call(components(), "getComponents")).size(), call(page, "getCount"));

        call(components(), "deleteComponent", "alpha");
        assertNull(call(components(), "getComponent", "alpha"));
    }
}
