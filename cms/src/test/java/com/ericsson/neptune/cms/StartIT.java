/*
 * Checks that the server root redirects to the /cms/ context and that a path outside that context
 * answers 404.
 */
package com.ericsson.neptune.cms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.HttpURLConnection;

import org.junit.Test;

public class StartIT
{
    @Test
    public void cmsIsDeployedAtItsContext() throws Exception
    {
        HttpURLConnection root = CmsServer.open("");
        assertEquals(302, root.getResponseCode());
        assertTrue(root.getHeaderField("Location").endsWith("/cms/"));
        assertEquals(404, CmsServer.open("/../nowhere/").getResponseCode());
    }
}
