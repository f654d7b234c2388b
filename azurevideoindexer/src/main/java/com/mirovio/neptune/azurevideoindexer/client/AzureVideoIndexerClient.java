/*
 * Wraps the Azure Video Indexer REST API behind one lazily created shared instance. Creating that
 * instance starts loading the auth config and sets up the HTTP proxy. Each request method
 * validates its parameter object and builds the URL from the current AviAuthInfo base URL,
 * location and account id. It then appends the query that UrlQuerySplicer builds and sends the
 * request through CommonHttpClientProxy with a key naming the account token it needs. JSON bodies
 * are mapped with one shared lenient ObjectMapper, and the status, key-frame, face and
 * thumbnail-id helpers reuse getVideoIndex with a narrowed insight list and read only the first
 * returned video.
 */
package com.mirovio.neptune.azurevideoindexer.client;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.mirovio.neptune.azurevideoindexer.config.AviAuthUtil;
import com.mirovio.neptune.azurevideoindexer.exception.AzureVideoIndexerException;
import com.mirovio.neptune.azurevideoindexer.model.config.AviAuthInfo;
import com.mirovio.neptune.azurevideoindexer.model.req.GetIdByExternalIdParam;
import com.mirovio.neptune.azurevideoindexer.model.req.GetVideoCaptionsReqParam;
import com.mirovio.neptune.azurevideoindexer.model.req.GetVideoFacesReqParam;
import com.mirovio.neptune.azurevideoindexer.model.req.GetVideoIndexReqParam;
import com.mirovio.neptune.azurevideoindexer.model.req.GetVideoInsightsWidgetReqParam;
import com.mirovio.neptune.azurevideoindexer.model.req.GetVideoThumbnailReqParam;
import com.mirovio.neptune.azurevideoindexer.model.req.SearchVideosReqParam;
import com.mirovio.neptune.azurevideoindexer.model.req.UploadVideoReqParam;
import com.mirovio.neptune.azurevideoindexer.model.req.VideoIdReqParam;
import com.mirovio.neptune.azurevideoindexer.model.resp.FaceInsight;
import com.mirovio.neptune.azurevideoindexer.model.resp.InsightInstance;
import com.mirovio.neptune.azurevideoindexer.model.resp.SceneContentInsight;
import com.mirovio.neptune.azurevideoindexer.model.resp.SceneInsight;
import com.mirovio.neptune.azurevideoindexer.model.resp.ShotInsight;
import com.mirovio.neptune.azurevideoindexer.model.resp.VideoContract;
import com.mirovio.neptune.azurevideoindexer.model.resp.VideoIndex;
import com.mirovio.neptune.azurevideoindexer.model.resp.VideoInsights;
import com.mirovio.neptune.azurevideoindexer.model.resp.VideoProcessStatus;
import com.mirovio.neptune.azurevideoindexer.model.resp.VideoSearchResult;
import com.mirovio.neptune.azurevideoindexer.model.resp.VideoSearchResultItem;
import com.mirovio.neptune.azurevideoindexer.model.token.AccessTokenType;
import com.mirovio.neptune.azurevideoindexer.util.InputValidation;
import com.mirovio.neptune.azurevideoindexer.util.UrlQuerySplicer;
import com.mirovio.neptune.common.http.CommonHttpClient;
import com.mirovio.neptune.common.http.ResponseEntity;
import com.mirovio.neptune.common.http.retry.RetryPolicy;
import com.mirovio.neptune.common.http.retry.SimpleRetryPolicy;
import com.mirovio.neptune.common.http.util.HttpMethod;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Azure video indexer service client class.
 */
public class AzureVideoIndexerClient {
  private static final Logger LOGGER = LoggerFactory.getLogger(AzureVideoIndexerClient.class);
  private final CommonHttpClientProxy commonHttpClientProxy;
  /**
   * Shared instance, assigned once under the class lock by whichever getInstance overload runs
   * first.
   */
  private static AzureVideoIndexerClient INSTANCE;
  /**
   * One mapper shared by every request; the static block below configures it before any instance
   * exists.
   */
  private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

  static {
    // Response fields with no matching model property are ignored instead of making readValue
    // throw.
    OBJECT_MAPPER.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
  }

