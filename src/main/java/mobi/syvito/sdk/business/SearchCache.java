/*
 * Holds up to 100 MCResponse objects by key in one shared least-recently-used cache, created on
 * first use. Only a null key or response is skipped, so an empty-string key is stored like any
 * other, and clear empties the whole cache.
 */
package mobi.syvito.sdk.business;

import android.util.LruCache;

import mobi.syvito.sdk.entity.MCResponse;

public class SearchCache extends LruCache<String, MCResponse> {
    private static SearchCache mInstance;

    private SearchCache () {
        super (100);
    }

    public static void cache(String key, MCResponse response) {
        if (key == null || response == null) {
            return;
        }

        getInstance().put(key, response);
    }

    public static void clear() {
        getInstance().evictAll();
    }

    public static MCResponse getCache(String key) {
        if (key == null) {
            return null;
        }

        return getInstance().get(key);
    }

    private static SearchCache getInstance() {
        if (mInstance == null) {
            synchronized (SearchCache.class) {
                if (mInstance == null) {
                    mInstance = new SearchCache();
                }
            }
        }

        return mInstance;
    }
}
