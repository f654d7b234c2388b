/*
 * Implements the cloud storage client interface over Azure Blob Storage. It uploads files, folders
 * and streams, appends blocks, stages and commits blocks, downloads, makes server-side copies,
 * moves, deletes, lists and generates SAS tokens. Each operation first resolves the cloud path
 * through AzureBlobPathResolver into account, container and blob path. It then takes a
 * BlobContainerClient from a cache keyed by account and container, which AuthBlobClientFactory
 * fills lazily from the AuthInfoLoader's auth info. A listener registered on the loader evicts
 * cached container and service clients when auth info changes, and read-write locks keep lookups
 * and evictions apart. Download, copy and delete treat a path that is not an existing blob as a
 * folder prefix. Most BlobStorageException failures are rethrown as AzureBlobClientException
 * carrying the status code and service message.
 */
package com.mirovio.neptune.cloudstorage.client.azure;

import com.azure.core.http.rest.Response;
import com.azure.core.util.Context;
import com.azure.core.util.polling.LongRunningOperationStatus;
import com.azure.core.util.polling.PollResponse;
import com.azure.core.util.polling.SyncPoller;
import com.azure.storage.blob.BlobClient;
import com.azure.storage.blob.BlobClientBuilder;
import com.azure.storage.blob.BlobContainerClient;
import com.azure.storage.blob.BlobServiceClient;
import com.azure.storage.blob.models.BlobCopyInfo;
import com.azure.storage.blob.models.BlobItem;
import com.azure.storage.blob.models.BlobStorageException;
import com.azure.storage.blob.models.DownloadRetryOptions;
import com.azure.storage.blob.models.ListBlobsOptions;
import com.azure.storage.blob.models.ParallelTransferOptions;
import com.azure.storage.blob.options.BlockBlobOutputStreamOptions;
import com.azure.storage.blob.specialized.AppendBlobClient;
import com.azure.storage.blob.specialized.BlockBlobClient;
import com.azure.storage.common.policy.RequestRetryOptions;
import com.azure.storage.common.policy.RetryPolicyType;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.mirovio.neptune.cloudstorage.client.FileOperationOptions;
import com.mirovio.neptune.cloudstorage.client.ICloudFile;
import com.mirovio.neptune.cloudstorage.client.ICloudStorageClient;
import com.mirovio.neptune.cloudstorage.client.TransferOptions;
import com.mirovio.neptune.cloudstorage.client.auth.AuthInfo;
import com.mirovio.neptune.cloudstorage.client.auth.AuthInfoLoader;
import com.mirovio.neptune.cloudstorage.client.auth.AuthMethod;
import com.mirovio.neptune.cloudstorage.client.auth.IAuthInfoUpdateListener;
import com.mirovio.neptune.cloudstorage.client.azure.exception.AzureBlobClientException;
import com.mirovio.neptune.cloudstorage.client.azure.factory.AuthBlobClientFactory;
import com.mirovio.neptune.cloudstorage.client.azure.factory.AzureBlobSasTokenFactory;
import com.mirovio.neptune.cloudstorage.client.exception.CloudStorageClientException;
import com.mirovio.neptune.cloudstorage.client.retry.ClientRetryOptions;
import com.mirovio.neptune.cloudstorage.client.retry.RetryPolicy;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Base64;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Azure Blob Storage Client
 */

public class AzureBlobClient implements ICloudStorageClient {
	/**
	 * isClientQualify accepts a raw path only if it contains this host suffix, unless emulator
	 * mode is on.
	 */
	public static final String AZURE_ENDPOINT_STRING = "blob.core.windows.net";
	/**
	 * Lifetime in days of the SAS tokens generated for copies and of the default token from
	 * generateSASToken.
	 */
	public static final int SAS_EXPIRY_OFFSET_IN_DAYS = 1;
	/**
	 * Copy timeout in seconds (1800 s is 30 minutes), used when the options give no positive
	 * timeout.
	 */
	public static final long DEFAULT_FILE_OPERATION_TIMEOUT = 1800;

	// errors
	public static final String ERR_MESSAGE_FILE_OPERATION_OPTIONS_NULL = "parameter file operation options can't be null";
	public static final String ERR_MESSAGE_CLOUD_FOLDER_NULL = "Cloud folder path shouldn't be null";
	public static final String ERR_MESSAGE_CLOUD_PATH_NULL = "upload cloud path shouldn't be null";
	public static final String ERR_MESSAGE_STREAM_NULL = "stream shouldn't be null";
	/**
	 * Shared by the three stream uploads (upload with a stream, uploadBlock and putBlock), which
	 * refuse a path the helper reports as a folder.
	 */
	public static final String ERR_MESSAGE_UPLOAD_STREAM_TO_FOLDER = "upload for input stream doesn't support upload to folder";
	// member
	private AuthInfoLoader authInfoLoader;
	/**
	 * Turns every cloud path string into an AzureBlobPath; each operation starts with this
	 * resolution.
	 */
	private AzureBlobPathResolver azureBlobPathResolver;
	/**
	 * Never changed in this class, so file uploads and downloads always replace an existing blob
	 * or local file.
	 */
	private boolean overwriteFlag = true;
	// blob container client cache
	private ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
	/**
	 * Read side is taken in getBlobContainerClient and write side in
	 * AzureAuthUpdateListener.update, so that an eviction cannot interleave with a cache read.
	 */
	private Lock containerClientPoolReadLock = lock.readLock();
	private Lock containerClientPoolWriteLock = lock.writeLock();
	// service client lock
	private ReentrantReadWriteLock serviceClientLock = new ReentrantReadWriteLock();
	/**
	 * Same pairing as the container locks, applied to serviceClientPool.
	 */
	private Lock serviceClientPoolReadLock = serviceClientLock.readLock();
	private Lock serviceClientPoolWriteLock = serviceClientLock.writeLock();

	/**
	 * Both pools use the key "account.container", which the listener relies on to find the entries
	 * of a changed auth file.
	 */
	private ConcurrentMap<String, BlobContainerClient> containerClientPool = Maps.newConcurrentMap();
	private ConcurrentMap<String, BlobServiceClient> serviceClientPool = Maps.newConcurrentMap();
        
	private static final Logger LOGGER = LoggerFactory.getLogger(AzureBlobClient.class);
	/**
	 * Default SDK retry settings unless the constructor receives ClientRetryOptions; its max tries
	 * also sets the download retry count.
	 */
	private RequestRetryOptions requestRetryOptions = new RequestRetryOptions();
	private AzureBlobClientHelper azureBlobClientHelper = new AzureBlobClientHelper();
	/**
	 * Passed to Files.walk when the options give no positive depth, so folder uploads descend at
	 * most 50 levels by default.
	 */
	private int defaultMaxSubFolderDepth = 50;
	/**
	 * 4 * 1024 * 1024 = 4,194,304 bytes, the default block size for stream uploads and folder
	 * downloads.
	 */
	private long defaultBlockSize = 4 * 1024 * 1024;
	/**
	 * Default number of blocks transferred in parallel.
	 */
	private int defaultMaxConcurrency = 8;
	/**
	 * Download retry count, used only when requestRetryOptions is null.
	 */
	private int defaultDownloadRetries = 3;
	/**
	 * Set from the useAzureEmulator environment variable; when true, isClientQualify accepts every
	 * path.
	 */
	private boolean useEmulator;

