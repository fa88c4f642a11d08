/*
 * Describes one HTTP request (URL, GET or POST, headers, optional body) and applies it to a
 * connection for Call. Instances come only from Builder, which rejects a blank URL. Call first
 * opens the connection from buildURL, then initHeader configures it before connect().
 */
package mobi.syvito.sdk.http;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

public class Request {
	/**
	 * These fields are package-private so that Call can read them directly.
	 */
	String mUrl;
	int mMethod;
	Headers mHeaders;
	RequestBody mRequestBody;

	public static final int GET = 1;
	public static final int POST = 2;

	private Request() { }

	/**
	 * Both timeouts are in milliseconds, 15 seconds each.
	 */
	int connectTimeOut = 15 * 1000;
	int readTimeOut = 15 * 1000;

	{
		// build() always overwrites this; a Builder on which neither get nor post was called
		// passes 0, which is sent as GET but gets no URL parameters from buildURL.
		mMethod = GET;
	}

	void initHeader(HttpURLConnection connection) {
		// If the method is refused, the exception is dropped and the connection keeps its default
		// method.
		try {
			connection.setRequestMethod(getMethod(mMethod));
		} catch (ProtocolException e) { }

		// A body streams in 1024-byte chunks, so no Content-Length is sent. A request that writes
		// no body must not stream, or the JVM's connection refuses to read the reply.
		if (mMethod == POST && mRequestBody != null) {
			connection.setChunkedStreamingMode(1024);
		}
		connection.setUseCaches(true);
		connection.setConnectTimeout(connectTimeOut);
		connection.setReadTimeout(readTimeOut);
		connection.setRequestProperty("Connection", "Keep-Alive");
		connection.setRequestProperty("Charset", "UTF-8");

		// The body's content type is sent even on GET, where the body only adds URL parameters.
		if (mRequestBody != null) {
			connection.setRequestProperty("Content-Type", mRequestBody.getContentType());
		}

		// Custom headers go last, so a header set here replaces any property set above with the
		// same name.
		if (mHeaders != null && mHeaders.size() >= 1) {
			for (int i = 0; i < mHeaders.size(); i++) {
				connection.setRequestProperty(mHeaders.name(i), mHeaders.value(i));
			}
		}
	}

	URL buildURL() throws MalformedURLException {
		String url = mUrl;
		if (mMethod == GET && mRequestBody != null) {
			String params = mRequestBody.getURLParamString();
			if (params != null) {
				if (url.contains("?")) {
					if (url.endsWith("?"))
						url = url + params;
					else
						url = url + "&" + params;
				} else {
					url = url + "?" + params;
				}
			}
		}
		return new URL(url);
	}

	/**
	 * Any value other than POST maps to "GET".
	 */
	private String getMethod(int method) {
		if (method == POST) {
			return "POST";
		}
		return "GET";
	}

	public Headers getHeaders() {
		return mHeaders;
	}

	public String getMethod() {
		return getMethod(mMethod);
	}

	public String getUrl() {
		return mUrl;
	}

	public RequestBody getRequestBody() {
		return mRequestBody;
	}
	
	/**
	 * url() must be called before addHeader, header or removeHeader, because it creates the header
	 * builder; calling url() again discards headers added earlier.
	 */
	public static class Builder {
		int method;
		String url;
		RequestBody requestBody;
		Headers.Builder headers;

		public Builder get(RequestBody requestBody) {
			method = GET;
			this.requestBody = requestBody;
			return this;
		}

		public Builder get() {
			method = GET;
			return this;
		}

		public Builder post(RequestBody requestBody) {
			method = POST;
			this.requestBody = requestBody;
			return this;
		}

		public Builder post() {
			method = POST;
			return this;
		}

		public Builder url(String url) {
			this.url = url;
			headers = new Headers.Builder();
			return this;
		}

		public Builder addHeader(String key, String value) {
			headers.add(key, value);
			return this;
		}

		public Builder header(String key, String value) {
			headers.set(key, value);
			return this;
		}

		public Builder removeHeader(String key) {
			headers.removeAll(key);
			return this;
		}

		/**
		 * A URL of only spaces, such as "  ", trims to length 0 and is rejected as well.
		 */
		public Request build() {
			if (url == null || url.trim().length() < 1) {
				throw new NullPointerException("url must not be null!");
			}
			Request request = new Request();
			request.mUrl = url;
			request.mMethod = method;
			request.mRequestBody = requestBody;
			request.mHeaders = headers.build();
			return request;
		}
	}
}
