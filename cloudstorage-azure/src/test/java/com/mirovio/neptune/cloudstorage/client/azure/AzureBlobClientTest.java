/*
 * Runs the composite client, with one AzureBlobClient registered, against an Azurite blob emulator
 * that is started once per class on a free port with in-memory storage. startAzurite writes a
 * shared-key auth file and sets the authInfo.folder system property to its folder before the
 * client is built. Each test then gets its own new container from createContainer and addresses
 * blobs through url. All tests share the one static client, and stopAzurite closes it before
 * stopping the emulator.
 */
package com.mirovio.neptune.cloudstorage.client.azure;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.azure.core.http.HttpClientProvider;
import com.azure.storage.blob.BlobContainerClientBuilder;
import com.azure.storage.common.StorageSharedKeyCredential;
import com.mirovio.neptune.cloudstorage.client.CompositeCloudStorageClient;
import com.mirovio.neptune.cloudstorage.client.FileOperationOptions;
import com.mirovio.neptune.cloudstorage.client.ICloudFile;
import com.mirovio.neptune.cloudstorage.client.auth.AuthInfoLoader;
import com.mirovio.neptune.cloudstorage.client.azure.exception.AzureBlobClientException;
import com.mirovio.neptune.cloudstorage.client.exception.CloudStorageClientException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.ServiceLoader;
import java.util.stream.Collectors;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The composite client with an AzureBlobClient (emulator mode) against Azurite, which the test starts
 * from src/test/azurite/node_modules (npm install there first).
 */
public class AzureBlobClientTest {
    /**
     * Also the auth file's name and the first path segment of every emulator URL.
     */
    private static final String ACCOUNT = "devstoreaccount1";
    // the well-known key of the emulator account
    private static final String KEY =
        "Eby8vdM02xNOcqFlqUwJPLlmEtlCDXJ1OUzFT50uSRZ6IFsuFq2UVErCz4I6tq/K1SZFPTOtr/KBHBeksoGMGw==";

    /**
     * A class rule, so the folder lasts for all tests. It holds the Azurite log, the auth file and
     * the local folders, which is why localFolder can reuse an existing folder.
     */
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();
    private static Process azurite;
    private static String accountUrl;
    private static File authFile;
    private static AzureBlobClient azureBlobClient;
    private static CompositeCloudStorageClient client;
    /**
     * Static because JUnit makes a new instance for each test; the pre-increment in
     * createContainer names the containers box1, box2 and so on.
     */
    private static int containers;
    private String containerUrl;

    @BeforeClass
    public static void startAzurite() throws Exception {
        // A relative path, so the test must run with the module folder as its working directory.
        File bin = new File("src/test/azurite/node_modules/.bin/azurite-blob");
        // A missing install fails the whole class rather than skipping it.
        assertTrue("Azurite is not installed: npm ci --prefix cloudstorage-azure/src/test/azurite", bin.canExecute());
        int port;
        // Binding port 0 lets the system pick a free port. The socket is closed before Azurite
        // starts so Azurite can bind that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // In-memory persistence makes every run start with an empty store. All emulator output
        // goes to azurite.log in the temporary folder.
        azurite = new ProcessBuilder(bin.getAbsolutePath(), "--blobHost", "127.0.0.1", "--blobPort", String.valueOf(port),
            "--inMemoryPersistence", "--skipApiVersionCheck", "--disableTelemetry")
            .redirectErrorStream(true).redirectOutput(tmp.newFile("azurite.log")).start();
        // Polls the port every 100 ms. The check allows failures at i = 0 through 299 and fails at
        // i = 300, about 30 seconds, or sooner if the process has exited.
        for (int i = 0; ; i++) {
            try (Socket socket = new Socket("127.0.0.1", port)) {
                break;
            } catch (Exception e) {
                assertTrue("Azurite did not start", i < 300 && azurite.isAlive());
                Thread.sleep(100);
            }
        }
        accountUrl = "http://127.0.0.1:" + port + "/" + ACCOUNT;

        // The auth file sits alone in its own "auth" folder, and that folder is what
        // authInfo.folder points to.
        authFile = new File(tmp.newFolder("auth"), ACCOUNT);
        writeKey(KEY);
        System.setProperty("authInfo.folder", authFile.getParent());
        azureBlobClient = new AzureBlobClient();
        client = new CompositeCloudStorageClient();
        // The only registered client. Emulator URLs must be claimed by it, or calls would go to
        // the composite's non-authenticated HTTP fallback.
        client.addClient(azureBlobClient);
    }

