package com.sysavio.neptune.configuration.service;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.codehaus.jackson.JsonNode;

/**
 * Turns a JSON object of settings into setting name -&gt; value: plain values as their text, nested objects and
 * arrays as their JSON.
 */
public class JSONToMapConverter {

	private final JsonNode node;

	public JSONToMapConverter(JsonNode node) {
		this.node = node;
	}

	public Map<String, String> convert() {
		Map<String, String> values = new HashMap<String, String>();
		Iterator<Map.Entry<String, JsonNode>> fields = node.getFields();
		while (fields.hasNext()) {
			Map.Entry<String, JsonNode> field = fields.next();
			JsonNode value = field.getValue();
			values.put(field.getKey(), value.isValueNode() ? value.asText() : value.toString());
		}
		return values;
	}
}