	/**
	 * Passes null, so the default RequestRetryOptions stay in place.
	 */
	public AzureBlobClient() {
		this(null);
	}

	/**
	 * Builds the auth loader from the system-property configuration, registers the eviction
	 * listener on it and loads the auth info, then sets up retry options, emulator mode and the
	 * path resolver.
	 */
	public AzureBlobClient(ClientRetryOptions clientRetryOptions) {
		this.authInfoLoader = new AuthInfoLoader(getAzureBlobClientConfiguration());
		authInfoLoader.setListener(new AzureAuthUpdateListener());
		authInfoLoader.load();

		// Maps the project's retry policy to the SDK's. Any policy other than EXPONENTIAL becomes
		// FIXED, and the null arguments leave the per-try timeout and the secondary host at SDK
		// defaults.
		if (Objects.nonNull(clientRetryOptions)) {
			// exponential retry if requested, otherwise fixed retry
			requestRetryOptions = new RequestRetryOptions(
					RetryPolicy.EXPONENTIAL == clientRetryOptions.getRetryPolicy() ? RetryPolicyType.EXPONENTIAL
							: RetryPolicyType.FIXED,
					clientRetryOptions.getMaxRetries(), null, clientRetryOptions.getRetryDelayInMs(),
					clientRetryOptions.getMaxRetryDelay(), null);
		}
		// Boolean.parseBoolean gives false for an unset variable or any value other than "true" in
		// any case, so emulator mode is off unless explicitly enabled.
		if (Boolean.parseBoolean(System.getenv("useAzureEmulator"))) {
			LOGGER.info("Using azure emulator mode");
			useEmulator = true;
		}
		this.azureBlobPathResolver = new AzureBlobPathResolver();
	}

	/**
	 * The configuration carries "authInfo.folder" only when that system property is set; otherwise
	 * it is left empty.
	 */
	private AzureBlobClientConfiguration getAzureBlobClientConfiguration() {
		AzureBlobClientConfiguration azureBlobClientConfiguration = new AzureBlobClientConfiguration();
		if (Objects.nonNull(System.getProperty("authInfo.folder"))) {
			azureBlobClientConfiguration.put("authInfo.folder",
					System.getProperty("authInfo.folder"));
		}
		return azureBlobClientConfiguration;
	}

	/**
	 * Takes a ready loader and resolver. Unlike the other constructor, it registers no listener,
	 * does not call load, keeps the default retry options and never turns on emulator mode.
	 */
	public AzureBlobClient(AuthInfoLoader authInfoLoader, AzureBlobPathResolver azureBlobPathResolver) {
		this.authInfoLoader = authInfoLoader;
		this.azureBlobPathResolver = azureBlobPathResolver;
	}


	
	/**
	 * Upload using azure api: blobClient.uploadFromFile
	 */
	@Override
	public void upload(String cloudFilePath, String localFilePath) {
		// Default options, so a folder upload uses the default depth and no local filter.
		upload(cloudFilePath, localFilePath, new FileOperationOptions());
	}

	/**
	 * Streams data into a block blob. The path must not be a folder, and IO and storage failures
	 * are both wrapped in AzureBlobClientException.
	 */
	@Override
	public void upload(String cloudFilePath, InputStream inputStream, TransferOptions transferOptions) {
		Objects.requireNonNull(cloudFilePath, ERR_MESSAGE_CLOUD_PATH_NULL);
		Objects.requireNonNull(inputStream, ERR_MESSAGE_STREAM_NULL);
		if (azureBlobClientHelper.isFolderPath(cloudFilePath)) {
			throw new AzureBlobClientException(ERR_MESSAGE_UPLOAD_STREAM_TO_FOLDER);
		}
		try {
			uploadInputStream(cloudFilePath, inputStream, transferOptions);
		} catch (IOException e) {
			throw new AzureBlobClientException(e);
		} catch (BlobStorageException e) {
			throw new AzureBlobClientException(e, e.getStatusCode(), e.getServiceMessage());
		}
	}

	/**
	 * blockSize is unboxed to long when passed to appendInputStream, so a null value fails with a
	 * NullPointerException before any request is sent.
	 */
	@Override
	public void uploadBlock(String cloudFilePath, InputStream inputStream, Long blockSize, boolean isCreate) {
		Objects.requireNonNull(cloudFilePath, ERR_MESSAGE_CLOUD_PATH_NULL);
		Objects.requireNonNull(inputStream, ERR_MESSAGE_STREAM_NULL);
		if (azureBlobClientHelper.isFolderPath(cloudFilePath)) {
			throw new AzureBlobClientException(ERR_MESSAGE_UPLOAD_STREAM_TO_FOLDER);
		}
		try {
			appendInputStream(cloudFilePath, inputStream, blockSize, isCreate);
		} catch (BlobStorageException e) {
			throw new AzureBlobClientException(e, e.getStatusCode(), e.getServiceMessage());
		}
	}

	/**
	 * create(true) replaces any existing blob at the path, so isCreate=true discards earlier
	 * content. Without it the blob must already exist as an append blob. appendBlock sends the
	 * stream as one block whose length is blockSize bytes.
	 */
	void appendInputStream(String cloudFilePath, InputStream inputStream, long blockSize, boolean isCreate) {
		BlobClient blobClient = getBlobClient(cloudFilePath);
		AppendBlobClient appendBlobClient = blobClient.getAppendBlobClient();

		if (isCreate) {
			appendBlobClient.create(true);
		}
		appendBlobClient.appendBlock(inputStream, blockSize);
	}

	/**
	 * A null transferOptions falls back to 4 MiB blocks and 8 parallel transfers. The data goes
	 * through the SDK's blob output stream, and closing that stream commits the uploaded blocks.
	 * The try-with-resources close is therefore what completes the blob.
	 */
	void uploadInputStream(String cloudFilePath, InputStream inputStream, TransferOptions transferOptions)
			throws IOException {
		if (Objects.isNull(transferOptions)) {
			transferOptions = new TransferOptions(defaultBlockSize, defaultMaxConcurrency);
		}
		BlobClient blobClient = getBlobClient(cloudFilePath);
		BlockBlobClient blockBlobClient = blobClient.getBlockBlobClient();
		BlockBlobOutputStreamOptions options = new BlockBlobOutputStreamOptions()
				.setParallelTransferOptions(getParallelTransferOptions(transferOptions));
		// Use try-with-resources to close the blobOutputStream
		try (OutputStream os = blockBlobClient.getBlobOutputStream(options)) {
			IOUtils.copy(inputStream, os);
		}
	}

