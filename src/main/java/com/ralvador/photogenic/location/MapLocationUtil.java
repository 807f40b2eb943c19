/*
 * Wraps the AMap location client to request a high-accuracy position and hand the result to a
 * MapLocationListener. The constructor already configures the client through initLocation, so
 * startLocation can be called straight away. stopLocation halts a request and destroyLocation
 * releases the client. Each callback from the client becomes either a filled MapLocation passed to
 * locationSuccess or an error string passed to locationFailure.
 */
package com.ralvador.photogenic.location;

import android.content.Context;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

public class MapLocationUtil {
    private Context mContext;
    private MapLocationListener mListener;

    public MapLocationUtil(Context context, MapLocationListener listener) {
        this.mContext = context;
        this.mListener = listener;
        initLocation();
    }

    public AMapLocationClient mLocationClient = null;
    public AMapLocationClientOption mLocationOption = null;
    /**
     * Runs for each fix the client reports. A null fix is ignored, so neither listener method is
     * called for it. An error code of 0 is treated as success.
     */
    private AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            if(amapLocation != null){
                if(amapLocation.getErrorCode() == 0){
                    MapLocation mapLocation = new MapLocation();
                    mapLocation.setLon(amapLocation.getLongitude());
                    mapLocation.setLat(amapLocation.getLatitude());
                    mapLocation.setGeocode(amapLocation.getAdCode());
                    mapLocation.setCmplAddress(amapLocation.getAddress());
                    // When the client gives no city, it is cut from the full address: the text
                    // after the province marker up to and including the city marker. For example,
                    // 浙江省杭州市西湖区 gives indexes 2 and 5, so substring(3, 6) yields 杭州市. If either
                    // marker is missing, the city stays unset.
                    if(amapLocation.getCity() == null || amapLocation.getCity().equalsIgnoreCase("")){
                        if(amapLocation.getAddress() != null){
                            int start = amapLocation.getAddress().indexOf("省");
                            int end = amapLocation.getAddress().indexOf("市");
                            if(start != -1 && end != -1){
                                mapLocation.setCity(amapLocation.getAddress().substring(start + 1, end  + 1));
                            }
                        }
                    }else{
                        mapLocation.setCity(amapLocation.getCity());
                    }
                    mListener.locationSuccess(mapLocation);
                }else{
                    // Only the error text reaches the listener; the numeric code appears only in
                    // this log line.
                    Log.e("fhj", "location Error, ErrCode:"
                            + amapLocation.getErrorCode() + ", errInfo:"
                            + amapLocation.getErrorInfo());
                    mListener.locationFailure(amapLocation.getErrorInfo());
                }
            }
        }
    };
    public void initLocation(){
        //初始化client
        mLocationClient = new AMapLocationClient(mContext.getApplicationContext());
        //设置定位参数
        mLocationOption = new AMapLocationClientOption();
        // 设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // Requests a single fix per startLocation call rather than continuous updates.
        mLocationOption.setOnceLocation(true);
        //设置定位监听
        mLocationClient.setLocationListener(locationListener);
        //设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
    }

    public void startLocation() {
        //启动定位
        mLocationClient.startLocation();
    }

    // 停止定位
    public void stopLocation() {
        mLocationClient.stopLocation();
    }

    // 销毁定位
    public void destroyLocation() {
        // Nulling the client lets destroyLocation be called more than once without effect.
        // initLocation has to run again before startLocation or stopLocation are used.
        if (null != mLocationClient) {
            mLocationClient.onDestroy();
            mLocationClient = null;
            mLocationOption = null;
        }
    }
}