    @AfterClass
    public static void stopAzurite() throws Exception {
        // Null checks cover a startAzurite that failed before these fields were assigned.
        if (client != null) {
            client.close();
        }
        if (azurite != null) {
            // waitFor makes sure the process has ended before the class rule deletes the folder
            // that holds its log.
            azurite.destroy();
            azurite.waitFor();
        }
    }

    @Before
    public void createContainer() {
        // the client never creates a container
        containerUrl = accountUrl + "/box" + ++containers;
        // Made directly with the SDK and the shared key. create fails on an existing container,
        // which the counter and in-memory storage rule out.
        new BlobContainerClientBuilder().endpoint(containerUrl).credential(new StorageSharedKeyCredential(ACCOUNT, KEY))
            .buildClient().create();
    }

    @Test
    public void uploadsAndDownloadsFilesFoldersAndStreams() throws Exception {
        // the SDK takes the first HTTP client provider its service loader finds
        assertTrue(ServiceLoader.load(HttpClientProvider.class).iterator().next() instanceof CustomHttpClientProvider);
        // Gives in/a.txt with "a" and in/sub/b c.txt with "b c".
        File in = localFolder("in");

        client.upload(url("f/one.txt"), new File(in, "a.txt").getPath());
        // Uploading a folder without options puts its contents straight under "dir" (dir/a.txt).
        // The next call, with a trailing slash and options, nests the folder name (keep/in/a.txt),
        // as the listing below shows.
        client.upload(url("dir"), in.getPath());
        client.upload(url("keep/"), in.getPath(), new FileOperationOptions());
        client.upload(url("s.txt"), stream("stream"), null);
        // Names are relative to the container and keep the space unencoded. They are sorted
        // because the listing order is not asserted.
        assertEquals(Arrays.asList("dir/a.txt", "dir/sub/b c.txt", "f/one.txt", "keep/in/a.txt", "keep/in/sub/b c.txt",
            "s.txt"), sorted(client.listFileName(containerUrl)));

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        client.download(url("s.txt"), out);
        assertEquals("stream", out.toString("UTF-8"));
        File file = new File(tmp.getRoot(), "one.txt");
        client.download(url("f/one.txt"), file.getPath());
        assertEquals("a", read(file.toPath()));
        File folder = tmp.newFolder("dir");
        // A folder download writes the blobs under "dir" directly into the target, with no extra
        // "dir" level.
        client.download(url("dir"), folder.getPath());
        assertEquals("b c", read(folder.toPath().resolve("sub/b c.txt")));
        assertEquals("a", read(folder.toPath().resolve("a.txt")));
        File root = tmp.newFolder("root");
        client.download(containerUrl, root.getPath());
        assertEquals("stream", read(root.toPath().resolve("s.txt")));
        assertEquals("b c", read(root.toPath().resolve("keep/in/sub/b c.txt")));
    }

    @Test
    public void appendsAndCommitsStagedBlocks() throws Exception {
        // isCreate true starts the blob with "ab", and false appends "cd", giving "abcd".
        client.uploadBlock(url("append.txt"), stream("ab"), 2L, true);
        client.uploadBlock(url("append.txt"), stream("cd"), 2L, false);
        client.putBlock(url("blocks.txt"), stream("12"), 2L, "blk-0001");
        client.putBlock(url("blocks.txt"), stream("34"), 2L, "blk-0002");
        // Staged but never committed, so "xx" never appears in the blob.
        client.putBlock(url("blocks.txt"), stream("xx"), 2L, "blk-0003");
        // The commit order, not the staging order, sets the content: blk-0002 then blk-0001 gives
        // "3412".
        client.commitBlocks(url("blocks.txt"), Arrays.asList("blk-0002", "blk-0001"));

        assertEquals("abcd", download("append.txt"));
        assertEquals("3412", download("blocks.txt"));
    }

