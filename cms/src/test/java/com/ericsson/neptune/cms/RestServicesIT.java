/*
 * Tests the REST services over HTTP, from authentication and roles to settings, licensing and
 * users. A Viewer role holding only SettingsManagement View, plus a user in that role, is added
 * straight into the in-memory database before the tests. Each request goes through send, which
 * returns the status and body as one string for simple assertions. Settings changed over REST are
 * undone by deleting the saved values file and reloading the settings bean.
 */
package com.ericsson.neptune.cms;

import static com.ericsson.neptune.cms.CmsServer.bean;
import static com.ericsson.neptune.cms.CmsServer.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.Base64;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The REST services of cms at /cms/services over HTTP, behind their authentication (Basic against the user store,
 * Bearer tokens of the sign-in provider stand-in) and the roles of the caller.
 */
public class RestServicesIT
{
    private static final String ALERTS = "com.ericsson.cms.neptune.uialerts.timeinterval";
    private static final String ADMIN = basic("admin", "admin123");
    /** a user whose only role holds SettingsManagement_View */
    private static final String VIEWER = basic("viewer", "viewer123");

    @BeforeClass
    public static void addViewer() throws Exception
    {
        // Called before the database connection is opened, so the server and its in-memory
        // database are up before the rows are added.
        CmsServer.baseUrl();
        try (Connection db = DriverManager.getConnection("jdbc:hsqldb:mem:neptune", "sa", ""))
        {
            update(db, "INSERT INTO CMS_ROLE (ROLE_NAME) VALUES (?)", "Viewer");
            // The cross join is narrowed to the one permission named View of the
            // SettingsManagement module, and only that permission is granted to Viewer.
            update(db, "INSERT INTO CMS_ROLEPERMISSIONS (ROLEID, PERMISSIONID) SELECT R.ROLEID, P.PERMISSIONID FROM CMS_ROLE R, CMS_PERMISSION P, CMS_MODULE M"
                    + " WHERE R.ROLE_NAME = ? AND P.MODULEID = M.MODULEID AND M.MODULENAME = ? AND P.PERMISSIONNAME = ?", "Viewer", "SettingsManagement", "View");
            // SHA-1 of viewer123
            update(db, "INSERT INTO CMS_USER (USERNAME, PASSWORD, ACTIVE, HIDDEN) VALUES (?, ?, TRUE, FALSE)", "viewer", "e04959c04cae54d3476387b8a9a0302a58e7e99b");
            // The user is linked to the role by name lookups, so no generated ids need to be
            // known.
            update(db, "INSERT INTO CMS_USERROLES (USERID, ROLEID) SELECT U.USERID, R.ROLEID FROM CMS_USER U, CMS_ROLE R WHERE U.USERNAME = ? AND R.ROLE_NAME = ?", "viewer", "Viewer");
        }
    }

    /**
     * The values are bound as strings to parameters 1 to n, in the order given.
     */
    private static void update(Connection db, String sql, String... values) throws Exception
    {
        try (PreparedStatement statement = db.prepareStatement(sql))
        {
            for (int i = 0; i < values.length; i++)
            {
                statement.setString(i + 1, values[i]);
            }
            statement.executeUpdate();
        }
    }

    private static String basic(String user, String password)
    {
        return "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
    }

    /** "status body" of a request to cms */
    private static String send(String method, String path, String authorization, String body) throws Exception
    {
        HttpURLConnection connection = CmsServer.open(path);
        connection.setRequestMethod(method);
        if (authorization != null)
        {
            connection.setRequestProperty("Authorization", authorization);
        }
        if (body != null)
        {
            // A body is sent only when one is given, as JSON in UTF-8.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        }
        // For a status of 400 or more, the body comes from the error stream. That stream may be
        // null, and an empty body then gives answers such as "400 ".
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        return connection.getResponseCode() + " " + (in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8));
    }

    private static String status(String answer)
    {
        // The first three characters are the status code.
        return answer.substring(0, 3);
    }

    private static void restoreAlerts() throws Exception
    {
        File conf = new File(System.getProperty("com.sysavio.cms.product.dir"), "conf");
        Files.deleteIfExists(new File(conf, "settings/values/" + ALERTS + ".properties").toPath());
        call(bean("cms/SettingsService/local", "com.sysavio.neptune.configuration.settings.service.ISettingsService"), "loadSettings", conf.getPath());
    }

    @Test
    public void administratorReadsAndUpdatesSettings() throws Exception
    {
        try
        {
            assertTrue(send("GET", "/services/v1/settings", ADMIN, null).startsWith("200 {\"settingGroups\":["));
            // The answer is the whole merged group with its keys in sorted order, shipped values
            // included.
            assertEquals("200 {\"alerts_cache_size\":\"8192\",\"poll_interval\":\"60000\",\"read_timeout\":\"1800000\",\"time_interval\":\"2\",\"wait_time\":\"30000\"}",
                    send("PUT", "/services/v1/settings/" + ALERTS, ADMIN, "{\"wait_time\":\"30000\"}"));
            assertTrue(send("GET", "/services/v1/settings/" + ALERTS, ADMIN, null).contains("\"wait_time\":\"30000\""));
            // The bulk PUT takes groups whose settings are an escaped JSON string, and the answer
            // echoes that escaped form.
            String groups = "{\"settingGroups\":[{\"settingGroup\":{\"path\":\"" + ALERTS + "\",\"settings\":\"{\\\"poll_interval\\\":\\\"30000\\\"}\"}}]}";
            assertTrue(send("PUT", "/services/v1/settings", ADMIN, groups).contains("\\\"poll_interval\\\":\\\"30000\\\""));
            assertTrue(send("GET", "/services/v1/settings/" + ALERTS, ADMIN, null).contains("\"poll_interval\":\"30000\""));
        }
        finally
        {
            restoreAlerts();
        }
    }

