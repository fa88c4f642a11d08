/*
 * Built through Builder, then started with search(). The text's key picks an ApiType, whose cache
 * is tried first, and on a miss the search runs on the pool. Both paths pass through track, which
 * records an event only for trackable requests with an OK answer, and then through deliver.
 */
package mobi.syvito.sdk;

import mobi.syvito.sdk.business.ApiType;
import mobi.syvito.sdk.entity.MCResponse;
import mobi.syvito.sdk.entity.TrackEvent;
import mobi.syvito.sdk.service.BackgroundService;
import mobi.syvito.sdk.util.Utils;

/**
 * Searches a "key: words" text: from the cache when it holds the answer, else through the key's
 * API on the pool.
 */
public class SearchRequest extends BaseRequest {
    private String mInput;
    private boolean mTrackable;

    private SearchRequest() {
    }

    public void search() {
        final String input = mInput == null ? "" : mInput.trim();
        if (Utils.isEmpty(input)) {
            deliver(new MCResponse(input, -1, "empty query"));
            return;
        }
        final ApiType api = MCHelper.getApiType(input);
        // The extra JSON is read once and used for both the cache lookup and the search, so both
        // see the same value.
        final String extra = api.getExtraJson();
        MCResponse cache = api.getCache(input, extra);
        // A cache hit is delivered from the calling thread: at once when that is the main thread,
        // else posted.
        if (cache != null) {
            track(cache, input);
            deliver(cache);
            return;
        }
        runAsync(new Runnable() {
            @Override
            public void run() {
                MCResponse response;
                try {
                    response = api.search(input, extra);
                } catch (Exception e) {
                    // Connectivity is checked only after the failure, so -1 means the network was
                    // up when the search failed, and -1000 that it was down.
                    e.printStackTrace();
                    // -1000: the search failed with the network down
                    response = new MCResponse(input, NetworkReceiver.isAvailable() ? -1 : -1000, e.getMessage());
                }
                track(response, input);
                deliver(response);
            }
        });
    }

    private void track(MCResponse response, String input) {
        if (mTrackable && response.isOK()) {
            BackgroundService.track(SyviTo.getContext(), TrackEvent.createSearchEvent(input));
        }
    }

    public static class Builder {
        private final SearchRequest request = new SearchRequest();

        public Builder input(String input) {
            request.mInput = input;
            return this;
        }

        public Builder trackable(boolean trackable) {
            request.mTrackable = trackable;
            return this;
        }

        public Builder callback(Callback callback) {
            request.mCallback = callback;
            return this;
        }

        public SearchRequest build() {
            return request;
        }
    }
}
