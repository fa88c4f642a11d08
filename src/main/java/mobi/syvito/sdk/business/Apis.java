/*
 * Singleton gateway that builds and runs the SDK's HTTP calls through one shared HttpClient. Most
 * backend calls follow one pattern: form fields taken from the arguments, key1, key2 and appId
 * headers from SyviTo, a POST, and the raw Response handed back without being read or closed.
 * getBaseParams() and getParams() assemble device and event parameter lists.
 * getZipCodeFromLocation() resolves a postal code first with the platform Geocoder and then with a
 * web geocoding service. searchGif() queries a public GIF search service.
 */
package mobi.syvito.sdk.business;

import android.content.ContentResolver;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import mobi.syvito.sdk.MCLocation;
import mobi.syvito.sdk.SyviTo;
import mobi.syvito.sdk.entity.NameValuePair;
import mobi.syvito.sdk.entity.PhoneInfo;
import mobi.syvito.sdk.entity.TrackEvent;
import mobi.syvito.sdk.http.FormBody;
import mobi.syvito.sdk.http.HttpClient;
import mobi.syvito.sdk.http.MultiFormBody;
import mobi.syvito.sdk.http.Request;
import mobi.syvito.sdk.http.Response;
import mobi.syvito.sdk.util.Utils;

public class Apis {

    /**
     * Declared volatile so the double-checked locking in getInstance() never gives another thread
     * a reference to a partly constructed instance.
     */
    private static volatile Apis mInstance;

    /**
     * One client shared by every request method, created once in the private constructor.
     */
    private HttpClient client;

    private Apis() {
        client = new HttpClient();
    }

    /**
     * Double-checked locking. The first, unlocked check avoids taking the lock once the instance
     * exists. The second check, inside the lock, stops two threads that both saw null from each
     * creating an instance.
     */
    public static Apis getInstance() {
        if (mInstance == null) {
            synchronized (Apis.class) {
                if (mInstance == null) {
                    mInstance = new Apis();
                }
            }
        }
        return mInstance;
    }

    /**
     * Builds a new list on each call, so callers may append to it, as getParams() does. Carrier,
     * mccmnc, model, manufacturer, device id and phone number are added only when non-empty.
     * Locale, brand, model_value, both keys, application id and score are added with no check.
     */
    public static ArrayList<NameValuePair> getBaseParams() {
        ArrayList<NameValuePair> params = new ArrayList<>();
        String carrier = PhoneInfo.getCarrier();

        if (!Utils.isEmpty(carrier)) {
            params.add(new NameValuePair("carrier", carrier));
        }

        String mccmnc = PhoneInfo.getMccmnc();

        if (!Utils.isEmpty(mccmnc)) {
            params.add(new NameValuePair("mccmnc", mccmnc));
        }
        // Locale is sent as language_country, e.g. "en_US". A default locale with no country gives
        // "en_", because getCountry() returns an empty string.
        Locale l = Locale.getDefault();
        params.add(new NameValuePair("locale", l.getLanguage() + "_" + l.getCountry()));
        params.add(new NameValuePair("build_value", PhoneInfo.brand));
        params.add(new NameValuePair("model_value", PhoneInfo.model)); // 手机型号
        params.add(new NameValuePair("key1", SyviTo.getKey1()));
        params.add(new NameValuePair("key2", SyviTo.getKey2()));
        params.add(new NameValuePair("application_id", SyviTo.getAppId()));
        params.add(new NameValuePair("score", SyviTo.getScore()));
        // The model therefore appears twice: always as model_value, and as model only when it is
        // non-empty.
        if (!TextUtils.isEmpty(PhoneInfo.model)) {
            params.add(new NameValuePair("model", PhoneInfo.model));
        }
        if (!TextUtils.isEmpty(PhoneInfo.manufacturer)) {
            params.add(new NameValuePair("manufacture", PhoneInfo.manufacturer));
        }
        // Phone number and IMEI are read through the context held by SyviTo. Each is sent only
        // when the lookup returns a non-empty value.
        final String phoneNumber = Utils.getPhoneNumber(SyviTo.getContext());
        final String deviceId = Utils.getImei(SyviTo.getContext());
        if (!TextUtils.isEmpty(deviceId)) {
            params.add(new NameValuePair("device_id", deviceId));
        }
        if (!TextUtils.isEmpty(phoneNumber)) {
            params.add(new NameValuePair("phone_number", phoneNumber));
        }
        return params;
    }