  /**
   * Config loading is started first, ahead of building the HTTP proxy; request methods later read
   * the config through AviAuthUtil.getAuthInfo.
   */
  private AzureVideoIndexerClient() {
    AviAuthUtil.startLoadAndMonitorConfig("/opt/external_credentials/avi.auth.properties");
    // The proxy wraps the client from getDefaultHttpClient, which carries the timeouts and retry
    // policy.
    commonHttpClientProxy = new CommonHttpClientProxy(getDefaultHttpClient());
  }

  /**
   * Same as the default constructor, but reads the auth config from the caller's path.
   */
  private AzureVideoIndexerClient(String configPath) {
    AviAuthUtil.startLoadAndMonitorConfig(configPath);
    commonHttpClientProxy = new CommonHttpClientProxy(getDefaultHttpClient());
  }

  /**
   * Uses the supplied HTTP client as is, with none of the default timeouts or retry policy
   * applied.
   */
  private AzureVideoIndexerClient(CommonHttpClient commonHttpClient) {
    AviAuthUtil.startLoadAndMonitorConfig("/opt/external_credentials/avi.auth.properties");
    commonHttpClientProxy = new CommonHttpClientProxy(commonHttpClient);
  }

  /**
   * Double-checked locking: the outer null check skips the lock once the instance exists, and the
   * inner check stops a second thread that also saw null from creating another instance.
   */
  public static AzureVideoIndexerClient getInstance() {
    if (INSTANCE == null) {
      synchronized (AzureVideoIndexerClient.class) {
        if (INSTANCE == null) {
          INSTANCE = new AzureVideoIndexerClient();
        }
      }
    }
    return INSTANCE;
  }

  /**
   * The path only matters on the call that creates the instance; once it exists, this returns it
   * whatever path is passed.
   */
  public static AzureVideoIndexerClient getInstance(String configPath) {
    if (INSTANCE == null) {
      synchronized (AzureVideoIndexerClient.class) {
        if (INSTANCE == null) {
          INSTANCE = new AzureVideoIndexerClient(configPath);
        }
      }
    }
    return INSTANCE;
  }

  /**
   * Protected, so only same-package code and subclasses can inject their own HTTP client; like the
   * other overloads, it has an effect only if no instance exists yet.
   */
  protected static AzureVideoIndexerClient getInstance(CommonHttpClient commonHttpClient) {
    if (INSTANCE == null) {
      synchronized (AzureVideoIndexerClient.class) {
        if (INSTANCE == null) {
          INSTANCE = new AzureVideoIndexerClient(commonHttpClient);
        }
      }
    }
    return INSTANCE;
  }

  private CommonHttpClient getDefaultHttpClient() {
    // TimeUnit turns the 5 seconds into 5000 milliseconds, and the class array gives Exception as
    // the exception type for the policy.
    final RetryPolicy retryPolicy = new SimpleRetryPolicy(3, TimeUnit.SECONDS.toMillis(5),
        new Class[]{Exception.class});
    retryPolicy.setRetryOnHttpStatus(Arrays.asList(500, 502, 503));
    // Both timeouts are 30 * 1000 = 30000, paired with the retry policy built above.
    return new CommonHttpClient.CommonHttpClientBuilder()
        .connectionTimeOut(30 * 1000)
        .socketTimeOut(30 * 1000)
        .retryPolicy(retryPolicy)
        .build();
  }

  /**
   * Get video index metadata.
   * @param param param for get index.
   * @return video index details.
   */
  public VideoContract getVideoIndex(GetVideoIndexReqParam param) {
    InputValidation.validateRequired(param);
    // Placeholders take the base URL, location, account id and video id in that order, so B, L, A
    // and V give B/L/Accounts/A/Videos/V/Index.
    String url = "%s/%s/Accounts/%s/Videos/%s/Index";
    // Config is fetched on each call rather than kept in a field, so each request uses whatever
    // AviAuthUtil returns at that moment.
    final AviAuthInfo config = AviAuthUtil.getAuthInfo();
    url = String.format(url, config.getBaseUrl(), config.getLocation(),
          config.getAccountId(), param.getVideoId());
    // The query built from the parameter object is appended directly after the path.
    String query = UrlQuerySplicer.splicingUrlQuery(param);
    url += query;
    // Reads use the account key with allowEdit false, e.g. ACCOUNT_false_A for account A.
    final String tokenKey = getAccountTokenKey(config);
    final ResponseEntity responseEntity = commonHttpClientProxy.sendHttpRequest(url,
        null, HttpMethod.GET, null, tokenKey);
    try {
      // A body that is not valid JSON for VideoContract is wrapped in AzureVideoIndexerException
      // with the parser message; exceptions from sendHttpRequest are outside the try and propagate
      // unchanged.
      return OBJECT_MAPPER.readValue(responseEntity.getBody(), VideoContract.class);
    } catch (JsonProcessingException e) {
      throw new AzureVideoIndexerException("Get Video Index failed:" + e.getMessage(), e);
    }
  }

