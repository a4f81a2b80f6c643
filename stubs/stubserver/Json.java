package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in helper of the stub server (no outside service): reads and writes JSON with plain Java
 * collections, so the server needs no library. Objects become LinkedHashMap, arrays ArrayList,
 * numbers Long or Double.
 */
final class Json {

	private final String text;
	private int pos;

	private Json(final String text) {
		this.text = text;
	}

	/** Parses one JSON value; throws IllegalArgumentException on malformed input. */
	static Object parse(final String text) {
		final Json json = new Json(text);
		final Object value = json.value();
		if (json.skip() != -1) {
			throw json.error();
		}
		return value;
	}

	/** Writes a value made of maps, lists, strings, numbers, booleans and nulls. */
	static String write(final Object value) {
		final StringBuilder sb = new StringBuilder();
		write(sb, value);
		return sb.toString();
	}

	private static void write(final StringBuilder sb, final Object value) {
		if (value instanceof Map) {
			String sep = "{";
			for (final Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
				sb.append(sep);
				write(sb, String.valueOf(e.getKey()));
				sb.append(':');
				write(sb, e.getValue());
				sep = ",";
			}
			sb.append(sep.equals("{") ? "{}" : "}");
		} else if (value instanceof List) {
			String sep = "[";
			for (final Object item : (List<?>) value) {
				sb.append(sep);
				write(sb, item);
				sep = ",";
			}
			sb.append(sep.equals("[") ? "[]" : "]");
		} else if (value instanceof String) {
			sb.append('"');
			for (final char c : ((String) value).toCharArray()) {
				if (c == '"' || c == '\\') {
					sb.append('\\').append(c);
				} else if (c < 0x20) {
					sb.append(String.format("\\u%04x", (int) c));
				} else {
					sb.append(c);
				}
			}
			sb.append('"');
		} else {
			sb.append(value);
		}
	}

	/** Skips white space and returns the next character, or -1 at the end. */
	private int skip() {
		while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
			pos++;
		}
		return pos < text.length() ? text.charAt(pos) : -1;
	}

	private IllegalArgumentException error() {
		return new IllegalArgumentException("Malformed JSON at " + pos);
	}

	private void expect(final char c) {
		if (skip() != c) {
			throw error();
		}
		pos++;
	}

	private Object value() {
		final int c = skip();
		if (c == '{') {
			pos++;
			final Map<String, Object> map = new LinkedHashMap<String, Object>();
			if (skip() == '}') {
				pos++;
				return map;
			}
			do {
				final String key = string();
				expect(':');
				map.put(key, value());
			} while (next(',', '}'));
			return map;
		}
		if (c == '[') {
			pos++;
			final List<Object> list = new ArrayList<Object>();
			if (skip() == ']') {
				pos++;
				return list;
			}
			do {
				list.add(value());
			} while (next(',', ']'));
			return list;
		}
		if (c == '"') {
			return string();
		}
		for (final Object literal : new Object[] { Boolean.TRUE, Boolean.FALSE, null }) {
			final String word = String.valueOf(literal);
			if (text.startsWith(word, pos)) {
				pos += word.length();
				return literal;
			}
		}
		final int start = pos;
		while (pos < text.length() && "+-.eE0123456789".indexOf(text.charAt(pos)) >= 0) {
			pos++;
		}
		final String number = text.substring(start, pos);
		try {
			return number.matches("-?\\d+") ? (Object) Long.valueOf(number) : (Object) Double.valueOf(number);
		} catch (final NumberFormatException e) {
			throw error();
		}
	}

	/** Consumes a separator (true) or the closing character (false). */
	private boolean next(final char separator, final char close) {
		final int c = skip();
		pos++;
		if (c == separator || c == close) {
			return c == separator;
		}
		throw error();
	}

	private String string() {
		expect('"');
		final StringBuilder sb = new StringBuilder();
		char c;
		while ((c = text.charAt(pos++)) != '"') {
			if (c == '\\') {
				c = text.charAt(pos++);
				final int i = "\"\\/bfnrt".indexOf(c);
				if (c == 'u') {
					sb.append((char) Integer.parseInt(text.substring(pos, pos + 4), 16));
					pos += 4;
				} else if (i >= 0) {
					sb.append("\"\\/\b\f\n\r\t".charAt(i));
				} else {
					throw error();
				}
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
