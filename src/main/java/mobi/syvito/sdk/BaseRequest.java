/*
 * Gives the request classes one flow: a subclass stores its callback, runs its network work with
 * runAsync on the shared Executor, turns the HTTP reply into an MCResponse with readResponse, and
 * hands it to deliver, which moves it to the main thread. Cancellation is a flag read only at
 * delivery time, so work already started still runs but its result is dropped.
 */
package mobi.syvito.sdk;

import android.os.Handler;
import android.os.Looper;

import mobi.syvito.sdk.business.JsonParser;
import mobi.syvito.sdk.entity.GhostMessage;
import mobi.syvito.sdk.entity.MCResponse;
import mobi.syvito.sdk.entity.Message;
import mobi.syvito.sdk.http.Executor;
import mobi.syvito.sdk.http.Response;

import org.json.JSONObject;

/**
 * What the SDK's requests share: work on the pool, the answer on the main thread unless
 * cancelled, and the server's {"retCode", "data"|"error"} replies read into a response.
 */
abstract class BaseRequest {
    /**
     * Bound to the main looper once, at class load, so every off-thread deliver posts to the same
     * thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    protected Callback mCallback;
    /**
     * Volatile because cancel may be called on one thread while deliver reads the flag on another.
     */
    private volatile boolean mCanceled;

    public void cancel() {
        mCanceled = true;
    }

    protected void runAsync(Runnable task) {
        Executor.getInstance().execute(task);
    }

    /**
     * Calls back at once on the main thread, otherwise posts to it.
     */
    protected void deliver(final MCResponse response) {
        // Off the main thread the method posts itself, so the cancel and callback checks always
        // run on the main thread at the moment of delivery; a cancel made after posting still
        // suppresses the callback.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            if (!mCanceled && mCallback != null) {
                mCallback.onResult(response);
            }
            return;
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                deliver(response);
            }
        });
    }

    /**
     * A non-200 answer gives code -2 with the HTTP message, a retCode error its code and error,
     * and success the message read from "data": a ghost reply (content, url, uuid) when
     * ghostType is given, else a search message.
     */
    protected static MCResponse readResponse(String input, Response response, String ghostType) throws Exception {
        try {
            if (response.getResponseCode() != 200) {
                return new MCResponse(input, -2, response.getMessage());
            }
            JSONObject json = new JSONObject(response.body());
            int retCode = json.getInt("retCode");
            if (retCode != 0) {
                return new MCResponse(input, retCode, json.optString("error"));
            }
            JSONObject data = json.getJSONObject("data");
            if (ghostType == null) {
                return new MCResponse(input, JsonParser.parserMessage(data));
            }
            GhostMessage ghost = JsonParser.parserGhostJson(data);
            Message message = new Message();
            message.setDisplayKeywordValue(ghost.getContent());
            message.setTextBody(ghost.getUrl());
            message.setKeywordValue(ghost.getUuid());
            message.setSearchType(ghostType);
            return new MCResponse(input, message);
        } finally {
            // Closing in finally releases the reply on every path, including when the body is not
            // JSON or lacks retCode or data and the exception goes to the caller.
            response.close();
        }
    }
}