	/**
	 * Stages one uncommitted block, which stays invisible until commitBlocks lists it. The raw id
	 * is Base64-encoded from its UTF-8 bytes, for example "0001" becomes "MDAwMQ==". Azure expects
	 * all block ids of one blob to have the same length.
	 */
	@Override
	public void putBlock(String cloudFilePath, InputStream inputStream, Long blockSize, String blockId) {
		Objects.requireNonNull(cloudFilePath, ERR_MESSAGE_CLOUD_PATH_NULL);
		Objects.requireNonNull(inputStream, ERR_MESSAGE_STREAM_NULL);
		Objects.requireNonNull(blockId, "blockId shouldn't be null");

		if (azureBlobClientHelper.isFolderPath(cloudFilePath)) {
			throw new AzureBlobClientException(ERR_MESSAGE_UPLOAD_STREAM_TO_FOLDER);
		}
		try {
			putBlockWithBase64Id(cloudFilePath, inputStream, blockSize, Base64.getEncoder()
					.encodeToString(blockId.getBytes(StandardCharsets.UTF_8)));
		} catch (BlobStorageException e) {
			throw new AzureBlobClientException(e, e.getStatusCode(), e.getServiceMessage());
		}
	}

	/**
	 * Takes an id that is already Base64-encoded. The stream must supply exactly blockSize bytes
	 * for the stage request.
	 */
	void putBlockWithBase64Id(String cloudFilePath, InputStream inputStream, Long blockSize, String base64BlockId) {
		BlockBlobClient blockBlobClient = getBlobClient(cloudFilePath).getBlockBlobClient();
		Response<Void> response = blockBlobClient.stageBlockWithResponse(base64BlockId, inputStream, blockSize, null,
				null, null, Context.NONE);
		// A response with status 400 or higher is logged and turned into an
		// AzureBlobClientException that names the path.
		if (response.getStatusCode() >= 400) {
			LOGGER.error("Fail to put block for {}, state code: {}. fail reason: {}", cloudFilePath,
					response.getStatusCode(), response.getValue());
			throw new AzureBlobClientException(String.format("Fail to put block for %s", cloudFilePath));
		}
	}

	/**
	 * Takes the same raw ids as putBlock and encodes them the same way, so they match the staged
	 * blocks. The list order becomes the block order of the committed blob.
	 */
	@Override
	public void commitBlocks(String cloudFilePath, List<String> blockIds) {
		Objects.requireNonNull(cloudFilePath, ERR_MESSAGE_CLOUD_PATH_NULL);
		Objects.requireNonNull(blockIds, "blockIds shouldn't be null");

		List<String> base64BlockIds = blockIds.stream().map(blockId -> Base64.getEncoder()
				.encodeToString(blockId.getBytes(StandardCharsets.UTF_8))).collect(Collectors.toList());
		try {
			BlockBlobClient blockBlobClient = getBlobClient(cloudFilePath).getBlockBlobClient();
			blockBlobClient.commitBlockList(base64BlockIds);
		} catch (BlobStorageException e) {
			throw new AzureBlobClientException(e, e.getStatusCode(), e.getServiceMessage());
		}
	}

	/**
	 * Block size also serves as the single-upload limit. Data up to one block goes in a single
	 * request, and larger data is split, for example 10 MiB with 4 MiB blocks becomes blocks of 4,
	 * 4 and 2 MiB.
	 */
	private ParallelTransferOptions getParallelTransferOptions(TransferOptions transferOptions) {
		return new ParallelTransferOptions()
				.setBlockSizeLong(transferOptions.getBlockSizeInByte())
				.setMaxConcurrency(transferOptions.getMaxConcurrentTransfer())
				.setMaxSingleUploadSizeLong(transferOptions.getBlockSizeInByte());
	}

	/**
	 * Files.exists follows symlinks, but the type checks below do not. A symlink to a file or
	 * folder therefore passes the existence check and then ends in the "neither a regular file nor
	 * a folder" exception.
	 */
	@Override
	public void upload(String cloudFilePath, String localFilePath, FileOperationOptions fileOperationOptions) {
		Objects.requireNonNull(cloudFilePath, ERR_MESSAGE_CLOUD_PATH_NULL);
		Objects.requireNonNull(localFilePath, "upload local path shouldn't be null");
		Objects.requireNonNull(fileOperationOptions, ERR_MESSAGE_FILE_OPERATION_OPTIONS_NULL);

		LOGGER.debug("Uploading {} to cloud path {}", localFilePath, cloudFilePath);
		BlobClient blobClient = getBlobClient(cloudFilePath);
		Path localPath = new File(localFilePath).toPath();
		if (!Files.exists(localPath)) {
			throw new AzureBlobClientException("Local file path doesn't exists!");
		}
		try {
			if (Files.isRegularFile(localPath, LinkOption.NOFOLLOW_LINKS)) {
				LOGGER.debug("Uploading file {} to cloud path {}", localFilePath, cloudFilePath);
				blobClient.uploadFromFile(localFilePath, overwriteFlag);
			} else if (Files.isDirectory(localPath, LinkOption.NOFOLLOW_LINKS)) {
				LOGGER.debug("Uploading folder {} to cloud path {}", localFilePath, cloudFilePath);
				uploadFolder(cloudFilePath, localFilePath, fileOperationOptions);
			} else {
				throw new AzureBlobClientException("Local path is neither a regular file nor a folder for uploading");
			}
		} catch (IOException e) {
			throw new AzureBlobClientException(String.format("Fail to upload file %s to %s", localFilePath, cloudFilePath), e);
		} catch(BlobStorageException e) {
			throw new AzureBlobClientException(String.format("Fail to upload file %s to %s", localFilePath, cloudFilePath), e, e.getStatusCode(), e.getServiceMessage());
		}
	}

	/**
	 * Collects the files into a list inside the try block so the walk stream is closed before any
	 * upload starts. Only regular files are kept, so symlinks are skipped. A depth of 1 uploads
	 * only the folder's direct files, since depth 0 is the start folder itself.
	 */
	void uploadFolder(String cloudFolderPath, String localFolderPath, FileOperationOptions fileOperationOptions)
			throws IOException {
		Path folderPath = Paths.get(localFolderPath);
		// Zero or a negative value selects defaultMaxSubFolderDepth (50).
		int maxSubFolderDepth = fileOperationOptions.getMaxSubFolderDepth() > 0
				? fileOperationOptions.getMaxSubFolderDepth()
				: defaultMaxSubFolderDepth;
		List<Path> allFilePaths = null;
		try (Stream<Path> fileStream = Files.walk(folderPath, maxSubFolderDepth)) {
			allFilePaths = fileStream.filter(f -> Files.isRegularFile(f, LinkOption.NOFOLLOW_LINKS)).filter(
					f -> isFileAccept(fileOperationOptions, f.toFile()))
					.collect(Collectors.toList());
		}

		AzureBlobPath azureBlobPath = getAzureBlobPath(cloudFolderPath);
		int pathNameCount = folderPath.getNameCount();
		for (Path p : allFilePaths) {
			String cloudFilePath;
			// Which arguments the helper gets depends only on whether the resolved cloud blob path
			// ends with a slash. The local folder is passed in that case, and null otherwise.
			if (azureBlobPath.getBlobPath().endsWith("/")) {
				cloudFilePath = azureBlobClientHelper.buildCloudFilePath(folderPath, azureBlobPath, pathNameCount, p);
			} else {
				cloudFilePath = azureBlobClientHelper.buildCloudFilePath(null, azureBlobPath, pathNameCount, p);
			}

			LOGGER.debug("Uploading cloud file {} from local file {}", cloudFilePath, p);
			// Every walked file goes into the container of the cloud folder path under the name
			// the helper built, and existing blobs are overwritten.
			getBlobContainerClient(azureBlobPath).getBlobClient(cloudFilePath).uploadFromFile(p.toString(),
					overwriteFlag);
		}
	}

