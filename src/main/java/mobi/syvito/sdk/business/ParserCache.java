/*
 * Keeps up to 100 ParserRequest objects keyed by uuid in one instance created on first use,
 * evicting the least recently used entry when full. The static methods ignore an empty or null
 * uuid, and cache also ignores a null request.
 */
package mobi.syvito.sdk.business;

import android.util.LruCache;

import mobi.syvito.sdk.ParserRequest;
import mobi.syvito.sdk.util.Utils;

/**
 *  缓存解析请求.
 */
public class ParserCache extends LruCache<String, ParserRequest> {
    private static ParserCache mInstance;

    private ParserCache() {
        super(100);
    }

    public static void cache(String uuid, ParserRequest request) {
        if (!Utils.isEmpty(uuid) && request != null) {
            getInstance().put(uuid, request);
        }
    }

    public static ParserRequest getCache(String uuid) {
        if (!Utils.isEmpty(uuid)) {
            return getInstance().get(uuid);
        }
        return null;
    }

    private static ParserCache getInstance() {
        if (mInstance == null) {
            synchronized (ParserCache.class) {
                if (mInstance == null) {
                    mInstance = new ParserCache();
                }
            }
        }

        return mInstance;
    }

    public static void removeCache(String uuid) {
        if (!Utils.isEmpty(uuid)) {
            getInstance().remove(uuid);
        }
    }
}
