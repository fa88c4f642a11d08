/*
 * Sends text to the ghost API and turns the reply into one Message. httpSearch strips the ghost
 * prefix from the input. parserHttpResponse maps the returned data to a Message, and getKey
 * identifies that result by the message's URL. Requests are never cached.
 */
package mobi.syvito.sdk.business.apiiml;

import java.io.IOException;

import mobi.syvito.sdk.business.ApiType;
import mobi.syvito.sdk.business.Apis;
import mobi.syvito.sdk.business.JsonParser;
import mobi.syvito.sdk.entity.GhostMessage;
import mobi.syvito.sdk.entity.MCResponse;
import mobi.syvito.sdk.entity.Message;
import mobi.syvito.sdk.http.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiGhostText extends ApiType {
    public static final String PREFIX = "ghost";

    public ApiGhostText(){
        super(PREFIX);
    }

    private Message createMessage(String keyword, GhostMessage ghostMsg){
        Message message = new Message();
        // The content is what is displayed, the URL travels as the text body and the uuid becomes
        // the keyword value.
        message.setDisplayKeywordValue(ghostMsg.getContent());
        message.setTextBody(ghostMsg.getUrl());
        message.setKeywordValue(ghostMsg.getUuid());
        message.setSearchType(getType());
        return message;
    }

    @Override
    protected String getKey(String keyword, String extra, MCResponse response){
        // The text body holds the ghost URL set in createMessage, so results with the same URL
        // share a key.
        return response.getMsg().getTextBody();
    }

    @Override
    protected Response httpSearch(String keyword, String extra) throws IOException {
        String trimmed = keyword.trim();
        // skips the prefix and the separator after it; the prefix alone leaves an empty text
        String ghostText = keyword.toLowerCase().startsWith(PREFIX) ? keyword
                .substring(Math.min(6, keyword.length())) : trimmed;
        // For example "Ghost hi" sends "hi", but the prefix branch does not trim, so "ghost  hi"
        // sends " hi".
        return Apis.getInstance().sendGhostText(ghostText, extra);
    }

    @Override
    protected MCResponse parserHttpResponse(String query, String responseBody) throws JSONException {
        JSONObject json = new JSONObject(responseBody);
        int retCode = json.getInt("retCode");
        // On failure the reason is read from the error field, not from message, and the code is
        // -1.
        if (retCode != 0) {
            return new MCResponse(query, -1, json.getString("error"));
        }
        JSONObject data = json.getJSONObject("data");
        GhostMessage ghostMsg = JsonParser.parserGhostJson(data);
        Message msg = createMessage(query, ghostMsg);
        return new MCResponse(query, msg);
    }

    @Override
    public boolean requestCacheable() {
        return false;
    }
}
