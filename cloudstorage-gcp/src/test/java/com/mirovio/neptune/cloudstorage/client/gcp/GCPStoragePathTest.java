/*
 * Tests that the resolver reads a path-style, a virtual-hosted and a JSON API URL of one object as
 * the same bucket, object and file name, keeping each form's own base path. It also tests that the
 * resolver refuses a gs URL, plain http and a host of another service.
 */
package com.mirovio.neptune.cloudstorage.client.gcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.MalformedURLException;

import org.junit.Test;

public class GCPStoragePathTest {

    @Test
    public void parsesPathStyleVirtualHostedAndJsonApiUrls() throws Exception {
        GCPStoragePathResolver resolver = new GCPStoragePathResolver();
        // The space and '#' stay raw in these two URLs, and the test expects "#1.mp4" to remain
        // part of the object name rather than be cut off as a fragment.
        GCPStoragePath pathStyle = resolver.resolve("https://storage.googleapis.com/media/dir/a b#1.mp4");
        GCPStoragePath virtual = resolver.resolve("https://media.storage.googleapis.com/dir/a b#1.mp4");
        // Here the object name is one percent-encoded segment: %2F is the slash, %20 the space and
        // %23 the hash, so it decodes to the same "dir/a b#1.mp4".
        GCPStoragePath jsonApi = resolver.resolve("https://storage.googleapis.com/storage/v1/b/media/o/dir%2Fa%20b%231.mp4");
        for (GCPStoragePath path : new GCPStoragePath[] {pathStyle, virtual, jsonApi}) {
            assertEquals("media", path.getBucketName());
            assertEquals("dir/a b#1.mp4", path.getObjectName());
            assertEquals("a b#1.mp4", path.getFileName());
            assertFalse(path.isFolder());
        }
        assertEquals("https://storage.googleapis.com/media", pathStyle.getBasePath());
        assertTrue(pathStyle.isPathStyle());
        assertEquals("https://media.storage.googleapis.com", virtual.getBasePath());
        assertFalse(virtual.isPathStyle());
        // For "dir/a b#1.mp4" the last prefix is the folder part, "dir".
        assertEquals("dir", virtual.getLastPrefix());
        // A trailing slash makes the path a folder.
        assertTrue(resolver.resolve("https://storage.googleapis.com/media/dir/").isFolder());
    }

    @Test
    public void refusesOtherUrls() throws Exception {
        for (String url : new String[] {"gs://media/dir/a.mp4", "http://storage.googleapis.com/media/a.mp4",
            "https://media.s3.amazonaws.com/a.mp4"}) {
            try {
                new GCPStoragePathResolver().resolve(url);
                // Reached only when resolve returned for a URL that should be refused; the URL
                // itself is the failure message.
                fail(url);
            } catch (IllegalArgumentException | MalformedURLException e) {
                // refused
            }
        }
    }
}