	/**
	 * A null local filter accepts every file.
	 */
	private boolean isFileAccept(FileOperationOptions fileOperationOptions, File f) {
		return !Objects.nonNull(fileOperationOptions.getLocalFileFilter())
				|| fileOperationOptions.getLocalFileFilter().accept(f);
	}

	/**
	 * Download using azure api: blobClient.downloadWithResponse(OutputStream, ...)
	 */
	@Override
	public void download(String cloudFilePath, OutputStream outputStream) {
		// Writes the whole blob to the caller's stream. The null arguments request no range and no
		// access conditions, the false skips the range MD5, and interrupted reads are retried per
		// getDownloadRetryOptions.
		Objects.requireNonNull(outputStream, "download output stream shouldn't be null");
		Objects.requireNonNull(cloudFilePath, "download cloud file path shouldn't be null");

		BlobClient blobClient = getBlobClient(cloudFilePath);
		try {
			LOGGER.debug("Downloading output stream from cloud path {}", cloudFilePath);
			blobClient.downloadWithResponse(outputStream, null, getDownloadRetryOptions(), null, false, null, Context.NONE);
		} catch (BlobStorageException e) {
			throw new AzureBlobClientException(e, e.getStatusCode(), e.getServiceMessage());
		}
	}

	/**
	 * The retry count comes from the request retry options' max tries, and defaultDownloadRetries
	 * (3) applies only when those options are null.
	 */
	private DownloadRetryOptions getDownloadRetryOptions() {
		DownloadRetryOptions downloadRetry = new DownloadRetryOptions();
		downloadRetry
				.setMaxRetryRequests(Objects.isNull(requestRetryOptions) ? defaultDownloadRetries : requestRetryOptions.getMaxTries());
		return downloadRetry;
	}

	/**
	 * Download using azure api: blobClient.downloadToFile
	 */
	@Override
	public void download(String cloudFilePath, String localFilePath) {
		// Default options, so a folder download uses no cloud filter.
		download(cloudFilePath, localFilePath, new FileOperationOptions());
	}

	@Override
	public void download(String cloudFilePath, String localFilePath, FileOperationOptions fileOperationOptions) {
		Objects.requireNonNull(cloudFilePath, "download cloud file path cant be null");
		Objects.requireNonNull(localFilePath, "download to path shouldn't be null");
		Objects.requireNonNull(fileOperationOptions, ERR_MESSAGE_FILE_OPERATION_OPTIONS_NULL);

		BlobClient blobClient = getBlobClient(cloudFilePath);
		Path localPath = Paths.get(localFilePath);

		// A path that is not an existing blob, or the container itself, is treated as a folder
		// prefix. If nothing lies under it, nothing is downloaded and no error is raised.
		if (!getAzureBlobPath(cloudFilePath).getBlobPath().isEmpty() && Boolean.TRUE.equals(blobClient.exists())) {
			LOGGER.debug("Download file {} from path {}", localFilePath, cloudFilePath);
			blobClient.downloadToFile(localFilePath, overwriteFlag);
		} else {
			LOGGER.debug("Download folder {} from path {}", localFilePath, cloudFilePath);
			try {
				// The listing honours the options' includeSubFolder flag and cloud file filter,
				// and gives blob names relative to the container.
				List<String> blobFileNames = listFileName(cloudFilePath, fileOperationOptions);
				AzureBlobPath azureBlobPath = getAzureBlobPath(cloudFilePath);
				// This is the number of names in the cloud folder path, for example 2 for
				// videos/2020. It is used to strip that folder from each blob name when building
				// local paths, and 0 for the container itself.
				int parentPathDepth = azureBlobPath.getBlobPath().isEmpty() ? 0
						: Paths.get(azureBlobPath.getBlobPath()).getNameCount();
				for (String fileName : blobFileNames) {
					Path blobPath = Paths.get(fileName);
					// Local parent folders are created before each download, because downloading
					// to a file needs its folder to exist.
					azureBlobClientHelper.createFolders(localPath, parentPathDepth, fileName);

					String downloadToPath = azureBlobClientHelper.buildLocalFilePath(localFilePath, parentPathDepth,
							blobPath);
					LOGGER.debug("Downloading file {} to {}", fileName, downloadToPath);

					// Each blob download uses the fixed defaults of 4 MiB blocks and 8 parallel
					// transfers; no transfer settings are taken from fileOperationOptions.
					TransferOptions transferOptions = new TransferOptions(defaultBlockSize, defaultMaxConcurrency);
					getBlobContainerClient(azureBlobPath).getBlobClient(fileName).downloadToFileWithResponse(
							downloadToPath, null, getParallelTransferOptions(transferOptions),
							getDownloadRetryOptions(), null, false, azureBlobClientHelper.getOpenOptions(), null,
							Context.NONE);
				}
			}  catch(BlobStorageException e) {
				throw new AzureBlobClientException(e, e.getStatusCode(), e.getServiceMessage());
			}
		}
	}

	@Override
	public void copy(String fromCloudFilePath, String toCloudFilePath) {
		copy(fromCloudFilePath, toCloudFilePath, new FileOperationOptions());
	}

	/**
	 * A single blob is copied server-side from a source URL that carries a SAS token, so the
	 * service can read the source. A path that already holds a SAS query string is used as is.
	 * Anything that is not an existing blob is copied as a folder.
	 */
	@Override
	public void copy(String fromCloudFilePath, String toCloudFilePath, FileOperationOptions fileOperationOptions) {
		Objects.requireNonNull(fromCloudFilePath, "Copy from path cant be null");
		Objects.requireNonNull(toCloudFilePath, "Copy to path shouldn't be null");
		Objects.requireNonNull(fileOperationOptions, ERR_MESSAGE_FILE_OPERATION_OPTIONS_NULL);

		AzureBlobPath fromBlobPath = getAzureBlobPath(fromCloudFilePath);
		try {
			if (isBlobExist(fromBlobPath)) {
				BlockBlobClient toBlobClient = getBlobClient(toCloudFilePath).getBlockBlobClient();
				LOGGER.debug("Copy cloud file from {} to {}", fromCloudFilePath, toCloudFilePath);
				String fromCloudFileUrl = null;
				if (Strings.isNullOrEmpty(fromBlobPath.getSasQueryString())) {
					fromCloudFileUrl = getBlobClient(fromCloudFilePath).getBlobUrl() + "?"
							+ getSasTokenForCopy(getAzureBlobPath(fromCloudFilePath));
				} else {
					fromCloudFileUrl = fromBlobPath.getRawPath();
				}

				// The poller checks the copy status every second and waits at most the operation
				// timeout, 1800 s by default.
				SyncPoller<BlobCopyInfo, Void> syncPoller = toBlobClient.beginCopy(fromCloudFileUrl,
						Duration.ofSeconds(1));
				PollResponse<BlobCopyInfo> pollResponse = syncPoller
						.waitForCompletion(getTimeoutDurationInSeconds(fileOperationOptions));
				handleCopyResponse(fromCloudFilePath, toCloudFilePath, pollResponse);
			} else {
				LOGGER.debug("Copy cloud folder from {} to {}", fromCloudFilePath, toCloudFilePath);
				copyFolder(fromCloudFilePath, toCloudFilePath, fileOperationOptions);
			}
		} catch (BlobStorageException e) {
			throw new AzureBlobClientException(e, e.getStatusCode(), e.getServiceMessage());
		}
	}

