/*
 * Built through Builder, then started with parser(). An empty input is answered at once, and
 * anything else goes to the pool. There parse checks the uuid cache, then the local database, then
 * the server, and deliver brings the answer back to the main thread. A successful server answer is
 * stored in the database, and the request itself is cached under the uuid.
 */
package mobi.syvito.sdk;

import mobi.syvito.sdk.business.Apis;
import mobi.syvito.sdk.business.ParserCache;
import mobi.syvito.sdk.db.DBO;
import mobi.syvito.sdk.entity.MCResponse;
import mobi.syvito.sdk.entity.Message;
import mobi.syvito.sdk.util.Utils;

/**
 * Reads a received message: a search text or a forwarded item from the local database, else from
 * the server; a ghost link by its uuid, answered once per uuid and kept in ParserCache.
 */
public class ParserRequest extends BaseRequest {
    private String mInput;
    private MCResponse mResponse;

    private ParserRequest() {
    }

    public void parser() {
        final String input = mInput == null ? "" : mInput.trim();
        if (Utils.isEmpty(input)) {
            // Empty or whitespace-only input fails with code -1 without touching the pool.
            deliver(new MCResponse(input, -1, "empty message"));
            return;
        }
        runAsync(new Runnable() {
            @Override
            public void run() {
                deliver(parse(input));
            }
        });
    }

    private MCResponse parse(String input) {
        // Null for any text that is not a ghost link, which then takes the plain parser call
        // below.
        String uuid = MCHelper.getGhostUuid(input);
        ParserRequest cached = ParserCache.getCache(uuid);
        if (cached != null && cached.mResponse != null) {
            return cached.mResponse;
        }
        Message local = DBO.getInstance().queryMessage(input);
        if (local != null) {
            return new MCResponse(input, local);
        }
        try {
            if (uuid != null) {
                mResponse = readResponse(input, Apis.getInstance().parserByUuid(uuid), "ghost");
            } else {
                mResponse = readResponse(input, Apis.getInstance().parser(input), null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return new MCResponse(input, -1, e.getMessage());
        }
        // Only OK answers are cached and saved, so a failed lookup is tried again next time.
        if (mResponse.isOK()) {
            ParserCache.cache(uuid, this);
            DBO.getInstance().saveMessage(mResponse.getMsg());
        }
        return mResponse;
    }

    public static class Builder {
        private final ParserRequest request = new ParserRequest();

        public Builder input(String input) {
            request.mInput = input;
            return this;
        }

        public Builder callback(Callback callback) {
            request.mCallback = callback;
            return this;
        }

        public ParserRequest build() {
            return request;
        }
    }
}
