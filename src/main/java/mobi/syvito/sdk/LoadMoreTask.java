/*
 * Fetches one further page on the pool, reads it as a search message through readResponse, and
 * delivers it on the main thread.
 */
package mobi.syvito.sdk;

import mobi.syvito.sdk.business.Apis;
import mobi.syvito.sdk.entity.MCResponse;

/**
 * Loads the next page of a search: size results from offset on.
 */
public class LoadMoreTask extends BaseRequest {

    public void load(final String msg, final int offset, final int size, Callback callback) {
        mCallback = callback;
        runAsync(new Runnable() {
            @Override
            public void run() {
                MCResponse response;
                try {
                    response = readResponse(msg, Apis.getInstance().loadMore(msg, offset, size), null);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure, network or parsing, becomes code -1 with the exception's
                    // message, so the callback still gets a response.
                    response = new MCResponse(msg, -1, e.getMessage());
                }
                deliver(response);
            }
        });
    }
}
