/*
 * Holds a cloud object's file name, full path, relative path and three string maps (tags,
 * properties, metadata) as plain mutable fields, handed back as stored by the ICloudFile getters.
 * GCPStoragePath.toCloudFile fills the four-argument constructor with the URL's file name, the
 * encoded raw URL and the decoded object name. Tags and metadata stay null until their setters are
 * called.
 */
package com.mirovio.neptune.cloudstorage.client.gcp;

import com.mirovio.neptune.cloudstorage.client.ICloudFile;

import java.util.Map;

public class GCPCloudFile implements ICloudFile {

	private String fileName;
	private String filePath;
	private String relativeFilePath;
	private Map<String, String> fileTags;
	private Map<String, String> fileProperties;
	private Map<String, String> fileMetadata;
	
	/**
	 * Only the relative path is set here; the name, the full path and all three maps stay null
	 * until a setter runs.
	 */
	public GCPCloudFile(String relativeFilePath) {
		this.relativeFilePath = relativeFilePath;
	}
	
	public GCPCloudFile(String fileName, String filePath, String relativeFilePath, Map<String, String> fileProperties) {
		this.fileName = fileName;
		this.filePath = filePath;
		this.relativeFilePath = relativeFilePath;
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

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public void setFileTags(Map<String, String> fileTags) {
		this.fileTags = fileTags;
	}

	public void setFileProperties(Map<String, String> fileProperties) {
		this.fileProperties = fileProperties;
	}

	public void setFileMetadata(Map<String, String> fileMetadata) {
		this.fileMetadata = fileMetadata;
	}

	public void setRelativeFilePath(String relativeFilePath) {
		this.relativeFilePath = relativeFilePath;
		
	}

}
