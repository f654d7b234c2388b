package com.sysavio.neptune.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Reads a properties file into a map that the caller may change.
 */
public class PropertyFileReader {

	private static final Logger logger = Logger.getLogger(PropertyFileReader.class);

	/**
	 * An unreadable file gives the entries read so far, usually none.
	 */
	public static Map<String, String> readProperties(File file) {
		Properties properties = new Properties();
		try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
			properties.load(reader);
		} catch (IOException e) {
			logger.error("Cannot read " + file.getAbsolutePath(), e);
		}
		Map<String, String> map = new HashMap<String, String>();
		for (String name : properties.stringPropertyNames()) {
			map.put(name, properties.getProperty(name));
		}
		return map;
	}
}
