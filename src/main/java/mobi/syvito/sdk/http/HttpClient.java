/*
 * Creates Call objects; every client shares the one Executor pool and holds no state.
 */
package mobi.syvito.sdk.http;

public class HttpClient {
	
	public Executor getExecutor() {
		return Executor.getInstance();
	}

	public Call newCall(Request request) {
		return new Call(this, request);
	}
	
	/**
	 * Builds a GET with no body.
	 */
	public Call newCall(String url) {
		Request request = new Request.Builder().url(url).get().build();
		return new Call(this, request);
	}

}
