/*
 * Holds one vehicle type's values as plain strings, each with a getter and setter; nothing is
 * parsed or checked.
 */
package com.example.model;

public class CjkcCarType {

	private String carType; //车型（1：商务，2：休闲）
	private String carTypePrice;//返回车的价格（总价或小时价）
	private String cxbh;//车型编号
	private String site;//座位数
	private String bh;//1、商务（品序）2、休闲（品序）3、特长型（排序）4、抵用券ID(该值和返回的价格存在关联）
	private String lc; //里程
	
	
	/**
	 * Leaves every field null for the setters to fill.
	 */
	public CjkcCarType() {
		super();
	}


	


	/**
	 * Sets every field except lc, which stays null until setLc is called.
	 */
	public CjkcCarType(String carType, String carTypePrice, String cxbh,
			String site, String bh) {
		super();
		this.carType = carType;
		this.carTypePrice = carTypePrice;
		this.cxbh = cxbh;
		this.site = site;
		this.bh = bh;
	}


	public String getCarType() {
		return carType;
	}


	public void setCarType(String carType) {
		this.carType = carType;
	}


	public String getCarTypePrice() {
		return carTypePrice;
	}


	public void setCarTypePrice(String carTypePrice) {
		this.carTypePrice = carTypePrice;
	}


	public String getCxbh() {
		return cxbh;
	}


	public void setCxbh(String cxbh) {
		this.cxbh = cxbh;
	}


	public String getSite() {
		return site;
	}


	public void setSite(String site) {
		this.site = site;
	}


	public String getBh() {
		return bh;
	}


	public void setBh(String bh) {
		this.bh = bh;
	}


	public String getLc() {
		return lc;
	}


	public void setLc(String lc) {
		this.lc = lc;
	}
	
}
