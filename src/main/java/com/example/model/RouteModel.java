/*
 * Holds one custom-bus line as plain String fields with getters and setters; every value, price
 * and persons included, is kept as text, so a caller that needs a number or a state parses it
 * itself.
 */
package com.example.model;

/**
 * 线路bean (无起点查询的定制公交线路)
 *
 */
public class RouteModel {

	/** 起点站名称 */
	private String start;

	/** 终点站名称 */
	private String end;

	/** 价格 */
	private String price;

	/** 线路id */
	private String lineid;

	/** 线路状态 */
	private String linestate;

	/** 报名人数 */
	private String persons;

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
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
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
	public String getPersons() {
		return persons;
	}
	public void setPersons(String persons) {
		this.persons = persons;
	}
}