    /**
     * Extends the base parameters with the event's time and name, and adds PostalCode when one is
     * known. location falls back to the literal "unknown" when no latlng is stored.
     */
    private ArrayList<NameValuePair> getParams(TrackEvent event) {
        ArrayList<NameValuePair> result = getBaseParams();
        result.add(new NameValuePair("send_at", event.getDateTime()));
        result.add(new NameValuePair("event", event.getEventName()));
        if (!TextUtils.isEmpty(MCLocation.getPostalCode())) {
            result.add(new NameValuePair("PostalCode", MCLocation.getPostalCode()));
        }

        if (Utils.isEmpty(MCLocation.latlng)) {
            result.add(new NameValuePair("location", "unknown"));
        } else {
            result.add(new NameValuePair("location", MCLocation.latlng));
        }
        if (!Utils.isEmpty(event.getDetail())) {
            result.add(new NameValuePair("event_info", event.getDetail()));
        }
        return result;
    }

    /**
     * Registers the device. Unlike getBaseParams(), the phone number is added here without an
     * emptiness check, and model, brand and build id come straight from Build.
     */
    public Response active(String deviceId) throws IOException {
        FormBody body = new FormBody();
        body.add("deviceId", deviceId);
        body.add("PhoneNumber", Utils.getPhoneNumber(SyviTo.getContext()));
        body.add("PhoneModel", Build.MODEL);
        body.add("PhoneBrand", Build.BRAND);
        body.add("PhoneBuild", Build.ID);

        // Each method builds its own Request, so the three credential headers repeated across the
        // calls can be changed per endpoint without affecting the others.
        Request request = new Request.Builder().url("https://www.api-host.example/api/v2/active")
                .addHeader("key1", SyviTo.getKey1())
                .addHeader("key2", SyviTo.getKey2())
                .addHeader("appId", SyviTo.getAppId())
                .post(body).build();

        return client.newCall(request).execute();
    }

    /**
     * login and register send the same form to different endpoints. name and passwd are always
     * sent, deviceId only when the IMEI lookup gives a value, and extra only for a non-empty
     * verify value.
     */
    public Response login(String user, String pass, String verify) throws IOException {

        FormBody body = new FormBody();
        body.add("name", user);
        body.add("passwd", pass);

        String deviceId = Utils.getImei(SyviTo.getContext());
        if (!TextUtils.isEmpty(deviceId)) {
            body.add("deviceId", deviceId);
        }
        if (!Utils.isEmpty(verify)) {
            body.add("extra", verify);
        }

        Request request = new Request.Builder().url("https://www.api-host.example/api/v2/login")
                .addHeader("key1", SyviTo.getKey1())
                .addHeader("key2", SyviTo.getKey2())
                .addHeader("appId", SyviTo.getAppId())
                .post(body).build();

        return client.newCall(request).execute();
    }

    public Response register(String user, String pass, String verify) throws IOException {
        FormBody body = new FormBody();
        body.add("name", user);
        body.add("passwd", pass);

        String deviceId = Utils.getImei(SyviTo.getContext());
        if (!TextUtils.isEmpty(deviceId)) {
            body.add("deviceId", deviceId);
        }
        if (!Utils.isEmpty(verify)) {
            body.add("extra", verify);
        }

        Request request = new Request.Builder().url("https://www.api-host.example/api/v2/register")
                .addHeader("key1", SyviTo.getKey1())
                .addHeader("key2", SyviTo.getKey2())
                .addHeader("appId", SyviTo.getAppId())
                .post(body)
                .build();

        return client.newCall(request).execute();
    }