  /**
   * Get video status.
   * @param videoId video id.
   * @return video status.
   */
  public VideoProcessStatus getVideoStatus(String videoId) {
    final GetVideoIndexReqParam param = new GetVideoIndexReqParam();
    param.setVideoId(videoId);
    // Only the topics insight is requested; state, progress and failure message come from the
    // first video in the contract.
    param.setIncludedInsights("topics");
    final VideoContract contract = getVideoIndex(param);
    if (contract != null) {
      final List<VideoIndex> videoIndices = contract.getVideos();
      if (videoIndices != null && !videoIndices.isEmpty()) {
        final VideoIndex videoIndex = videoIndices.get(0);
        return new VideoProcessStatus(videoIndex.getState(), videoIndex.getProcessingProgress(),
            videoIndex.getFailureMessage());
      }
    }
    // A null contract or an empty video list yields a status built with the no-argument
    // constructor instead of null.
    return new VideoProcessStatus();
  }

  /**
   * Get the scene of the video and the shots included in each scene.
   *
   * @param videoId video id.
   * @return A list of scenes, each scene containing the shots it includes.
   */
  public List<SceneContentInsight> getVideoKeyFrames(String videoId) {
    // Starts as an empty list, so a missing video, insights or scene list returns an empty list
    // rather than null.
    List<SceneContentInsight> sceneContentInsights = new ArrayList<>();
    final GetVideoIndexReqParam param = new GetVideoIndexReqParam();
    param.setVideoId(videoId);
    param.setIncludedInsights("scenes,shots");
    InputValidation.validateRequired(param);
    final VideoContract videoContract = getVideoIndex(param);
    final List<VideoIndex> videos = videoContract.getVideos();
    if (videos != null && !videos.isEmpty()) {
      final VideoIndex video = videos.get(0);
      final VideoInsights insights = video.getInsights();
      if (insights != null) {
        final List<SceneInsight> scenes = insights.getScenes();
        if (scenes == null || scenes.isEmpty()) {
          return sceneContentInsights;
        }
        // Each scene is copied into a SceneContentInsight carrying only its id and instances;
        // shots are attached in the loop below.
        sceneContentInsights = scenes.stream().map(insight -> {
          final SceneContentInsight sceneContentInsight = new SceneContentInsight();
          sceneContentInsight.setId(insight.getId());
          sceneContentInsight.setInstances(insight.getInstances());
          return sceneContentInsight;
        }).collect(Collectors.toList());
        final List<ShotInsight> shots = insights.getShots();
        // Every shot is checked against every scene, so a shot whose span fits inside several
        // scenes is added to each of them.
        for (ShotInsight shot : shots) {
          //place shot into corresponding scene
          groupShotToScene(shot, sceneContentInsights);
        }
      }
    }
    return sceneContentInsights;
  }

  /**
   * Uses only the first instance of the shot and of each scene as their time spans; a shot with no
   * instances is placed nowhere.
   */
  private void groupShotToScene(ShotInsight shot, List<SceneContentInsight> sceneContentInsights) {
    final List<InsightInstance> shotInstances = shot.getInstances();
    if (shotInstances != null && !shotInstances.isEmpty()) {
      final InsightInstance shotInstance = shotInstances.get(0);
      final String shotStart = shotInstance.getStart();
      final String shotEnd = shotInstance.getEnd();
      for (SceneContentInsight scene : sceneContentInsights) {
        final List<InsightInstance> instances = scene.getInstances();
        if (instances != null && !instances.isEmpty()) {
          final InsightInstance instance = instances.get(0);
          final String sceneStart = instance.getStart();
          final String sceneEnd = instance.getEnd();
          if (!isInTheRange(shotStart, shotEnd, sceneStart, sceneEnd)) {
            continue;
          }
          scene.getShots().add(shot);
        } else {
          break;
        }
      }
    }
  }

