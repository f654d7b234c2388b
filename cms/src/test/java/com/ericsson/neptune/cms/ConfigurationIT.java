/*
 * Integration tests that drive the server's configuration, settings and licence beans. Each bean
 * is looked up with CmsServer.bean and its methods are invoked by name with CmsServer.call. Every
 * test reads the ALERTS setting group, whose shipped values are read from the conf directory under
 * the product directory. Tests that change saved values or version files under conf put the
 * shipped state back in a finally block, so the other tests still see the shipped values.
 */
package com.ericsson.neptune.cms;

import static com.ericsson.neptune.cms.CmsServer.bean;
import static com.ericsson.neptune.cms.CmsServer.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;

import org.junit.Test;

/**
 * The configuration, settings and licence services of cms, driven through their bean views.
 */
public class ConfigurationIT
{
    private static final String ALERTS = "com.ericsson.cms.neptune.uialerts.timeinterval";
    /**
     * If the system property is unset, the parent is null and CONF becomes the relative path
     * "conf".
     */
    private static final File CONF = new File(System.getProperty("com.sysavio.cms.product.dir"), "conf");

    private static Object configuration() throws Exception
    {
        // A bean is named by its lookup name together with the interface it is viewed through.
        return bean("cms/ConfigurationService/local", "com.sysavio.neptune.configuration.service.IConfigurationService");
    }

    private static Object remoteConfiguration() throws Exception
    {
        return bean("cms/ConfigurationService/remote", "com.sysavio.neptune.configuration.service.IConfigurationServiceRemote");
    }

    private static Object settings() throws Exception
    {
        return bean("cms/SettingsService/local", "com.sysavio.neptune.configuration.settings.service.ISettingsService");
    }

    @SuppressWarnings("unchecked")
    private static Map<String, String> alerts() throws Exception
    {
        // The cast is unchecked because call returns Object. Each call fetches a fresh map, so a
        // read after a save or a reload sees the current values.
        return (Map<String, String>) call(configuration(), "getProperties", ALERTS);
    }

    @Test
    public void shippedSettingsAreRead() throws Exception
    {
        assertEquals("2", alerts().get("time_interval"));
        assertEquals("8192", alerts().get("alerts_cache_size"));
        assertTrue(((String) call(configuration(), "getPropertiesAsJSON", ALERTS)).contains("\"read_timeout\":\"1800000\""));
        // Each group's settings are nested as an escaped JSON string inside the outer JSON, which
        // is why the expected text has triple backslashes.
        assertTrue(((String) call(configuration(), "getAllSettingDefinitionsAsJSON"))
                .contains("{\"settingGroup\":{\"path\":\"com.ericsson.cms.neptune.remotecomponents\",\"settings\":\"{\\\"connection_timeout\\\":\\\"15000\\\""));
    }

    @Test
    public void validSaveIsReadBackAndSurvivesReload() throws Exception
    {
        try
        {
            // The save is written to the group's file under settings/values, which the finally
            // block deletes.
            call(configuration(), "saveSettings", ALERTS, Collections.singletonMap("wait_time", "30000"));
            assertEquals("30000", alerts().get("wait_time"));
            // Reloading from disk keeps the saved value because it was persisted, not just cached.
            call(settings(), "loadSettings", CONF.getPath());
            assertEquals("30000", alerts().get("wait_time"));
            // A key the save did not name keeps its shipped value, so a save merges into the group
            // rather than replacing it.
            assertEquals("2", alerts().get("time_interval"));
        }
        finally
        {
            Files.deleteIfExists(new File(CONF, "settings/values/" + ALERTS + ".properties").toPath());
            // With the values file gone, the reload brings back the shipped defaults for the other
            // tests.
            call(settings(), "loadSettings", CONF.getPath());
        }
    }

