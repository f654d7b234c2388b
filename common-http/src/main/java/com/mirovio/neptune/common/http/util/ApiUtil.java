/*
 * Builds WPCL device request bodies and flattens their replies into string maps, using one shared
 * Jackson mapper and a fixed set of JSON headers. getDeviceRequestPayload leaves out null optional
 * fields, and parseWPCLResponse turns any parse failure into an unchecked RequestException.
 */
package com.mirovio.neptune.common.http.util;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.mirovio.neptune.common.http.exception.RequestException;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Payload and reply of a WPCL device request: a JSON object naming the message UID, the optional
 * request key and type, and the parameters; the reply is a flat JSON object.
 */
public final class ApiUtil {

    /**
     * Shared between threads; it is used only to build trees and read them, not reconfigured.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();

    public static final Map<String, String> WPCL_HEADER_MAP;
    static {
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("Accept", "application/json");
        // Wrapped as unmodifiable, so a caller that adds or changes a header gets
        // UnsupportedOperationException.
        WPCL_HEADER_MAP = Collections.unmodifiableMap(headers);
    }

    private ApiUtil() {
    }

    /**
     * For example, uid "u1", a null key, type "t" and params {a=1} give
     * {"uid":"u1","type":"t","params":{"a":"1"}}; null params become "params":{}.
     */
    public static String getDeviceRequestPayload(String uID, String requestKey, String type, Map<String, String> params) {
        ObjectNode payload = MAPPER.createObjectNode();
        payload.put("uid", uID);
        if (requestKey != null) {
            payload.put("requestKey", requestKey);
        }
        if (type != null) {
            payload.put("type", type);
        }
        payload.set("params", MAPPER.valueToTree(params == null ? Collections.emptyMap() : params));
        return payload.toString();
    }

    public static Map<String, String> parseWPCLResponse(String body) {
        Map<String, String> result = new HashMap<>();
        try {
            JsonNode reply = MAPPER.readTree(body);
            // Scalar values become their text, so 5 becomes "5", while nested objects and arrays
            // are kept as JSON text. A reply that is not a JSON object has no fields and gives an
            // empty map.
            reply.fields().forEachRemaining(e -> result.put(e.getKey(), e.getValue().isValueNode() ? e.getValue().asText() : e.getValue().toString()));
        } catch (IOException e) {
            // The raw body goes into the message so that the failing reply can be seen.
            throw new RequestException("invalid WPCL response: " + body, e);
        }
        return result;
    }
}
