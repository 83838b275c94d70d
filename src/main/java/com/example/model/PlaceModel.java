package com.example.model;

/**
 * 站点bean
 *
 */
public class PlaceModel {

	/** 站点编号 */
	private String site_id;

	/** 到站时间 */
	private String runtime;

	/** 站点名称 */
	private String place;

	/** 纬度 */
	private String latitude;

	/** 经度 */
	private String longitude;

	/** 站点地址 */
	private String address;

	/** "1" 上车站点, "0" 下车站点 */
	private String onoff;

	/**
	 * Every field is kept as the text it was given; nothing is parsed or checked here.
	 */
	public String getSite_id() {
		return site_id;
	}
	public void setSite_id(String site_id) {
		this.site_id = site_id;
	}
	public String getRuntime() {
		return runtime;
	}
	public void setRuntime(String runtime) {
		this.runtime = runtime;
	}
	public String getPlace() {
		return place;
	}
	public void setPlace(String place) {
		this.place = place;
	}
	public String getLatitude() {
		return latitude;
	}
	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}
	public String getLongitude() {
		return longitude;
	}
	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
	/**
	 * address has no setter: only the six-argument constructor fills it.
	 */
	public String getAddress() {
		return address;
	}
	/**
	 * Site of a carpool line (CjkcBookActivity). These sites carry no coordinates: lc, the site's
	 * mileage, is kept in latitude, because CjkcBookActivity reads getLatitude() as the mileage
	 * (startLc/endLc) of a site built here. longitude stays null.
	 */
	public PlaceModel(String site_id, String runtime, String place, String lc,
			String onoff, String address) {
		this.site_id = site_id;
		this.runtime = runtime;
		this.place = place;
		this.latitude = lc;
		this.onoff = onoff;
		this.address = address;
	}
	/**
	 * onoff has no getter or setter, so it is set only through the six-argument constructor and
	 * stays null when this bean is filled by setters.
	 */
	public PlaceModel() {
	}
}
