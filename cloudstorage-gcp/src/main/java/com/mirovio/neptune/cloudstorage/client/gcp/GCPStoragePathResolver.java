/*
 * Turns a raw GCS URL string into a GCPStoragePath. A last path segment holding '#' is URL-encoded
 * first, so the later URL parsing doesn't cut it off as a fragment.
 */
package com.mirovio.neptune.cloudstorage.client.gcp;

import com.azure.storage.common.Utility;

import java.net.MalformedURLException;

import org.apache.commons.lang.StringUtils;

public class GCPStoragePathResolver {

	public GCPStoragePath resolve(String rawCloudFilePath) throws MalformedURLException {
		String cloudFilePath = encodeFileNameIfNecessarily(rawCloudFilePath);
		GCPStoragePath gcpStoragePath = new GCPStoragePath(cloudFilePath);
		// Replaces the raw path the constructor built by re-encoding with the string passed in.
		gcpStoragePath.setRawPath(cloudFilePath);
		return gcpStoragePath;
	}

	private String encodeFileNameIfNecessarily(String cloudFilePath) {
		String result = cloudFilePath;
		// For .../bkt/dir/a#b.txt the prefix is .../bkt/dir/ and a#b.txt becomes a%23b.txt.
		int lastIndexOf = cloudFilePath.lastIndexOf('/');
		if (lastIndexOf != -1) {
			String prefix = cloudFilePath.substring(0, lastIndexOf + 1);
			String filename = cloudFilePath.substring(lastIndexOf + 1);
			if (!StringUtils.isBlank(filename) && filename.contains("#")) {
				result = prefix + Utility.urlEncode(filename);
			}
		}
		return result;
	}
	
	
}
