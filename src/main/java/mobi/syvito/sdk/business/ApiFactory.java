/*
 * Turns a type name into the ApiType that handles that kind of search: a dedicated subclass for
 * three known names, and a plain ApiType for any other name.
 */
package mobi.syvito.sdk.business;

import mobi.syvito.sdk.business.apiiml.ApiGhostText;
import mobi.syvito.sdk.business.apiiml.ApiGiphy;
import mobi.syvito.sdk.business.apiiml.ApiYelp;
import mobi.syvito.sdk.entity.SearchMenu;

public class ApiFactory {

    /**
     * 获取指定类型的API
     *
     * @param type 类型名称，忽略首尾空白和大小写
     * @return 对应的API，type 为 null 时返回 null
     */
    public static ApiType getApiType(String type) {
        if (type == null) return null;
        // Normalizing first lets input such as " GIF " match the "gif" case, and the default
        // branch keeps the normalized text as its type.
        type = type.trim().toLowerCase();
        switch (type) {
            case "ghost":
                return new ApiGhostText(); // 幽灵文本
            case "gif":
                return new ApiGiphy();
            case "yelp":
                return new ApiYelp(type);
            default:
                return new ApiType(type);
        }
    }

    public SearchMenu createMenu(String type) {
        return null;
    }


}
