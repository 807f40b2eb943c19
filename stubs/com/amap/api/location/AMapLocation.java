/*
 * Stand-in for the AMap location SDK's location result (not served by any registry): a fix with
 * its reverse-geocoded place, or a non-zero error code with its text.
 */
package com.amap.api.location;

/**
 * Unlike AMap's class, which extends android.location.Location, this one holds only these fields
 * and can be built only within its package.
 */
public class AMapLocation {

    private final int errorCode;
    private final String errorInfo;
    private final double latitude;
    private final double longitude;
    private final String adCode;
    private final String address;
    private final String city;

    AMapLocation(double latitude, double longitude, String adCode, String address, String city) {
        this.errorCode = 0;
        this.errorInfo = "success";
        this.latitude = latitude;
        this.longitude = longitude;
        this.adCode = adCode;
        this.address = address;
        this.city = city;
    }

    AMapLocation(int errorCode, String errorInfo) {
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
        this.latitude = 0;
        this.longitude = 0;
        this.adCode = "";
        this.address = "";
        this.city = "";
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getAdCode() {
        return adCode;
    }

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }
}
