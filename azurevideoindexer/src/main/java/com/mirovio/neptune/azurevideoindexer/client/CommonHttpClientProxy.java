/*
 * Wraps a CommonHttpClient so that each Video Indexer call carries a bearer token taken from a
 * one-hour cache, and if the service reports that the token failed validation, the token is
 * refreshed and the call is repeated once. On a cache miss, the loader splits the key and reads
 * the current account type from AviAuthUtil. A trial account asks the auth endpoint using its
 * subscription key; an unlimited account first gets an Entra token by client credentials and then
 * posts a generateAccessToken request to the management API. Error bodies are read in two shapes,
 * one keyed by ErrorType and one by error, and are raised as AzureVideoIndexerException.
 * AviAuthUtil must hold auth info before the first token is loaded.
 */
package com.mirovio.neptune.azurevideoindexer.client;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.mirovio.neptune.azurevideoindexer.config.AviAuthUtil;
import com.mirovio.neptune.azurevideoindexer.constant.ErrorType;
import com.mirovio.neptune.azurevideoindexer.exception.AzureVideoIndexerException;
import com.mirovio.neptune.azurevideoindexer.model.config.AviAuthInfo;
import com.mirovio.neptune.azurevideoindexer.model.error.ARMErrorResponse;
import com.mirovio.neptune.azurevideoindexer.model.error.ErrorResponse;
import com.mirovio.neptune.azurevideoindexer.model.token.AccessTokenType;
import com.mirovio.neptune.azurevideoindexer.model.token.AccountType;
import com.mirovio.neptune.azurevideoindexer.util.UrlQuerySplicer;
import com.mirovio.neptune.common.http.CommonHttpClient;
import com.mirovio.neptune.common.http.ResponseEntity;
import com.mirovio.neptune.common.http.util.HttpMethod;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class CommonHttpClientProxy {

    private final CommonHttpClient httpClient;

    /**
     * Keys have the form "<token type name>_<allowEdit>_<id>", for example "VIDEO_false_abc1". An
     * entry expires one hour after it is written or refreshed, and the next get after that loads a
     * new token.
     */
    private LoadingCache<String, String> tokenCache;

    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    static {
        // Both error models are filled from raw response bodies, so fields they do not declare are
        // ignored instead of failing the parse.
        OBJECT_MAPPER.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }

    private static final String HEADER_AUTHORIZATION = "Authorization";

    public CommonHttpClientProxy(CommonHttpClient httpClient) {
        this.httpClient = httpClient;
        initTokenCache();
    }

    private void initTokenCache() {
        tokenCache = CacheBuilder.newBuilder().expireAfterWrite(1, TimeUnit.HOURS).build(new CacheLoader<String, String>() {
            @Override
            public String load(String key) throws Exception {
                // The key is split on every underscore, so an id that itself contains one gives
                // more than three parts; for example "VIDEO_true_ab_c" gives four and takes the
                // branch below.
                String[] keyArr = key.split("_");
                if (keyArr.length != 3) {
                    return null;
                }

                String tokenType = keyArr[0];
                // parseBoolean gives true only for "true" in any letter case; any other text gives
                // false.
                boolean allowEdit = Boolean.parseBoolean(keyArr[1]);
                String id = keyArr[2];
                // valueOf throws IllegalArgumentException for a name that is not an
                // AccessTokenType constant.
                return generateTokenByAPI(AccessTokenType.valueOf(tokenType), allowEdit, id);
            }

        });
    }

    /**
     * Builds the same key format the loader splits and returns the cached value unchanged, so a
     * trial token comes back exactly as the response body, without the quote stripping done in
     * sendHttpRequestWithRetry.
     */
    public String getToken(AccessTokenType tokenType, boolean allowEdit, String id) {
        try {
            return tokenCache.get(tokenType.name() + "_" + allowEdit + "_" + id);
        } catch (ExecutionException e) {
            throw new AzureVideoIndexerException("Get token from cache failed.");
        }
    }

    private String generateTokenByAPI(AccessTokenType tokenType, boolean allowEdit, String id) {
        // The account type is read on every load, so a reloaded config applies to tokens loaded
        // after it, while tokens already cached stay until they expire or are refreshed.
        AccountType accountType = AviAuthUtil.getAuthInfo().getType();
        if (AccountType.TRIAL.equals(accountType)) {
            return generateTrialToken(tokenType, allowEdit, id);
        } else if (AccountType.UNLIMITED.equals(accountType)) {
            return generateUnlimitedToken(tokenType, allowEdit, id);
        } else {
            throw new AzureVideoIndexerException("Unsupported AVI account type!");
        }
    }

    private String generateTrialToken(AccessTokenType tokenType, boolean allowEdit, String id) {
        AviAuthInfo config = AviAuthUtil.getAuthInfo();
        String baseUrl = config.getBaseUrl();
        String location = config.getLocation();
        String subscriptionKey = config.getSubscriptionKey();
        String accountId = config.getAccountId();
        // url stays null for any token type other than ACCOUNT or VIDEO, and the method then
        // returns null without sending a request.
        String url = null;
        if (tokenType == AccessTokenType.ACCOUNT) {
            url = "%s/Auth/%s/Accounts/%s/AccessToken?allowEdit=%s";
            url = String.format(url, baseUrl, location, accountId, allowEdit);
        } else if (tokenType == AccessTokenType.VIDEO) {
            url = "%s/Auth/%s/Accounts/%s/Videos/%s/AccessToken?allowEdit=%s";
            // The id appears in the path only for VIDEO tokens; ACCOUNT tokens ignore it.
            url = String.format(url, baseUrl, location, accountId, id, allowEdit);
        }

        if (url == null) {
            return null;
        }

        Map<String, String> headers = new HashMap<>();
        // The trial endpoint is authorized by this subscription key header alone; no bearer token
        // is sent.
        headers.put("Ocp-Apim-Subscription-Key", subscriptionKey);
        ResponseEntity responseEntity = httpClient.sendHttpRequest(url, null, HttpMethod.GET, headers);
        ErrorResponse errorResponse = parseErrorResponse(responseEntity);
        if (errorResponse == null && responseEntity.getStatusCode() >= 400) {
            // An error without ErrorType (the gateway's answer to a wrong key) is no token either
            throw new AzureVideoIndexerException("Token generate failed.:" + responseEntity.getBody(),
                    responseEntity.getStatusCode(), null, responseEntity.getBody());
        }
        if (errorResponse == null) {
            // The raw body is the token text; any JSON quotes around it are left in place here.
            return responseEntity.getBody();
        } else {
            // The HTTP status and the ErrorType from the body travel with the exception so callers
            // can tell failures apart.
            throw new AzureVideoIndexerException(
                    "Token generate failed.:" + errorResponse.getMessage(), errorResponse.getStatusCode(),
                    errorResponse.getErrorType(), errorResponse.getMessage()
            );
        }
    }

    private String generateUnlimitedToken(AccessTokenType tokenType, boolean allowEdit, String id) {
        AviAuthInfo config = AviAuthUtil.getAuthInfo();
        Map<String, String> headers = new HashMap<>();
        // generate msOAuthToken
        String msOAuthToken = generateTokenByClientCredentialsGrant(config);
        headers.put(HEADER_AUTHORIZATION, "Bearer " + msOAuthToken);
        // access token request
        String url = "https://management.azure.com/subscriptions/" + config.getSubscriptionId() + "/"
                + "resourceGroups/" + config.getResourceGroupName() + "/"
                + "providers/Microsoft.VideoIndexer/accounts/" + config.getAccountName() + "/"
                + "generateAccessToken?api-version=" + config.getApiVersion();
        // 请求体 JSON请求体示例：
        //		{
        //		"permissionType": "Contributor",
        //		"scope": "Video",
        //		"videoId": "y1g293jtx3"
        //		}
        Map<String, String> reqMap = new HashMap<>();
        // For a token type other than ACCOUNT or VIDEO no scope is set, and the request is still
        // sent with only permissionType.
        if (tokenType == AccessTokenType.ACCOUNT) {
            reqMap.put("scope", "Account");
        } else if (tokenType == AccessTokenType.VIDEO) {
            reqMap.put("scope", "Video");
            reqMap.put("videoId", id);
        }

        // Edit rights map to the Contributor permission and read-only to Reader.
        if (allowEdit) {
            reqMap.put("permissionType", "Contributor");
        } else {
            reqMap.put("permissionType", "Reader");
        }

        String reqJson;
        try {
            reqJson = OBJECT_MAPPER.writeValueAsString(reqMap);
        } catch (JsonProcessingException e) {
            throw new AzureVideoIndexerException("Fail to generate token", e);
        }

        headers.put("Content-Type", "application/json");
        ResponseEntity responseEntity = httpClient.sendHttpRequest(url, reqJson, HttpMethod.POST, headers);
        // Management API errors arrive wrapped in an "error" object rather than an ErrorType
        // field, so they need their own parser.
        ARMErrorResponse errorResponse = parseARMErrorResponse(responseEntity);
        if (errorResponse == null && responseEntity.getStatusCode() >= 400) {
            // An error without an error object holds no token either
            throw new AzureVideoIndexerException("Token generate failed.:" + responseEntity.getBody(),
                    responseEntity.getStatusCode(), null, responseEntity.getBody());
        }
        if (errorResponse == null) {
            try {
                JsonNode node = OBJECT_MAPPER.readTree(responseEntity.getBody());
                // The token is the accessToken field of the JSON body, returned as plain text
                // without quotes.
                return node.get("accessToken").asText();
            } catch (JsonProcessingException e) {
                throw new AzureVideoIndexerException("Token generate failed.", e);
            }
        } else {
            // Only the message is carried; unlike the trial path, no status code or error type is
            // attached.
            throw new AzureVideoIndexerException(
                    "Token generate failed.:" + errorResponse.getError().getMessage()
            );
        }
    }

    /**
     * Authentication > Service-to-service authentication > Generate a Microsoft Entra access token by using the client credentials grant
     */
    private String generateTokenByClientCredentialsGrant(AviAuthInfo config) {
        String tenantId = config.getTenantId();
        String clientId = config.getClientId();
        String clientSecrets = config.getClientSecret();
        // The tenant id in the path selects which directory issues the token.
        String url = "https://login.microsoftonline.com/" + tenantId + "/oauth2/v2.0/token";
        Map<String, String> params = new HashMap<>();
        params.put("client_id", clientId);
        // The .default scope on the management resource asks for a token the generateAccessToken
        // call accepts.
        params.put("scope", "https://management.azure.com/.default");
        params.put("client_secret", clientSecrets);
        params.put("grant_type", "client_credentials");
        // Values are form-encoded, so a secret holding "+", "&" or "=" reaches the server as written.
        String body = params.entrySet().stream()
                .map(entry -> entry.getKey() + "=" + UrlQuerySplicer.encodeUrlParameter(entry.getValue()))
                .collect(Collectors.joining("&"));
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        ResponseEntity responseEntity = httpClient.sendHttpRequest(url, body, HttpMethod.POST, headers);
        String bodyStr = responseEntity.getBody();
        JsonNode jsonNode;
        try {
            // The body is parsed before the status is checked, so any non-JSON answer, successful
            // or not, ends in this exception.
            jsonNode = OBJECT_MAPPER.readTree(bodyStr);
        } catch (JsonProcessingException e) {
            throw new AzureVideoIndexerException("Fail to generate token by using the client credentials grant", e);
        }
        if (responseEntity.getStatusCode() < 400) {
            // 表示没有错误：获取access_token
            return jsonNode.get("access_token").asText();
        }
        // A failed OAuth answer usually explains itself in error_description; without that field,
        // only the status code is reported.
        if (jsonNode.hasNonNull("error_description")) {
            throw new AzureVideoIndexerException(
                    "Fail to generate token by using the client credentials grant, error messsage: "
                            + jsonNode.get("error_description").asText());
        }
        throw new AzureVideoIndexerException(
                "Fail to generate token by using the client credentials grant, status code:"
                        + responseEntity.getStatusCode());

    }

    /**
     * tokenKey is passed straight to the cache loader, so it must follow getToken's
     * "TYPE_allowEdit_id" format. A caller-supplied Authorization header skips the cache on the
     * first try, but a validation-failure retry replaces it with the cached token.
     */
    public ResponseEntity sendHttpRequest(
            String url, Object body, HttpMethod method, Map<String, String> headers, String tokenKey
    ) {
        return sendHttpRequestWithRetry(url, body, method, headers, tokenKey, false);
    }

    private ResponseEntity sendHttpRequestWithRetry(
            String url, Object body, HttpMethod method, Map<String, String> headers, String tokenKey, boolean isRetried
    ) {
        // Only a null map is replaced; otherwise the caller's map is changed in place, with
        // Authorization added here and removed again before a retry.
        if (headers == null) {
            headers = new HashMap<>();
        }

        if (!headers.containsKey(HEADER_AUTHORIZATION)) {
            String token;
            try {
                token = tokenCache.get(tokenKey);
                // Every double quote is removed, so a token body holding a quoted JSON string is
                // sent without the quotes.
                token = token.replaceAll("\"", "");
            } catch (Exception e) {
                throw new AzureVideoIndexerException("Token generated failed.", e);
            }
            headers.put(HEADER_AUTHORIZATION, "Bearer " + token);
        }

        ResponseEntity response = httpClient.sendHttpRequest(url, body, method, headers);
        ErrorResponse errorResponse = parseErrorResponse(response);
        if (errorResponse != null) {
            // retry once when access token validation failed
            if (!isRetried && ErrorType.ACCESS_TOKEN_VALIDATION_FAILED.toString()
                                                                      .equals(errorResponse.getErrorType())) {
                // refresh reloads the entry for this key, and removing the header makes the
                // recursive call read the new token from the cache instead of resending the
                // rejected one.
                tokenCache.refresh(tokenKey);
                headers.remove(HEADER_AUTHORIZATION);
                isRetried = true;
                return sendHttpRequestWithRetry(url, body, method, headers, tokenKey, isRetried);
            } else {
                throw new AzureVideoIndexerException(
                        "An error has occurred for Azure Video Indexer:" + errorResponse.getMessage(),
                        errorResponse.getStatusCode(), errorResponse.getErrorType(), errorResponse.getMessage()
                );
            }
        }
        // A status of 400 or more whose body has no ErrorType still reaches this return, so
        // callers must check the status themselves.
        return response;
    }

    private ErrorResponse parseErrorResponse(ResponseEntity response) {
        // Returns null for success, a blank body, or JSON without a non-null ErrorType, so only
        // the service's own error format becomes an ErrorResponse; a non-JSON error body throws
        // instead.
        if (response.getStatusCode() < 400) {
            return null;
        }
        String bodyStr = response.getBody();
        if (StringUtils.isBlank(bodyStr)) {
            return null;
        }

        try {
            JsonNode jsonNode = OBJECT_MAPPER.readTree(bodyStr);
            if (jsonNode == null || !jsonNode.hasNonNull("ErrorType")) {
                return null;
            }

            ErrorResponse errorResponse = OBJECT_MAPPER.readValue(bodyStr, ErrorResponse.class);
            // The HTTP status is copied onto the parsed object so exceptions built from it can
            // report the status.
            errorResponse.setStatusCode(response.getStatusCode());
            return errorResponse;
        } catch (JsonProcessingException e) {
            throw new AzureVideoIndexerException("Parse response error:" + e.getMessage(), e);
        }
    }

    /**
     * Same rules as parseErrorResponse but keyed on a non-null "error" field, and no status code
     * is set on the result.
     */
    private ARMErrorResponse parseARMErrorResponse(ResponseEntity response) {
        if (response.getStatusCode() < 400) {
            return null;
        }
        String bodyStr = response.getBody();
        if (StringUtils.isBlank(bodyStr)) {
            return null;
        }

        try {
            JsonNode jsonNode = OBJECT_MAPPER.readTree(bodyStr);
            if (jsonNode == null || !jsonNode.hasNonNull("error")) {
                return null;
            }

            return OBJECT_MAPPER.readValue(bodyStr, ARMErrorResponse.class);
        } catch (JsonProcessingException e) {
            throw new AzureVideoIndexerException("Parse response error:" + e.getMessage(), e);
        }
    }

}