    /**
     * 上传图片
     *
     * @param cr       用于打开文件流的 ContentResolver
     * @param fileUri  文件地址
     * @param fileType 文件类型
     * @param autoDel  为 false 时附加 type=1
     */
    public final Response upload(ContentResolver cr, Uri fileUri, String fileType, boolean autoDel) throws IOException {

        // openInputStream throws FileNotFoundException, an IOException, when the URI cannot be
        // opened, so the request is never built in that case.
        MultiFormBody body = new MultiFormBody();
        // 流
        InputStream stream = cr.openInputStream(fileUri);
        // The upload name is the URI's last path segment, e.g. a URI ending in /images/42 sends
        // "42".
        String fileName = fileUri.getLastPathSegment();
        body.add(fileType, "file", fileName, stream);
        if (!autoDel) {
            body.add("type", "1");// 不自动删除
        }

        Request request = new Request.Builder().url("https://www.api-host.example/api/v2/upload")
                .addHeader("key1", SyviTo.getKey1())
                .addHeader("key2", SyviTo.getKey2())
                .addHeader("appId", SyviTo.getAppId())
                .post(body)
                .build();

        return client.newCall(request).execute();
    }


    /**
     * 搜索接口
     *
     * @param msg   搜索的关键词
     * @param extra 扩展字段，可为 null
     */
    public Response search(String msg, String extra) throws IOException {

        Locale l = Locale.getDefault();

        FormBody body = new FormBody();
        body.add("msg", msg);
        // userId is sent only when SyviTo holds a non-empty id. extra is sent whenever it is
        // non-null, so an empty extra string still goes out as an empty field.
        if (!Utils.isEmpty(SyviTo.getUserId())) {
            body.add("userId", SyviTo.getUserId());
        }
        body.add("locale", l.getLanguage() + "_" + l.getCountry()); // 区域
        if (extra != null) {
            Log.d("extra", extra);
            body.add("extra", extra);
        }

        Request request = new Request.Builder().url("https://www.api-host.example/api/v2/message/search")
                .addHeader("key1", SyviTo.getKey1())
                .addHeader("key2", SyviTo.getKey2())
                .addHeader("appId", SyviTo.getAppId())
                .post(body).build();

        return client.newCall(request).execute();
    }

    /**
     * loadmore 接口
     *
     * @param msg  搜索的关键字
     * @param offset 偏移量
     * @param size 条数，大于 10 时才发送
     */
    public Response loadMore(String msg, int offset, int size) throws IOException {
        // offset is sent unchanged. size is sent only when above 10, so 10 or less leaves
        // it out of the request.
        FormBody body = new FormBody();
        Locale l = Locale.getDefault();
        body.add("msg", msg);
        body.add("offset", String.valueOf(offset));
        body.add("locale", l.getLanguage() + "_" + l.getCountry()); // 区域

        if (size > 10) {
            body.add("size", String.valueOf(size));
        }

        Request request = new Request.Builder().url("https://www.api-host.example/api/v2/message/loadmore")
                .addHeader("key1", SyviTo.getKey1())
                .addHeader("key2", SyviTo.getKey2())
                .addHeader("appId", SyviTo.getAppId())
                .post(body)
                .build();

        return client.newCall(request).execute();
    }

    /**
     * A plain GET with no credential headers or form. The database file comes back as the Response
     * body for the caller to read.
     */
    public Response downloadPriceLineDB() throws IOException {
        Request request = new Request.Builder().url("https://files.example/resources/priceline.db")
                .get().build();
        return client.newCall(request).execute();
    }


    public Response changePasswd(String user_token, String oldPasswd, String newPasswd) {
        return null;
    }

    /**
     * type and time are always sent as text. userId is checked only for null, so an empty id is
     * still sent. data is sent only for a non-empty detail.
     */
    public Response track(String userId, TrackEvent event) throws IOException {
        FormBody body = new FormBody();
        if (userId != null) {
            body.add("userId", userId);
        }
        body.add("type", String.valueOf(event.getType()));
        body.add("time", String.valueOf(event.getDateTime()));
        if (!Utils.isEmpty(event.getDetail())) {
            body.add("data", event.getDetail());
        }

        Request request = new Request.Builder().url("https://www.api-host.example/api/v2/track")
                .addHeader("key1", SyviTo.getKey1())
                .addHeader("key2", SyviTo.getKey2())
                .addHeader("appId", SyviTo.getAppId())
                .post(body).build();

        return client.newCall(request).execute();
    }


