/*
 * Holds one flight segment as plain strings: where and when it departs and lands, the carrier and
 * flight number, the aircraft, the cabin, and free-form notes. Each field has one getter and one
 * setter that simply read or overwrite it, with no parsing, validation or derived values. Dates,
 * times and duration therefore keep whatever format the caller supplied. Fields start as null, and
 * a getter returns null until its setter has run.
 */
package mobi.syvito.sdk.entity;

public class FlightItem {
    private String beginAirportCity; // 起飞城市
    private String beginAirportCode; // 起飞机场代码
    private String beginAirportName; // 起飞机场名称
    /**
     * Country and state are kept apart from the city, so each can be set or left null on its own.
     */
    private String beginAirportCountry; // 起飞城市 // 所在国家
    private String beginAirportState; // 起飞城市 //所在州
    /**
     * Date and time are separate strings that are never parsed or combined here.
     */
    private String beginDate; // 起飞日期
    private String beginTime; // 起飞时间

    /**
     * Stored as given, not computed from the begin and end dates and times, so it can disagree
     * with them.
     */
    private String durationFlight; // 旅程

    /**
     * Airline code and flight number are held apart; anything that shows a full flight designator
     * has to join them itself.
     */
    private String marketingAirlineCode; // 航空公司代码
    private String flightNumber; // 航班号
    private String endAirportCity; // 降落城市
    private String endAirportCode; // 降落机场
    private String endAirportName; // 降落机场名称
    private String endAirportCountry; // 降落机场 // 所在国家
    private String endAirportState; // 降落机场 // 所在州
    /**
     * Nothing here compares the landing date and time with the departure fields.
     */
    private String endDate; // 降落日期
    private String endTime; // 降落时间

    private String aircraft; // 飞机号
    private String aircraftType; // 飞机类型
    /**
     * cabinClass and cabinName are independent, and setting one leaves the other unchanged.
     */
    private String cabinClass; // 仓位等级
    private String cabinName; //仓位

    /**
     * Free text with no fixed meaning inside this class.
     */
    private String notes;

    public String getAircraft() {
        return aircraft;
    }

    public String getAircraftType() {
        return aircraftType;
    }

    public String getBeginAirportCity() {
        return beginAirportCity;
    }

    public String getBeginAirportCode() {
        return beginAirportCode;
    }

    public String getBeginAirportCountry() {
        return beginAirportCountry;
    }

    public String getBeginAirportName() {
        return beginAirportName;
    }

    public String getBeginAirportState() {
        return beginAirportState;
    }

    public String getBeginDate() {
        return beginDate;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public String getCabinClass() {
        return cabinClass;
    }

    public String getCabinName() {
        return cabinName;
    }

    public String getDurationFlight() {
        return durationFlight;
    }

    public String getEndAirportCity() {
        return endAirportCity;
    }

    public String getEndAirportCode() {
        return endAirportCode;
    }

    public String getEndAirportCountry() {
        return endAirportCountry;
    }

    public String getEndAirportName() {
        return endAirportName;
    }

    public String getEndAirportState() {
        return endAirportState;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getFlightNumber() {
        return flightNumber;
    }

    public String getMarketingAirlineCode() {
        return marketingAirlineCode;
    }

    public String getNotes() {
        return notes;
    }

    /**
     * Each setter stores the reference it is given, including null, and the matching getter
     * returns that same value afterwards.
     */
    public void setAircraft(String aircraft) {
        this.aircraft = aircraft;
    }

    public void setAircraftType(String aircraftType) {
        this.aircraftType = aircraftType;
    }

    public void setBeginAirportCity(String beginAirportCity) {
        this.beginAirportCity = beginAirportCity;
    }

    public void setBeginAirportCode(String beginAirportCode) {
        this.beginAirportCode = beginAirportCode;
    }

    public void setBeginAirportCountry(String beginAirportCountry) {
        this.beginAirportCountry = beginAirportCountry;
    }

    public void setBeginAirportName(String beginAirportName) {
        this.beginAirportName = beginAirportName;
    }

    public void setBeginAirportState(String beginAirportState) {
        this.beginAirportState = beginAirportState;
    }

    public void setBeginDate(String beginDate) {
        this.beginDate = beginDate;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public void setCabinClass(String cabinClass) {
        this.cabinClass = cabinClass;
    }

    public void setCabinName(String cabinName) {
        this.cabinName = cabinName;
    }

    public void setDurationFlight(String durationFlight) {
        this.durationFlight = durationFlight;
    }

    public void setEndAirportCity(String endAirportCity) {
        this.endAirportCity = endAirportCity;
    }

    public void setEndAirportCode(String endAirportCode) {
        this.endAirportCode = endAirportCode;
    }

    public void setEndAirportCountry(String endAirportCountry) {
        this.endAirportCountry = endAirportCountry;
    }

    public void setEndAirportName(String endAirportName) {
        this.endAirportName = endAirportName;
    }

    public void setEndAirportState(String endAirportState) {
        this.endAirportState = endAirportState;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setFlightNumber(String flightNumber) {
        this.flightNumber = flightNumber;
    }

    public void setMarketingAirlineCode(String marketingAirlineCode) {
        this.marketingAirlineCode = marketingAirlineCode;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }
}
