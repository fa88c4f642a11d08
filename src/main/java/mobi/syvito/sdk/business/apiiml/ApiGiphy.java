/*
 * Searches GIFs through Apis.searchGif and turns the parsed results into one Message with one item
 * per GIF. Both httpSearch and createMessage cut the first four characters of the query to get the
 * search text. Requests are never cached.
 */
package mobi.syvito.sdk.business.apiiml;

import java.io.IOException;
import java.util.ArrayList;

import mobi.syvito.sdk.business.ApiType;
import mobi.syvito.sdk.business.Apis;
import mobi.syvito.sdk.business.JsonParser;
import mobi.syvito.sdk.entity.GifItem;
import mobi.syvito.sdk.entity.MCResponse;
import mobi.syvito.sdk.entity.Message;
import mobi.syvito.sdk.entity.MsgItem;
import mobi.syvito.sdk.http.Response;

import org.json.JSONException;

public class ApiGiphy extends ApiType {
    public static final String API_SOURCE = "giphy";

    public ApiGiphy(){
        super(API_SOURCE);
    }
    private Message createMessage(String keyword, ArrayList<GifItem> gifItems){
        Message msg = new Message();
        msg.setTextBody(keyword);
        msg.setSearchType(getType());
        msg.setCount(gifItems.size());
        // This value is not trimmed, unlike the text in httpSearch, so "abcd cats" searches "cats"
        // but shows " cats". A query shorter than four characters gives an empty value.
        String keywordValue = keyword.substring(Math.min(4, keyword.length()));
        msg.setKeywordValue(keywordValue);
        msg.setDisplayKeywordValue(keywordValue);
        ArrayList<MsgItem> items = new ArrayList<>();
        int i = 0;
        for (GifItem gif: gifItems) {
            // Indexes start at 1 and follow result order.
            i++;
            MsgItem item = new MsgItem();
            item.setUrl(gif.getDownSizedGif());
            item.setDisplayUrl(gif.getDownSizedMediumGif());
            item.setSnippet(keyword);
            item.setIndex(i);
            item.setMsgId(gif.id);
            item.setName(keyword);
            item.setApiSource(getType());
            item.setImageUrl(gif.getPreviewGif());
            // This later call decides the api source that the item keeps.
            item.setApiSource(API_SOURCE);
            item.setForwardMessage(gif.getDownSizedGif());
            items.add(item);
        }
        msg.setItems(items);
        return msg;
    }

    @Override
    protected Response httpSearch(String keyword, String extra) throws IOException {
        keyword = keyword.substring(Math.min(4, keyword.length())).trim();
        return Apis.getInstance().searchGif(keyword);
    }

    @Override
    protected MCResponse parserHttpResponse(String query, String responseBody) throws JSONException {
        ArrayList<GifItem> gifs = JsonParser.parserGif(responseBody);
        // Only a null parse result means failure; an empty list still builds a Message with a
        // count of 0.
        if (gifs == null) {
            return new MCResponse(query, -1, "search error");
        }
        Message msg = createMessage(query, gifs);
        return new MCResponse(query, msg);
    }

    @Override
    public boolean requestCacheable() {
        return false;
    }
}
