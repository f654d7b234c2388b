/*
 * Runs AzureVideoIndexerClient end to end against a local VideoIndexerStandIn server, which serves
 * the service over plain HTTP and the token hosts over TLS. setUp runs once: it fills in missing
 * key and trust stores under CT, starts both listeners, writes a trial credentials file that
 * points at the HTTP port, and only then obtains the shared client. Tests share that client and
 * the server's state, so each test uses its own external ids. The @After hook rewrites trial
 * credentials and waits until the client has reloaded them. tearDown stops the server and removes
 * only what setUp created.
 */
package com.mirovio.neptune.azurevideoindexer.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.common.base.Throwables;
import com.mirovio.neptune.azurevideoindexer.config.AviAuthUtil;
import com.mirovio.neptune.azurevideoindexer.exception.AzureVideoIndexerException;
import com.mirovio.neptune.azurevideoindexer.model.req.GetIdByExternalIdParam;
import com.mirovio.neptune.azurevideoindexer.model.req.GetVideoCaptionsReqParam;
import com.mirovio.neptune.azurevideoindexer.model.req.GetVideoFacesReqParam;
import com.mirovio.neptune.azurevideoindexer.model.req.GetVideoIndexReqParam;
import com.mirovio.neptune.azurevideoindexer.model.req.GetVideoInsightsWidgetReqParam;
import com.mirovio.neptune.azurevideoindexer.model.req.GetVideoThumbnailReqParam;
import com.mirovio.neptune.azurevideoindexer.model.req.SearchVideosReqParam;
import com.mirovio.neptune.azurevideoindexer.model.req.UploadVideoReqParam;
import com.mirovio.neptune.azurevideoindexer.model.resp.FaceInsight;
import com.mirovio.neptune.azurevideoindexer.model.resp.VideoInsights;
import com.mirovio.neptune.azurevideoindexer.model.resp.VideoProcessStatus;
import com.mirovio.neptune.azurevideoindexer.model.resp.enums.VideoState;
import com.mirovio.neptune.common.http.util.SSLUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.videoindexer.VideoIndexerStandIn;

/**
 * The client against the video indexer stand-in: plain HTTP on a free loopback port for the
 * service, HTTPS on 127.0.0.1:443 for the Entra ID and ARM hosts of unlimited accounts (the hosts
 * file given to surefire points them here).
 */
public class AzureVideoIndexerClientTest {

    // common-http's client reads its key and trust stores from these fixed paths; the test puts an empty key
    // store and a trust store holding the stand-in's certificate there for the run when none are
    // there, and removes what it added.
    private static final Path CT = Paths.get("/var/lib/nobody/ct");
    /**
     * Lines shared by the credentials file and the server's account properties; type and
     * subscriptionKey are appended separately so tests can vary them. location=trial and
     * accountId=acc-1 become the "/trial/Accounts/acc-1" part of widget URLs.
     */
    private static final String ACCOUNT = "location=trial\naccountId=acc-1\ntenantId=tenant-1\nclientId=app-1\n"
            + "clientSecret=secret-1\nsubscriptionId=sub-1\nresourceGroupName=rg-1\naccountName=avi-1\n";
    // what the stand-in reads at a video's URL: what the footage holds
    private static final String CLIP = "{\"scenes\":[{\"start\":\"0:00:00\",\"end\":\"0:00:10\"},{\"start\":\"0:00:10\",\"end\":\"0:00:20\"}],"
            + "\"shots\":[{\"start\":\"0:00:00\",\"end\":\"0:00:04\"},{\"start\":\"0:00:04\",\"end\":\"0:00:10\"},{\"start\":\"0:00:10\",\"end\":\"0:00:20\"}],"
            + "\"faces\":[{\"name\":\"Ann\",\"confidence\":0.92},{\"name\":\"Unknown #1\",\"confidence\":0.0}],"
            + "\"transcript\":[{\"text\":\"Hello there.\",\"start\":\"0:00:01\",\"end\":\"0:00:03.5\"}]}";

    /**
     * Created before setUp and deleted after the class; holds the credentials file and the clip
     * files.
     */
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Paths setUp created, parents before children, so tearDown can delete them in reverse with
     * each directory already empty. Paths that already existed are never listed, so they are kept.
     */
    private static final List<Path> added = new ArrayList<>();
    /**
     * The same Properties object is handed to the server and supplies the clientSecret that
     * writeCredentials writes.
     */
    private static final Properties account = new Properties();
    private static VideoIndexerStandIn standIn;
    private static String base;
    private static Path credentials;
    private static AzureVideoIndexerClient client;

