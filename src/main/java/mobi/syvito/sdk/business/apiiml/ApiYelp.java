/*
 * An ApiType whose searches require the device location; all other behavior comes from ApiType.
 */
package mobi.syvito.sdk.business.apiiml;

import mobi.syvito.sdk.business.ApiType;

public class ApiYelp extends ApiType {

    public ApiYelp(String type) {
        super(type);
    }

    @Override
    public boolean requireLocation() {
        return true;
    }
}
