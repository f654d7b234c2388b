package com.mirovio.neptune.cloudstorage.client.azure;

import com.azure.storage.blob.models.BlobItem;
import com.azure.storage.blob.models.BlobProperties;
import com.mirovio.neptune.cloudstorage.client.CloudClientHelper;
import com.mirovio.neptune.cloudstorage.client.ICloudFile;

import java.nio.file.OpenOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.time.OffsetDateTime;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Path and file building for AzureBlobClient. Blob names use "/" between folders.
 */
class AzureBlobClientHelper {

	private static final String DELIMITER = "/";

	/**
	 * A path ending in "/" names a folder, not a blob.
	 */
	boolean isFolderPath(String cloudFilePath) {
		return cloudFilePath.endsWith(DELIMITER);
	}

	/**
	 * The blob name for a file of an uploaded local folder: the file's path below the local folder,
	 * under the cloud folder. With localFolderPath given (cloud folder ending in "/") the local
	 * folder's name is kept: /data/in/x/a.mp4 to "videos/" gives videos/in/x/a.mp4, to "videos"
	 * it gives videos/x/a.mp4.
	 */
	String buildCloudFilePath(Path localFolderPath, AzureBlobPath azureBlobPath, int pathNameCount, Path file) {
		String relativePath = file.subpath(pathNameCount, file.getNameCount()).toString();
		if (localFolderPath != null) {
			relativePath = localFolderPath.getFileName() + DELIMITER + relativePath;
		}
		return join(azureBlobPath.getBlobPath(), relativePath);
	}

	void createFolders(Path localPath, int parentPathDepth, String fileName) {
		CloudClientHelper.createFolders(localPath, parentPathDepth, fileName);
	}

	String buildLocalFilePath(String localFilePath, int parentPathDepth, Path cloudFilePath) {
		return CloudClientHelper.buildLocalFilePath(localFilePath, parentPathDepth, cloudFilePath);
	}

	/**
	 * Options for a folder download, which overwrites local files.
	 */
	Set<OpenOption> getOpenOptions() {
		return new HashSet<>(Arrays.asList(StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING,
				StandardOpenOption.READ, StandardOpenOption.WRITE));
	}

	/**
	 * The target blob name for a blob of a copied folder, by the same rule as an upload: the
	 * folder's name is kept when the target ends in "/". E.g. a/b/c/x.mp4 from folder a/b
	 * (depth 2) to "out/" gives out/b/c/x.mp4, to "out" it gives out/c/x.mp4.
	 */
	String buildToBlobPath(String toBlobPath, int parentPathDepth, String fromFolderName, String fromBlobPath) {
		Path fromPath = Paths.get(fromBlobPath);
		String relativePath = fromPath.subpath(parentPathDepth, fromPath.getNameCount()).toString();
		if (toBlobPath.endsWith(DELIMITER)) {
			relativePath = fromFolderName + DELIMITER + relativePath;
		}
		return join(toBlobPath, relativePath);
	}

	/**
	 * The listing prefix of a folder: "a/b" gives "a/b/", the container itself "".
	 */
	String getCanonicalFolder(String blobPath) {
		return blobPath.isEmpty() || blobPath.endsWith(DELIMITER) ? blobPath : blobPath + DELIMITER;
	}

	ICloudFile buildCloudFile(BlobItem blobItem, AzureBlobPath azureBlobPath) {
		return new AzureBlobCloudFile(getFileName(blobItem.getName()), azureBlobPath.getRawPath(), blobItem.getName(),
				blobItem.getTags(), blobItem.getMetadata(), getFileProperties(
						blobItem.getProperties().getContentLength(), blobItem.getProperties().getLastModified()));
	}

	ICloudFile buildCloudFile(AzureBlobPath azureBlobPath, String blobUrl, BlobProperties blobProperties) {
		return new AzureBlobCloudFile(getFileName(azureBlobPath.getBlobPath()), blobUrl, azureBlobPath.getBlobPath(),
				null, blobProperties.getMetadata(),
				getFileProperties(blobProperties.getBlobSize(), blobProperties.getLastModified()));
	}

	private Map<String, String> getFileProperties(Long contentLength, OffsetDateTime lastModified) {
		Map<String, String> fileProperties = new HashMap<>();
		fileProperties.put("contentLength", String.valueOf(contentLength));
		fileProperties.put("lastModified", String.valueOf(lastModified));
		return fileProperties;
	}

	private String getFileName(String blobName) {
		return blobName.substring(blobName.lastIndexOf(DELIMITER) + 1);
	}

	private String join(String folder, String relativePath) {
		return folder.isEmpty() || folder.endsWith(DELIMITER) ? folder + relativePath : folder + DELIMITER + relativePath;
	}
}
