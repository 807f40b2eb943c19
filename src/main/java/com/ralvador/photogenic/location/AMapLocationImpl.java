/*
 * Performs a single network-based location fix through the AMap location SDK and converts the
 * result into a MapLocation, which is handed to the inherited MapLocationListener. The context and
 * listener fields come from AbstractMapLocation, and both must be set before locateForOneTime,
 * which throws a RuntimeException otherwise. When the SDK reports no city, the city is cut from
 * the address text.
 */
package com.ralvador.photogenic.location;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;

public class AMapLocationImpl extends AbstractMapLocation{

	private LocationManagerProxy mLocationManagerProxy;

	
	/**
	 * Leaves the listener unset, so locateForOneTime on this instance throws unless the inherited
	 * listener field is assigned first.
	 */
	public AMapLocationImpl(Context context) {
		this.context = context;
	}
	public AMapLocationImpl(Context context,MapLocationListener mapLocationListener) {
		this.mapLocationListener = mapLocationListener;
		this.context = context;
	}
	
	@Override
	public void locateForOneTime() {
		if(mapLocationListener==null){
			throw new RuntimeException("未注入MapLocationListener接口");
		}
		if(context==null){
			throw new RuntimeException("未注入context");
		}
		// Obtained on each call; the SDK delivers the result to the anonymous listener registered
		// below.
		mLocationManagerProxy = LocationManagerProxy.getInstance(context);
		// 网络定位，时间间隔为-1表示只定位一次，距离间隔单位是米
		mLocationManagerProxy.requestLocationData(
				"lbs", -1, 15, new AMapLocationListener() {

					@Override
					public void onLocationChanged(Location location) { }

					@Override
					public void onLocationChanged(AMapLocation amaplocation) {
						MapLocation mapLocation = new MapLocation();
						mapLocation.setLon(amaplocation.getLongitude());
						mapLocation.setLat(amaplocation.getLatitude());
						mapLocation.setGeocode(amaplocation.getAdCode());
						mapLocation.setCmplAddress(amaplocation.getAddress());
						// A null or empty city triggers extraction from the address: the text
						// after the first 省 up to and including the first 市, so X省Y市Z区 gives Y市;
						// if either character is absent the city stays unset.
						if(amaplocation.getCity()!=null && !amaplocation.getCity().equalsIgnoreCase("")){
							mapLocation.setCity(amaplocation.getCity());
						}else{
							if(amaplocation.getAddress()!=null){
								String address = amaplocation.getAddress();
								int indexC = address.indexOf("省");
								int indexS = address.indexOf("市");
								if(indexC!=-1 && indexS!=-1){
									String city = amaplocation.getAddress().substring(indexC+1, indexS+1);
									mapLocation.setCity(city);
								}
							}
						}
						// The listener is invoked even when no city could be derived.
						mapLocationListener.afterMapLocation(mapLocation);
					}

					@Override
					public void onStatusChanged(String provider, int status, Bundle extras) { }

					@Override
					public void onProviderEnabled(String provider) { }

					@Override
					public void onProviderDisabled(String provider) { }
				});
		mLocationManagerProxy.setGpsEnable(true);
	}
}