	/**
	 * For example, a timeout of 0 or -5 gives 1800 seconds, and 60 gives 60 seconds.
	 */
	private Duration getTimeoutDurationInSeconds(FileOperationOptions fileOperationOptions) {
		return Duration.ofSeconds(fileOperationOptions.getOperationTimeoutInSeconds() > 0
				? fileOperationOptions.getOperationTimeoutInSeconds()
				: DEFAULT_FILE_OPERATION_TIMEOUT);
	}

	/**
	 * Any status that is not complete after the wait is reported as a timeout. Complete covers
	 * success, failure and user cancellation, and the last two are checked next.
	 */
	private void handleCopyResponse(String fromCloudFilePath, String toCloudFilePath,
			PollResponse<BlobCopyInfo> pollResponse) {
		if (!pollResponse.getStatus().isComplete()) {
			throw new CloudStorageClientException(String.format("Copy cloud file from %s to %s timeout, copy status: %s",
					fromCloudFilePath,
					toCloudFilePath,
					pollResponse.getStatus()));
		}
		if (pollResponse.getStatus() == LongRunningOperationStatus.FAILED) {
			BlobCopyInfo blobCopyInfo = pollResponse.getValue();
			if (Objects.nonNull(blobCopyInfo)) {
				throw new CloudStorageClientException(String.format("Copy cloud file from %s to %s failed, %s",
						fromCloudFilePath,
						toCloudFilePath,
						blobCopyInfo.getError()));
			}
		} else if (pollResponse.getStatus() == LongRunningOperationStatus.USER_CANCELLED) {
			throw new CloudStorageClientException(String.format("Copy cloud file from %s to %s was cancelled by user",
					fromCloudFilePath,
					toCloudFilePath));
		}
	}

	/**
	 * Without a SAS query string, existence is checked through the cached authenticated client.
	 * With one, a separate client is built from the raw path and that token.
	 */
	boolean isBlobExist(AzureBlobPath azureBlobPath) {
		if (Strings.isNullOrEmpty(azureBlobPath.getSasQueryString())) {
			return Boolean.TRUE.equals(getBlobClient(azureBlobPath.getRawPath()).exists());
		} else {
			return isBlobExistsBySasToken(azureBlobPath.getSasQueryString(), azureBlobPath);
		}
	}

	/**
	 * Lists the source with the caller's options, so the subfolder flag and cloud filter decide
	 * which files are copied. An empty listing only logs a warning. For a source folder
	 * videos/2020 the depth is 2 and the folder name is "2020"; both go to the helper that builds
	 * each target name.
	 */
	void copyFolder(String fromCloudFilePath, String toCloudFilePath, FileOperationOptions fileOperationOptions) {

		AzureBlobPath toAzureBlobPath = getAzureBlobPath(toCloudFilePath);
		BlobContainerClient toBlobContainerClient = getBlobContainerClient(toAzureBlobPath);
		List<ICloudFile> fromFiles = list(fromCloudFilePath, fileOperationOptions);
		if (fromFiles.isEmpty()) {
			LOGGER.warn("Nothing to copy from path {} ", fromCloudFilePath);
			return;
		}
		AzureBlobPath fromAzureBlobFolderPath = getAzureBlobPath(fromCloudFilePath);
		int parentPathDepth = Paths.get(fromAzureBlobFolderPath.getBlobPath()).getNameCount();
		String fromFolderName = Paths.get(fromAzureBlobFolderPath.getBlobPath()).getFileName().toString();

		LOGGER.debug("Copy cloud folder from {} to {}", fromCloudFilePath, toCloudFilePath);
		String sasToken = Strings.isNullOrEmpty(fromAzureBlobFolderPath.getSasQueryString()) ? null
				: fromAzureBlobFolderPath.getSasQueryString();
		// copy each file from fromCloudFiles to toCloudPath
		for (ICloudFile cloudFile : fromFiles) {
			AzureBlobPath fromAzureBlobPath = getAzureBlobPath(cloudFile.getFilePath());
			// The token is computed only once, from the first file, and reused for every later
			// file, since after that assignment it is no longer empty.
			if (Strings.isNullOrEmpty(sasToken)) {
				sasToken = getSasTokenForCopy(fromAzureBlobPath);
			}
			String toBlobPath = azureBlobClientHelper.buildToBlobPath(toAzureBlobPath.getBlobPath(), parentPathDepth,
					fromFolderName, fromAzureBlobPath.getBlobPath());
			BlockBlobClient toBlobClient = toBlobContainerClient.getBlobClient(toBlobPath).getBlockBlobClient();
			LOGGER.debug("Copy cloud file from {} to {}", cloudFile.getFilePath(), toBlobPath);
			// The source URL is the listed file path (container URL plus the encoded blob name
			// from getFile) with the token appended after "?".
			SyncPoller<BlobCopyInfo, Void> syncPoller = toBlobClient.beginCopy(cloudFile.getFilePath() + "?" + sasToken,
					Duration.ofSeconds(1));
			PollResponse<BlobCopyInfo> pollResponse = syncPoller
					.waitForCompletion(getTimeoutDurationInSeconds(fileOperationOptions));
			handleCopyResponse(cloudFile.getFilePath(), toBlobPath, pollResponse);
		}
	}

	/**
	 * Builds a one-off, uncached client from the raw path and the token. A null or empty token
	 * gives false without any request. A BlobStorageException, such as a rejected token, is logged
	 * and also gives false, so callers can try the next token.
	 */
	boolean isBlobExistsBySasToken(String sasToken, AzureBlobPath azureBlobPath) {
		Objects.requireNonNull(azureBlobPath, "azure blob path shouldn't be null for checking sas token");
		if (Strings.isNullOrEmpty(sasToken)) {
			return false;
		}
		try {
			BlobClient blobClient = new BlobClientBuilder()
					.endpoint(azureBlobPath.getRawPath())
					.sasToken(sasToken)
					.buildClient();
			return blobClient.exists();
		} catch(BlobStorageException e) {
			LOGGER.warn("check Blob exists by Sas token failed with exception:", e);
			return false;
		}
	}

