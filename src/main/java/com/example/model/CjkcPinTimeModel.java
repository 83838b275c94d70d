/*
 * Holds one departure's schedule and seat counts as strings, with setters and two constructors.
 * Booked, total and remaining seat counts are stored as given, with no check that they agree.
 */
package com.example.model;

public class CjkcPinTimeModel {
private String L_id;//;(固定班车编号） 车的唯一编号（GPS的设备号）CarBh
private String Deptime;//;（出发时间）TCurrentTime
private String ydzs;//;(已定人数)YNum
private String cc;//;(班次)BCNum
private String zws;//;(总座位数)ZNum
private String yp;//;（余票）LessNum
private String yfkzs;//;(预付款总数)PlatformPayMax
private String price;//价格
public String getL_id() {
	return L_id;
}
/**
 * The parameter l_id differs from the field L_id only in case, so the plain assignment sets the
 * field; renaming the parameter to L_id would shadow it and leave the field unchanged.
 */
public void setL_id(String l_id) {
	L_id = l_id;
}
public String getDeptime() {
	return Deptime;
}
public void setDeptime(String deptime) {
	Deptime = deptime;
}
public String getYdzs() {
	return ydzs;
}
public void setYdzs(String ydzs) {
	this.ydzs = ydzs;
}
public String getCc() {
	return cc;
}
public void setCc(String cc) {
	this.cc = cc;
}
public String getZws() {
	return zws;
}
public void setZws(String zws) {
	this.zws = zws;
}
public String getYp() {
	return yp;
}
public void setYp(String yp) {
	this.yp = yp;
}
public String getYfkzs() {
	return yfkzs;
}
public void setYfkzs(String yfkzs) {
	this.yfkzs = yfkzs;
}
public String getPrice() {
	return price;
}
public void setPrice(String price) {
	this.price = price;
}
public CjkcPinTimeModel(String l_id, String deptime, String ydzs, String cc,
		String zws, String yp, String yfkzs, String price) {
	super();
	L_id = l_id;
	Deptime = deptime;
	this.ydzs = ydzs;
	this.cc = cc;
	this.zws = zws;
	this.yp = yp;
	this.yfkzs = yfkzs;
	this.price = price;
}
public CjkcPinTimeModel() {
	super();
}

}
