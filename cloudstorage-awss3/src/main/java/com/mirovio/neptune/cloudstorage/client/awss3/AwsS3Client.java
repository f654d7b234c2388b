package com.mirovio.neptune.cloudstorage.client.awss3;

import software.amazon.awssdk.regions.Region;
import software.amazon.awssdk.services.s3.S3AsyncClient;

/**
 * Holds the S3 client shared by the S3 classes. AwsS3Path uses it for its URL utilities only, which
 * need no request, so no credentials are read until a request is sent.
 */
public class AwsS3Client {

    private static S3AsyncClient instance;

    /**
     * The shared client, built on first use. Its default region is the one AwsS3Path falls back to.
     */
    public static synchronized S3AsyncClient getInstance() {
        if (instance == null) {
            instance = S3AsyncClient.builder().region(Region.US_EAST_1).build();
        }
        return instance;
    }
}