	/**
	 * Tokens are tried in a fixed order: the path's own SAS, then configured token1, then token2,
	 * and finally a newly generated container SAS valid for SAS_EXPIRY_OFFSET_IN_DAYS. A
	 * configured token is used only if a request with it confirms the blob exists.
	 */
	String getSasTokenForCopy(AzureBlobPath azureBlobPath) {
		// use given sas token by given in azureBlobPath
		if (!Strings.isNullOrEmpty(azureBlobPath.getSasQueryString())) {
			return azureBlobPath.getSasQueryString();
		}
		// check sasToken1
		String sasToken = getConfiguredSasToken1(azureBlobPath);
		if (isBlobExistsBySasToken(sasToken, azureBlobPath)) {
			return sasToken;
		}
		// check sasToken2
		sasToken = getConfiguredSasToken2(azureBlobPath);
		if (isBlobExistsBySasToken(sasToken, azureBlobPath)) {
			return sasToken;
		}
		// generate a sas token
		sasToken = AzureBlobSasTokenFactory.generateContainerSasToken(
				authInfoLoader.getAuthIno(azureBlobPath.getAccountName(), azureBlobPath.getContainerName()),
				getBlobContainerClient(azureBlobPath), getBlobServiceClient(azureBlobPath),
				SAS_EXPIRY_OFFSET_IN_DAYS);
		return sasToken;
	}

	/**
	 * Gives token1 only when auth info exists and its method is AZURE_SAS; otherwise null, which
	 * isBlobExistsBySasToken rejects.
	 */
	private String getConfiguredSasToken1(AzureBlobPath azureBlobPath) {
		AuthInfo authInfo = authInfoLoader.getAuthIno(azureBlobPath.getAccountName(),
				azureBlobPath.getContainerName());
		String sasToken = null;
		if (Objects.nonNull(authInfo) && AuthMethod.getAuthMethod(authInfo.getMethod()) == AuthMethod.AZURE_SAS) {
			sasToken = (String) authInfo.getAuthProperties().get("token1");
		}
		return sasToken;
	}

	/**
	 * Same rule as token1, reading the "token2" property.
	 */
	private String getConfiguredSasToken2(AzureBlobPath azureBlobPath) {
		AuthInfo authInfo = authInfoLoader.getAuthIno(azureBlobPath.getAccountName(),
				azureBlobPath.getContainerName());
		String sasToken = null;
		if (Objects.nonNull(authInfo) && AuthMethod.getAuthMethod(authInfo.getMethod()) == AuthMethod.AZURE_SAS) {
			sasToken = (String) authInfo.getAuthProperties().get("token2");
		}
		return sasToken;
	}

	/**
	 * Copy runs before delete. If the copy throws, delete is never reached and the source stays in
	 * place. The same options drive both steps.
	 */
	@Override
	public void move(String fromCloudFilePath, String toCloudFilePath, FileOperationOptions fileOperationOptions) {
		Objects.requireNonNull(fromCloudFilePath, "Move from path cant be null");
		Objects.requireNonNull(toCloudFilePath, "Move to path shouldn't be null");
		Objects.requireNonNull(fileOperationOptions, ERR_MESSAGE_FILE_OPERATION_OPTIONS_NULL);

		LOGGER.debug("Move cloud file from {} to {}", fromCloudFilePath, toCloudFilePath);
		copy(fromCloudFilePath, toCloudFilePath, fileOperationOptions);
		delete(fromCloudFilePath, fileOperationOptions);
	}

	@Override
	public void move(String fromCloudFilePath, String toCloudFilePath) {
		move(fromCloudFilePath, toCloudFilePath, new FileOperationOptions());
	}

	/**
	 * An existing blob is deleted directly. Otherwise the path is treated as a folder, and every
	 * blob under the prefix, at any depth, that passes the cloud file filter is deleted one by
	 * one.
	 */
	@Override
	public void delete(String cloudFilePath, FileOperationOptions fileOperationOptions) {
		Objects.requireNonNull(cloudFilePath, "Delete path shouldn't be null");
		Objects.requireNonNull(fileOperationOptions, ERR_MESSAGE_FILE_OPERATION_OPTIONS_NULL);

		AzureBlobPath azureBlobPath = getAzureBlobPath(cloudFilePath);
		BlobClient blobClient = getBlobClient(cloudFilePath);
		try {
			if (Boolean.TRUE.equals(blobClient.exists())) {
				LOGGER.debug("Delete cloud file {}", cloudFilePath);
				blobClient.delete();
			} else {
				LOGGER.debug("Delete cloud folder {}", cloudFilePath);
				String canonicalFolderFilter = azureBlobClientHelper.getCanonicalFolder(azureBlobPath.getBlobPath());
				// Reaches the container through a blob client of the same path, so it is the
				// cached client of that account and container.
				BlobContainerClient blobContainerClient = getBlobClient(cloudFilePath).getContainerClient();
				ListBlobsOptions listBlobsOptions = new ListBlobsOptions().setPrefix(canonicalFolderFilter);
				List<BlobItem> blobItems = blobContainerClient.listBlobs(listBlobsOptions, null).stream()
						.filter(b -> isBlobItemQualify(fileOperationOptions, blobContainerClient.getBlobContainerUrl(), b))
						.collect(Collectors.toList());
				for (BlobItem blobItem : blobItems) {
					LOGGER.debug("Delete cloud file {}", blobItem.getName());
					// Blobs are deleted one request at a time. If one fails, those already deleted
					// stay deleted and the wrapped exception stops the loop.
					blobContainerClient.getBlobClient(blobItem.getName()).delete();
				}
			}
		} catch (BlobStorageException e) {
			throw new AzureBlobClientException(
					String.format("Unable to delete path %s", cloudFilePath), e, e.getStatusCode(), e.getServiceMessage());
		}
	}

	@Override
	public void delete(String cloudFilePath) {
		delete(cloudFilePath, new FileOperationOptions());
	}

