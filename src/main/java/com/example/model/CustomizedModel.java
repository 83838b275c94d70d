/*
 * Holds one custom bus or school-bus line entry for the customised-route list. The constructor
 * fixes id, time, type, stations and price, and these have no setters. Line id, line state,
 * dz_style, city and school id start null and are filled only by their setters after construction.
 */
package com.example.model;

/**
 * 我的定制bean (定制公交/定制校车线路)
 *
 */
public class CustomizedModel {

	/**
	 * Written only by the constructor; the class offers no getter for it.
	 */
	private String id;

	/** 发车时间 */
	private String time;

	/** "1" 我的发起, "2" 其他 */
	private String type;

	/** 起点站 */
	private String startStation;

	/** 终点站 (校车为学校名称) */
	private String endStation;

	/** 价格 */
	private String price;

	/** 线路id */
	private String lineid;

	/** 线路状态 */
	private String linestate;

	/** "dzgj" 定制公交, "dzxc" 定制校车 */
	private String dz_style;

	/** 城市 */
	private String cityID;

	/** 学校id (只有校车) */
	private String school_id;

	public String getTime() {
		return time;
	}
	public String getType() {
		return type;
	}
	public String getStartStation() {
		return startStation;
	}
	public String getEndStation() {
		return endStation;
	}
	public String getPrice() {
		return price;
	}
	public String getLineid() {
		return lineid;
	}
	public void setLineid(String lineid) {
		this.lineid = lineid;
	}
	public String getLinestate() {
		return linestate;
	}
	public void setLinestate(String linestate) {
		this.linestate = linestate;
	}
	/**
	 * Readers tell bus from school-bus entries by this value, so it stays null until setDz_style
	 * is called.
	 */
	public String getDz_style() {
		return dz_style;
	}
	public void setDz_style(String dz_style) {
		this.dz_style = dz_style;
	}
	public String getCityID() {
		return cityID;
	}
	public void setCityID(String cityID) {
		this.cityID = cityID;
	}
	public String getSchool_id() {
		return school_id;
	}
	public void setSchool_id(String school_id) {
		this.school_id = school_id;
	}
	/**
	 * Only the six listed values are set here; the five setter-only fields remain null until
	 * assigned.
	 */
	public CustomizedModel(String id, String time, String type,
			String startStation, String endStation, String price) {
		this.id = id;
		this.time = time;
		this.type = type;
		this.startStation = startStation;
		this.endStation = endStation;
		this.price = price;
	}
}