    @Test
    public void invalidSettingsAreRefused() throws Exception
    {
        // A value that fails validation gives 500 with the error list. Malformed JSON gives 400
        // and an unknown group gives 404.
        assertEquals("500 {\"validationErrors\":[\"" + ALERTS + "/time_interval: \\\"two\\\" is not an integer\"]}",
                send("PUT", "/services/v1/settings/" + ALERTS, ADMIN, "{\"time_interval\":\"two\"}"));
        assertEquals("400 {\"error\":\"The request body is not well-formed JSON.\"}", send("PUT", "/services/v1/settings/" + ALERTS, ADMIN, "{\"time_interval\":"));
        assertEquals("404 {\"error\":\"The setting group does not exist.\"}", send("GET", "/services/v1/settings/no.such.group", ADMIN, null));
        // The refused saves left the shipped value unchanged.
        assertTrue(send("GET", "/services/v1/settings/" + ALERTS, ADMIN, null).contains("\"time_interval\":\"2\""));
    }

    @Test
    public void callersNeedCredentialsAndTheRole() throws Exception
    {
        assertEquals("401", status(send("GET", "/services/v1/settings", null, null)));
        assertEquals("401", status(send("GET", "/services/v1/settings", basic("admin", "wrong"), null)));
        assertEquals("401", status(send("GET", "/services/v1/settings", basic("nobody", "admin123"), null)));
        // A "Bearer" header without a token is refused, just like missing or wrong credentials.
        assertEquals("401", status(send("GET", "/services/v1/settings", "Bearer", null)));
        assertEquals("200", status(send("GET", "/services/v1/settings/" + ALERTS, VIEWER, null)));
        // The View permission allows reading but not updating, so the PUT gets 403 rather than
        // 401.
        assertEquals("403", status(send("PUT", "/services/v1/settings/" + ALERTS, VIEWER, "{\"wait_time\":\"30000\"}")));
        assertEquals("403 {\"error\":\"User is not authorized, access denied\"}", send("GET", "/services/users/getUsers", VIEWER, null));
    }

    @Test
    public void bearerTokensOfTheProviderAreValidated() throws Exception
    {
        HttpURLConnection token = (HttpURLConnection) new URL(CmsServer.providerUrl() + "/oauth/token").openConnection();
        token.setDoOutput(true);
        token.getOutputStream().write("grant_type=password&username=admin&password=admin123".getBytes(StandardCharsets.UTF_8));
        // The regular expression keeps only the access_token value from the provider's JSON
        // answer.
        String accessToken = new String(token.getInputStream().readAllBytes(), StandardCharsets.UTF_8).replaceAll(".*\"access_token\":\"([^\"]+)\".*", "$1");

        assertEquals("200", status(send("GET", "/services/v1/settings/" + ALERTS, "Bearer " + accessToken, null)));
        assertEquals("401", status(send("GET", "/services/v1/settings/" + ALERTS, "Bearer no-such-token", null)));
        // an expired token is refreshed at the provider, which replaces it
        call(CmsServer.provider(), "expireTokens");
        assertEquals("200", status(send("GET", "/services/v1/settings/" + ALERTS, "Bearer " + accessToken, null)));
        // The refresh replaced the token, so the old token is refused on its second use.
        assertEquals("401", status(send("GET", "/services/v1/settings/" + ALERTS, "Bearer " + accessToken, null)));
    }

    @Test
    public void licensingAnswersTheRefusalOfTheLicenceManager() throws Exception
    {
        // The licence manager refuses, so both licensing calls answer 400 with an empty body.
        assertEquals("400 ", send("GET", "/services/licensing", ADMIN, null));
        assertEquals("400 ", send("GET", "/services/licensing/getProperty?key=expirationDate", ADMIN, null));
    }

    @Test
    public void usersAreReadWithTheirRoles() throws Exception
    {
        String admin = send("GET", "/services/users/getUsers?userName=admin", ADMIN, null);
        // The answer is passed as the message so that a failure shows it.
        assertTrue(admin, admin.startsWith("200 {\"usersAndRoles\":[{") && admin.contains("\"userName\":\"admin\"") && admin.contains("\"SettingsManagement_Modify\""));
        assertTrue(send("GET", "/services/users/self", basic("services", "services1"), null).contains("\"userName\":\"services\""));
        assertTrue(send("GET", "/services/users/", ADMIN, null).contains("\"userName\":\"services\""));
        assertTrue(send("GET", "/services/users/admin", ADMIN, null).contains("\"email\":\"admin@localhost\""));
        assertEquals("404 {\"error\":\"User not found.\"}", send("GET", "/services/users/nobody", ADMIN, null));
        // An unexpected query parameter on getUsers is refused with 403 even for admin.
        assertEquals("403 {\"error\":\"Invalid URL, access denied\"}", send("GET", "/services/users/getUsers?detail=roles", ADMIN, null));
    }
}
