package com.mirovio.neptune.cloudstorage.client.azure;

import java.util.Properties;

/**
 * Settings of the Azure blob client, e.g. authInfo.folder.
 */
public class AzureBlobClientConfiguration extends Properties {
}
