/*
 * Holds one city result with its location and ranking fields, and formats it as labels for
 * display.
 */
package mobi.syvito.sdk.ui.component.priceline;

import mobi.syvito.sdk.util.Utils;

public class PriceLineCity {
    String city;
    String state;
    String country;
    String rank;
    String score;

    String cityid_ppn;
    String hotel_count;
    String coordinate;
    String latitude;
    String longitude;

    String country_code;
    String state_code;
    String type;

    /**
     * Gives the country alone when the state is empty, otherwise the state and country joined by a
     * comma.
     */
    public String getStateInfo() {
        if (Utils.isEmpty(state)) {
            return country;
        }
        return state + ", " + country;
    }

    /**
     * Adds the state code and country code after the city, each after a comma, and leaves out
     * whichever is empty.
     */
    @Override
    public String toString() {
        if (Utils.isEmpty(state_code)) {
            if (Utils.isEmpty(country_code)) {
                return city;
            }
            return city + ", " + country_code;
        }
        if (Utils.isEmpty(country_code)) {
            return city + ", " + state_code;
        }
        return city + ", " + state_code + ", " + country_code;
    }
}