    @BeforeClass
    public static void setUp() throws Exception {
        // The PKCS12 bundle supplies the certificate (alias "standin") for the trust store and the
        // key for the TLS listener.
        KeyStore tls = KeyStore.getInstance("PKCS12");
        try (InputStream in = AzureVideoIndexerClientTest.class.getResourceAsStream("/standin-tls.p12")) {
            tls.load(in, "changeit".toCharArray());
        }
        // Walks up from CT to the first existing ancestor, inserting each missing directory at the
        // front. If only /var/lib exists, added becomes [/var/lib/nobody, /var/lib/nobody/ct].
        for (Path p = CT; !Files.exists(p); p = p.getParent()) {
            added.add(0, p);
        }
        Files.createDirectories(CT);
        Path pass = CT.resolve("keystore.pass");
        // An existing password file is kept; new stores are then saved with whatever password
        // SSLUtil.getStorePassword gives for this path.
        if (!Files.exists(pass)) {
            Files.write(pass, "changeit".getBytes(StandardCharsets.UTF_8));
            added.add(pass);
        }
        // Only missing stores are created. The key store stays empty; the trust store gets the
        // certificate the TLS listener presents.
        for (String name : Arrays.asList("client_auth_keystore.jks", "cms_truststore.jks")) {
            if (!Files.exists(CT.resolve(name))) {
                KeyStore store = KeyStore.getInstance("JKS");
                // Loading from null initialises an empty store, which is required before entries
                // can be set or the store saved.
                store.load(null, null);
                if (name.startsWith("cms_")) {
                    store.setCertificateEntry("standin", tls.getCertificate("standin"));
                }
                try (OutputStream out = Files.newOutputStream(CT.resolve(name))) {
                    store.store(out, SSLUtil.getStorePassword(pass.toString()).toCharArray());
                }
                added.add(CT.resolve(name));
            }
        }

        // key-1 is the key the trial credentials use, so writing "wrong" later makes the token
        // request fail with 401.
        account.load(new StringReader(ACCOUNT + "subscriptionKey=key-1\n"));
        standIn = new VideoIndexerStandIn(account, 1500);
        // Port 0 lets the system pick a free port. The chosen port forms base, which
        // writeCredentials writes as baseUrl, so credentials can only be written after this line.
        base = "http://127.0.0.1:" + standIn.start(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0)).getPort();
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(tls, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        // Null trust managers make the context use the default ones; only the server key is needed
        // here.
        standIn.startTls(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), ssl);

