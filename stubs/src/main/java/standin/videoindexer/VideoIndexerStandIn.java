/*
 * Stand-in for the Azure Video Indexer service (the REST API at api.videoindexer.ai) and for the two
 * Microsoft endpoints an ARM-based ("unlimited") account gets its tokens from: the Entra ID token
 * endpoint (login.microsoftonline.com) and ARM's generateAccessToken (management.azure.com). None of
 * them can be had here. A test or a try starts it on a loopback port, plain HTTP for the service and
 * HTTPS with the caller's key for the two Microsoft hosts, for the one account that the credentials
 * properties describe (location, accountId, subscriptionKey; tenantId, clientId, clientSecret,
 * subscriptionId, resourceGroupName, accountName).
 *
 * It answers the calls the video indexer client makes: access tokens (trial and ARM), upload by URL,
 * index, captions (Vtt, Srt, Txt), key-frame thumbnails, search and id by external id, deletes.
 * It cannot look at footage: the file at an upload's videoUrl is read as what the footage holds, a
 * JSON object with "scenes" and "shots" (lists of {"start","end"}), "faces" ({"name","confidence"})
 * and "transcript" ({"text","start","end"}). Indexing takes processingMillis; then the index answers
 * from that content, with one key frame per shot whose thumbnail is a small JPEG drawn here.
 */
package standin.videoindexer;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;
import javax.net.ssl.SSLContext;

public class VideoIndexerStandIn {

    private static final ObjectMapper JSON = new ObjectMapper();
    private static final Pattern AUTH = Pattern.compile("/Auth/([^/]+)/Accounts/([^/]+)(?:/Videos/([^/]+))?/AccessToken");
    private static final Pattern VIDEOS = Pattern.compile("/([^/]+)/Accounts/([^/]+)/Videos(?:/([^/]+))?(?:/([^/]+))?(?:/([^/]+))?");
    private static final Pattern ENTRA = Pattern.compile("/([^/]+)/oauth2/v2\\.0/token");
    private static final Pattern ARM = Pattern.compile(
            "/subscriptions/([^/]+)/resourceGroups/([^/]+)/providers/Microsoft\\.VideoIndexer/accounts/([^/]+)/generateAccessToken");

