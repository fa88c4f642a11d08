/*
 * Null-tolerant helpers: isEmpty treats null and "" alike, and closeQuietly closes a resource
 * while swallowing any exception it throws.
 */
package mobi.syvito.sdk.http;

import java.io.Closeable;

public class Util {

	public static boolean isEmpty(CharSequence text) {
		return text == null || text.length() < 1;
	}

	public static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (Exception ignored) {
			}
		}
	}
}