  /**
   * Judging whether the shot is in the time period of scene.
   *
   * @return in the range or not.
   */
  private boolean isInTheRange(String shotStart, String shotEnd, String sceneStart,
      String sceneEnd) {
    // Compares the strings lexicographically, not as parsed times, so it follows time order only
    // when all four share one fixed-width format; e.g. shot 00:05 to 00:09 inside scene 00:00 to
    // 00:10 gives true, because 00:05 >= 00:00 and 00:09 <= 00:10.
    return shotStart.compareTo(sceneStart) >= 0 && shotEnd.compareTo(sceneEnd) <= 0;
  }

  /**
   * Get account access token.
   * @param allowEdit allow Edit.
   * @return account access token.
   */
  public String getAccountAccessToken(Boolean allowEdit) {
    // A null flag is treated as false, so the read-only account token is requested.
    if (allowEdit == null) {
      allowEdit = false;
    }
    String token = commonHttpClientProxy.getToken(AccessTokenType.ACCOUNT, allowEdit,
        AviAuthUtil.getAuthInfo().getAccountId());
    // Every double quote is removed from the returned token, so a body of "abc" becomes abc.
    token = token.replace("\"", "");
    return token;
  }

  /**
   * Get video access token.
   * @param videoId video id.
   * @param allowEdit allow Edit.
   * @return video access token.
   */
  public String getVideoAccessToken(String videoId, boolean allowEdit) {
    // The id is wrapped in a request object so the same validateRequired call used elsewhere can
    // check it.
    final VideoIdReqParam param = new VideoIdReqParam(videoId);
    InputValidation.validateRequired(param);
    // Unlike account tokens, this token is scoped by the video id instead of the account id.
    String token = commonHttpClientProxy.getToken(AccessTokenType.VIDEO, allowEdit,
        videoId);
    token = token.replace("\"", "");
    return token;
  }

  /**
   * Returns the captions of the video.
   * @param param param for get captions.
   * @return captions file.
   */
  public String getVideoCaptions(GetVideoCaptionsReqParam param) {
    InputValidation.validateRequired(param);
    String url = "%s/%s/Accounts/%s/Videos/%s/Captions";
    final AviAuthInfo config = AviAuthUtil.getAuthInfo();
    url = String.format(url, config.getBaseUrl(), config.getLocation(),
        config.getAccountId(), param.getVideoId());
    String query = UrlQuerySplicer.splicingUrlQuery(param);
    url += query;
    final String tokenKey = getAccountTokenKey(config);
    final ResponseEntity responseEntity = commonHttpClientProxy.sendHttpRequest(url,
        null, HttpMethod.GET, null, tokenKey);
    // The captions body is returned as raw text, with no JSON parsing.
    return responseEntity.getBody();
  }

  /**
   * Gets the video ID of AVI service by the external ID.
   * @param param param for get video ID.
   * @return video ID of AVI service.
   */
  public String getVideoIdByExternalId(GetIdByExternalIdParam param) {
    InputValidation.validateRequired(param);
    // This path takes no video id; everything that identifies the video comes from the query built
    // from the parameter object.
    String url = "%s/%s/Accounts/%s/Videos/GetIdByExternalId";
    final AviAuthInfo config = AviAuthUtil.getAuthInfo();
    url = String.format(url, config.getBaseUrl(), config.getLocation(),
        config.getAccountId());
    String query = UrlQuerySplicer.splicingUrlQuery(param);
    url += query;
    final String tokenKey = getAccountTokenKey(config);
    final ResponseEntity responseEntity = commonHttpClientProxy.sendHttpRequest(url,
        null, HttpMethod.GET, null, tokenKey);
    String videoIdStr = responseEntity.getBody();
    // All double quotes are stripped, so a body of "abc123" yields abc123.
    videoIdStr = videoIdStr.replace("\"", "");
    return videoIdStr;
  }

