/*
 * Holds one blob's names, tags, metadata and properties exactly as passed to the constructor and
 * returns each through the ICloudFile getters. Nothing here copies or checks the values, so nulls
 * pass through, and each getter returns the same map instance the caller passed in, including any
 * later changes to it.
 */
package com.mirovio.neptune.cloudstorage.client.azure;

import com.mirovio.neptune.cloudstorage.client.ICloudFile;

import java.util.Map;

/**
 * One blob as listed or looked up by AzureBlobClient.
 */
public class AzureBlobCloudFile implements ICloudFile {

	private String fileName;
	private String filePath;
	private String relativeFilePath;
	private Map<String, String> fileTags;
	private Map<String, String> fileMetadata;
	private Map<String, String> fileProperties;

	/**
	 * The three maps share one type, so swapping tags, metadata and properties still compiles;
	 * callers must keep this order.
	 */
	public AzureBlobCloudFile(String fileName, String filePath, String relativeFilePath, Map<String, String> fileTags,
			Map<String, String> fileMetadata, Map<String, String> fileProperties) {
		this.fileName = fileName;
		this.filePath = filePath;
		this.relativeFilePath = relativeFilePath;
		this.fileTags = fileTags;
		this.fileMetadata = fileMetadata;
		this.fileProperties = fileProperties;
	}

	@Override
	public String getFileName() {
		return fileName;
	}

	@Override
	public String getFilePath() {
		return filePath;
	}

	@Override
	public String getRelativeFilePath() {
		return relativeFilePath;
	}

	@Override
	public Map<String, String> getFileTag() {
		return fileTags;
	}

	@Override
	public Map<String, String> getFileMetadata() {
		return fileMetadata;
	}

	@Override
	public Map<String, String> getFileProperties() {
		return fileProperties;
	}
}