    /**
     * The add, remove and check calls differ only in endpoint. Each sends msg and userToken with
     * no null or emptiness checks.
     */
    public Response addFavorite(String userToken, String msg) throws IOException {
        FormBody body = new FormBody();
        body.add("msg", msg);
        body.add("userToken", userToken);

        Request request = new Request.Builder().url("https://www.api-host.example/api/v2/favorite/add")
                .addHeader("key1", SyviTo.getKey1())
                .addHeader("key2", SyviTo.getKey2())
                .addHeader("appId", SyviTo.getAppId())
                .post(body).build();

        return client.newCall(request).execute();
    }


    public Response removeFavorite(String userToken, String msg) throws IOException {
        FormBody body = new FormBody();
        body.add("msg", msg);
        body.add("userToken", userToken);

        Request request = new Request.Builder().url("https://www.api-host.example/api/v2/favorite/remove")
                .addHeader("key1", SyviTo.getKey1())
                .addHeader("key2", SyviTo.getKey2())
                .addHeader("appId", SyviTo.getAppId())
                .post(body).build();

        return client.newCall(request).execute();
    }

    public Response checkFavorite(String userToken, String msg) throws IOException {
        FormBody body = new FormBody();
        body.add("msg", msg);
        body.add("userToken", userToken);

        Request request = new Request.Builder().url("https://www.api-host.example/api/v2/favorite/check")
                .addHeader("key1", SyviTo.getKey1())
                .addHeader("key2", SyviTo.getKey2())
                .addHeader("appId", SyviTo.getAppId())
                .post(body).build();

        return client.newCall(request).execute();
    }

    public Response queryFavorites(String userToken, int offset) throws IOException {
        FormBody body = new FormBody();
        body.add("userToken", userToken);
        // offset is sent unchanged.
        body.add("offset", String.valueOf(offset));

        Request request = new Request.Builder().url("https://www.api-host.example/api/v2/favorite/query")
                .addHeader("key1", SyviTo.getKey1())
                .addHeader("key2", SyviTo.getKey2())
                .addHeader("appId", SyviTo.getAppId())
                .post(body)
                .build();

        return client.newCall(request).execute();
    }

    /**
     * Unlike the other backend calls, this one builds a GET and passes the locale and a fixed
     * version "1" as its form.
     */
    public Response queryMenuSetting() throws IOException {
        Locale l = Locale.getDefault();
        FormBody body = new FormBody();
        body.add("locale", l.getLanguage() + "_" + l.getCountry());
        body.add("version", "1");

        Request request = new Request.Builder().url("https://www.api-host.example/api/v2/menu/list")
                .addHeader("key1", SyviTo.getKey1())
                .addHeader("key2", SyviTo.getKey2())
                .addHeader("appId", SyviTo.getAppId())
                .get(body)
                .build();

        return client.newCall(request).execute();
    }

    /**
     * Passenger counts are sent as decimal text, e.g. adults 2 becomes "2". airportModel is always
     * "true", and the locale goes in a header rather than in the form.
     */
    public Response queryFlights(String from, String to, int adults, int children, String type, String fromTime) throws IOException {
        FormBody body = new FormBody();
        body.add("from", from);
        body.add("to", to);
        body.add("adults", "" + adults);
        body.add("children", "" + children);
        body.add("cabin", type);
        body.add("date", fromTime);
        body.add("airportModel", "true");

        String userId = SyviTo.getUserId();
        if (!TextUtils.isEmpty(userId)) {
            body.add("userId", userId);
        }
        Locale l = Locale.getDefault();

        Request request = new Request.Builder().url("https://www.api-host.example/api/v2/flights")
                .addHeader("key1", SyviTo.getKey1())
                .addHeader("key2", SyviTo.getKey2())
                .addHeader("appId", SyviTo.getAppId())
                .addHeader("locale", l.getLanguage() + "_" + l.getCountry())
                .post(body)
                .build();

        return client.newCall(request).execute();
    }