    @Test
    public void copiesMovesAndDeletesFilesAndFolders() throws Exception {
        client.upload(url("src"), localFolder("in").getPath());

        client.copy(url("src/a.txt"), url("copy/a.txt"));
        // Copying a folder copies its contents under the destination without nesting "src":
        // copydir/a.txt and copydir/sub/b c.txt.
        client.copy(url("src"), url("copydir"));
        client.move(url("copy/a.txt"), url("moved/a.txt"));
        assertEquals("a", download("moved/a.txt"));
        assertEquals("b c", download("copydir/sub/b c.txt"));
        assertFalse(client.exists(url("copy/a.txt")));
        ICloudFile moved = client.getFile(url("moved/a.txt"));
        assertEquals("a.txt", moved.getFileName());
        // Properties are strings; "a" is one byte, so contentLength is "1".
        assertEquals("1", moved.getFileProperties().get("contentLength"));
        // A missing blob gives null rather than an exception.
        assertNull(client.getFile(url("copy/a.txt")));

        client.delete(url("moved/a.txt"));
        client.delete(url("src"));
        // The move already removed copy/a.txt, and the two deletes removed moved/a.txt and the
        // whole src folder, so only copydir is left.
        assertEquals(Arrays.asList("copydir/a.txt", "copydir/sub/b c.txt"), sorted(client.listFileName(containerUrl)));
    }

    @Test
    public void listsWithAndWithoutSubFoldersAndByFilter() throws Exception {
        client.upload(url("root.txt"), stream("r"), null);
        client.upload(url("d/a.txt"), stream("a"), null);
        client.upload(url("d/e/b.mp4"), stream("b"), null);
        FileOperationOptions flat = new FileOperationOptions();
        flat.setIncludeSubFolder(false);
        FileOperationOptions mp4 = new FileOperationOptions();
        mp4.setCloudFileFilter(f -> f.getFileName().endsWith(".mp4"));

        // Subfolders are included by default, and names stay relative to the container, not to
        // "d".
        assertEquals(Arrays.asList("d/a.txt", "d/e/b.mp4"), sorted(client.listFileName(url("d"))));
        assertEquals(Collections.singletonList("d/a.txt"), client.listFileName(url("d"), flat));
        // Flat at the container root returns only blobs with no folder part.
        assertEquals(Collections.singletonList("root.txt"), client.listFileName(containerUrl, flat));
        List<ICloudFile> files = client.list(url("d"), mp4);
        assertEquals(1, files.size());
        assertEquals("d/e/b.mp4", files.get(0).getRelativeFilePath());
        // getFilePath gives a full URL that can be passed back into the client.
        assertTrue(client.exists(files.get(0).getFilePath()));
    }

