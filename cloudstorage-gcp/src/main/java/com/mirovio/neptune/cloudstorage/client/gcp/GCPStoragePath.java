package com.mirovio.neptune.cloudstorage.client.gcp;

import com.azure.storage.common.Utility;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GCPStoragePath {
	
	private String bucketName;
	private String objectName;
	private String rawPath;
	private String fileName;
	private String basePath;
	private String lastPrefix;

	    private static final String PATH_DELIMITOR = "/";
	    private static final String URL_ENCODED_DELIMITOR = "%2F";
	    private static final String PROTOCOL_DELIMITOR = "://";
	    
	    // Pattern for path style:
	    // https://storage.googleapis.com/bucket-name/object-name
	    private static final Pattern HTTPS_PATH_PATTERN =
	        Pattern.compile("^https://storage\\.googleapis\\.com/([^/]+)/(.*)$");

	    // Pattern for virtual-hosted style (bucket names may hold dots):
	    // https://bucket-name.storage.googleapis.com/object-name
	    private static final Pattern HTTPS_VIRTUAL_PATTERN =
	        Pattern.compile("^https://([^/]+)\\.storage\\.googleapis\\.com/(.*)$");
	    
	    // Pattern for JSON API style (with /o/ prefix):
	    // https://storage.googleapis.com/storage/v1/b/bucket-name/o/object-name
	    private static final Pattern HTTPS_JSON_API_PATTERN =
	        Pattern.compile("^https://storage\\.googleapis\\.com/storage/v1/b/([^/]+)/o/(.*)$");

	    /**
	     * Order matters. The path is re-encoded first. parseGcsUrl must fill bucketName before
	     * getPathUpToFirstPrefix reads it. File name and last prefix come from the encoded form,
	     * not the input.
	     */
	    public GCPStoragePath(String gcpUrl) throws MalformedURLException {
	    	String encodedUrl = urlEncodePathPart(gcpUrl);
	        URI uri = URI.create(encodedUrl);
	        parseGcsUrl(encodedUrl);
	        this.rawPath = encodedUrl;
	        this.fileName = getFileNameFromUrl(rawPath);
	        this.basePath  = getPathUpToFirstPrefix(uri);
	        this.lastPrefix = getLastFolderName(rawPath);
	    }
	    
	    /**
	     * Parse a GCS https:// URL to extract bucket name and object name
	     *
	     * @param url GCS https:// URL
	     * @throws IllegalArgumentException if URL is null or empty, or the object name cannot be decoded
	     */
	    public void parseGcsUrl(String url) {
	        if (url == null || url.trim().isEmpty()) {
	            throw new IllegalArgumentException("URL cannot be null or empty");
	        }

	        url = url.trim();

	        // The three patterns are tried in turn, and a later match overwrites an earlier one. A
	        // JSON API URL also matches the first pattern with bucket "storage", and the third
	        // match then replaces that. The object name is URL-decoded, as the URL was encoded by
	        // the constructor. If nothing matches, bucketName and objectName keep their earlier
	        // values.
	        try {
	            Matcher pathMatcher = HTTPS_PATH_PATTERN.matcher(url);
	            if (pathMatcher.matches()) {
	                this.bucketName = pathMatcher.group(1);
	                this.objectName = URLDecoder.decode(pathMatcher.group(2), StandardCharsets.UTF_8.name());
	            }

	            Matcher virtualMatcher = HTTPS_VIRTUAL_PATTERN.matcher(url);
	            if (virtualMatcher.matches()) {
	            	this.bucketName = virtualMatcher.group(1);
	            	this.objectName = URLDecoder.decode(virtualMatcher.group(2), StandardCharsets.UTF_8.name());
	            }

	            Matcher jsonApiMatcher = HTTPS_JSON_API_PATTERN.matcher(url);
	            if (jsonApiMatcher.matches()) {
	            	 this.bucketName = jsonApiMatcher.group(1);
	            	 String encodedObjectName = jsonApiMatcher.group(2);
	                this.objectName = URLDecoder.decode(encodedObjectName, StandardCharsets.UTF_8.name());
	            }

	        } catch (Exception e) {
	            throw new IllegalArgumentException("Failed to parse GCS URL: " + url + " - " + e.getMessage(), e);
	        }

	    }
	    
		/**
		 * "default-bucket" is reported as an empty string.
		 */
		public String getBucketName() {
			return bucketName.equals("default-bucket")?"":bucketName;
		}
		public void setBucketName(String bucketName) {
			this.bucketName = bucketName;
		}
		public String getObjectName() {
			return objectName;
		}
		public void setObjectName(String key) {
			this.objectName= key;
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
		 * Returns null for a path ending in "/" and "" when the string is not a valid URI.
		 */
		private String getFileNameFromUrl(String filePath) {
			String fileName= "";
			try {
				URI uri = new URI(filePath);
				String path = uri.getPath();
				if (path.endsWith("/")) // folder
					return null;
				else
					fileName = getFileNameFromPath(path);
			} catch (URISyntaxException e) {

			}
			return fileName;
		}
		
		/**
		 * Takes the text after the last "/", e.g. "a/b/c.mp4" gives "c.mp4". Since split drops
		 * trailing empty strings, "a/b/" gives "b".
		 */
		public static String getFileNameFromPath(String filePath) {
			String[] segments = filePath.split(PATH_DELIMITOR);
			return segments.length > 0 ? segments[segments.length - 1] : filePath;
		}
		

		public GCPCloudFile toCloudFile(Map<String, String> fileProperties) {
			return new GCPCloudFile(fileName, rawPath, objectName, fileProperties);
		}

		public void setBasePath(String basePath) {
			this.basePath = basePath;
			
		}

		public String getBasePath() {
			return basePath;
		}
		
		private  String getPathUpToFirstPrefix(URI uri) {
	        try {
	            String scheme = uri.getScheme()+PROTOCOL_DELIMITOR;
	            String domain = uri.getHost();
	            
	            // Virtual-hosted when the host is the bucket's own. Without a bucket (no pattern
	            // matched) concat throws, and the URL is refused below.
	            if (domain.equals(bucketName.concat(".storage.googleapis.com")))
	            	return scheme+domain;
	            else
	            	return scheme+domain+PATH_DELIMITOR+bucketName;

	        } catch (Exception e) {
	            throw new IllegalArgumentException("Invalid S3 URL: " + uri, e);
	        }
	    }
		
		/**
		 * Decoding before encoding means raw and already-encoded paths both end up encoded once.
		 * "%2F" is then turned back into "/" so segments survive. Query and fragment are not
		 * carried over.
		 */
		private String urlEncodePathPart(final String path) throws MalformedURLException {
			URL url = new URL(path);

			return url.getProtocol() + PROTOCOL_DELIMITOR + url.getHost() + Utility.urlEncode(Utility.urlDecode(url.getPath()))
					.replaceAll(URL_ENCODED_DELIMITOR, PATH_DELIMITOR);
		}
		
		/**
		 * Returns the segment before the file name, or the last segment for a path ending in "/".
		 * For example, ".../clips/a.mp4" and ".../clips/" both give "clips". Null or slash-free
		 * input gives "".
		 */
		public static String getLastFolderName(String path) {

			if (path != null && path.contains(PATH_DELIMITOR)) {
				String[] parts = path.split(PATH_DELIMITOR);
				if (path.endsWith(PATH_DELIMITOR))
					return parts[parts.length - 1];
				else
					return parts[parts.length - 2];
			}

			return "";
		}
		/**
		 * Null, empty or "/"-terminated object names count as folders, so a bucket-root URL is a
		 * folder.
		 */
		public boolean isFolder() {
			return objectName == null || objectName.isEmpty() || objectName.endsWith(PATH_DELIMITOR);
		}

		/**
		 * True when basePath ends with the bucket name, which happens when getPathUpToFirstPrefix
		 * appended it.
		 */
		public boolean isPathStyle() {
			if (basePath.endsWith(bucketName))
				return true;
			else
				return false;
		}

}