    @Test
    public void invalidValuesAreRefusedWithTheErrorsAsJson() throws Exception
    {
        // A TreeMap iterates its keys in sorted order, the same order as the errors expected
        // below.
        Map<String, String> values = new TreeMap<>();
        values.put("time_interval", "two");
        values.put("no_such_setting", "1");
        // wait_time is a valid value, yet the final assert still finds 20000. A single bad value
        // therefore refuses the whole batch.
        values.put("wait_time", "1");
        try
        {
            call(configuration(), "saveSettings", ALERTS, values, false);
            fail("saved");
        }
        catch (Exception e)
        {
            assertEquals("SettingValidationException", e.getClass().getSimpleName());
            assertEquals("{\"validationErrors\":[\"" + ALERTS + "/no_such_setting: no such setting\",\"" + ALERTS
                    + "/time_interval: \\\"two\\\" is not an integer\"]}", call(e, "getValidationErrorsAsJSON"));
        }
        assertEquals("20000", alerts().get("wait_time"));
    }

    @Test
    public void productInfoReadsProductPropertiesAndReportsTheLicenceInvalid() throws Exception
    {
        Object productInfo = call(remoteConfiguration(), "getProductInfo");
        assertEquals("Neptune CMS", call(productInfo, "getProductTitle"));
        assertEquals("1.0", call(productInfo, "getProductVersion"));
        assertEquals(Boolean.FALSE, call(productInfo, "isLicenseValid"));
        assertEquals("yyyy-MM-dd HH:mm:ss", call(productInfo, "getServerTimeDisplayPattern"));
    }

    @Test
    public void licenceManagerRefuses() throws Exception
    {
        Object licenseManager = bean("cms/LicenseManager/local", "com.sysavio.neptune.licensing.ILicenseManager");
        // thrown turns an unexpected answer into text that shows the value, so the assertion fails
        // with it rather than with an exception.
        assertEquals("InvalidLicenseException", thrown(() -> call(licenseManager, "getProperty", "expirationDate")));
        assertEquals("InvalidLicenseException", thrown(() -> call(licenseManager, "getProperties")));
    }

    private static String thrown(Callable<Object> read)
    {
        try
        {
            return "nothing, answered " + read.call();
        }
        catch (Exception e)
        {
            return e.getClass().getSimpleName();
        }
    }

    @Test
    public void prepackInfoTakesTheLargerOfTheLastVersions() throws Exception
    {
        File prepack = new File(CONF, "prepack/prepackVersion.dat");
        File patch = new File(CONF, "prepack/patchVersion.dat");
        // The shipped bytes are kept so the finally block can write them back exactly.
        byte[] shippedPrepack = Files.readAllBytes(prepack.toPath());
        byte[] shippedPatch = Files.readAllBytes(patch.toPath());
        try
        {
            Files.write(prepack.toPath(), "1.2\n1.9\n".getBytes());
            Files.write(patch.toPath(), "1.10\n".getBytes());
            // The last lines are 1.9 and 1.10. 1.10 wins, so versions are compared part by part as
            // numbers, not as strings, where "1.10" < "1.9".
            assertEquals("1.10", call(call(remoteConfiguration(), "getPrepackInfo"), "getPrepackVersion"));
            Files.write(patch.toPath(), "1.9.1\n1.8\n".getBytes());
            // Only the last line of each file counts: 1.9 (prepack) against 1.8 gives 1.9, and the
            // earlier 1.9.1 is ignored.
            assertEquals("1.9", call(call(remoteConfiguration(), "getPrepackInfo"), "getPrepackVersion"));
        }
        finally
        {
            Files.write(prepack.toPath(), shippedPrepack);
            Files.write(patch.toPath(), shippedPatch);
        }
    }

    @Test
    public void filesResolveUnderConf() throws Exception
    {
        assertEquals(new File(CONF, "neptune/componentRegistration").getAbsoluteFile(), call(configuration(), "getFile", "neptune/componentRegistration"));
        assertEquals(new File(CONF, "neptune/cluster.properties").getAbsoluteFile(), call(configuration(), "getFile", "neptune", "cluster.properties"));
        // getFile returns an absolute File under conf, from either one relative path or a
        // directory plus a name. An empty directory resolves directly under conf.
        assertEquals(new File(CONF, "a.txt").getAbsoluteFile(), call(configuration(), "getFile", "", "a.txt"));
    }
}
