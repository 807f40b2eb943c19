package com.ralvador.photogenic.location;

/**
 * One location fix. Stored with Gson as the "mapLocation" preference.
 */
public class MapLocation {
    private double lon;
    private double lat;
    /**
     * Administrative area code of the fix.
     */
    private String geocode;
    private String cmplAddress;
    // 无法解析城市时为空串
    private String city = "";

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setGeocode(String geocode) {
        this.geocode = geocode;
    }

    public void setCmplAddress(String cmplAddress) {
        this.cmplAddress = cmplAddress;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }
}