	@Override
	public List<String> listFileName(String folderCloudPath, FileOperationOptions fileOperationOptions) {
		Objects.requireNonNull(folderCloudPath, ERR_MESSAGE_CLOUD_FOLDER_NULL);
		AzureBlobPath azureBlobPath = getAzureBlobPath(folderCloudPath);
		BlobContainerClient blobContainerClient = getBlobContainerClient(azureBlobPath);
		String canonicalFolderFilter = azureBlobClientHelper.getCanonicalFolder(azureBlobPath.getBlobPath());
		ListBlobsOptions listBlobsOptions = new ListBlobsOptions().setPrefix(canonicalFolderFilter);

		try {
			// Without sub-folders, a blob is kept only when its parent has as many path names as
			// the prefix. With prefix a/b, a/b/x.mp4 has parent a/b (2 names) and is kept;
			// a/b/c/y.mp4 has parent a/b/c (3 names) and is dropped. At the container root the
			// prefix is empty (0 names) and only root blobs are kept.
			if (Objects.nonNull(fileOperationOptions) && !fileOperationOptions.isIncludeSubFolder()) {
				int parentPathDepth = canonicalFolderFilter.isEmpty() ? 0 : Paths.get(canonicalFolderFilter).getNameCount();
				return blobContainerClient.listBlobs(listBlobsOptions, null).stream()
						.filter(b -> Paths.get(b.getName()).getNameCount() - 1 == parentPathDepth)
						.filter(b -> isBlobItemQualify(fileOperationOptions, blobContainerClient.getBlobContainerUrl(), b))
						.map(BlobItem::getName)
						.collect(Collectors.toList());
			}
			// With subfolders included, every blob under the prefix at any depth is returned,
			// subject only to the cloud file filter.
			return blobContainerClient.listBlobs(listBlobsOptions, null).stream()
					.filter(b -> isBlobItemQualify(fileOperationOptions, blobContainerClient.getBlobContainerUrl(), b))
					.map(BlobItem::getName)
					.collect(Collectors.toList());
		} catch (BlobStorageException e) {
			throw new AzureBlobClientException("Unable to list file names", e, e.getStatusCode(), e.getServiceMessage());
		}
	}

	/**
	 * A null cloud filter accepts every blob. Otherwise the filter sees the ICloudFile that
	 * getFile builds from the blob and the container URL.
	 */
	private boolean isBlobItemQualify(FileOperationOptions fileOperationOptions, String blobContainerUrl, BlobItem b) {
		return !Objects.nonNull(fileOperationOptions.getCloudFileFilter())
				|| fileOperationOptions.getCloudFileFilter().accept(getFile(b, blobContainerUrl));
	}

	@Override
	public List<String> listFileName(String folderCloudPath) {
		return listFileName(folderCloudPath, new FileOperationOptions());
	}

	@Override
	public List<ICloudFile> list(String folderCloudPath, FileOperationOptions fileOperationOptions) {
		Objects.requireNonNull(folderCloudPath, ERR_MESSAGE_CLOUD_FOLDER_NULL);
		Objects.requireNonNull(fileOperationOptions, ERR_MESSAGE_FILE_OPERATION_OPTIONS_NULL);

		AzureBlobPath azureBlobPath = getAzureBlobPath(folderCloudPath);
		BlobContainerClient blobContainerClient = getBlobContainerClient(azureBlobPath);
		String canonicalFolderFilter = azureBlobClientHelper.getCanonicalFolder(azureBlobPath.getBlobPath());
		ListBlobsOptions listBlobsOptions = new ListBlobsOptions().setPrefix(canonicalFolderFilter);

		// The container URL is read once and reused for the filter and for every file built from
		// the listing.
		String containerUrl = blobContainerClient.getBlobContainerUrl();
		List<ICloudFile> cloudFiles = Lists.newArrayList();
		try {
			List<BlobItem> blobItems;
			if (!fileOperationOptions.isIncludeSubFolder()) {
				int parentPathDepth = canonicalFolderFilter.isEmpty() ? 0 : Paths.get(canonicalFolderFilter).getNameCount();
				blobItems = blobContainerClient.listBlobs(listBlobsOptions, null).stream()
						.filter(b -> Paths.get(b.getName()).getNameCount() - 1 == parentPathDepth)
						.filter(b -> isBlobItemQualify(fileOperationOptions, containerUrl, b))
						.collect(Collectors.toList());

			} else {
				blobItems = blobContainerClient.listBlobs(listBlobsOptions, null).stream()
						.filter(b -> isBlobItemQualify(fileOperationOptions, containerUrl, b))
						.collect(Collectors.toList());
			}
			for (BlobItem blobItem : blobItems) {
				cloudFiles.add(getFile(blobItem, containerUrl));
			}
			return cloudFiles;
		} catch (BlobStorageException e) {
			throw new AzureBlobClientException("Unable to list cloud files", e, e.getStatusCode(), e.getServiceMessage());
		}		
	}

	@Override
	public List<ICloudFile> list(String folderCloudPath) {
		return list(folderCloudPath, new FileOperationOptions());
	}

	/**
	 * UTF-8 is a charset every Java runtime must support, so the catch only satisfies the checked
	 * exception of URLEncoder.encode.
	 */
	private ICloudFile getFile(BlobItem blobItem, String containerUrl) {
		AzureBlobPath azureBlobPath;
		try {
			// The blob name is URL-encoded as a whole before it is joined to the container URL, with
			// spaces as %20 so that the path also serves as a copy source. For example, "a/b c.mp4"
			// becomes "a%2Fb%20c.mp4".
			azureBlobPath = getAzureBlobPath(String.format("%s/%s", containerUrl,
					URLEncoder.encode(blobItem.getName(), "UTF-8").replace("+", "%20")));
		} catch (UnsupportedEncodingException e) {
			LOGGER.error("Failed to encode blobItem name {}", blobItem.getName(), e);
			return null;
		}
		return azureBlobClientHelper.buildCloudFile(blobItem, azureBlobPath);
	}

	@Override
	public ICloudFile getFile(String cloudFilePath) {
		Objects.requireNonNull(cloudFilePath, "Cloud file path shouldn't be null for method getFile");
		BlobClient blobClient = getBlobClient(cloudFilePath);
		try {
			if (!Boolean.TRUE.equals(blobClient.exists())) {
				return null;
			}
			return azureBlobClientHelper.buildCloudFile(getAzureBlobPath(cloudFilePath), blobClient.getBlobUrl(),
					blobClient.getProperties());
		} catch (BlobStorageException e) {
			throw new AzureBlobClientException(e, e.getStatusCode(), e.getServiceMessage());
		}		
	}

	/**
	 * True only for an existing blob; a folder prefix with blobs under it still gives false.
	 */
	@Override
	public boolean exists(String cloudFilePath) {
		Objects.requireNonNull(cloudFilePath, "Cloud file path shouldn't be null");
		BlobClient blobClient = getBlobClient(cloudFilePath);
		try {
			return Boolean.TRUE.equals(blobClient.exists());
		} catch (BlobStorageException e) {
			throw new AzureBlobClientException(e, e.getStatusCode(), e.getServiceMessage());
		}		
	}

	/**
	 * Emulator mode accepts every path. Otherwise only a raw path containing blob.core.windows.net
	 * qualifies.
	 */
	@Override
	public boolean isClientQualify(String cloudFilePath) {
		Objects.requireNonNull(cloudFilePath, "Cloud file path shouldn't be null");
		if (useEmulator) {
			return true;
		}

		AzureBlobPath azureBlobPath = getAzureBlobPath(cloudFilePath);
		return azureBlobPath.getRawPath().contains(AZURE_ENDPOINT_STRING);
	}

	@Override
	public String generateSASToken(String cloudFilePath) {
		return generateSASToken(cloudFilePath, SAS_EXPIRY_OFFSET_IN_DAYS);
	}

