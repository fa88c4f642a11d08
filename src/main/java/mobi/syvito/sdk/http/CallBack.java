/*
 * Receives the result of Call.execute(CallBack) on a pool thread.
 */
package mobi.syvito.sdk.http;

public interface CallBack {
	void onSuccess(Request request, Response response);
	void onFailure(Request request, Exception e);
}
