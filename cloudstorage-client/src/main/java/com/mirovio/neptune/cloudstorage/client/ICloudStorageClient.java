package com.mirovio.neptune.cloudstorage.client;

import com.mirovio.neptune.cloudstorage.client.azure.model.AzureBlobTokenProperties;

import java.io.Closeable;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Contract for one storage backend. CompositeCloudStorageClient sends a path to the first
 * registered implementation whose isClientQualified returns true, so that method decides which
 * backend serves every other call for the path. getSize must return a string that parses as a
 * long, because the composite feeds it to Long.parseLong for checksums. In a cross-client copy the
 * composite uses isDirectory to choose per-file copying and decodes each listed path before
 * download. The stream from download(String) is closed by the composite only in its checksum
 * methods. Closeable because the composite closes each registered client and wraps an IOException.
 */
public interface ICloudStorageClient extends Closeable {

	/**
	 * Uploads a local file to the path specified by cloudFilePath using the storage service.
	 *
	 * @param cloudFilePath The path with which to associate the stream.
	 * @param localFilePath The local path of the file to be uploaded.
	 */
	void upload(String cloudFilePath, String localFilePath);

	/**
	 * Uploads the content from the given stream to the path specified by cloudFilePath using the
	 * storage service.
	 *
	 * @param cloudFilePath The path with which to associate the stream.
	 * @param inputStream The stream containing the data to be uploaded.
	 * @param transferOptions TransferOptions defines options to use while transferring data from one
	 *        location to another.
	 */
	void upload(String cloudFilePath, InputStream inputStream, TransferOptions transferOptions);


	/**
	 * Uploads a block to a cloud file from a stream.
	 *
	 * @param cloudFilePath The path of the cloud file where the block will be uploaded.
	 * @param inputStream The stream containing the block data.
	 * @param blockSize The size of the block.
	 * @param isCreate Specifies whether the file is to be created.
	 */
	void uploadBlock(String cloudFilePath, InputStream inputStream, Long blockSize, boolean isCreate);

	/**
	 * Uploads a local file to the path specified by cloudFilePath using the storage service.
	 *
	 * @param cloudFilePath The path with which to associate the stream.
	 * @param localFilePath The local path of the file to be uploaded.
	 * @param fileOperationOptions options for other operations with file
	 */
	void upload(String cloudFilePath, String localFilePath,
			FileOperationOptions fileOperationOptions);

	/**
	 * Downloads blob data from the storage service to a stream.
	 *
	 * <p>
	 * It is the responsibility of the caller to close the stream if it needs to do so.
	 * </p>
	 *
	 * @param cloudFilePath The path with which to associate the stream.
	 * @param outputStream A non-null OutputStream instance.
	 */
	void download(String cloudFilePath, OutputStream outputStream);


	/**
	 * Downloads blob data from the storage service to a stream.
	 *
	 * @param cloudFilePath The path with which to associate the stream.
	 * @return An Inputstream which can be used to read from
	 */
	InputStream download(String cloudFilePath);

	/**
	 * Downloads blob data from the storage service to a local file.
	 *
	 * @param cloudFilePath The path of the file which will be used to associate the local file.
	 * @param localFilePath The local path where the cloud file is to be downloaded.
	 */
	void download(String cloudFilePath, String localFilePath);

	/**
	 * Downloads blob data from the storage service to a local file.
	 *
	 * @param cloudFilePath The path of the file which will be used to associate the local file.
	 * @param localFilePath The local path where the cloud file is to be downloaded.
	 * @param fileOperationOptions other operations which could be done with file
	 */
	void download(String cloudFilePath, String localFilePath,
			FileOperationOptions fileOperationOptions);

	/**
	 * Copies a blob to a new location within the storage account.
	 *
	 * @param fromCloudFilePath The path of the source file to be copied in the cloud.
	 * @param toCloudFilePath The destination path where the file will be copied to in the cloud.
	 */
	void copy(String fromCloudFilePath, String toCloudFilePath);