	/**
	 * The expiry must be at least one day. The service client is obtained from the cache when
	 * possible. A failure to get it is logged, and an error is logged too when the auth method is
	 * AZURE_AD, but token generation still goes ahead with a null service client.
	 */
	@Override
	public String generateSASToken(String cloudFilePath, int tokenExpiryInDays) {
		Objects.requireNonNull(cloudFilePath, "Cloud file path shouldn't be null for generateSAS token");
		if (tokenExpiryInDays <= 0) {
			throw new IllegalArgumentException("token expiry days should be larger than 0");
		}
		AzureBlobPath azureBlobPath = getAzureBlobPath(cloudFilePath);
		BlobServiceClient blobServiceClient = null;
                // Auth info is read straight from the loader, not through a cached client, for the
                // account and container of the path.
                AuthInfo authInfo = authInfoLoader.getAuthIno(azureBlobPath.getAccountName(), azureBlobPath.getContainerName());
		try {
			blobServiceClient = getBlobServiceClient(azureBlobPath);
		} catch(CloudStorageClientException e) {
			LOGGER.warn("unable to get blob service client, message: {}", e.getMessage());
			LOGGER.debug("Unable to get blob service client", e);
			if (AuthMethod.getAuthMethod(authInfo.getMethod()) == AuthMethod.AZURE_AD) {
				LOGGER.error("unable to get blob service client", e);
			}
		}
		try {
			return AzureBlobSasTokenFactory.generateBlobSasToken(authInfo,
					getBlobClient(cloudFilePath), blobServiceClient, tokenExpiryInDays);
		} catch (BlobStorageException e) {
			throw new AzureBlobClientException(e, e.getStatusCode(), e.getServiceMessage());
		}		
	}

	/**
	 * Returns the container part of the resolved path.
	 */
	@Override
	public String getBasePath(String cloudFilePath) {
		AzureBlobPath azureBlobPath = getAzureBlobPath(cloudFilePath);
		return azureBlobPath.getContainerPath();
	}

	/**
	 * Resolves the path anew on each call. Blob clients are not cached, only the container client
	 * they come from.
	 */
	BlobClient getBlobClient(String cloudFilePath) {
		AzureBlobPath azureBlobPath = getAzureBlobPath(cloudFilePath);
		return getBlobContainerClient(azureBlobPath).getBlobClient(azureBlobPath.getBlobPath());
	}
        
	/**
	 * Clients are cached per account and container under the key "account.container", for example
	 * "acct.media". The key must keep this format, because AzureAuthUpdateListener removes the
	 * entries of a changed auth file by it: "acct.media" for that file, every "acct." key for "acct".
	 */
	BlobContainerClient getBlobContainerClient(AzureBlobPath azureBlobPath) {
		String containerClientKey = String.format("%s.%s", azureBlobPath.getAccountName(),
				azureBlobPath.getContainerName());
                BlobContainerClient blobContainerClient = null;
		// Two threads can both miss and build a client. putIfAbsent keeps the first one stored,
		// and the read below returns that cached client to both threads.
		if (!containerClientPool.containsKey(containerClientKey)) {
                        blobContainerClient = AuthBlobClientFactory.buildAuthBlobContainerClient(
                                        azureBlobPath,
					authInfoLoader.getAuthIno(azureBlobPath.getAccountName(), azureBlobPath.getContainerName()),
					requestRetryOptions);
			containerClientPool.putIfAbsent(containerClientKey, blobContainerClient);
		}
		try {
			// The read lock pairs with the write lock in AzureAuthUpdateListener. If the entry was
			// removed after the put, the freshly built client is returned without being cached,
			// and the next call builds another. If it was removed before any was built here, the
			// call starts over.
			containerClientPoolReadLock.lock();
			if (containerClientPool.containsKey(containerClientKey)) {
				blobContainerClient = containerClientPool.get(containerClientKey);
			}
		} finally {
			containerClientPoolReadLock.unlock();
		}
		return blobContainerClient != null ? blobContainerClient : getBlobContainerClient(azureBlobPath);
	}

	/**
	 * Same lazy build, cache and locked read as getBlobContainerClient, with the same
	 * "account.container" key, and the listener evicts it the same way.
	 */
	BlobServiceClient getBlobServiceClient(AzureBlobPath azureBlobPath) {
		String serviceClientKey = String.format("%s.%s", azureBlobPath.getAccountName(),
				azureBlobPath.getContainerName());
                BlobServiceClient blobServiceClient = null;
		if (!serviceClientPool.containsKey(serviceClientKey)) {
			blobServiceClient = AuthBlobClientFactory.buildAuthBlobServiceClient(
					azureBlobPath,
					authInfoLoader.getAuthIno(azureBlobPath.getAccountName(), azureBlobPath.getContainerName()),
					requestRetryOptions);
			serviceClientPool.putIfAbsent(serviceClientKey, blobServiceClient);
		}
		try {
			serviceClientPoolReadLock.lock();
			if (serviceClientPool.containsKey(serviceClientKey)) {
				blobServiceClient = serviceClientPool.get(serviceClientKey);
			}
		} finally {
			serviceClientPoolReadLock.unlock();
		}
		return blobServiceClient != null ? blobServiceClient : getBlobServiceClient(azureBlobPath);
	}

	/**
	 * No caching happens here; each call asks the resolver again.
	 */
	private AzureBlobPath getAzureBlobPath(String cloudFilePath) {
		return azureBlobPathResolver.resolve(cloudFilePath);
	}

	@Override
	public void close() {
		containerClientPool.clear();
		authInfoLoader.close();
	}

	/**
	 * Clients are built lazily from the current auth info, so add has nothing to do. Both remove
	 * and update drop the cached clients for the key (for an account key, those of all its
	 * containers), and the next call rebuilds them with the new auth info.
	 */
	class AzureAuthUpdateListener implements IAuthInfoUpdateListener {

		/**
		 * Nothing is cached for a new key until its first use, so no eviction is needed.
		 */
		@Override
		public void add(String key, AuthInfo newAuthInfo) {
		}

		@Override
		public void remove(String key, AuthInfo removeAuthInfo) {
			// Removal evicts the same entries as an update.
			this.update(key, removeAuthInfo);
		}

		@Override
		public void update(String key, AuthInfo updatedAuthInfo) {
			try {
				containerClientPoolWriteLock.lock();
				// A key matches exactly or as a prefix followed by the separator. For key "acct",
				// this removes "acct.media" and "acct.logs" but leaves "acct2.media". The write
				// lock waits for any cache read in progress.
				containerClientPool.keySet().removeIf(k -> k.equals(key) || k.startsWith(key + AuthInfoLoader.SEPARATOR));
			} finally {
				containerClientPoolWriteLock.unlock();
			}
			try {
				// Service clients are evicted after container clients under their own lock, so the
				// two pools are cleared one after the other rather than together.
				serviceClientPoolWriteLock.lock();
				serviceClientPool.keySet().removeIf(k -> k.equals(key) || k.startsWith(key + AuthInfoLoader.SEPARATOR));
			} finally {
				serviceClientPoolWriteLock.unlock();
			}
		}
	}

}
