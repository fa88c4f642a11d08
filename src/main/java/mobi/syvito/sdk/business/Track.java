/*
 * Holds one shared string constant, EVENT_B, for code that references it.
 */
package mobi.syvito.sdk.business;

public interface Track {

    String EVENT_B = "";

}
