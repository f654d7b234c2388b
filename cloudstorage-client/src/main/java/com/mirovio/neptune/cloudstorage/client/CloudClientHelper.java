package com.mirovio.neptune.cloudstorage.client;

import com.mirovio.neptune.cloudstorage.client.exception.CloudStorageClientException;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;

public class CloudClientHelper {

	/**
	 * @param localPath       Local path for download.
	 * @param parentPathDepth depth of parent folder path.
	 * @param fileName        name of the cloud file to be downloaded.
	 */
	public static void createFolders(Path localPath, int parentPathDepth, String fileName) {
		// BLOB path parent e.g. level1/level2/level3
		Path blobParentPath = Paths.get(fileName).getParent();

		// Example: fileName "l1/l2/l3/a.mp4" with depth 1 gives localPath/l2/l3, and depth 3 gives
		// localPath itself, as does a fileName without a parent folder. A depth above its folder
		// count makes subpath throw.
		Path folderPath = Paths.get(localPath.toString(),
				// checks if parentPathDepth specified or level1/level2/level3 is local folder
				blobParentPath == null || parentPathDepth == blobParentPath.getNameCount() ? ""
						: blobParentPath.subpath(parentPathDepth, blobParentPath.getNameCount()).toString());

		try {
			if (!Files.exists(folderPath, LinkOption.NOFOLLOW_LINKS)) {
				Files.createDirectories(folderPath);
			}
		} catch (IOException e) {
			throw new CloudStorageClientException("failed to create folder ", e);
		}
	}

	/**
	 * Example: "/out", depth 1 and "c/a/b.txt" give "/out/a/b.txt".
	 */
	public static String buildLocalFilePath(String localFilePath, int parentPathDepth, Path clouldFilePath) {
		return Paths.get(localFilePath,
				clouldFilePath.subpath(parentPathDepth, clouldFilePath.getNameCount()).toString()).toString();
	}

}
