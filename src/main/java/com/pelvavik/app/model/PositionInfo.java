/*
 * Plain holder for one location result: longitude and latitude plus address parts. Setters fill it
 * one field at a time, so an object can be partly filled; coordinates default to 0.0 and the
 * address strings to null until set, and nothing here checks ranges.
 */
package com.pelvavik.app.model;

/**
 * A located position as the web pages get it: coordinates plus the address parts, if known.
 */
public class PositionInfo {

    /**
     * Coordinates are in whatever system the producer used; LocationService's default option asks
     * for bd09ll.
     */
    private double longitude;
    private double latitude;
    /**
     * Address parts stay null when the location result carried no address.
     */
    private String provincesName;
    private String cityName;
    private String district;
    private String street;
    private String addr;

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public String getProvincesName() {
        return provincesName;
    }

    public void setProvincesName(String provincesName) {
        this.provincesName = provincesName;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }
}