    /**
     * Only city_id is always sent. Check-in and check-out are sent together or not at all, so a
     * lone date is dropped. rooms and star_rating_low are sent only when positive, so 0 or less
     * leaves them out.
     */
    public Response queryHotels(String cityId, String hotelName, String checkIn, String checkOut,
                                int rooms, int lowStar) throws IOException {
        FormBody body = new FormBody();
        body.add("city_id", cityId);
        if (!Utils.isEmpty(checkIn) && !Utils.isEmpty(checkOut)) {
            body.add("check_in", checkIn);
            body.add("check_out", checkOut);
        }
        if (!Utils.isEmpty(hotelName)) {
            body.add("hotel_name", hotelName);
        }

        if (lowStar > 0) {
            body.add("star_rating_low", String.valueOf(lowStar));
        }

        if (rooms > 0) {
            body.add("rooms", String.valueOf(rooms));
        }

        Locale l = Locale.getDefault();

        Request request = new Request.Builder().url("https://www.api-host.example/api/v2/hotels")
                .addHeader("key1", SyviTo.getKey1())
                .addHeader("key2", SyviTo.getKey2())
                .addHeader("appId", SyviTo.getAppId())
                .addHeader("locale", l.getLanguage() + "_" + l.getCountry())
                .post(body)
                .build();

        return client.newCall(request).execute();
    }

    /**
     * Coordinate variant of the hotel query, using the same endpoint and headers. lat and lng are
     * sent as decimal strings, e.g. 40.7 and -74.0 become "40.7" and "-74.0".
     */
    public Response queryHotels(double lat, double lng) throws IOException {
        FormBody body = new FormBody();
        body.add("lat", String.valueOf(lat));
        body.add("lng", String.valueOf(lng));
        Log.d("Hotels", "lat=" + lat + ",lng=" + lng);
        Locale l = Locale.getDefault();

        Request request = new Request.Builder().url("https://www.api-host.example/api/v2/hotels")
                .addHeader("key1", SyviTo.getKey1())
                .addHeader("key2", SyviTo.getKey2())
                .addHeader("appId", SyviTo.getAppId())
                .addHeader("locale", l.getLanguage() + "_" + l.getCountry())
                .post(body)
                .build();

        return client.newCall(request).execute();
    }

