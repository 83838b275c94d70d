/*
 * Holds one custom school-bus line as plain String fields with getters and setters, all kept as
 * text. Besides the line's own id it carries school_id, and end holds the school's name, so a line
 * can be tied to a school by id and shown by name.
 */
package com.example.model;

/**
 * 校车线路bean (无起点查询的定制校车线路)
 *
 */
public class SchoolRouteModel {

	/** 线路名称 */
	private String linename;

	/** 起点站名称 */
	private String start;

	/** 终点, 即学校名称 */
	private String end;

	/** 价格 */
	private String price;

	/** 线路id */
	private String lineid;

	/** 学校id */
	private String school_id;

	/** 线路状态 */
	private String linestate;

	/** 报名人数 */
	private String persons;

	public String getLinename() {
		return linename;
	}
	public void setLinename(String linename) {
		this.linename = linename;
	}
	public String getStart() {
		return start;
	}
	public void setStart(String start) {
		this.start = start;
	}
	/**
	 * end is set apart from school_id; nothing in this class keeps the name and the id in step.
	 */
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
	public String getSchool_id() {
		return school_id;
	}
	public void setSchool_id(String school_id) {
		this.school_id = school_id;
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