  /**
   * Uploads a video by URL and starts the video index. If the video is already being
   * uploaded, the existing item is looked up by its external ID.
   * @param param param for upload video.
   * @return uploaded video item of AVI service.
   */
  public VideoSearchResultItem uploadVideoWithUrl(UploadVideoReqParam param) {
    InputValidation.validateRequired(param);
    String url = "%s/%s/Accounts/%s/Videos";
    final AviAuthInfo config = AviAuthUtil.getAuthInfo();
    url = String.format(url, config.getBaseUrl(), config.getLocation(),
        config.getAccountId());
    String query = UrlQuerySplicer.splicingUrlQuery(param);
    url += query;
    // Uploads change account data, so the edit-enabled key (ACCOUNT_true_ plus the account id) is
    // used.
    final String tokenKey = getAccountTokenKey(config, true);
    final Map<String, String> headers = new HashMap<>();
    // The POST carries an empty body, declared with a zero content-length header.
    headers.put("content-length", "0");
    try {
      final ResponseEntity responseEntity = commonHttpClientProxy.sendHttpRequest(url, "",
          HttpMethod.POST, headers, tokenKey);
      return OBJECT_MAPPER.readValue(responseEntity.getBody(), VideoSearchResultItem.class);
    } catch (Exception e) {
      final String uploadedErrorMsg = "This video is currently being uploaded";
      if (StringUtils.contains(e.getMessage(), uploadedErrorMsg)) {
        final String externalId = param.getExternalId();
        // Recovers by searching on the external id and returning the first hit; a blank external
        // id or no hits falls through to the throw below.
        final VideoSearchResultItem item = searchItemByExternalId(externalId);
        if (item != null) {
          LOGGER.warn("Find the video being uploaded through the search interface");
          return item;
        }
        LOGGER.error("Can't find the AVI video with externalId {}", externalId);
      }
      // Every other way out of the catch wraps the original exception and its message.
      throw new AzureVideoIndexerException("Upload video failed:" + e.getMessage(), e);
    }
  }

  /**
   * Returns null for a blank id, a null search result or an empty result list; otherwise it
   * returns the first item without looking at later matches.
   */
  private VideoSearchResultItem searchItemByExternalId(String externalId) {
    if (StringUtils.isNotBlank(externalId)) {
      final SearchVideosReqParam param = new SearchVideosReqParam();
      param.setExternalId(Collections.singletonList(externalId));
      final VideoSearchResult result = searchVideos(param);
      if (result != null) {
        final List<VideoSearchResultItem> items = result.getResults();
        if (items != null && !items.isEmpty()) {
          return items.get(0);
        }
      }
    }
    return null;
  }

  /**
   * Delete the video's source file.
   * @param videoId video id.
   */
  public void deleteVideoSourceFile(String videoId) {
    final VideoIdReqParam param = new VideoIdReqParam(videoId);
    InputValidation.validateRequired(param);
    String url = "%s/%s/Accounts/%s/Videos/%s/SourceFile";
    final AviAuthInfo config = AviAuthUtil.getAuthInfo();
    url = String.format(url, config.getBaseUrl(), config.getLocation(),
        config.getAccountId(), videoId);
    // Deletions use the edit-enabled account token key.
    final String tokenKey = getAccountTokenKey(config, true);
    // The response is discarded, so this method returns normally whenever sendHttpRequest returns.
    commonHttpClientProxy.sendHttpRequest(url,
        null, HttpMethod.DELETE, null, tokenKey);
  }

  /**
   * Delete the video from the Azure Video Indexer account.
   * @param videoId video id.
   */
  public void deleteVideo(String videoId) {
    final VideoIdReqParam param = new VideoIdReqParam(videoId);
    InputValidation.validateRequired(param);
    String url = "%s/%s/Accounts/%s/Videos/%s";
    final AviAuthInfo config = AviAuthUtil.getAuthInfo();
    url = String.format(url, config.getBaseUrl(), config.getLocation(),
        config.getAccountId(), videoId);
    final String tokenKey = getAccountTokenKey(config, true);
    // As with source-file deletion, the response is discarded.
    commonHttpClientProxy.sendHttpRequest(url,
        null, HttpMethod.DELETE, null, tokenKey);
  }

