package mobi.syvito.sdk.entity;

/**
 * Provide for the response for a request
 * 
 */
public class MCResponse {
    /**
     * Content of response
     */
    private Message msg;
    /**
     * Response code
     */
    private int code;
    /**
     * Error message
     */
    private String error;

    private String originalText;

    /**
     * Indicate if the response is ok
     */
    private boolean isOK;

    /**
     * isOK is true exactly when code is 0, even if an error string is also given.
     */
    public MCResponse(String originalText, int code, String error) {
        super();
        this.error = error;
        this.code = code;
        this.originalText = originalText;
        isOK = (code == 0);
    }

    /**
     * Message-based responses are always OK. code stays 0 and error stays null.
     */
    public MCResponse(String originalText, Message msg) {
        super();
        this.msg = msg;
        isOK = true;
        this.originalText = originalText;
    }

    /**
     * No original text is kept, so getOriginalText returns null.
     */
    public MCResponse(Message msg) {
        super();
        this.msg = msg;
        isOK = true;
        this.originalText = null;
    }

    /**
     * Response code if exception happened
     */
    public int getCode() {
        // Returns 0 for responses built from a Message.
        return code;
    }

    /**
     * Show error if exception happened
     */
    public String getErrorMsg() {
        return error;
    }

    /**
     * Get the message gotten
     */
    public Message getMsg() {
        return msg;
    }

    /**
     * Get the original text of the response
     */
    public String getOriginalText() {
        return originalText;
    }

    public boolean isOK() {
        return isOK;
    }

    /**
     * Set the message for the response
     */
    public void setMsg(Message msg) {
        this.msg = msg;
    }

    /**
     * Create a response with error message
     */
    public MCResponse(int code, String error) {
        // Same OK rule as the three-argument form, but originalText stays null.
        super();
        this.error = error;
        this.code = code;
        isOK = (code == 0);
    }
}
