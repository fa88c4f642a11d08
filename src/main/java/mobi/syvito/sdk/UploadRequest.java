/*
 * Constructed with everything it needs, then started with upload(). On the pool it sends the file
 * through Apis.upload and reads the answer with readResponse. A successful message is saved in the
 * local database, and the result is delivered on the main thread.
 */
package mobi.syvito.sdk;

import android.net.Uri;

import mobi.syvito.sdk.business.Apis;
import mobi.syvito.sdk.db.DBO;
import mobi.syvito.sdk.entity.MCResponse;

/**
 * Uploads a file; the answer's message has the file's link as its text body. A ghost upload
 * (not normal) is deleted by the server once seen.
 */
public class UploadRequest extends BaseRequest {
    private final Uri mUri;
    private final String mContentType;
    private final boolean mIsNormal;

    public UploadRequest(Uri uri, String contentType, boolean isNormal, Callback callback) {
        mUri = uri;
        mContentType = contentType;
        mIsNormal = isNormal;
        mCallback = callback;
    }

    public void upload() {
        runAsync(new Runnable() {
            @Override
            public void run() {
                // The URI string serves as the response's input on success and failure alike.
                String input = mUri.toString();
                MCResponse response;
                try {
                    // The negated flag asks for a ghost upload, and the type given to
                    // readResponse, "file" or "ghost", labels the resulting message the same way.
                    response = readResponse(input, Apis.getInstance().upload(SyviTo.getContext()
                            .getContentResolver(), mUri, mContentType, !mIsNormal), mIsNormal ? "file" : "ghost");
                    if (response.isOK()) {
                        DBO.getInstance().saveMessage(response.getMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    response = new MCResponse(input, -1, e.getMessage());
                }
                deliver(response);
            }
        });
    }
}
