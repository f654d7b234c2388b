/*
 * Checks how AwsS3Path splits an S3 URL into region, bucket, object key, file name, last prefix
 * and base path, for both virtual-hosted and path-style addresses, and that URLs of other shapes
 * are rejected by the constructor.
 */
package com.mirovio.neptune.cloudstorage.client.awss3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.MalformedURLException;

import org.junit.Test;

public class AwsS3PathTest {

    @Test
    public void parsesVirtualHostedAndPathStyleUrls() throws Exception {
        // Virtual-hosted form: the bucket is the first host label and the region comes from the
        // host, while the key keeps its space decoded.
        AwsS3Path virtual = new AwsS3Path("https://media.s3.us-west-2.amazonaws.com/dir/a b.mp4");
        assertEquals("us-west-2", virtual.getRegion());
        assertEquals("media", virtual.getBucketName());
        assertEquals("dir/a b.mp4", virtual.getObjectKey());
        // The raw path re-encodes the space in the key as %20, unlike getObjectKey and
        // getFileName.
        assertEquals("https://media.s3.us-west-2.amazonaws.com/dir/a%20b.mp4", virtual.getRawPath());
        assertEquals("a b.mp4", virtual.getFileName());
        assertEquals("dir", virtual.getLastPrefix());
        assertEquals("https://media.s3.us-west-2.amazonaws.com", virtual.getBasePath());
        assertFalse(virtual.isPathStyle());
        assertEquals("dir/a b.mp4", virtual.toCloudFile(null).getRelativeFilePath());

        // Path-style form: the bucket is the first path segment, and a host without a region label
        // yields us-east-1.
        AwsS3Path pathStyle = new AwsS3Path("https://s3.amazonaws.com/media/dir/sub/");
        assertEquals("us-east-1", pathStyle.getRegion());
        assertEquals("media", pathStyle.getBucketName());
        assertEquals("dir/sub/", pathStyle.getObjectKey());
        // A key ending in "/" has no file name, yet its last prefix is still "sub".
        assertEquals(null, pathStyle.getFileName());
        assertEquals("sub", pathStyle.getLastPrefix());
        assertEquals("https://s3.amazonaws.com/media", pathStyle.getBasePath());
        assertTrue(pathStyle.isPathStyle());
    }

    @Test
    public void refusesOtherUrls() throws Exception {
        // An s3 scheme URL, a plain http address with a port and an Azure blob URL must each throw
        // one of the two caught exceptions; fail(url) throws an AssertionError naming any URL that
        // was accepted.
        for (String url : new String[] {"s3://media/dir/a.mp4", "http://127.0.0.1:9090/media/a.mp4",
            "https://media.blob.core.windows.net/c/a.mp4"}) {
            try {
                new AwsS3Path(url);
                fail(url);
            } catch (IllegalArgumentException | MalformedURLException e) {
                // refused
            }
        }
    }
}
