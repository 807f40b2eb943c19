/*
 * Stand-in for the AMap location SDK's client (not served by any registry). It locates with the
 * device itself: the last known fix of the GPS provider, else of the network provider, turned
 * into a place with android.location.Geocoder when the device has one. The lookup runs on a
 * worker thread (geocoding may use the network) and the answer is posted to the main thread:
 * once with the once option, otherwise again every two seconds until stopLocation.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;

public class AMapLocationClient {

    private static final int ERROR_NO_FIX = 4;
    private static final int ERROR_NO_PERMISSION = 12;
    private static final long INTERVAL_MS = 2000;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    /** Raised by each start and stop, so an answer from an earlier run is dropped. */
    private int run;

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        run++;
        locate(run);
    }

    public void stopLocation() {
        run++;
    }

    public void onDestroy() {
        run++;
        listener = null;
    }

    private void locate(final int thisRun) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final AMapLocation result = lookUp();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (thisRun != AMapLocationClient.this.run || listener == null) {
                            return;
                        }
                        listener.onLocationChanged(result);
                        if (!option.isOnceLocation()) {
                            mainHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (thisRun == AMapLocationClient.this.run) {
                                        locate(thisRun);
                                    }
                                }
                            }, INTERVAL_MS);
                        }
                    }
                });
            }
        }).start();
    }

    private AMapLocation lookUp() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location fix;
        try {
            fix = lastKnown(manager, LocationManager.GPS_PROVIDER);
            if (fix == null) {
                fix = lastKnown(manager, LocationManager.NETWORK_PROVIDER);
            }
        } catch (SecurityException e) {
            return new AMapLocation(ERROR_NO_PERMISSION, "缺少定位权限");
        }
        if (fix == null) {
            return new AMapLocation(ERROR_NO_FIX, "定位失败，未获得位置");
        }
        String adCode = "";
        String address = "";
        String city = "";
        if (Geocoder.isPresent()) {
            try {
                List<Address> places = new Geocoder(context).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
                if (places != null && !places.isEmpty()) {
                    Address place = places.get(0);
                    adCode = orEmpty(place.getPostalCode());
                    StringBuilder lines = new StringBuilder();
                    for (int i = 0; i <= place.getMaxAddressLineIndex(); i++) {
                        if (i > 0) {
                            lines.append(' ');
                        }
                        lines.append(place.getAddressLine(i));
                    }
                    address = lines.toString();
                    // Cities such as Beijing are a province-level area with no locality.
                    city = place.getLocality() != null ? place.getLocality() : orEmpty(place.getAdminArea());
                }
            } catch (IOException e) {
                // No geocoding service answered: the fix is still given, without a place.
            }
        }
        return new AMapLocation(fix.getLatitude(), fix.getLongitude(), adCode, address, city);
    }

    private static Location lastKnown(LocationManager manager, String provider) {
        if (!manager.isProviderEnabled(provider)) {
            return null;
        }
        return manager.getLastKnownLocation(provider);
    }

    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }
}
