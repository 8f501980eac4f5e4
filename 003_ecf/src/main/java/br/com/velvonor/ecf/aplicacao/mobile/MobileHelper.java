/*
 * Static Jackson helpers for JSON conversion: one serializes an object using only explicitly
 * annotated properties, and the other reads JSON into a new object of a given class.
 */
package br.com.velvonor.ecf.aplicacao.mobile;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

public class MobileHelper {

	/**
	 * Throws so the class cannot be instantiated, even by reflection.
	 */
	private MobileHelper() {
		throw new IllegalStateException("Utility class");
	}

	public static <T> String objectToJson(T mesa) throws JsonProcessingException {
		final ObjectMapper om = new ObjectMapper();
		// With field, getter and is-getter auto-detection off, Jackson writes only properties that
		// are explicitly annotated, such as with @JsonProperty.
		om.disable(MapperFeature.AUTO_DETECT_CREATORS, MapperFeature.AUTO_DETECT_FIELDS, MapperFeature.AUTO_DETECT_GETTERS, MapperFeature.AUTO_DETECT_IS_GETTERS);
		om.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

		return om.writeValueAsString(mesa);
	}

	/**
	 * classe needs an accessible no-argument constructor, because newInstance is called on it and
	 * throws otherwise.
	 */
	public static <T> Object jsonToObject(final String json, Class<T> classe) throws IOException, InstantiationException, IllegalAccessException {
		final ObjectMapper mapper = new ObjectMapper();

		Object value = classe.newInstance();
		value = mapper.readValue(json, classe.newInstance().getClass());

		return value;
	}
}
