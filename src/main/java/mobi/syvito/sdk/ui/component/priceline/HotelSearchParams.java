/*
 * Holds the inputs of one hotel search: the destination city, the number of rooms, and the
 * check-in and check-out strings, all fixed at construction.
 */
package mobi.syvito.sdk.ui.component.priceline;

public class HotelSearchParams {
    private PriceLineCity city;
    private int rooms;
    private String checkIn;
    private String checkOut;

    public HotelSearchParams(PriceLineCity city, int rooms, String checkIn, String checkOut) {
        this.city = city;
        this.rooms = rooms;
        this.checkIn = checkIn;
        this.checkOut = checkOut;
    }

    public String getCheckIn() {
        return checkIn;
    }

    public String getCheckOut() {
        return checkOut;
    }

    public PriceLineCity getCity() {
        return city;
    }

    /**
     * Reads the city's cityid_ppn field, so it throws a NullPointerException when no city was
     * given.
     */
    public String getCityId() {
        return city.cityid_ppn;
    }

    public int getRooms() {
        return rooms;
    }
}
