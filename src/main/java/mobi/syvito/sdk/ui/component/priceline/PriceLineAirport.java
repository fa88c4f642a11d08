/*
 * Describes an airport that acts as its own display text. As a CharSequence it reads from a span
 * built on first use, with the code in red followed by the name in parentheses, smaller and grey.
 * toString gives a plain location label instead.
 */
package mobi.syvito.sdk.ui.component.priceline;

import android.graphics.Color;
import android.text.SpannableStringBuilder;

import mobi.syvito.sdk.util.SpannableStringUtils;

public class PriceLineAirport implements CharSequence {
    String name;
    String code;
    String city_id;
    String state_code;
    String country_code;
    String city;
    String longitude;
    String latitude;

    private SpannableStringBuilder span;

    /**
     * Built once and cached, so later changes to code or name do not show in the CharSequence
     * view.
     */
    private CharSequence getSpannable() {
        if (span == null) {
            span = SpannableStringUtils.getBuilder(code)
                    .setForegroundColor(Color.RED)
                    .append(" (" + name + ")")
                    .setProportion(0.8f)
                    .setForegroundColor(Color.parseColor("#9c9c9c"))
                    .create();
        }
        return span;
    }

    @Override
    public char charAt(int i) {
        return getSpannable().charAt(i);
    }

    @Override
    public int length() {
        return getSpannable().length();
    }

    @Override
    public CharSequence subSequence(int start, int end) {
        return getSpannable().subSequence(start, end);
    }

    /**
     * Joins city, state code and country code with commas, skipping null parts, then adds the code
     * in parentheses. For example, Boston, MA, US and BOS give "Boston,MA,US (BOS)". With no
     * location parts the result is the code alone.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        if (city != null) {
            builder.append(city);
        }
        if (state_code != null) {
            if (builder.length() > 0) {
                builder.append(",");
            }
            builder.append(state_code);
        }
        if (country_code != null) {
            if (builder.length() > 0) {
                builder.append(",");
            }
            builder.append(country_code);
        }
        if (builder.length() > 0) {
            builder.append(" (");
            builder.append(code);
            builder.append(")");
        } else {
            builder.append(code);
        }
        return builder.toString();
    }
}
