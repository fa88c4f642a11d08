/*
 * Collects form fields in two parallel lists and joins them into a URL-encoded string on demand.
 * getURLParamString rebuilds the text on every call, and write sends exactly those bytes, so the
 * body and a query string made from it always match.
 */
package mobi.syvito.sdk.http;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * An application/x-www-form-urlencoded body. Fields keep their order; repeated names and empty
 * values are sent as given, and a null value is sent empty.
 */
public class FormBody implements RequestBody {
	private final List<String> names = new ArrayList<String>();
	private final List<String> values = new ArrayList<String>();

	public void add(String name, String value) {
		names.add(name);
		// names and values always grow together, so index i in both lists is one field.
		values.add(value == null ? "" : value);
	}

	@Override
	public String getContentType() {
		return "application/x-www-form-urlencoded; charset=UTF-8";
	}

	/**
	 * "a=1&b=2", without a leading '?', or null when there are no fields.
	 */
	@Override
	public String getURLParamString() {
		if (names.isEmpty()) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < names.size(); i++) {
			// The separator goes before every field but the first: ("a","1"),("b","2") gives
			// "a=1&b=2", with no trailing '&'.
			if (i > 0) {
				sb.append('&');
			}
			sb.append(encode(names.get(i))).append('=').append(encode(values.get(i)));
		}
		return sb.toString();
	}

	@Override
	public void write(OutputStream os) throws IOException {
		String params = getURLParamString();
		if (params != null) {
			os.write(params.getBytes("UTF-8"));
		}
	}

	private static String encode(String text) {
		try {
			// A space becomes '+' and other reserved bytes become %XX, so "a b&c" encodes as
			// "a+b%26c"; Java always supports UTF-8.
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