    private final Properties account;
    private final long processingMillis;
    private final Map<String, Video> videos = new ConcurrentHashMap<>();
    /** AVI access tokens issued and not yet expired */
    private final Map<String, Grant> tokens = new ConcurrentHashMap<>();
    /** Entra ID tokens issued for ARM */
    private final Set<String> armTokens = ConcurrentHashMap.newKeySet();
    private final List<HttpServer> servers = new ArrayList<>();
    private final ScheduledExecutorService indexer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "video-indexer-stand-in");
        thread.setDaemon(true);
        return thread;
    });

    public VideoIndexerStandIn(Properties account, long processingMillis) {
        this.account = account;
        this.processingMillis = processingMillis;
    }

    /** Serves plain HTTP at the address (port 0: a free one) and returns where it listens. */
    public InetSocketAddress start(InetSocketAddress address) throws IOException {
        return serve(HttpServer.create(address, 0));
    }

    /** Serves HTTPS with the given key at the address, for the Microsoft hosts. */
    public InetSocketAddress startTls(InetSocketAddress address, SSLContext ssl) throws IOException {
        HttpsServer server = HttpsServer.create(address, 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        return serve(server);
    }

    private InetSocketAddress serve(HttpServer server) {
        server.createContext("/", this::handle);
        server.start();
        servers.add(server);
        return server.getAddress();
    }

    public void stop() {
        servers.forEach(server -> server.stop(0));
        indexer.shutdownNow();
    }

    /** Every access token issued so far expires: the service rejects it from now on. */
    public void expireTokens() {
        // Tokens the real service issues stop working on their own after about an hour. Here they
        // stay valid until this call removes them, after which the service treats them as unknown
        // tokens rather than expired ones.
        tokens.clear();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            Map<String, List<String>> query = parse(ex.getRequestURI().getRawQuery());
            Matcher m;
            if ((m = AUTH.matcher(path)).matches() && method.equals("GET")) {
                trialToken(ex, m, query);
            } else if ((m = VIDEOS.matcher(path)).matches()) {
                videos(ex, m, method, query);
            } else if ((m = ENTRA.matcher(path)).matches() && method.equals("POST")) {
                entraToken(ex, m);
            } else if ((m = ARM.matcher(path)).matches() && method.equals("POST")) {
                armToken(ex, m);
            } else {
                error(ex, 404, "NOT_FOUND", "No such operation: " + method + " " + path);
            }
        } catch (RuntimeException e) {
            error(ex, 500, "GENERAL", e.toString());
        } finally {
            ex.close();
        }
    }

    private void trialToken(HttpExchange ex, Matcher m, Map<String, List<String>> query) throws IOException {
        if (!account.getProperty("subscriptionKey").equals(ex.getRequestHeaders().getFirst("Ocp-Apim-Subscription-Key"))) {
            // the API gateway answers this itself, not in the service's error shape
            send(ex, 401, json("statusCode", 401, "message", "Access denied due to invalid subscription key."));
        } else if (isAccount(m.group(1), m.group(2))) {
            send(ex, 200, JSON.writeValueAsBytes(issue(m.group(3), "true".equalsIgnoreCase(first(query, "allowEdit")))));
        } else {
            error(ex, 401, "USER_NOT_ALLOWED", "The subscription has no account " + m.group(2));
        }
    }

    private void entraToken(HttpExchange ex, Matcher m) throws IOException {
        Map<String, List<String>> form = parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        if (!m.group(1).equals(account.getProperty("tenantId")) || !"client_credentials".equals(first(form, "grant_type"))
                || !account.getProperty("clientId").equals(first(form, "client_id"))
                || !account.getProperty("clientSecret").equals(first(form, "client_secret"))) {
            send(ex, 401, json("error", "invalid_client", "error_description", "Invalid client credentials."));
            return;
        }
        String token = "entra-" + UUID.randomUUID();
        armTokens.add(token);
        send(ex, 200, json("token_type", "Bearer", "expires_in", 3599, "access_token", token));
    }

    private void armToken(HttpExchange ex, Matcher m) throws IOException {
        if (!armTokens.contains(bearer(ex))) {
            send(ex, 401, json("error", Map.of("code", "InvalidAuthenticationToken", "message", "The access token is invalid.")));
        } else if (!m.group(1).equals(account.getProperty("subscriptionId")) || !m.group(2).equals(account.getProperty("resourceGroupName"))
                || !m.group(3).equals(account.getProperty("accountName"))) {
            send(ex, 404, json("error", Map.of("code", "ResourceNotFound", "message", "No video indexer account " + m.group(3))));
        } else {
            JsonNode request = JSON.readTree(ex.getRequestBody());
            String videoId = "Video".equals(request.path("scope").asText()) ? request.path("videoId").asText() : null;
            send(ex, 200, json("accessToken", issue(videoId, "Contributor".equals(request.path("permissionType").asText()))));
        }
    }

    private String issue(String videoId, boolean edit) {
        String token = "avi-" + UUID.randomUUID();
        tokens.put(token, new Grant(videoId, edit));
        return token;
    }

    private void videos(HttpExchange ex, Matcher m, String method, Map<String, List<String>> query) throws IOException {
        String first = m.group(3);
        String second = m.group(4);
        String videoId = first == null || first.equals("Search") || first.equals("GetIdByExternalId") ? null : first;
        Grant grant = tokens.get(bearer(ex));
        if (grant == null) {
            error(ex, 401, "ACCESS_TOKEN_VALIDATION_FAILED", "The access token is invalid or has expired.");
            return;
        }
        if (!isAccount(m.group(1), m.group(2)) || grant.videoId != null && !grant.videoId.equals(videoId)
                || !method.equals("GET") && !grant.edit) {
            error(ex, 401, "USER_NOT_ALLOWED", "The access token does not allow " + method + " " + ex.getRequestURI().getPath());
            return;
        }
        if (first == null && method.equals("POST")) {
            upload(ex, query);
        } else if (videoId == null && method.equals("GET") && second == null) {
            List<String> externalIds = "Search".equals(first) ? query.getOrDefault("externalId", Collections.emptyList())
                    : Collections.singletonList(first(query, "externalId"));
            List<ObjectNode> found = videos.values().stream().filter(v -> externalIds.isEmpty() || externalIds.contains(v.externalId))
                    .map(this::item).collect(Collectors.toList());
            if ("Search".equals(first)) {
                // Every match comes back in one page marked done, whatever paging the query asks
                // for; the real search splits its results into pages.
                send(ex, 200, json("results", found, "nextPage", Map.of("pageSize", 25, "skip", 0, "done", true)));
            } else if (found.isEmpty()) {
                error(ex, 404, "NOT_FOUND", "No video with external id " + externalIds.get(0));
            } else {
                send(ex, 200, JSON.writeValueAsBytes(found.get(0).get("id").asText()));
            }
        } else if (videoId == null || !videos.containsKey(videoId)) {
            error(ex, 404, "NOT_FOUND", "No video " + first);
        } else if (second == null && method.equals("DELETE")) {
            videos.remove(videoId);
            send(ex, 204, null);
        } else if ("SourceFile".equals(second) && method.equals("DELETE")) {
            // Answers 204 but removes nothing, so the video keeps its index and thumbnails; the
            // real service deletes the stored source file.
            send(ex, 204, null);
        } else if ("Index".equals(second) && method.equals("GET")) {
            index(ex, videos.get(videoId), query);
        } else if ("Captions".equals(second) && method.equals("GET")) {
            captions(ex, videos.get(videoId), first(query, "format"));
        } else if ("Thumbnails".equals(second) && m.group(5) != null && method.equals("GET")) {
            byte[] image = videos.get(videoId).thumbnails.get(m.group(5));
            if (image == null) {
                error(ex, 404, "NOT_FOUND", "No thumbnail " + m.group(5));
            } else if ("Base64".equalsIgnoreCase(first(query, "format"))) {
                send(ex, 200, Base64.getEncoder().encode(image));
            } else {
                send(ex, 200, image);
            }
        } else {
            error(ex, 404, "NOT_FOUND", "No such operation: " + method + " " + ex.getRequestURI().getPath());
        }
    }

    private void upload(HttpExchange ex, Map<String, List<String>> query) throws IOException {
        String name = first(query, "name");
        String url = first(query, "videoUrl");
        if (name == null || name.isBlank() || url == null || url.isBlank()) {
            error(ex, 400, "INVALID_INPUT", "name and videoUrl are required");
            return;
        }
        for (Video other : videos.values()) {
            if (other.url.equals(url) && other.insights == null && other.failureMessage.isEmpty()) {
                error(ex, 409, "VIDEO_ALREADY_IN_PROGRESS", "This video is currently being uploaded, video id: " + other.id);
                return;
            }
        }
        Video video = new Video(name, url, first(query, "externalId"));
        videos.put(video.id, video);
        indexer.schedule(() -> video.index(), processingMillis, TimeUnit.MILLISECONDS);
        send(ex, 200, JSON.writeValueAsBytes(item(video)));
    }

    private void index(HttpExchange ex, Video video, Map<String, List<String>> query) throws IOException {
        ObjectNode insights = video.insights == null ? JSON.createObjectNode() : video.insights.deepCopy();
        String included = first(query, "includedInsights");
        String excluded = first(query, "excludedInsights");
        List<String> drop = new ArrayList<>();
        insights.fieldNames().forEachRemaining(n -> {
            if (included != null && !listed(included, n) || excluded != null && listed(excluded, n)) {
                drop.add(n);
            }
        });
        insights.remove(drop);
        ObjectNode entry = item(video);
        entry.put("failureMessage", video.failureMessage).set("insights", insights);
        ObjectNode index = item(video);
        index.putArray("videos").add(entry);
        send(ex, 200, JSON.writeValueAsBytes(index));
    }

    private static boolean listed(String names, String name) {
        return Arrays.stream(names.split(",")).anyMatch(n -> n.trim().equalsIgnoreCase(name));
    }

    private void captions(HttpExchange ex, Video video, String format) throws IOException {
        format = format == null ? "vtt" : format.toLowerCase();
        if (video.insights == null) {
            error(ex, 409, "VIDEO_INDEXING_IN_PROGRESS", "The video is still being indexed.");
            return;
        }
        if (!Arrays.asList("vtt", "srt", "txt").contains(format)) {
            error(ex, 400, "INVALID_INPUT", "Caption format " + format + " is not served here.");
            return;
        }
        StringBuilder out = new StringBuilder(format.equals("vtt") ? "WEBVTT\n\n" : "");
        int n = 1;
        for (JsonNode line : video.insights.path("transcript")) {
            JsonNode at = line.path("instances").path(0);
            char separator = format.equals("srt") ? ',' : '.';
            if (format.equals("srt")) {
                out.append(n++).append('\n');
            }
            if (!format.equals("txt")) {
                out.append(clock(at.path("start").asText(), separator)).append(" --> ")
                        .append(clock(at.path("end").asText(), separator)).append('\n');
            }
            out.append(line.path("text").asText()).append(format.equals("txt") ? "\n" : "\n\n");
        }
        send(ex, 200, out.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** "0:00:03.5" as "00:00:03.500" (or with a comma for Srt) */
    private static String clock(String time, char separator) {
        String[] hms = time.split(":");
        long millis = Math.round((Long.parseLong(hms[0]) * 3600 + Long.parseLong(hms[1]) * 60 + Double.parseDouble(hms[2])) * 1000);
        return String.format("%02d:%02d:%02d%c%03d", millis / 3600000, millis / 60000 % 60, millis / 1000 % 60, separator, millis % 1000);
    }

    private ObjectNode item(Video video) {
        ObjectNode item = JSON.createObjectNode().put("accountId", account.getProperty("accountId")).put("id", video.id)
                .put("externalId", video.externalId).put("name", video.name).put("thumbnailId", video.thumbnailId);
        long elapsed = System.currentTimeMillis() - video.uploaded;
        if (video.insights != null) {
            return item.put("state", "Processed").put("processingProgress", "100%");
        } else if (!video.failureMessage.isEmpty()) {
            return item.put("state", "Failed").put("processingProgress", "");
        }
        return item.put("state", "Processing").put("processingProgress", Math.min(99, elapsed * 100 / Math.max(1, processingMillis)) + "%");
    }

    private boolean isAccount(String location, String accountId) {
        return location.equals(account.getProperty("location")) && accountId.equals(account.getProperty("accountId"));
    }

    private static String bearer(HttpExchange ex) {
        String authorization = ex.getRequestHeaders().getFirst("Authorization");
        return authorization != null && authorization.startsWith("Bearer ") ? authorization.substring(7) : "";
    }

    private static Map<String, List<String>> parse(String form) {
        Map<String, List<String>> values = new HashMap<>();
        for (String pair : form == null || form.isEmpty() ? new String[0] : form.split("&")) {
            String[] kv = pair.split("=", 2);
            values.computeIfAbsent(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), k -> new ArrayList<>())
                    .add(kv.length < 2 ? "" : URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
        return values;
    }

    private static String first(Map<String, List<String>> values, String name) {
        List<String> list = values.get(name);
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    private static byte[] json(Object... keysAndValues) throws IOException {
        Map<Object, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return JSON.writeValueAsBytes(map);
    }

    private static void error(HttpExchange ex, int status, String type, String message) throws IOException {
        send(ex, status, json("ErrorType", type, "Message", message));
    }

    private static void send(HttpExchange ex, int status, byte[] body) throws IOException {
        ex.sendResponseHeaders(status, body == null ? -1 : body.length);
        if (body != null) {
            ex.getResponseBody().write(body);
        }
    }

    private static final class Grant {
        /** the one video the token is for; null for the whole account */
        final String videoId;
        final boolean edit;

        Grant(String videoId, boolean edit) {
            this.videoId = videoId;
            this.edit = edit;
        }
    }

    private static final class Video {
        final String id = UUID.randomUUID().toString().replace("-", "").substring(0, 10);
        final String name;
        final String url;
        final String externalId;
        final long uploaded = System.currentTimeMillis();
        final Map<String, byte[]> thumbnails = new ConcurrentHashMap<>();
        volatile String thumbnailId = "";
        volatile String failureMessage = "";
        /** set once indexing is done */
        volatile ObjectNode insights;

        Video(String name, String url, String externalId) {
            this.name = name;
            this.url = url;
            this.externalId = externalId;
        }

        /** Reads what the footage holds and builds the insights the index reports. */
        void index() {
            try (InputStream in = new URL(url).openStream()) {
                JsonNode content = JSON.readTree(in);
                ObjectNode built = JSON.createObjectNode();
                ArrayNode scenes = built.putArray("scenes");
                ArrayNode shots = built.putArray("shots");
                ArrayNode faces = built.putArray("faces");
                ArrayNode transcript = built.putArray("transcript");
                int id = 1;
                for (JsonNode scene : content.path("scenes")) {
                    scenes.addObject().put("id", id++).set("instances", instances(scene));
                }
                for (JsonNode shot : content.path("shots")) {
                    String thumbnail = UUID.randomUUID().toString();
                    thumbnails.put(thumbnail, frame(id));
                    thumbnailId = thumbnailId.isEmpty() ? thumbnail : thumbnailId;
                    ObjectNode keyFrame = JSON.createObjectNode().put("id", id + 1);
                    keyFrame.putArray("instances").addObject().put("thumbnailId", thumbnail)
                            .put("start", shot.path("start").asText()).put("end", shot.path("start").asText());
                    ObjectNode node = shots.addObject().put("id", id);
                    node.set("instances", instances(shot));
                    node.putArray("keyFrames").add(keyFrame);
                    id += 2;
                }
                for (JsonNode face : content.path("faces")) {
                    faces.addObject().put("id", id++).put("name", face.path("name").asText())
                            .put("confidence", face.path("confidence").asDouble());
                }
                for (JsonNode line : content.path("transcript")) {
                    transcript.addObject().put("id", id++).put("text", line.path("text").asText())
                            .set("instances", instances(line));
                }
                insights = built;
            } catch (IOException | RuntimeException e) {
                failureMessage = "Cannot index " + url + ": " + e;
            }
        }

        private static ArrayNode instances(JsonNode range) {
            ArrayNode instances = JSON.createArrayNode();
            instances.addObject().put("start", range.path("start").asText()).put("end", range.path("end").asText());
            return instances;
        }

        /** a 16x9 key frame in a shade of its own */
        private static byte[] frame(int shade) throws IOException {
            BufferedImage image = new BufferedImage(16, 9, BufferedImage.TYPE_INT_RGB);
            Graphics2D graphics = image.createGraphics();
            graphics.setColor(new Color(shade * 37 % 256, 96, 160));
            graphics.fillRect(0, 0, 16, 9);
            graphics.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "jpg", out);
            return out.toByteArray();
        }
    }
}
