package stubserver;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Helper of the stub server (no outside service): reads and writes JSON through org.json, with
 * plain Java collections as the server's data. Objects become LinkedHashMap, arrays ArrayList.
 */
final class Json {

	private Json() {
	}

	/** Parses one JSON value; throws IllegalArgumentException on malformed input. */
	static Object parse(final String text) {
		try {
			final JSONTokener tokener = new JSONTokener(text);
			final Object value = plain(tokener.nextValue());
			if (tokener.nextClean() != 0) {
				throw new IllegalArgumentException("Text after the JSON value");
			}
			return value;
		} catch (final JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** Writes a value made of maps, lists, strings, numbers, booleans and nulls. */
	static String write(final Object value) {
		final Object json = JSONObject.wrap(value);
		return json instanceof String ? JSONObject.quote((String) json) : String.valueOf(json);
	}

	private static Object plain(final Object value) throws JSONException {
		if (value instanceof JSONObject) {
			final JSONObject object = (JSONObject) value;
			final Map<String, Object> map = new LinkedHashMap<String, Object>();
			for (final Iterator<String> keys = object.keys(); keys.hasNext();) {
				final String key = keys.next();
				map.put(key, plain(object.get(key)));
			}
			return map;
		}
		if (value instanceof JSONArray) {
			final JSONArray array = (JSONArray) value;
			final List<Object> list = new ArrayList<Object>();
			for (int i = 0; i < array.length(); i++) {
				list.add(plain(array.get(i)));
			}
			return list;
		}
		return value == JSONObject.NULL ? null : value;
	}
}
