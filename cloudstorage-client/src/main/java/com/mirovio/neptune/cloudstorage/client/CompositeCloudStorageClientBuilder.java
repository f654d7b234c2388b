/*
 * Collects retry options and storage clients through chained calls, then builds a composite client
 * from them. Added clients are registered in the order they were given, and that order decides
 * which client wins a path. If no clients were added, an Azure client built with the retry options
 * and an S3 client are registered instead.
 */
package com.mirovio.neptune.cloudstorage.client;

import com.google.common.collect.Lists;
import com.mirovio.neptune.cloudstorage.client.awss3.AwsS3Client;
import com.mirovio.neptune.cloudstorage.client.azure.AzureBlobClient;
import com.mirovio.neptune.cloudstorage.client.retry.ClientRetryOptions;

import java.util.List;
import java.util.Objects;

public class CompositeCloudStorageClientBuilder {

	private ClientRetryOptions clientRetryOptions;

	/**
	 * When this list is non-empty, it fully replaces the default clients.
	 */
	private List<ICloudStorageClient> cloudStorageClientLists = Lists.newArrayList();

	public CompositeCloudStorageClientBuilder clientRetryOptions(
			ClientRetryOptions clientRetryOptions) {
		Objects.requireNonNull(clientRetryOptions, "Retry options can't be null");
		this.clientRetryOptions = clientRetryOptions;
		return this;
	}

	public CompositeCloudStorageClientBuilder addClient(ICloudStorageClient client) {
		cloudStorageClientLists.add(client);
		return this;
	}

	/**
	 * @return composit cloud storage client with registered cloud client . If any cloud client
	 *         hasn't registered by default Azure blob and AWS S3 storage client will be registered.
	 */
	public CompositeCloudStorageClient buildClient() {
		CompositeCloudStorageClient compositeCloudStorageClient = new CompositeCloudStorageClient();
		if (cloudStorageClientLists.isEmpty()) {
			// The retry options are passed as they stand, so they are null if clientRetryOptions
			// was never called.
			compositeCloudStorageClient.addClient(new AzureBlobClient(this.clientRetryOptions));
			compositeCloudStorageClient.addClient(new AwsS3Client());
		} else {
			// Retry options set on the builder are not applied to explicitly added clients.
			cloudStorageClientLists.forEach(compositeCloudStorageClient::addClient);
		}
		return compositeCloudStorageClient;
	}
}
