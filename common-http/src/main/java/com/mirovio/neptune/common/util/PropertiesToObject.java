package com.mirovio.neptune.common.util;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;

/**
 * Fills a bean from a properties file: each key names a field of the bean, and the text value is
 * converted to the field's type (enums by constant name). Keys the bean lacks are skipped; fields
 * without a key keep their initial value.
 */
public final class PropertiesToObject {

    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private PropertiesToObject() {
    }

    public static <T> T loadFromPropertiesFile(String path, Class<T> type) throws IOException {
        Properties properties = new Properties();
        try (Reader reader = Files.newBufferedReader(Paths.get(path), StandardCharsets.UTF_8)) {
            properties.load(reader);
        }
        return MAPPER.convertValue(properties, type);
    }
}
