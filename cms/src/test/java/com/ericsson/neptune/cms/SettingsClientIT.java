/*
 * Runs the settings client used by components against a deployed cms and checks that it reads a
 * settings group, saves one value and reports a refused save as an error. client() loads the
 * client classes and the war's libraries into their own class loader, and the test sets that
 * copy's server properties before creating the provider. Credentials go into system properties and
 * can be changed between calls. The finally block removes the saved value and reloads the settings
 * service, so later tests see the shipped defaults again.
 */
package com.ericsson.neptune.cms;

import static com.ericsson.neptune.cms.CmsServer.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.Test;

/**
 * The settings client of the components (settings-client's NeptuneSettingsProvider) against cms: it reads a group and saves a
 * single setting through the REST settings service, signed in with the Basic credentials of this component.
 */
public class SettingsClientIT
{
    /**
     * Package prefix that is joined with a simple class name before each lookup in the client
     * loader.
     */
    private static final String CLIENT = "com.ericsson.neptune.configuration.settings.client.";
    /**
     * Used both as the settings group to read and save and as the name of the values file deleted
     * afterwards.
     */
    private static final String ALERTS = "com.ericsson.cms.neptune.uialerts.timeinterval";

    /** The client with the libraries it runs with (those of the war), apart from the tests' host classes. */
    private static ClassLoader client() throws Exception
    {
        // The two client classes may come from different jars, so each class contributes its own
        // jar location.
        List<URL> urls = new ArrayList<>();
        for (String type : new String[] { "NeptuneSettingsProvider", "NeptuneServiceLocator" })
        {
            // Passing false for initialize means only the jar location is taken, and no static
            // state of the client is set up in the test's loader.
            urls.add(Class.forName(CLIENT + type, false, SettingsClientIT.class.getClassLoader()).getProtectionDomain().getCodeSource().getLocation());
        }
        // Requires cms.war to name an unpacked war, because listFiles returns null when
        // WEB-INF/lib does not exist.
        for (File jar : new File(System.getProperty("cms.war"), "WEB-INF/lib").listFiles())
        {
            urls.add(jar.toURI().toURL());
        }
        // With the platform loader as parent, client classes come only from these URLs, so their
        // static state is separate from any copy on the test classpath.
        return new URLClassLoader(urls.toArray(new URL[0]), ClassLoader.getPlatformClassLoader());
    }

    @Test
    public void settingsProviderReadsAGroupAndSavesASetting() throws Exception
    {
        ClassLoader client = client();
        Properties server = new Properties();
        server.setProperty("is_NT_env", "true");
        server.setProperty("neptune_base_url", CmsServer.baseUrl().replace("localhost", "app").replace("/cms", ""));
        // The properties are set on the class from the client loader, because that copy's statics
        // are the ones the provider reads.
        call(client.loadClass(CLIENT + "NeptuneServiceLocator"), "setProp", server);
        System.setProperty("neptune_username", "services");
        System.setProperty("neptune_password", "services1");
        File conf = new File(System.getProperty("com.sysavio.cms.product.dir"), "conf");
        try
        {
            Object settings = client.loadClass(CLIENT + "NeptuneSettingsProvider").getConstructor().newInstance();
            // The shipped default must still be in force here, before anything is saved.
            assertEquals("60000", ((Map<?, ?>) call(settings, "getProperties", ALERTS)).get("poll_interval"));
            call(settings, "saveSingleSetting", ALERTS, "poll_interval", "45000");
            assertEquals("45000", ((Map<?, ?>) call(settings, "getProperties", ALERTS)).get("poll_interval"));
            // A key that was not saved keeps its value, so a single save changes only the key it
            // names.
            assertEquals("2", ((Map<?, ?>) call(settings, "getProperties", ALERTS)).get("time_interval"));
            // a save that cms refuses reaches the caller
            System.setProperty("neptune_password", "wrong");
            try
            {
                call(settings, "saveSingleSetting", ALERTS, "poll_interval", "30000");
                fail("refused save passed");
            }
            catch (IOException expected)
            {
                // 401
            }
        }
        finally
        {
            System.clearProperty("neptune_username");
            System.clearProperty("neptune_password");
            // Removing the saved values and reloading from conf restores the default of 60000 for
            // any later test.
            Files.deleteIfExists(new File(conf, "settings/values/" + ALERTS + ".properties").toPath());
            call(CmsServer.bean("cms/SettingsService/local", "com.sysavio.neptune.configuration.settings.service.ISettingsService"), "loadSettings", conf.getPath());
        }
    }
}
