/*
 * Builds a URL query string that starts with "?" and joins pairs with "&", either from a map or
 * from an object's non-static QueryParam fields read by reflection. Both paths thread an
 * isFirstOne flag through the appendParameter overloads, which return false once a pair has been
 * written, so the next pair gets "&" instead of "?". Each value is URL-encoded as UTF-8, but names
 * are not encoded. Null values are skipped, and input with nothing to write yields an empty
 * string.
 */
package com.mirovio.neptune.azurevideoindexer.util;

import com.mirovio.neptune.azurevideoindexer.annotation.QueryParam;
import com.mirovio.neptune.azurevideoindexer.exception.AzureVideoIndexerException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * UrlQuerySplicer
 */
public class UrlQuerySplicer {
    private static final Logger LOGGER = LoggerFactory.getLogger(UrlQuerySplicer.class);

    private UrlQuerySplicer() {

    }

    /**
     * Pairs follow the map's iteration order; e.g. {a=1, b=null, c=x} gives "?a=1&c=x". Values go
     * through toString, so a list value becomes one pair holding its bracketed text, unlike the
     * reflective overload.
     */
    public static String splicingUrlQuery(Map<String, Object> params) {
        StringBuilder builder = new StringBuilder();
        boolean isFirstOne = true;
        if (params == null || params.size() <= 0) {
            return builder.toString();
        }

        for (Map.Entry<String, Object> entry : params.entrySet()) {
            String name = entry.getKey();
            Object valObj = entry.getValue();
            if (valObj == null) {
                continue;
            }

            isFirstOne = appendParameter(builder, name, valObj.toString(), isFirstOne);
        }
        return builder.toString();

    }

    /**
     * Pair order follows getDeclaredFields, which has no promised order. A null param throws at
     * getClass, outside the try, and other reflection failures are wrapped.
     */
    public static String splicingUrlQuery(Object param) {
        Field[] fields = param.getClass().getDeclaredFields();
        StringBuilder requestURL = new StringBuilder();

        boolean isFirstOne = true;
        try {
            for (Field field : fields) {
                boolean isStaticField = Modifier.isStatic(field.getModifiers());
                boolean isQueryParam = field.isAnnotationPresent(QueryParam.class);
                if (isStaticField || !isQueryParam) {
                    continue;
                }

                field.setAccessible(true);
                String name = field.getName();
                Object valObj = field.get(param);
                if (valObj == null) {
                    continue;
                }

                // A List yields one pair per element under the same name, e.g. ids=[a,b] gives
                // "?ids=a&ids=b"; elements are not blank-filtered, so "" is written as "ids=".
                if (valObj instanceof List) {
                    @SuppressWarnings("unchecked")
                    List<String> valObjList = (List<String>) valObj;
                    isFirstOne = appendParameter(requestURL, name, valObjList, isFirstOne);
                    continue;
                }

                // String.valueOf renders enums and numbers by toString, and blank results are then
                // dropped by appendParameter.
                isFirstOne = appendParameter(requestURL, name, String.valueOf(valObj), isFirstOne);
            }
        } catch (Exception e) {
            throw new AzureVideoIndexerException("Splicing url query parameters failed.", e);
        }

        return requestURL.toString();

    }

    /**
     * URLEncoder uses form encoding, so a space becomes "+"; on any exception the value is logged
     * and returned unencoded.
     */
    public static String encodeUrlParameter(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (Exception e) {
            LOGGER.error("Encode url parameter error", e);
            return value;
        }

    }

    /**
     * Returns the new first-flag: unchanged when a blank value writes nothing, otherwise false.
     */
    private static boolean appendParameter(StringBuilder builder, String name, String value, boolean isFirstOne) {
        if (StringUtils.isBlank(value)) {
            return isFirstOne;
        }

        String param = generateParamKeyValPairs(name, value);
        if (isFirstOne) {
            builder.append("?").append(param);
        } else {
            builder.append("&").append(param);
        }
        return false;
    }

    /**
     * A null or empty list writes nothing and passes the flag through; otherwise only the first
     * written element can take "?".
     */
    private static boolean appendParameter(StringBuilder builder, String name, List<String> valueList,
            boolean isFirstOne) {
        if (valueList == null || valueList.isEmpty()) {
            return isFirstOne;
        }

        for (String value : valueList) {
            String param = generateParamKeyValPairs(name, value);
            if (isFirstOne) {
                builder.append("?").append(param);
                isFirstOne = false;
            } else {
                builder.append("&").append(param);
            }
        }
        return false;
    }

    /**
     * Only the value is encoded, e.g. ("q", "a b&c") gives "q=a+b%26c".
     */
    private static String generateParamKeyValPairs(String name, String value) {
        value = encodeUrlParameter(value);
        return name + "=" + value;
    }
}
