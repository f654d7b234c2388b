/*
 * Routes storage operations to one of several registered clients, chosen by path, and falls back
 * to an unauthenticated HTTP client when no registered client accepts the path. Most public
 * methods null-check their arguments and then delegate to the client that getClient picks. A copy
 * between paths served by two different clients is done here by streaming. Each file is downloaded
 * from one client and uploaded to the other, and a directory copy recreates the source's last
 * folder under the destination. MD5 and CRC32 checksums are computed by downloading the file,
 * unless the chosen client can supply a full-file MD5 directly.
 */
package com.mirovio.neptune.cloudstorage.client;

import com.mirovio.neptune.cloudstorage.client.azure.model.AzureBlobTokenProperties;
import com.mirovio.neptune.cloudstorage.client.exception.CloudStorageClientException;
import com.mirovio.neptune.cloudstorage.client.nonauthhttp.NonAuthenticatedHttpStorageClient;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.mirovio.neptune.common.util.CRC32Utils;
import com.mirovio.neptune.common.util.MD5Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class CompositeCloudStorageClient implements ICloudStorageClient {

	private static final Logger LOG =
			new TitleWoContextLogger(Logger.getLogger(CompositeCloudStorageClient.class));
	/**
	 * Registration order sets priority, because getClient takes the first client whose
	 * isClientQualified accepts the path.
	 */
	List<ICloudStorageClient> cloudStorageClients = new ArrayList<>();
	/**
	 * This fallback is never added to cloudStorageClients, so isClientQualified and close both
	 * ignore it, although getClient can still route calls to it.
	 */
	ICloudStorageClient nonAuthenticatedHttpStorageClient = new NonAuthenticatedHttpStorageClient();

	public static final int DEFAULT_BUFFER_SIZE = 1024 * 1024;

	public static final String ERR_MESSAGE_FILE_OPERATION_OPTIONS_NULL =
			"parameter file operation options can't be null";

	public static final String ERR_MESSAGE_CLOUD_FOLDER_NULL =
			"cloud folder path shouldn't be null";

	public static final String ERR_MESSAGE_CLOUD_PATH_NULL = "cloud path shouldn't be null";

	public static final String ERR_MESSAGE_LOCAL_PATH_NULL = "local path shouldn't be null";

	public static final String ERR_MESSAGE_STREAM_NULL = "stream shouldn't be null";

	public static final String ERR_MESSAGE_BLOCKIDS_NULL = "blockIds shouldn't be null";

	public static final String ERR_MESSAGE_BLOCKID_NULL = "blockId shouldn't be null";

	public void addClient(ICloudStorageClient client) {
		cloudStorageClients.add(client);
	}

	/**
	 * Scans the registered clients in addClient order and returns the first one that qualifies.
	 * With an empty list, or when no client qualifies, it returns the shared fallback, so it never
	 * returns null. Example: with Azure registered before S3, a path both accept goes to Azure.
	 */
	ICloudStorageClient getClient(String cloudFilePath) {
		Optional<ICloudStorageClient> iCloudStorageClientOptional = cloudStorageClients.stream()
				.filter(c -> c.isClientQualified(cloudFilePath)).findFirst();

		return iCloudStorageClientOptional.orElseGet(() -> nonAuthenticatedHttpStorageClient);
	}

	@Override
	public void upload(String cloudFilePath, String localFilePath) {
		Objects.requireNonNull(cloudFilePath, ERR_MESSAGE_CLOUD_PATH_NULL);
		Objects.requireNonNull(localFilePath, ERR_MESSAGE_LOCAL_PATH_NULL);
		getClient(cloudFilePath).upload(cloudFilePath, localFilePath);
	}

	@Override
	public void upload(String cloudFilePath, InputStream inputStream, TransferOptions transferOptions) {
		Objects.requireNonNull(cloudFilePath, ERR_MESSAGE_CLOUD_PATH_NULL);
		Objects.requireNonNull(inputStream, ERR_MESSAGE_STREAM_NULL);
		getClient(cloudFilePath).upload(cloudFilePath, inputStream, transferOptions);
	}

	@Override
	public void upload(String cloudFilePath, String localFilePath,
			FileOperationOptions fileOperationOptions) {
		Objects.requireNonNull(cloudFilePath, ERR_MESSAGE_CLOUD_PATH_NULL);
		Objects.requireNonNull(localFilePath, ERR_MESSAGE_LOCAL_PATH_NULL);
		getClient(cloudFilePath).upload(cloudFilePath, localFilePath, fileOperationOptions);
	}

	@Override
	public void uploadBlock(String cloudFilePath, InputStream inputStream, Long blockSize,
			boolean isCreate) {
		Objects.requireNonNull(cloudFilePath, ERR_MESSAGE_CLOUD_PATH_NULL);
		Objects.requireNonNull(inputStream, ERR_MESSAGE_STREAM_NULL);
		getClient(cloudFilePath).uploadBlock(cloudFilePath, inputStream, blockSize, isCreate);
	}

	@Override
	public void download(String cloudFilePath, OutputStream outputStream) {
		Objects.requireNonNull(outputStream, ERR_MESSAGE_STREAM_NULL);
		Objects.requireNonNull(cloudFilePath, ERR_MESSAGE_CLOUD_PATH_NULL);
		getClient(cloudFilePath).download(cloudFilePath, outputStream);
	}


	@Override
	public InputStream download(String cloudFilePath) {
		Objects.requireNonNull(cloudFilePath, ERR_MESSAGE_CLOUD_PATH_NULL);
		return getClient(cloudFilePath).download(cloudFilePath);
	}

	@Override
	public void download(String cloudFilePath, String localFilePath) {
		Objects.requireNonNull(cloudFilePath, ERR_MESSAGE_CLOUD_PATH_NULL);
		Objects.requireNonNull(localFilePath, ERR_MESSAGE_LOCAL_PATH_NULL);
		getClient(cloudFilePath).download(cloudFilePath, localFilePath);
	}

	@Override
	public void download(String cloudFilePath, String localFilePath,
			FileOperationOptions fileOperationOptions) {
		Objects.requireNonNull(cloudFilePath, ERR_MESSAGE_CLOUD_PATH_NULL);
		Objects.requireNonNull(localFilePath, ERR_MESSAGE_LOCAL_PATH_NULL);
		// Unlike the upload overload that takes options, this overload also rejects null options
		// before delegating.
		Objects.requireNonNull(fileOperationOptions, ERR_MESSAGE_FILE_OPERATION_OPTIONS_NULL);
		getClient(cloudFilePath).download(cloudFilePath, localFilePath, fileOperationOptions);
	}

	@Override
	public void copy(String fromCloudFilePath, String toCloudFilePath) {
		Objects.requireNonNull(fromCloudFilePath, "Copy from path cant be null");
		Objects.requireNonNull(toCloudFilePath, "Copy to path shouldn't be null");
		ICloudStorageClient fromClient = getClient(fromCloudFilePath);
		ICloudStorageClient toClient = getClient(toCloudFilePath);
		// Compares instances: if both paths resolve to the same client, that client copies
		// natively. Otherwise, including when only one side falls back to HTTP, the bytes pass
		// through this process.
		if (fromClient == toClient) {
			fromClient.copy(fromCloudFilePath, toCloudFilePath);
		} else {
			// Fresh default options are passed because the directory branch of copyByStream lists
			// through list(), and list() rejects null options.
			copyByStream(fromClient, toClient, fromCloudFilePath, toCloudFilePath,
					new FileOperationOptions());
		}
	}

	@Override
	public void copy(String fromCloudFilePath, String toCloudFilePath,
			FileOperationOptions fileOperationOptions) {
		Objects.requireNonNull(fromCloudFilePath, "Copy from path cant be null");
		Objects.requireNonNull(toCloudFilePath, "Copy to path shouldn't be null");
		Objects.requireNonNull(fileOperationOptions, ERR_MESSAGE_FILE_OPERATION_OPTIONS_NULL);
		ICloudStorageClient fromClient = getClient(fromCloudFilePath);
		ICloudStorageClient toClient = getClient(toCloudFilePath);
		if (fromClient == toClient) {
			fromClient.copy(fromCloudFilePath, toCloudFilePath, fileOperationOptions);
		} else {
			copyByStream(fromClient, toClient, fromCloudFilePath, toCloudFilePath,
					fileOperationOptions);
		}
	}

	/**
	 * A source that is a directory is listed, and each file is downloaded and re-uploaded one at a
	 * time. A single file takes one download and one upload. Every upload gets null transfer
	 * options. Any exception, including one from isDirectory or the listing, is wrapped together
	 * with both paths.
	 */
	private void copyByStream(ICloudStorageClient fromClient, ICloudStorageClient toClient,
			String fromCloudFilePath, String toCloudFilePath,
			FileOperationOptions fileOperationOptions) {
		try {
			if (fromClient.isDirectory(fromCloudFilePath)) {
				// The trailing slash makes the folder path end at a separator. Both
				// getLastFolderName and the substring offset below depend on this.
				if (!fromCloudFilePath.endsWith("/")) {
					fromCloudFilePath = fromCloudFilePath + "/";
				}
				// Get list of files
				List<ICloudFile> fileList = this.list(fromCloudFilePath, fileOperationOptions);

				// An empty source folder only logs a warning. Nothing is written and no exception
				// is thrown.
				if (fileList.isEmpty()) {
					LOG.warn("No files found in source folder: " + fromCloudFilePath);
					return;
				}

				// The parts are joined by plain concatenation, so the destination gets a trailing
				// slash too.
				if (!toCloudFilePath.endsWith("/")) {
					toCloudFilePath = toCloudFilePath + "/";
				}
				// Listed paths are decoded, so the folder name is taken from the decoded source
				// path, and it starts where it does there.
				String decodedFolderPath = fromClient.decodeUrl(fromCloudFilePath);
				// For a decoded path such as ".../a/videos/", this yields "videos/". That length
				// is then subtracted from the folder path's length to find where the relative path
				// starts.
				String folderName = getLastFolderName(decodedFolderPath);
				// Loop over all blobs and copy it to destination
				for (ICloudFile file : fileList) {
					LOG.debug("Source file path = " + file.getFilePath());
					String sourceFilePath = fromClient.decodeUrl(file.getFilePath());
					// Each file's stream is opened and closed within one iteration, so only one
					// download is open at a time.
					try (InputStream inputStream = fromClient.download(sourceFilePath)) {

						// Get relative path starting at the source folder name
						String destRelativePath =
								sourceFilePath.substring(decodedFolderPath.length() - folderName.length());

						// Example: folder ".../a/videos/" and file ".../a/videos/clip/1.ts" give
						// "videos/clip/1.ts", so the folder itself is recreated under toCloudFilePath.
						LOG.debug("Destination file path = " + toCloudFilePath + destRelativePath);
						// The stream is handed to upload with null options and is closed here after it.
						toClient.upload(toCloudFilePath + destRelativePath, inputStream, null);
					}
				}
			} else {
				try (InputStream inputStream = fromClient.download(fromCloudFilePath)) {
					toClient.upload(toCloudFilePath, inputStream, null);
				}
			}
		} catch (Exception e) {
			// Files copied before a failure stay at the destination. The message shows the paths
			// after any added slash.
			throw new CloudStorageClientException(String.format("Fail to copy file from %s to %s",
					fromCloudFilePath, toCloudFilePath), e);
		}
	}

	/**
	 * @return The last folder name of the path
	 */
	private String getLastFolderName(String path) {
		// Check if path is null or does not contain '/'
		if (path == null || !path.contains("/")) {
			// With an empty result, the substring in copyByStream starts after the whole source
			// folder, so files land directly under the destination without the folder name.
			return "";
		}

		// Extract the last folder name
		String[] parts = path.split("/");

		// Return the last component
		if (path.endsWith("/")) {
			// String.split drops trailing empty parts, so "a/videos/" gives ["a","videos"] and
			// returns "videos/". Without the trailing slash, "a/videos/x.ts" gives
			// ["a","videos","x.ts"], and the line below returns the second-last part, "videos/".
			return parts[parts.length - 1] + "/";
		}

		// Return the second last component
		return parts[parts.length - 2] + "/";
	}

	@Override
	public void move(String fromCloudFilePath, String toCloudFilePath) {
		Objects.requireNonNull(fromCloudFilePath, "Move from path cant be null");
		Objects.requireNonNull(toCloudFilePath, "Move to path shouldn't be null");
		// Only the source path picks the client. Unlike copy, the destination's client is never
		// consulted, so the whole move runs on the source's client.
		getClient(fromCloudFilePath).move(fromCloudFilePath, toCloudFilePath);
	}

	@Override
	public void move(String fromCloudFilePath, String toCloudFilePath,
			FileOperationOptions fileOperationOptions) {
		Objects.requireNonNull(fromCloudFilePath, "Move from path cant be null");
		Objects.requireNonNull(toCloudFilePath, "Move to path shouldn't be null");
		Objects.requireNonNull(fileOperationOptions, ERR_MESSAGE_FILE_OPERATION_OPTIONS_NULL);
		getClient(fromCloudFilePath).move(fromCloudFilePath, toCloudFilePath, fileOperationOptions);
	}

	@Override
	public void delete(String cloudFilePath, FileOperationOptions fileOperationOptions) {
		Objects.requireNonNull(cloudFilePath, ERR_MESSAGE_CLOUD_PATH_NULL);
		Objects.requireNonNull(fileOperationOptions, ERR_MESSAGE_FILE_OPERATION_OPTIONS_NULL);
		getClient(cloudFilePath).delete(cloudFilePath, fileOperationOptions);
	}

	@Override
	public void delete(String cloudFilePath) {
		Objects.requireNonNull(cloudFilePath, ERR_MESSAGE_CLOUD_PATH_NULL);
		getClient(cloudFilePath).delete(cloudFilePath);
	}

	@Override
	public List<String> listFileName(String folderCloudPath,
			FileOperationOptions fileOperationOptions) {
		Objects.requireNonNull(folderCloudPath, ERR_MESSAGE_CLOUD_FOLDER_NULL);
		Objects.requireNonNull(fileOperationOptions, ERR_MESSAGE_FILE_OPERATION_OPTIONS_NULL);
		return getClient(folderCloudPath).listFileName(folderCloudPath, fileOperationOptions);
	}

	@Override
	public List<String> listFileName(String folderCloudPath) {
		Objects.requireNonNull(folderCloudPath, ERR_MESSAGE_CLOUD_FOLDER_NULL);
		return getClient(folderCloudPath).listFileName(folderCloudPath);
	}

	@Override
	public List<ICloudFile> list(String folderCloudPath, FileOperationOptions fileOperationOptions) {
		Objects.requireNonNull(folderCloudPath, ERR_MESSAGE_CLOUD_FOLDER_NULL);
		Objects.requireNonNull(fileOperationOptions, ERR_MESSAGE_FILE_OPERATION_OPTIONS_NULL);
		return getClient(folderCloudPath).list(folderCloudPath, fileOperationOptions);
	}

	@Override
	public List<ICloudFile> list(String folderCloudPath) {
		Objects.requireNonNull(folderCloudPath, ERR_MESSAGE_CLOUD_FOLDER_NULL);
		return getClient(folderCloudPath).list(folderCloudPath);
	}

	@Override
	public ICloudFile getFile(String cloudFilePath) {
		Objects.requireNonNull(cloudFilePath, ERR_MESSAGE_CLOUD_PATH_NULL);
		return getClient(cloudFilePath).getFile(cloudFilePath);
	}

	@Override
	public String getSize(String cloudFilePath) {
		Objects.requireNonNull(cloudFilePath, ERR_MESSAGE_CLOUD_PATH_NULL);
		return getClient(cloudFilePath).getSize(cloudFilePath);
	}

	@Override
	public String getMD5Checksum(String cloudFilePath) {
		Objects.requireNonNull(cloudFilePath, ERR_MESSAGE_CLOUD_PATH_NULL);
		// Passing 100 lets the overload below try the chosen client's stored checksum before
		// reading the whole file.
		return getMD5Checksum(cloudFilePath, 100);
	}

	/**
	 * Get the MD5 checksum of the file
	 * 
	 * @param cloudFilePath the absolute path of the file
	 * @param percent       the percentage of the file to be considered for calculating the checksum
	 * @return the MD5 checksum of the file
	 */
	@Override
	public String getMD5Checksum(String cloudFilePath, int percent) {
		Objects.requireNonNull(cloudFilePath, ERR_MESSAGE_CLOUD_PATH_NULL);
		ICloudStorageClient storageClient = getClient(cloudFilePath);

		// Use the checksum provided by the storage client, if available
		if (percent == 100) {
			String md5 = storageClient.getMD5ChecksumByShortcut(cloudFilePath);
			if (StringUtils.isNotEmpty(md5)) {
				return md5.toLowerCase();
			}
		}

		// The size comes through getSize, which routes to the same client, and it must parse as a
		// long. It is read outside the try block, so a NumberFormatException from a non-numeric
		// size propagates unwrapped.
		long fileSize = Long.parseLong(getSize(cloudFilePath));
		try (InputStream inputStream = storageClient.download(cloudFilePath)) {
			// Try-with-resources closes the stream after hashing. Failures from the download, from
			// hashing and from closing are all wrapped with the path.
			return MD5Utils.md5(inputStream, fileSize, percent);
		} catch (Exception e) {
			throw new CloudStorageClientException(
					String.format("Calculate md5 failed for %s", cloudFilePath), e);
		}

	}

	@Override
	public String getCRC32Checksum(String cloudFilePath) {
		Objects.requireNonNull(cloudFilePath, ERR_MESSAGE_CLOUD_PATH_NULL);
		ICloudStorageClient storageClient = getClient(cloudFilePath);
		// As in getMD5Checksum, the size is parsed outside the try block, and the stream is closed
		// after the CRC32 is computed.
		long fileSize = Long.parseLong(getSize(cloudFilePath));
		try (InputStream inputStream = storageClient.download(cloudFilePath)) {
			return CRC32Utils.crc32(inputStream, fileSize);
		} catch (Exception e) {
			throw new CloudStorageClientException(
					String.format("Calculate crc32 failed for %s", cloudFilePath), e);
		}
	}

	@Override
	public String getLastModifiedTime(String cloudFilePath) {
		Objects.requireNonNull(cloudFilePath, ERR_MESSAGE_CLOUD_PATH_NULL);
		return getClient(cloudFilePath).getLastModifiedTime(cloudFilePath);

	}

	@Override
	public boolean exists(String cloudFilePath) {
		Objects.requireNonNull(cloudFilePath, ERR_MESSAGE_CLOUD_PATH_NULL);
		return getClient(cloudFilePath).exists(cloudFilePath);
	}

	@Override
	public boolean isClientQualified(String cloudFilePath) {
		Objects.requireNonNull(cloudFilePath, ERR_MESSAGE_CLOUD_PATH_NULL);
		// This is true only when a registered client accepts the path. The fallback is not
		// counted, even though getClient would still route the path to it.
		return cloudStorageClients.stream().anyMatch(c -> c.isClientQualified(cloudFilePath));
	}

	@Override
	public String generateSASToken(String cloudFilePath) {
		Objects.requireNonNull(cloudFilePath, ERR_MESSAGE_CLOUD_PATH_NULL);
		return getClient(cloudFilePath).generateSASToken(cloudFilePath);
	}

	@Override
	public String generateSASToken(String cloudFilePath, int tokenExpiryInDays) {
		Objects.requireNonNull(cloudFilePath, ERR_MESSAGE_CLOUD_PATH_NULL);
		return getClient(cloudFilePath).generateSASToken(cloudFilePath, tokenExpiryInDays);
	}

	@Override
	public String generateSASToken(String cloudFilePath, AzureBlobTokenProperties properties) {
		Objects.requireNonNull(cloudFilePath, ERR_MESSAGE_CLOUD_PATH_NULL);
		return getClient(cloudFilePath).generateSASToken(cloudFilePath, properties);
	}

	@Override
	public String getBasePath(String cloudFilePath) {
		Objects.requireNonNull(cloudFilePath, ERR_MESSAGE_CLOUD_PATH_NULL);
		return getClient(cloudFilePath).getBasePath(cloudFilePath);
	}

	@Override
	public boolean isDirectory(String cloudFilePath) {
		Objects.requireNonNull(cloudFilePath, ERR_MESSAGE_CLOUD_PATH_NULL);
		return getClient(cloudFilePath).isDirectory(cloudFilePath);
	}

	@Override
	public String decodeUrl(String cloudFilePath) {
		Objects.requireNonNull(cloudFilePath, ERR_MESSAGE_CLOUD_PATH_NULL);
		return getClient(cloudFilePath).decodeUrl(cloudFilePath);
	}

	@Override
	public String encodeUrl(String cloudFilePath) {
		Objects.requireNonNull(cloudFilePath, ERR_MESSAGE_CLOUD_PATH_NULL);
		return getClient(cloudFilePath).encodeUrl(cloudFilePath);
	}

	@Override
	public void close() {
		// Closes the registered clients in order. The first IOException is rethrown wrapped, which
		// leaves any later clients unclosed. The HTTP fallback is never closed here.
		for (ICloudStorageClient client : cloudStorageClients) {
			try {
				client.close();
			} catch (IOException e) {
				throw new CloudStorageClientException(e);
			}
		}
	}
}