  /**
   * Gets the insights widget URL for the specified video.
   * @param param param for getting insights widget URL.
   * @return insights widget URL.
   */
  public String getVideoInsightsWidgetUrl(GetVideoInsightsWidgetReqParam param) {
    InputValidation.validateRequired(param);
    String url = "%s/%s/Accounts/%s/Videos/%s/InsightsWidget";
    final AviAuthInfo config = AviAuthUtil.getAuthInfo();
    url = String.format(url, config.getBaseUrl(), config.getLocation(),
        config.getAccountId(), param.getVideoId());
    String query = UrlQuerySplicer.splicingUrlQuery(param);
    url += query;
    // The widget URL carries its own credential: a video-scoped token, edit-enabled when the
    // parameter asks for it, is appended as accessToken instead of being passed to the proxy as a
    // key.
    final String token = getVideoAccessToken(param.getVideoId(), param.isAllowEdit());
    url = appendTokenParam(url, token);
    return url;
  }

  /**
   * Gets the player widget URL for the specified video.
   * @param videoId video id.
   * @return player widget URL.
   */
  public String getVideoPlayerWidgetUrl(String videoId) {
    final VideoIdReqParam param = new VideoIdReqParam();
    param.setVideoId(videoId);
    InputValidation.validateRequired(param);
    String url = "%s/%s/Accounts/%s/Videos/%s/PlayerWidget";
    final AviAuthInfo config = AviAuthUtil.getAuthInfo();
    url = String.format(url, config.getBaseUrl(), config.getLocation(),
        config.getAccountId(), param.getVideoId());
    String query = UrlQuerySplicer.splicingUrlQuery(param);
    url += query;
    // The player widget always gets a read-only video token.
    final String token = getVideoAccessToken(param.getVideoId(), false);
    url = appendTokenParam(url, token);
    return url;
  }

  /**
   * Gets faces info by video ID on the azure Video index.
   * If excludeUnknown is true, faces with zero confidence whose name starts with
   * "Unknown" are removed from the result.
   * @param param param for get faces information.
   * @return faces info.
   */
  public List<FaceInsight> getVideoFaces(GetVideoFacesReqParam param) {
    List<FaceInsight> faceInsights = new ArrayList<>();
    InputValidation.validateRequired(param);
    final GetVideoIndexReqParam indexReqParam = new GetVideoIndexReqParam();
    indexReqParam.setVideoId(param.getVideoId());
    // Only the Faces insight is requested, and faces are read from the first video's insights.
    indexReqParam.setIncludedInsights("Faces");
    final VideoContract videoContract = getVideoIndex(indexReqParam);
    final List<VideoIndex> videoIndices = videoContract.getVideos();
    if (videoIndices != null && !videoIndices.isEmpty()) {
      final VideoIndex videoIndex = videoIndices.get(0);
      faceInsights = videoIndex.getInsights().getFaces();
    }
    // A null face list becomes an empty list, so callers never receive null.
    if (faceInsights != null) {
      // Example: a face named Unknown #2 with confidence 0.0 is dropped, while one with confidence
      // 0.3 or with another name stays; the filter edits the list taken from the parsed response.
      if (param.isExcludeUnknown()) {
        faceInsights.removeIf(face -> face.getConfidence() == 0.0 && face.getName().startsWith(
            "Unknown"));
      }
    } else {
      faceInsights = new ArrayList<>();
    }
    return faceInsights;
  }

  /**
   * Get video thumbnail id.
   * @param videoId video id.
   * @return thumbnail id.
   */
  public String getVideoThumbnailId(String videoId) {
    // Stays null when the index holds no videos.
    String thumbnailId = null;
    final VideoIdReqParam param = new VideoIdReqParam();
    param.setVideoId(videoId);
    InputValidation.validateRequired(param);
    final GetVideoIndexReqParam indexReqParam = new GetVideoIndexReqParam();
    indexReqParam.setVideoId(param.getVideoId());
    // Only the topics insight is requested, and the thumbnail id is read from the first video.
    indexReqParam.setIncludedInsights("topics");
    final VideoContract videoContract = getVideoIndex(indexReqParam);
    final List<VideoIndex> videoIndices = videoContract.getVideos();
    if (videoIndices != null && !videoIndices.isEmpty()) {
      thumbnailId = videoIndices.get(0).getThumbnailId();
    }
    return thumbnailId;
  }

