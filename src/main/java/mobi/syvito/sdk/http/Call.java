/*
 * Runs one HTTP request over HttpURLConnection, either blocking through execute() or on the shared
 * pool through execute(CallBack), which hands the Response or the thrown exception to the
 * callback. Request supplies the URL and connection settings, the body is written after connect(),
 * and the reply's headers, status and stream are wrapped in a Response. Only a 200 reply keeps a
 * body stream; any other status gets a null stream.
 */
package mobi.syvito.sdk.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

public class Call {
	private HttpClient client;
	private Request request;

	public Call(HttpClient client, Request request) {
		this.client = client;
		this.request = request;
	}

	/**
	 * Copies every header value into a Headers builder; HttpURLConnection reports the status line
	 * under a null key, which is skipped.
	 */
	private Headers readResponseHeaders(HttpURLConnection connection) {
		Map<String, List<String>> m = connection.getHeaderFields();
		Headers.Builder builder = new Headers.Builder();
		for (String key : m.keySet()) {
			if (key == null)
				continue;
			List<String> val = m.get(key);
			for (int i = 0; i < val.size(); i++) {
				builder.add(key, val.get(i));
			}
		}

		return builder.build();
	}

	/**
	 * The callback runs on a pool thread, not the caller's; any Exception from the blocking
	 * execute() goes to onFailure.
	 */
	public void execute(final CallBack callBack) {
		Runnable task = new Runnable() {
			@Override
			public void run() {
				try {
					Response response = execute();
					callBack.onSuccess(request, response);
				} catch (Exception e) {
					callBack.onFailure(request, e);
				}
			}
		};
		client.getExecutor().execute(task);
	}

	public Response execute() throws IOException {
		HttpURLConnection connection = (HttpURLConnection) request.buildURL().openConnection();
		request.initHeader(connection);

		// This test must match the one in Request.initHeader, since output and chunked streaming
		// have to be set before connect().
		boolean isPost = request.mMethod == Request.POST && request.mRequestBody != null;

		if (isPost) {
			connection.setDoOutput(true);
		}

		connection.connect();

		if (isPost) {
			OutputStream os = null;
			try {
				os = connection.getOutputStream();
				request.mRequestBody.write(os);
				os.flush();
			} catch (Exception e) {
				connection.disconnect();
				throw e;
			} finally {
				Util.closeQuietly(os);
			}
		}

		int resCode = connection.getResponseCode();
		String msg = connection.getResponseMessage();
		InputStream is = null;
		// A 201 or 204 reply therefore reaches the caller with a null stream, so Response.body()
		// returns null.
		if (resCode == 200) {
			is = connection.getInputStream();
		} else {
			// the error body is not read; closing it frees the connection
			Util.closeQuietly(connection.getErrorStream());
		}
		Headers headers = readResponseHeaders(connection);
		// The caller owns the open stream and must call body() or close() to release it.
		return new Response(headers, request, resCode, msg, is);
	}

}