    @Test
    public void sasTokenReadsTheBlob() throws Exception {
        client.upload(url("sas.txt"), stream("secret"), null);
        assertEquals(containerUrl, client.getBasePath(url("sas.txt")));

        HttpURLConnection anonymous = (HttpURLConnection) new URL(url("sas.txt")).openConnection();
        // The container is private by default, so an unsigned request is refused.
        assertFalse(anonymous.getResponseCode() == 200);
        HttpURLConnection signed =
            (HttpURLConnection) new URL(url("sas.txt") + "?" + client.generateSASToken(url("sas.txt"))).openConnection();
        try (InputStream body = signed.getInputStream()) {
            assertEquals("secret", new String(body.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void pathNoClientClaimsRaises() {
        // outside emulator mode the Azure client claims blob.core.windows.net paths only
        CompositeCloudStorageClient composite = new CompositeCloudStorageClient();
        // Built with its own loader and resolver rather than the no-argument constructor used for
        // the emulator client.
        composite.addClient(new AzureBlobClient(new AuthInfoLoader(new AzureBlobClientConfiguration()),
            new AzureBlobPathResolver()));
        assertTrue(composite.isClientQualify("https://acct.blob.core.windows.net/media/a.mp4"));
        try {
            // The test expects a CloudStorageClientException whose message starts with "Unable to
            // find suitable client".
            composite.exists("https://bucket.s3.us-east-1.amazonaws.com/media/a.mp4");
            fail();
        } catch (CloudStorageClientException e) {
            assertTrue(e.getMessage().startsWith("Unable to find suitable client"));
        }
    }

    @Test
    public void authFileChangeReachesTheClient() throws Exception {
        client.upload(url("auth.txt"), stream("x"), null);
        // Reflection reaches the private loader so the test can force a reload right after the
        // file changes.
        Field loader = AzureBlobClient.class.getDeclaredField("authInfoLoader");
        loader.setAccessible(true);
        try {
            // Swapping every 'E' for 'F' gives a key the emulator rejects.
            writeKey(KEY.replace('E', 'F'));
            ((AuthInfoLoader) loader.get(azureBlobClient)).reload();
            client.exists(url("auth.txt"));
            fail("the cached client kept the old key");
        } catch (AzureBlobClientException e) {
            // A 403 shows that the reloaded wrong key reached the client.
            assertEquals(Integer.valueOf(403), e.getStatusCode());
        } finally {
            // Restoring and reloading in finally keeps the shared static client working for later
            // tests.
            writeKey(KEY);
            ((AuthInfoLoader) loader.get(azureBlobClient)).reload();
        }
        assertTrue(client.exists(url("auth.txt")));
    }

    @Test
    public void authInfoPathThatIsAFileLoadsNothing() {
        AzureBlobClientConfiguration configuration = new AzureBlobClientConfiguration();
        // Points the auth folder at the auth file itself, a regular file rather than a folder, so
        // loading finds no entries.
        configuration.put(AuthInfoLoader.KEY_AUTH_INFO_FOLDER, authFile.getPath());
        AuthInfoLoader loader = new AuthInfoLoader(configuration);
        try {
            loader.load();
            assertNull(loader.getAuthIno(ACCOUNT, ""));
        } finally {
            // Closed in finally, so the loader is released even when the assertion fails.
            loader.close();
        }
    }

    private String url(String blob) {
        // Joins with "/" without encoding, so names such as "b c.txt" are passed as they are.
        return containerUrl + "/" + blob;
    }

    private static void writeKey(String key) throws Exception {
        // Overwrites the whole file with one shared-key record whose token1 holds the key.
        Files.write(authFile.toPath(), ("{\"method\": \"AZURE_SHARE_KEY\", \"authProperties\": {\"token1\": \"" + key + "\"}}")
            .getBytes(StandardCharsets.UTF_8));
    }

    private static File localFolder(String name) throws Exception {
        File folder = new File(tmp.getRoot(), name);
        // The class-level temporary folder persists between tests, so a second call with the same
        // name reuses the files.
        if (!folder.exists()) {
            Files.createDirectories(folder.toPath().resolve("sub"));
            Files.write(folder.toPath().resolve("a.txt"), "a".getBytes(StandardCharsets.UTF_8));
            // The space in the name checks that paths are encoded and decoded both ways.
            Files.write(folder.toPath().resolve("sub/b c.txt"), "b c".getBytes(StandardCharsets.UTF_8));
        }
        return folder;
    }

    private static InputStream stream(String content) {
        return new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8));
    }

    private String download(String blob) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        client.download(url(blob), out);
        return out.toString("UTF-8");
    }

    private static String read(Path path) throws Exception {
        return new String(Files.readAllBytes(path), StandardCharsets.UTF_8);
    }

    /**
     * Sorts a copy, so the assertions do not depend on listing order.
     */
    private static List<String> sorted(List<String> names) {
        return names.stream().sorted().collect(Collectors.toList());
    }
}
