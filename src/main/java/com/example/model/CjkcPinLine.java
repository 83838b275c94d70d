/*
 * Describes one route as ten strings: names, price, run time, stops, order and vehicle fields. All
 * values come in through the single constructor and can be changed with setters. Nothing is
 * parsed, so price and run time stay text for callers to convert.
 */
package com.example.model;

public class CjkcPinLine {
	private String lineName;//线路名称 LineName
	private String startName;//起始站 StartName
	private String endName;//终点站
	private String price;//价格  Price
	private String runTime;//行使时间  RunTime
	private String tuJing;//途径  TuJing
	/**
	 * lineNum is a sort key held as text, so comparing it as a string orders 10 before 9.
	 */
	private String lineNum;//排序 LineNum
	private String carType;//车的类型字符串 CarType
	private String yz;// YZ
	private String carBh;//CarBh
	public String getCarBh() {
		return carBh;
	}
	public void setCarBh(String carBh) {
		this.carBh = carBh;
	}
	public String getLineNum() {
		return lineNum;
	}
	public void setLineNum(String lineNum) {
		this.lineNum = lineNum;
	}
	public String getCarType() {
		return carType;
	}
	public void setCarType(String carType) {
		this.carType = carType;
	}
	public String getYz() {
		return yz;
	}
	public void setYz(String yz) {
		this.yz = yz;
	}
	public String getLineName() {
		return lineName;
	}
	public void setLineName(String lineName) {
		this.lineName = lineName;
	}
	public String getStartName() {
		return startName;
	}
	public void setStartName(String startName) {
		this.startName = startName;
	}
	public String getEndName() {
		return endName;
	}
	public void setEndName(String endName) {
		this.endName = endName;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getRunTime() {
		return runTime;
	}
	public void setRunTime(String runTime) {
		this.runTime = runTime;
	}
	public String getTuJing() {
		return tuJing;
	}
	public void setTuJing(String tuJing) {
		this.tuJing = tuJing;
	}
	/**
	 * The only constructor takes all ten values as Strings, so arguments in the wrong order still
	 * compile; pass them in the order of the field declarations, lineName first and carBh last.
	 */
	public CjkcPinLine(String lineName, String startName, String endName,
			String price, String runTime, String tuJing, String lineNum,
			String carType, String yz, String carBh) {
		super();
		this.lineName = lineName;
		this.startName = startName;
		this.endName = endName;
		this.price = price;
		this.runTime = runTime;
		this.tuJing = tuJing;
		this.lineNum = lineNum;
		this.carType = carType;
		this.yz = yz;
		this.carBh = carBh;
	}
	
}