  /**
   * Gets thumbnail by video ID and image ID on the azure Video index.
   * @param param param for get thumbnail.
   * @return thumbnail file.
   */
  public String getVideoThumbnail(GetVideoThumbnailReqParam param) {
    InputValidation.validateRequired(param);
    // The path comes from getThumbnailUrl, then the parameter's query is appended; the body is
    // returned as raw text.
    String url = getThumbnailUrl(param.getVideoId(), param.getThumbnailId());
    String query = UrlQuerySplicer.splicingUrlQuery(param);
    url += query;
    final String tokenKey = getAccountTokenKey(AviAuthUtil.getAuthInfo());
    final ResponseEntity responseEntity = commonHttpClientProxy.sendHttpRequest(url,
        null, HttpMethod.GET, null, tokenKey);
    return responseEntity.getBody();
  }

  /**
   * Get thumbnail url.
   * @param videoId video id.
   * @param thumbnailId thumbnail id.
   * @return thumbnail url.
   */
  public String getThumbnailUrl(String videoId, String thumbnailId) {
    // Builds the path only, with no query or token, e.g. B/L/Accounts/A/Videos/V/Thumbnails/T.
    String url = "%s/%s/Accounts/%s/Videos/%s/Thumbnails/%s";
    final AviAuthInfo config = AviAuthUtil.getAuthInfo();
    url = String.format(url, config.getBaseUrl(), config.getLocation(),
        config.getAccountId(), videoId, thumbnailId);
    return url;
  }

  /**
   * Searches through all indexed videos in the account by different parameters.
   * @param param param for searching videos.
   * @return videos search result.
   */
  public VideoSearchResult searchVideos(SearchVideosReqParam param) {
    InputValidation.validateRequired(param);
    String url = "%s/%s/Accounts/%s/Videos/Search";
    final AviAuthInfo config = AviAuthUtil.getAuthInfo();
    url = String.format(url, config.getBaseUrl(), config.getLocation(),
        config.getAccountId());
    String query = UrlQuerySplicer.splicingUrlQuery(param);
    url += query;
    final String tokenKey = getAccountTokenKey(config);
    final ResponseEntity responseEntity = commonHttpClientProxy.sendHttpRequest(url,
        null, HttpMethod.GET, null, tokenKey);
    // Parsed with the shared lenient mapper; a JSON failure is wrapped in
    // AzureVideoIndexerException.
    try {
      return OBJECT_MAPPER.readValue(responseEntity.getBody(), VideoSearchResult.class);
    } catch (JsonProcessingException e) {
      throw new AzureVideoIndexerException("Upload video failed:" + e.getMessage(), e);
    }
  }

  /**
   * True only for a non-empty URL that starts with the configured base URL; null and empty input
   * give false.
   */
  public boolean isAzureVideoIndexerUrl(String url) {
    if (StringUtils.isNotEmpty(url)) {
      return url.startsWith(AviAuthUtil.getAuthInfo().getBaseUrl());
    }
    return false;
  }

  /**
   * Chooses the separator by whether a query is already present: X becomes X?accessToken=t, while
   * X?a=1 becomes X?a=1&accessToken=t.
   */
  private String appendTokenParam(String url, String token) {
    final String paramStr = "accessToken=" + token;
    if (url.contains("?")) {
      url += "&" + paramStr;
    } else {
      url += "?" + paramStr;
    }
    return url;
  }

  /**
   * The read-only account key, used by every GET request in this class.
   */
  private String getAccountTokenKey(AviAuthInfo config) {
    return getAccountTokenKey(config, false);
  }

  private String getAccountTokenKey(AviAuthInfo config, boolean allowEdit) {
    return getTokenKey(AccessTokenType.ACCOUNT, allowEdit, config.getAccountId());
  }

  /**
   * Joins type name, flag and id with underscores, e.g. ACCOUNT, true and A give ACCOUNT_true_A;
   * the proxy receives this key with each request.
   */
  private static String getTokenKey(AccessTokenType tokenType, boolean allowEdit, String id) {
    return tokenType.name() + "_" + allowEdit + "_" + id;
  }
}
