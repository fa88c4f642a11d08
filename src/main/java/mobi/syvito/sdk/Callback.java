/*
 * Receives each request's MCResponse from BaseRequest.deliver; a cancelled request never calls it.
 */
package mobi.syvito.sdk;

import mobi.syvito.sdk.entity.MCResponse;

/**
 * Called on the main thread with the result of a request.
 */
public interface Callback {
    void onResult(MCResponse response);
}
