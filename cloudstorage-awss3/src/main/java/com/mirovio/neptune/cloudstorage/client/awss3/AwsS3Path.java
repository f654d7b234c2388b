package com.mirovio.neptune.cloudstorage.client.awss3;

import com.azure.storage.common.Utility;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Map;

import software.amazon.awssdk.regions.Region;
import software.amazon.awssdk.services.s3.S3AsyncClient;
import software.amazon.awssdk.services.s3.S3Uri;
import software.amazon.awssdk.services.s3.S3Utilities;

/**
 * Represents a breakdown of an S3 object path
 */
public class AwsS3Path {

    private String region;

    private String bucketName;

    private String key;

    private String rawPath;

    private String fileName;

    private String basePath;

    private String lastPrefix;

    private static final String S3_DELIMITOR = "/";

    private static final String URL_ENCODED_DELIMITOR = "%2F";

    private static final String PROTOCOL_DELIMITOR = "://";

    public AwsS3Path(String s3Url) throws MalformedURLException {
        // The path is decoded and re-encoded before parsing so URI.create accepts spaces and other
        // special characters, and input that is already encoded is not encoded twice.
        String encodedUrl = urlEncodePathPart(s3Url);
        S3AsyncClient s3Client = AwsS3Client.getInstance();
        S3Utilities utilities = s3Client.utilities();

        URI uri = URI.create(encodedUrl);
        S3Uri s3Uri = utilities.parseUri(uri);

        // Placeholders stand in for a missing bucket or key; the getters below turn them back into
        // an empty string.
        this.region = s3Uri.region().orElse(Region.US_EAST_1).toString();
        this.bucketName = s3Uri.bucket().orElse("default-bucket");
        this.key = s3Uri.key().orElse("default-key");
        this.rawPath = encodedUrl;
        this.fileName = getFileNameFromUrl(rawPath);
        // This reads the bucketName field, so it must run after the bucket is assigned above.
        this.basePath = getPathUpToFirstPrefix(uri);
        this.lastPrefix = getLastFolderName(rawPath);
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getBucketName() {
        return bucketName.equals("default-bucket") ? "" : bucketName;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public String getObjectKey() {
        return key.equals("default-key") ? "" : key;
    }

    public void setObjectKey(String key) {
        this.key = key;
    }

    public void setRawPath(String rawPath) {
        this.rawPath = rawPath;
    }

    public String getRawPath() {
        return rawPath;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }

    public void setLastPrefix(String prefix) {
        this.lastPrefix = prefix;
    }

    public String getLastPrefix() {
        return lastPrefix;
    }

    /**
     * Extracts the file name from an S3 URL.
     * 
     * @param filePath the S3 object path
     * @return the file name extracted from the URL, or null if the path ends with a delimiter
     */
    private String getFileNameFromUrl(String filePath) {
        String fileName = "";
        try {
            URI uri = new URI(filePath);
            String path = uri.getPath();
            // A trailing slash marks a folder, so there is no file name and toCloudFile receives
            // null.
            if (path.endsWith(S3_DELIMITOR)) {
                return null;
            } else {
                fileName = getFileNameFromPath(path);
            }
        } catch (URISyntaxException e) {
            // invalid URI error ignored since default filename filled
        }
        return fileName;
    }

    public static String getFileNameFromPath(String filePath) {
        String[] segments = filePath.split(S3_DELIMITOR);
        // split drops trailing empty segments, so "/a/b/c.mp4" gives "c.mp4".
        return segments.length > 0 ? segments[segments.length - 1] : filePath;
    }

    /**
     * Converts the AwsS3Path object to an AwsS3CloudFile object.
     * 
     * @param fileProperties additional properties to enrich the CloudFile object
     * @return the hydrated AwsS3CloudFile object.
     */
    public AwsS3CloudFile toCloudFile(Map<String, String> fileProperties) {
        return new AwsS3CloudFile(this.fileName, this.rawPath, this.key, fileProperties);
    }

    /**
     * Sets the base path for the AWS S3 object.
     * 
     * @param basePath the base path to set for the AWS S3 object.
     */
    public void setBasePath(String basePath) {
        this.basePath = basePath;
    }

    /**
     * Returns the base path for the AWS S3 object.
     * 
     * @return the base path for the AWS S3 object.
     */
    public String getBasePath() {
        return basePath;
    }

    /**
     * Gets the path up to and including the bucket: scheme and host if the host contains the bucket name, otherwise
     * scheme, host and bucket name.
     *
     * @param uri the S3 URI
     * @return the prefix path
     */
    private String getPathUpToFirstPrefix(URI uri) {
        try {
            String scheme = uri.getScheme() + PROTOCOL_DELIMITOR;
            String domain = uri.getHost();
            if (domain.contains(bucketName)) {
                return scheme + domain;
            } else {
                return scheme + domain + S3_DELIMITOR + bucketName;
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Invalid S3 URL: " + uri, e);
        }
    }

    /**
     * Helper method to escape any special characters in file path using their escape codes before uploading to or
     * downloading from AWS S3.
     *
     * @param path the file path that requires encoding
     * @return path encoded string
     */
    private String urlEncodePathPart(String path) throws MalformedURLException {
        URL url = new URL(path);
        // Only protocol, host and path are kept, so any port or query is dropped. The encoder also
        // turns "/" into %2F, which is restored so key segments stay separate; for example "/my
        // folder/x.mp4" becomes "/my%20folder/x.mp4".
        return url.getProtocol() + PROTOCOL_DELIMITOR + url.getHost() + Utility
                .urlEncode(Utility.urlDecode(url.getPath())).replaceAll(URL_ENCODED_DELIMITOR, S3_DELIMITOR);
    }

    /**
     * Extracts the last folder name from a raw path.
     *
     * This method determines the last segment of a path separated by `/`. If the path does not end with `/`, it
     * returns the second-to-last segment (i.e., the folder containing the file). If the path ends with `/`, it returns
     * the last segment.
     *
     * @param path the raw path, typically a file or folder path.
     * @return the name of the last folder or the folder containing a file.
     */
    public static String getLastFolderName(String path) {
        if (path == null || !path.contains(S3_DELIMITOR)) {
            return "";
        }
        String[] parts = path.split(S3_DELIMITOR);

        // If the path ends with a slash, return the last part as the folder; otherwise, return the second last part
        return path.endsWith(S3_DELIMITOR) ? parts[parts.length - 1] : parts[parts.length - 2];
    }

    /**
     * Determines whether the base path is in path-style format.
     * 
     * @return {@code true} if the base path ends with the bucket name, {@code false} otherwise.
     */
    public boolean isPathStyle() {
        // A virtual-hosted base path ends with the host rather than the bucket, so this is false
        // for it.
        if (basePath.endsWith(bucketName)) {
            return true;
        } else {
            return false;
        }
    }

}
