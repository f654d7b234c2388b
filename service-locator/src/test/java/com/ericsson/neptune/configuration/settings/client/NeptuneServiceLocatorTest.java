package com.ericsson.neptune.configuration.settings.client;

import static org.junit.Assert.assertEquals;

import java.util.Properties;

import org.junit.Test;

/**
 * Base URL rules; host app points at 127.0.0.1 through the hosts file given to surefire.
 */
public class NeptuneServiceLocatorTest {

    private static Properties props(String baseUrl, String ntEnv) {
        Properties prop = new Properties();
        if (baseUrl != null) {
            prop.setProperty("neptune_base_url", baseUrl);
        }
        if (ntEnv != null) {
            prop.setProperty("is_NT_env", ntEnv);
        }
        return prop;
    }

    @Test
    public void baseUrlRules() {
        NeptuneServiceLocator.setProp(props("https://cms.example:9443", null));
        assertEquals("https://cms.example:9443", NeptuneServiceLocator.baseURL(false));
        // outside the NT environment a certificate route goes to the fixed app URL
        assertEquals("https://app:8443", NeptuneServiceLocator.baseURL(true));

        NeptuneServiceLocator.setProp(props("https://cms.example:9443", "true"));
        assertEquals("https://cms.example:9443", NeptuneServiceLocator.getBaseURL(true).toString());

        // a localhost base URL is dropped: the default host app is resolved to its address
        Properties local = props("http://localhost:8080", null);
        NeptuneServiceLocator.setProp(local);
        assertEquals(null, local.getProperty("neptune_base_url"));
        assertEquals("https://127.0.0.1:8443", NeptuneServiceLocator.baseURL(false));
    }
}
