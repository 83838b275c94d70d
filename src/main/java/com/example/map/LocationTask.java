/*
 * Wraps the AMap location client as one shared instance that takes a single high-accuracy fix and
 * hands the result to one listener. The constructor configures the client and registers this
 * object as its location listener. Callers then set their listener and call startSingleLocate.
 * onLocationChanged turns the fix into a PositionEntity, or on error into a fallback entity
 * holding only a default city, and passes it on.
 */
package com.example.map;

import android.content.Context;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.example.model.PositionEntity;
import com.example.utils.ToastUtil;

/**高德定位工具类
 */
public class LocationTask implements AMapLocationListener, OnLocationGetListener {
	/**
	 * Process-wide instance, made by the first getInstance call.
	 */
	private static LocationTask mLocationTask;
	private AMapLocationClient mLocationClient = null;
	private AMapLocationClientOption mLocationOption = null;
	private OnLocationGetListener mOnLocationGetListener;
	private RegeocodeTask mRegecodeTask;
	private Context mContext;

	private LocationTask(Context context) {
		mContext = context;

		// 初始化定位
		mLocationClient = new AMapLocationClient(context);
		// 初始化定位参数
		mLocationOption = new AMapLocationClientOption();
		// 设置定位模式为高精度模式
		mLocationOption
				.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		// 设置是否优先返回GPS定位结果
		mLocationOption.setGpsFirst(false);
		// 网络请求超时时间，单位是毫秒
		mLocationOption.setHttpTimeOut(30000);
		// 设置发送定位请求的时间间隔，单位毫秒
		mLocationOption.setInterval(2000);
		// 设置是否返回地址信息
		mLocationOption.setNeedAddress(true);
		// 设置是否只定位一次
		mLocationOption.setOnceLocation(true);
		mLocationOption.setOnceLocationLatest(false);

		/**
		 * 设置定位请求协议
		 */
		AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);
		/**
		 * 设置是否使用传感器
		 */
		mLocationOption.setSensorEnable(false);
		/**
		 * 设置是否开启wifi扫描
		 */
		mLocationOption.setWifiScan(true);
		mLocationOption.setOnceLocation(true);

		// 给定位客户端对象设置定位参数
		mLocationClient.setLocationOption(mLocationOption);

		// 设置定位监听
		mLocationClient.setLocationListener(this);

		// mRegecodeTask reports to this object, whose onLocationGet and onRegecodeGet bodies are
		// empty, so nothing it sends is passed on.
		mRegecodeTask = new RegeocodeTask(context);
		mRegecodeTask.setOnLocationGetListener(this);
	}

	/**
	 * Only the first call builds the client; later calls return that instance and ignore their
	 * context argument.
	 */
	public static LocationTask getInstance(Context context) {
		if (mLocationTask == null) {
			mLocationTask = new LocationTask(context);
		}

		return mLocationTask;
	}

	/**
	 * Must be called before startSingleLocate, because both branches of onLocationChanged call
	 * this listener without a null check.
	 */
	public void setOnLocationGetListener(
			OnLocationGetListener onGetLocationListener) {
		mOnLocationGetListener = onGetLocationListener;
	}

	public void startSingleLocate() {
		// 启动定位
		mLocationClient.startLocation();
	}

	public void stopLocate() {
		// 停止定位
		mLocationClient.stopLocation();
	}

	@Override
	public void onLocationChanged(AMapLocation aMapLocation) {
		aMapLocation.getLocationDetail();
		// Error code 0 is treated as success; latitude, longitude, city and address are then
		// copied into the entity.
		if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
			PositionEntity entity = new PositionEntity();
			entity.latitue = aMapLocation.getLatitude();
			entity.longitude = aMapLocation.getLongitude();
			entity.city = aMapLocation.getCity();
			entity.address = aMapLocation.getAddress();
			mOnLocationGetListener.onLocationGet(entity);
		} else {
			// 显示错误信息ErrCode是错误码，errInfo是错误信息；定位失败时默认城市为青岛
			ToastUtil.show(mContext, "Location Error Code:" + aMapLocation.getErrorCode());
			Log.i("www", "Location Error:" + "Error Code:" + aMapLocation.getErrorCode() 
					+ ";" + "Error Info:" + aMapLocation.getErrorInfo());
			// On failure the listener still gets an entity, with city set to the default and
			// coordinates and address left at the PositionEntity defaults.
			PositionEntity entity = new PositionEntity();
			entity.city = "青岛";
			mOnLocationGetListener.onLocationGet(entity);
		}
	}

	@Override
	public void onLocationGet(PositionEntity entity) {

	}

	@Override
	public void onRegecodeGet(PositionEntity entity) {
	}
}