    /**
     * The credentials go in the form rather than in headers. Returns the reply body whatever the
     * status code, or null when the call throws IOException.
     */
    public String getFbNativeAdId() {
        FormBody body = new FormBody();
        body.add("key1", SyviTo.getKey1());
        body.add("key2", SyviTo.getKey2());
        body.add("application_id", SyviTo.getAppId());

        Request request = new Request.Builder().url("https://www.api-host.example/api/v1/facebook_native_ad?").get(body).build();

        try {
            return client.newCall(request).execute().body();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * Synchronized, so concurrent calls run one at a time and their writes to MCLocation.City do
     * not interleave. Expects "lat,lng", e.g. "40.7,-74.0" splits into 40.7 and -74.0. Empty
     * input, a part count other than two, unparsable numbers, or values outside ±90 latitude or
     * ±180 longitude all return null before any lookup.
     */
    public synchronized String getZipCodeFromLocation(Context context, String latLng) {
        if (TextUtils.isEmpty(latLng)) {
            return null;
        }

        String[] locArray = latLng.split(",");
        if (locArray.length != 2) {
            Log.d("TAG", "locArray size!=2");
            return null;
        }

        double latitude = 0.0d;
        double longitude = 0.0d;

        try {
            latitude = Double.parseDouble(locArray[0]);
            longitude = Double.parseDouble(locArray[1]);
        } catch (NumberFormatException e) {
            Log.d("TAG", "loc parse error:" + e.getMessage());
            return null;
        }

        if (latitude < -90 || latitude > 90) {
            Log.d("TAG", "ill latitude");
            return null;
        }

        if (longitude < -180 || longitude > 180) {
            Log.d("TAG", "ill longitude");
            return null;
        }

        String result = null;
        // The platform Geocoder is asked for one address. Its postal code becomes the result, and
        // its admin area is stored as the city that ApiType.getExtraJson() later sends. Any
        // exception is printed, and control falls through to the web lookup.
        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        try {
            List<Address> list = geocoder.getFromLocation(latitude, longitude, 1);
            if (list.size() > 0) {
                result = list.get(0).getPostalCode();
                // 城市
                MCLocation.City = list.get(0).getAdminArea();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 拿到邮编
        if (!TextUtils.isEmpty(result)) {
            return result;
        }

        // 下面使用谷歌地图查询

        String url = "https://maps.googleapis.com/maps/api/geocode/json?sensor=false&key=YOUR_GOOGLE_MAPS_API_KEY&latlng=" + latLng;

        // Web geocoding fallback using the original latLng text. Only a 200 reply is parsed. The
        // finally block closes the response on every path, and it runs after the body has already
        // been read for the return value.
        Response response = null;

        try {
            response = client.newCall(url).execute();
            if (response.getResponseCode() == 200) {
                return JsonParser.parserPostalCode(response.body());
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (response != null) {
                response.close();
            }
        }
        return null;

    }

    /**
     * The credentials go in the form rather than in headers, and uuid is appended directly to the
     * request path.
     */
    public Response parserByUuid(String uuid) throws IOException {
        FormBody body = new FormBody();
        // 字符串参数
        body.add("key1", SyviTo.getKey1());
        body.add("key2", SyviTo.getKey2());
        body.add("appId", SyviTo.getAppId());

        Request request = new Request.Builder().url("https://www.api-host.example/api/v2/parser/" + uuid)
                .post(body).build();

        return client.newCall(request).execute();
    }

    /**
     * 搜索一些gif图片
     *
     * @param keyword 关键词，为空时返回热门gif
     */
    public Response searchGif(String keyword) throws IOException {

        // With no keyword, the trending URL (limit 42) is used. With a keyword, the search URL
        // (limit 30) is used with the keyword URL-encoded as UTF-8, e.g. "cute cat" becomes
        // "cute+cat". If encoding ever failed, the trending URL would stay in place.
        String url = "https://api.giphy.com/v1/gifs/trending?api_key=YOUR_GIPHY_API_KEY&limit=42";

        if (!Utils.isEmpty(keyword)) {
            try {
                url = "https://api.giphy.com/v1/gifs/search?api_key=YOUR_GIPHY_API_KEY&limit=30&q=" + URLEncoder.encode(keyword, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        return client.newCall(url).execute();
    }


    /**
     * Same form as search() without locale or extra: msg, plus userId when one is set.
     */
    public Response parser(String msg) throws IOException {
        FormBody body = new FormBody();
        body.add("msg", msg);
        if (!Utils.isEmpty(SyviTo.getUserId())) {
            body.add("userId", SyviTo.getUserId());
        }
        Request request = new Request.Builder().url("https://www.api-host.example/api/v2/message/parser")
                .addHeader("key1", SyviTo.getKey1())
                .addHeader("key2", SyviTo.getKey2())
                .addHeader("appId", SyviTo.getAppId())
                .post(body).build();

        return client.newCall(request).execute();
    }

    /**
     * 发送一条幽灵文本消息
     *
     * @param msg   消息内容
     * @param extra 扩展字段
     */
    public Response sendGhostText(String msg, String extra) throws IOException {

        // Like search(), but never sends userId. extra is sent whenever it is non-null.
        Locale l = Locale.getDefault();

        FormBody body = new FormBody();
        body.add("msg", msg);
        body.add("locale", l.getLanguage() + "_" + l.getCountry()); // 区域

        if (extra != null) {
            body.add("extra", extra);
        }

        Request request = new Request.Builder().url("https://www.api-host.example/api/v2/g/text")
                .addHeader("key1", SyviTo.getKey1())
                .addHeader("key2", SyviTo.getKey2())
                .addHeader("appId", SyviTo.getAppId())
                .post(body)
                .build();

        return client.newCall(request).execute();
    }
}