	/**
	 * Copies a blob to a new location within the storage account.
	 *
	 * @param fromCloudFilePath The path of the source file to be copied in the cloud.
	 * @param toCloudFilePath The destination path where the file will be copied to in the cloud.
	 * @param fileOperationOptions other operations which could be done with file
	 */
	void copy(String fromCloudFilePath, String toCloudFilePath,
			FileOperationOptions fileOperationOptions);

	/**
	 * Moves or renames a blob within the storage account.
	 *
	 * @param fromCloudFilePath The path of the source file to be moved in the cloud.
	 * @param toCloudFilePath The new path in the cloud where the file will be moved to.
	 */
	void move(String fromCloudFilePath, String toCloudFilePath);

	/**
	 * Moves or renames a blob within the storage account.
	 *
	 * @param fromCloudFilePath The path of the source file to be moved in the cloud.
	 * @param toCloudFilePath The new path in the cloud where the file will be moved to.
	 * @param fileOperationOptions other operations which could be done with file
	 */
	void move(String fromCloudFilePath, String toCloudFilePath,
			FileOperationOptions fileOperationOptions);

	/**
	 * Deletes a blob from the storage account.
	 *
	 * @param cloudFilePath The path of the file to be deleted in the cloud.
	 * @param fileOperationOptions other operations which could be done with file
	 */
	void delete(String cloudFilePath, FileOperationOptions fileOperationOptions);

	/**
	 * Deletes a blob from the storage account.
	 *
	 * @param cloudFilePath The path of the file to be deleted in the cloud.
	 */
	void delete(String cloudFilePath);

	/**
	 * Returns a list of file names within a specified folder in the storage account.
	 *
	 * @param folderCloudPath The path of the folder to list files from.
	 * @param fileOperationOptions other operations which could be done with file
	 * @return A list of file names within the specified folder.
	 */
	List<String> listFileName(String folderCloudPath,
			FileOperationOptions fileOperationOptions);

	/**
	 * Returns a list of file names within a specified folder in the storage account.
	 *
	 * @param folderCloudPath The path of the folder to list files from.
	 * @return A list of file names within the specified folder.
	 */
	List<String> listFileName(String folderCloudPath);

	/**
	 * Returns a list of cloud files within a specified folder in the storage account.
	 *
	 * @param folderCloudPath The path of the folder to list files from.
	 * @param fileOperationOptions other operations which could be done with file
	 * @return A list of cloud files within the specified folder.
	 */
	List<ICloudFile> list(String folderCloudPath, FileOperationOptions fileOperationOptions);

	/**
	 * Returns a list of cloud files within a specified folder in the storage account.
	 *
	 * @param folderCloudPath The path of the folder to list files from.
	 * @return A list of cloud files within the specified folder.
	 */
	List<ICloudFile> list(String folderCloudPath);

	/**
	 * Retrieves a file object representing the given file path in the cloud.
	 *
	 * @param cloudFilePath The path of the file to retrieve.
	 * @return A file object representing the given file path in the cloud.
	 */
	ICloudFile getFile(String cloudFilePath);

	/**
	 * Returns the size of a file in the storage account.
	 *
	 * @param cloudFilePath The path of the file.
	 * @return The size of the file in bytes as a string.
	 */
	String getSize(String cloudFilePath);

	/**
	 * Get the MD5 checksum of the file
	 * 
	 * @param cloudFilePath the absolute path of the file
	 * @return the MD5 checksum of the file
	 */
	default String getMD5ChecksumByShortcut(String cloudFilePath) {
		// Null means no stored checksum, and the composite then downloads the file and computes
		// MD5 itself. It is consulted only for whole-file (100 percent) requests, and a non-empty
		// value is lower-cased by the composite.
		return null;
	}

	/**
	 * Get the MD5 checksum of the file
	 * 
	 * @param cloudFilePath the absolute path of the file
	 * @return the MD5 checksum of the file
	 */
	default String getMD5Checksum(String cloudFilePath) {
		// The composite overrides both MD5 forms; a backend left on this default returns null when
		// called directly.
		return null;
	}

