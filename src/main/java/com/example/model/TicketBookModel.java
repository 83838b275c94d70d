/*
 * Describes one bookable run as Strings: start and end names and station codes, mileage, vehicle
 * type, run number, departure time, ticket availability, face and paid prices, and the source city
 * id. The 13-argument constructor fills all of these, while tsfcsj, etpj and fcsjDate are set only
 * through their setters. The empty constructor leaves every field null. @Expose marks the fields
 * Gson maps, which leaves out id, tsfcsj and etpj, and afinal's @Id makes id the key.
 */
package com.example.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Transient;

public class TicketBookModel implements Serializable {

	@Transient
	private static final long serialVersionUID = 1L;

	@Id
	private String id;
	/**
	 * startName
	 */
	@Expose
	private String start;
	@Expose
	private String cx;
	/**
	 * 起点站编码
	 */
	@Expose
	private String startbm;
	/**
	 * 终点站编码
	 */
	@Expose
	private String endbm;
	/**
	 * 里程
	 */
	@Expose
	private String lc;
	/**
	 * 终点|到达的目的地名称
	 */
	@Expose
	private String end;
	/**
	 * 实发金额|票面价格
	 */
	@Expose
	private String true_price;
	/**
	 * 车次
	 */
	@Expose
	private String cc;
	
	/**
	 * start_time
	 */
	@Expose
	private String start_time;
	@Expose
	private String hasTicket;
	/**
	 * 数据来源的城市ID
	 */
	@Expose
	private String cityID;
	
	/**
	 * Not exposed to Gson and not set by either constructor, so it is filled only through
	 * setTsfcsj.
	 */
	private String tsfcsj;
	
	
	public String getTsfcsj() {
		return tsfcsj;
	}
	public void setTsfcsj(String tsfcsj) {
		this.tsfcsj = tsfcsj;
	}
	public String getEtpj() {
		return etpj;
	}
	public void setEtpj(String etpj) {
		this.etpj = etpj;
	}
	private String etpj;
	public String getFcsjDate() {
		return fcsjDate;
	}
	public void setFcsjDate(String fcsjDate) {
		this.fcsjDate = fcsjDate;
	}
	/**
	 * fcsj
	 */
	@Expose
	private String fcsjDate;
	public String getStartbm() {
		return startbm;
	}
	public void setStartbm(String startbm) {
		this.startbm = startbm;
	}
	public String getEndbm() {
		return endbm;
	}
	public void setEndbm(String endbm) {
		this.endbm = endbm;
	}
	public String getLc() {
		return lc;
	}
	public void setLc(String lc) {
		this.lc = lc;
	}
	public String getCx() {
		return cx;
	}
	public void setCx(String cx) {
		this.cx = cx;
	}
	public String getCityID() {
		return cityID;
	}
	public void setCityID(String cityID) {
		this.cityID = cityID;
	}
	/**
	 * The face price, kept apart from true_price; both are Strings, so comparing amounts needs
	 * parsing.
	 */
	@Expose
	private String price;	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getStart() {
		return start;
	}
	public void setStart(String start) {
		this.start = start;
	}
	public String getEnd() {
		return end;
	}
	public void setEnd(String end) {
		this.end = end;
	}
	public String getTrue_price() {
		return true_price;
	}
	public void setTrue_price(String true_price) {
		this.true_price = true_price;
	}
	public String getCc() {
		return cc;
	}
	public void setCc(String cc) {
		this.cc = cc;
	}
	public String getStart_time() {
		return start_time;
	}
	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}
	public String getHasTicket() {
		return hasTicket;
	}
	public void setHasTicket(String hasTicket) {
		this.hasTicket = hasTicket;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	@Override
	public String toString() {
		// The text begins with AlreadyRouteModel rather than this class name, and it leaves out
		// the station codes, mileage, vehicle type, city and fcsj fields.
		return "AlreadyRouteModel [id=" + id + ", start=" + start + ", end="
				+ end + ", true_price=" + true_price + ", price=" + price
				+ ", cc=" + cc + ", start_time=" + start_time + ", hasTicket="
				+ hasTicket + "]";
	}
	/**
	 * Every parameter is a String, so passing startbm, endbm, lc and cx out of order still
	 * compiles but swaps their values; after hasTicket the order is startbm, endbm, lc, cx,
	 * cityID.
	 */
	public TicketBookModel(String id, String start, String end,
			String true_price, String price, String cc,
			String start_time,String hasTicket,String startbm,String endbm,String lc,String cx,String cityID) {
		this.id = id;
		this.start = start;
		this.end = end;
		this.true_price = true_price;
		this.price = price;
		this.cc = cc;
		this.start_time = start_time;
		this.hasTicket = hasTicket;
		this.cx = cx;
		this.startbm = startbm;
		this.endbm = endbm;
		this.lc = lc;
		this.cityID = cityID;
	}
	public TicketBookModel() {}
	
}