        credentials = tmp.newFolder("credentials").toPath().resolve("avi.auth.properties");
        writeCredentials("TRIAL", "key-1");
        // The client is given the file path rather than the values, which lets useCredentials
        // change the account at run time.
        client = AzureVideoIndexerClient.getInstance(credentials.toString());
    }

    @AfterClass
    public static void tearDown() throws Exception {
        // standIn is still null if setUp failed before creating it.
        if (standIn != null) {
            standIn.stop();
        }
        // Reversing puts the deepest paths first, so files go before their directories.
        Collections.reverse(added);
        for (Path p : added) {
            Files.deleteIfExists(p);
        }
    }

    @After
    public void trialAccount() throws Exception {
        useCredentials("TRIAL", "key-1");
    }

    @Test
    public void uploadedVideoIsIndexedAndFound() throws Exception {
        String id = client.uploadVideoWithUrl(upload("clip-main")).getId();
        assertEquals(id, client.getVideoIdByExternalId(byExternalId("clip-main")));
        // The server processes asynchronously, so the test polls until the state leaves
        // Processing.
        VideoProcessStatus status = waitIndexed(id);
        assertEquals(VideoState.Processed, status.getState());
        assertEquals("100%", status.getProcessingProgress());

        GetVideoIndexReqParam index = new GetVideoIndexReqParam();
        index.setVideoId(id);
        VideoInsights insights = client.getVideoIndex(index).getVideos().get(0).getInsights();
        // CLIP gives scenes 0-10s and 10-20s and one transcript line. Its shots 0-4s and 4-10s
        // fall in the first scene and 10-20s in the second, which gives the [2, 1] checked below.
        assertEquals(2, insights.getScenes().size());
        assertEquals(1, insights.getTranscript().size());
        // shots land in the scene whose time range holds them
        assertEquals(Arrays.asList(2, 1), client.getVideoKeyFrames(id).stream().map(s -> s.getShots().size()).collect(Collectors.toList()));

        GetVideoFacesReqParam faces = new GetVideoFacesReqParam();
        faces.setVideoId(id);
        // Excluding unknown faces drops "Unknown #1", whose confidence is 0, and leaves only Ann.
        faces.setExcludeUnknown(true);
        assertEquals(Collections.singletonList("Ann"), client.getVideoFaces(faces).stream().map(FaceInsight::getName).collect(Collectors.toList()));

        GetVideoCaptionsReqParam captions = new GetVideoCaptionsReqParam();
        captions.setVideoId(id);
        captions.setFormat("Srt");
        assertEquals("1\n00:00:01,000 --> 00:00:03,500\nHello there.\n\n", client.getVideoCaptions(captions));

        GetVideoThumbnailReqParam thumbnail = new GetVideoThumbnailReqParam();
        thumbnail.setVideoId(id);
        thumbnail.setThumbnailId(client.getVideoThumbnailId(id));
        thumbnail.setFormat("Base64");
        byte[] jpeg = Base64.getDecoder().decode(client.getVideoThumbnail(thumbnail));
        // The first two bytes are combined big-endian; masking with 0xFF stops the negative byte
        // 0xFF from sign-extending. 0xFFD8 is the JPEG start-of-image marker.
        assertEquals(0xFFD8, (jpeg[0] & 0xFF) << 8 | jpeg[1] & 0xFF);

        assertEquals(Collections.singletonList(id), client.searchVideos(search("clip-main")).getResults().stream()
                .map(r -> r.getId()).collect(Collectors.toList()));
    }

    @Test
    public void uploadOfVideoBeingUploadedFallsBackToSearch() {
        String id = client.uploadVideoWithUrl(upload("clip-twice")).getId();
        // Uploading the same external id a second time returns the first video's id instead of
        // creating a second video.
        assertEquals(id, client.uploadVideoWithUrl(upload("clip-twice")).getId());
    }

    @Test
    public void deleteSourceFileKeepsVideoDeleteRemovesIt() {
        String id = client.uploadVideoWithUrl(upload("clip-delete")).getId();
        // Deleting only the source file leaves the video findable by external id; deleting the
        // video makes the lookup fail with status 404.
        client.deleteVideoSourceFile(id);
        assertEquals(id, client.getVideoIdByExternalId(byExternalId("clip-delete")));
        client.deleteVideo(id);
        try {
            client.getVideoIdByExternalId(byExternalId("clip-delete"));
            fail("deleted video still found");
        } catch (AzureVideoIndexerException e) {
            assertEquals(Integer.valueOf(404), e.getStatusCode());
        }
    }

    @Test
    public void missingRequiredParameterIsNamed() {
        try {
            // Both missing fields are named in declaration order, joined by a comma.
            client.uploadVideoWithUrl(new UploadVideoReqParam());
            fail("upload without name and URL accepted");
        } catch (AzureVideoIndexerException e) {
            assertEquals("Parameter name,videoUrl are required.", e.getMessage());
        }
        try {
            // The wording stays "are required" even when only one field is missing.
            client.getVideoCaptions(new GetVideoCaptionsReqParam());
            fail("captions without video id accepted");
        } catch (AzureVideoIndexerException e) {
            assertEquals("Parameter videoId are required.", e.getMessage());
        }
    }

    @Test
    public void expiredTokenIsRenewedOnServiceTokenError() {
        String before = client.getAccountAccessToken(false);
        // Tokens are invalidated on the server, so the search only succeeds if the client renews
        // after the token error; the cached account token then differs.
        standIn.expireTokens();
        assertTrue(client.searchVideos(search("none")).getResults().isEmpty());
        assertNotEquals(before, client.getAccountAccessToken(false));
    }

    @Test
    public void widgetUrlsCarryVideoToken() {
        String videos = base + "/trial/Accounts/acc-1/Videos/v-widget/";
        String token = client.getVideoAccessToken("v-widget", false);
        // A video token is a separate token from the account token.
        assertNotEquals(client.getAccountAccessToken(false), token);
        assertEquals(videos + "PlayerWidget?accessToken=" + token, client.getVideoPlayerWidgetUrl("v-widget"));

        GetVideoInsightsWidgetReqParam insights = new GetVideoInsightsWidgetReqParam();
        insights.setVideoId("v-widget");
        insights.setWidgetType(Arrays.asList("People", "Keywords"));
        insights.setAllowEdit(true);
        // Each widgetType value becomes its own query key, in list order, followed by allowEdit
        // and then the token. Because allowEdit is true, the token is the one requested with true.
        assertEquals(videos + "InsightsWidget?widgetType=People&widgetType=Keywords&allowEdit=true&accessToken="
                + client.getVideoAccessToken("v-widget", true), client.getVideoInsightsWidgetUrl(insights));
        assertTrue(client.isAzureVideoIndexerUrl(videos + "PlayerWidget"));
    }

    @Test
    public void changedCredentialsArePickedUp() throws Exception {
        // an unlimited account: tokens come from ARM with an Entra ID token
        useCredentials("UNLIMITED", "");
        // Expiring the tokens forces the next call to fetch a new one through the unlimited path
        // instead of reusing the trial token.
        standIn.expireTokens();
        assertTrue(client.searchVideos(search("none")).getResults().isEmpty());
        assertNotEquals("", client.getVideoAccessToken("v-unlimited", true));

        // a wrong key: the failed token request gives no token, and a rejected token is renewed once only
        useCredentials("TRIAL", "wrong");
        try {
            // The auth failure arrives wrapped, so RuntimeException is caught and the 401 is read
            // from the root cause.
            client.getVideoAccessToken("v-wrong-key", false);
            fail("token request with a wrong key gave a token");
        } catch (RuntimeException e) {
            assertEquals(Integer.valueOf(401), ((AzureVideoIndexerException) Throwables.getRootCause(e)).getStatusCode());
        }
        // With the wrong key, renewal cannot succeed, so the search fails and reports the
        // service's error type.
        standIn.expireTokens();
        try {
            client.searchVideos(search("none"));
            fail("expired token accepted");
        } catch (AzureVideoIndexerException e) {
            assertEquals("ACCESS_TOKEN_VALIDATION_FAILED", e.getErrorType());
        }
    }

    @Test
    public void clientSecretWithFormCharactersGetsToken() throws Exception {
        // '+', '&' and '=' have special meaning in form-encoded bodies, so a token can only be
        // issued if the secret is encoded correctly. It is set before useCredentials so that the
        // rewritten file carries it.
        account.setProperty("clientSecret", "s+cr&t=1");
        try {
            useCredentials("UNLIMITED", "");
            assertNotEquals("", client.getVideoAccessToken("v-secret", true));
        } finally {
            // Restored even when the test fails, so later credential files carry secret-1 again.
            account.setProperty("clientSecret", "secret-1");
        }
    }

    private static UploadVideoReqParam upload(String externalId) {
        // Each clip file is named after its external id. Its file URI becomes videoUrl, and the
        // server reads CLIP from it.
        Path clip = tmp.getRoot().toPath().resolve(externalId + ".json");
        try {
            Files.write(clip, CLIP.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        UploadVideoReqParam param = new UploadVideoReqParam();
        param.setName(externalId + " clip");
        param.setVideoUrl(clip.toUri().toString());
        param.setExternalId(externalId);
        return param;
    }

    private static GetIdByExternalIdParam byExternalId(String externalId) {
        GetIdByExternalIdParam param = new GetIdByExternalIdParam();
        param.setExternalId(externalId);
        return param;
    }

    private static SearchVideosReqParam search(String externalId) {
        SearchVideosReqParam param = new SearchVideosReqParam();
        param.setExternalId(Collections.singletonList(externalId));
        return param;
    }

    private static VideoProcessStatus waitIndexed(String id) throws InterruptedException {
        // Allows 20 s, polling every 100 ms. The loop ends on any state other than Processing, so
        // callers still have to check for Processed.
        long deadline = System.currentTimeMillis() + 20000;
        VideoProcessStatus status;
        while ((status = client.getVideoStatus(id)).getState() == VideoState.Processing) {
            assertTrue("still processing", System.currentTimeMillis() < deadline);
            Thread.sleep(100);
        }
        return status;
    }

    /** Replaces the credentials file in one step, so that it is never read half written. */
    private static void writeCredentials(String type, String subscriptionKey) throws Exception {
        // ACCOUNT's clientSecret line comes before the appended one, and in a properties file a
        // later key replaces an earlier one, so the current account secret wins.
        Path next = Files.write(credentials.resolveSibling("next"), ("baseUrl=" + base + "\ntype=" + type
                + "\nsubscriptionKey=" + subscriptionKey + "\n" + ACCOUNT
                + "clientSecret=" + account.getProperty("clientSecret") + "\n").getBytes(StandardCharsets.UTF_8));
        // The file is written under a sibling name and then moved over the old one, so a reader
        // sees either the old file or the new one.
        Files.move(next, credentials, StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING);
    }

    /** Writes the credentials file and waits until the client has read it again. */
    private static void useCredentials(String type, String subscriptionKey) throws Exception {
        writeCredentials(type, subscriptionKey);
        long deadline = System.currentTimeMillis() + 10000;
        // String.valueOf turns a null type into "null" instead of throwing. If the new file has
        // the same type and key as the one already loaded, the loop exits at once without waiting
        // for a reload.
        while (!(type.equals(String.valueOf(AviAuthUtil.getAuthInfo().getType()))
                && subscriptionKey.equals(AviAuthUtil.getAuthInfo().getSubscriptionKey()))) {
            assertTrue("credentials change not picked up", System.currentTimeMillis() < deadline);
            Thread.sleep(50);
        }
    }
}