	/**
	 * Get the MD5 checksum of the file
	 *
	 * @param cloudFilePath the absolute path of the file
	 * @param percent the percentage of the file to be considered for calculating the checksum
	 * @return the MD5 checksum of the file
	 */
	default String getMD5Checksum(String cloudFilePath, int percent) {
		// A percent of 100 covers the whole file. A backend called directly returns null here. The
		// composite computes the value from download and getSize instead.
		return null;
	}

	/**
	 * Get the CRC32 checksum of the file
	 * 
	 * @param cloudFilePath the absolute path of the file
	 * @return the CRC32 checksum of the file
	 */
	default String getCRC32Checksum(String cloudFilePath) {
		// As with MD5, the composite computes CRC32 from a full download and the size from
		// getSize.
		return null;
	}

	/**
	 * Returns the date/time the file was last modified
	 *
	 * @param cloudFilePath the absolute path of the file
	 * @return the date/time the file was last modified as a string
	 */
	String getLastModifiedTime(String cloudFilePath);

	/**
	 * Determines whether a file exists at the given path in the cloud storage.
	 *
	 * @param cloudFilePath The path of the file to check for existence.
	 * @return True if a file exists at the given path, false otherwise.
	 */
	boolean exists(String cloudFilePath);

	/**
	 * check if given cloudFilePath qualify to that client
	 *
	 * @param cloudFilePath cloud File Path
	 * @return true for qualify false for not qualify
	 */
	boolean isClientQualified(String cloudFilePath);


	/**
	 * @param cloudFilePath The blob name for which to generate SAS
	 * @return sharedKey url for given cloudFilePath
	 */
	default String generateSASToken(String cloudFilePath) {
		// Null means the backend gives no SAS support. The composite passes the result through
		// unchanged, so callers must handle null.
		return null;
	}

	/**
	 * generateSASToken is use to generate URL with provided token expiry slot in days.
	 *
	 * @param cloudFilePath the path of the file
	 * @param tokenExpiryInDays token expiry slot
	 * @return file path with signed url token
	 */
	default String generateSASToken(String cloudFilePath, int tokenExpiryInDays) {
		// Same null default as the single-argument form.
		return null;
	}

	/**
	 * @param cloudFilePath to generate the SAS
	 * @param properties the properties for generating shared Access signature
	 * @return the SAS token which can be appended to the url
	 */
	default String generateSASToken(String cloudFilePath, AzureBlobTokenProperties properties) {
		// Same null default. The properties type is Azure-specific, yet every backend inherits
		// this method.
		return null;
	}

	/**
	 * Resolves a path in the cloud storage, returning the resolved path
	 *
	 * @param cloudFilePath The path of the file to be retrieved in the cloud.
	 * @return The base path of the file.
	 */
	String getBasePath(String cloudFilePath);

	/**
	 * Checks whether the given path denotes a directory.
	 * 
	 * @param cloudFilePath the path to check
	 * @return true if the path is a directory, false otherwise
	 */
	boolean isDirectory(String cloudFilePath);

	/**
	 * This function is for decode the input url to be recognized by client code. This function will
	 * decode only the sub folders and files name in the url, Other things that client can't
	 * recognize will remain same. so client can read the file using this encoded file path.
	 *
	 * @param cloudFilePath ex:
	 *        https://bucket.storage.example/automation/input+Files/Source/input.json
	 *
	 * @return the decoded path
	 */
	String decodeUrl(String cloudFilePath);

	/**
	 * This function is for encode the input url This function will encode the input url. This
	 * function code only the sub folders and files name in the url. So client can read the file
	 * using this encoded file path.
	 *
	 * @param cloudFilePath ex:
	 *        https://bucket.storage.example/automation/input+Files/Source/input.json
	 *
	 * @return the encoded path
	 */
	String encodeUrl(String cloudFilePath);
}
