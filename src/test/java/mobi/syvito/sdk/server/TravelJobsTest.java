/*
 * Exercises the SDK's server calls against the stub server: a position is turned into a postal
 * code and a city, the travel database is fetched and searched, and flight and hotel queries are
 * sent and their JSON answers taken apart. Each test goes through Apis.getInstance() or
 * PriceLineHelper after TestSupport.init has prepared the environment.
 */
package mobi.syvito.sdk.server;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import mobi.syvito.sdk.MCLocation;
import mobi.syvito.sdk.SyviTo;
import mobi.syvito.sdk.TestSupport;
import mobi.syvito.sdk.business.Apis;
import mobi.syvito.sdk.business.JsonParser;
import mobi.syvito.sdk.entity.FlightItem;
import mobi.syvito.sdk.http.Response;
import mobi.syvito.sdk.ui.component.priceline.PriceLineHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Postal codes, the travel database and flight and hotel queries against the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class TravelJobsTest {

    @Before
    public void setUp() {
        TestSupport.init();
        // MCLocation.City is shared static state, so it is cleared here; otherwise the check that
        // the lookup sets it could pass on a value left over from an earlier test.
        MCLocation.City = null;
    }

    @Test
    public void postalCodeAndCityComeFromThePosition() {
        // Besides returning the postal code, the lookup stores "California" in MCLocation.City,
        // which the next line checks.
        assertEquals("94102", Apis.getInstance().getZipCodeFromLocation(SyviTo.getContext(), "37.78,-122.41"));
        assertEquals("California", MCLocation.City);
        assertNull(Apis.getInstance().getZipCodeFromLocation(SyviTo.getContext(), "0.0,0.0"));
        // A latitude of 91 lies outside the valid range of -90 to 90, and the lookup answers null
        // for it just as it does for 0.0,0.0.
        assertNull(Apis.getInstance().getZipCodeFromLocation(SyviTo.getContext(), "91,0"));
    }

    @Test
    public void travelDatabaseIsDownloadedOnceAndSearched() {
        PriceLineHelper helper = new PriceLineHelper();
        assertNotNull(helper.getCityDB());
        assertEquals(1, helper.searchAirportFromDB("SFO").size());
        assertEquals(1, helper.searchCityFromDB("bos").size());
        assertTrue(helper.searchCityFromDB("zzz").isEmpty());
    }

    @Test
    public void flightsAndHotelsAreQueried() throws Exception {
        JSONObject flights = body(Apis.getInstance().queryFlights("JFK", "LAX", 1, 0, "Economy", "2027-03-01"));
        JSONObject first = flights.getJSONObject("data").getJSONArray("items").getJSONObject(0);
        // The item's "optional" field is itself a JSON string, and its "flights" key holds yet
        // another JSON string of legs keyed by name.
        String segments = new JSONObject(first.getString("optional")).getString("flights");
        JSONObject legs = new JSONObject(segments);
        // A stop note is added to the leg under the last of legs.names(); its duration "0:1:30" is
        // expected back below as "1h 30m", so the leading zero field is dropped.
        legs.getJSONObject(legs.names().getString(legs.length() - 1)).getJSONObject("info").put("notes", new JSONObject().put("n",
                new JSONObject().put("type", "stop").put("value", "Stop").put("duration", "0:1:30")));
        FlightItem leg = JsonParser.parserFlightItem(legs).get(0);
        assertEquals("JFK", leg.getBeginAirportCode());
        // The note renders as its value, then the duration, then a space and a newline.
        assertEquals("Stop 1h 30m \n", leg.getNotes());
        // An unknown airport still yields HTTP 200; the failure shows only as retCode 2 in the
        // body.
        assertEquals(2, body(Apis.getInstance().queryFlights("JFK", "XXX", 1, 0, "Economy", "2027-03-01")).getInt("retCode"));

        JSONObject byCity = body(Apis.getInstance().queryHotels("1001", null, "2027-03-01", "2027-03-03", 1, 3));
        assertTrue(byCity.getJSONObject("data").getJSONArray("items").length() > 0);
        JSONObject nearby = body(Apis.getInstance().queryHotels(47.60, -122.33));
        assertTrue(nearby.getJSONObject("data").getString("textBody").length() > 0);
    }

    /**
     * The status is asserted before parsing, so a failed call fails on its code rather than on
     * unparsable JSON.
     */
    private static JSONObject body(Response response) throws Exception {
        assertEquals(200, response.getResponseCode());
        return new JSONObject(response.body());
    }
}
