/*
 * Carries one route's details as Strings only: origin, boarding stop, alighting stop and
 * destination, each with a name plus distance or coordinate text, along with times, line number
 * and state, station codes and names, price and a seat field. No constructor is declared, so
 * Java's default no-arg one creates an instance with every field null, and setters fill it in.
 * Getters hand back exactly what was set, with no parsing or checks. Unlike the other models in
 * this package, it has no Gson or afinal annotations and is not Serializable.
 */
package com.example.model;

/**
 * 路线详情model
 *
 */
public class RouteDetailModel {

	/**
	 * Every field, including distances, coordinates, times and price, is a String, so callers must
	 * parse any number or time themselves and handle null.
	 */
	private String id;
	private String originname;
	/**
	 * Kept as text, so no unit or numeric range is enforced; "1.5" and "abc" are stored alike.
	 */
	private String origindistance;
	/**
	 * Both coordinates share one String, and its format is not checked here; the same holds for
	 * startxy, endxy and destinationxy.
	 */
	private String originxy;
	private String startname;
	private String startxy;
	/**
	 * Stored as given, with no check that starttime comes before endtime.
	 */
	private String starttime;
	private String endname;
	private String endxy;
	private String endtime;
	private String destinationname;
	private String destinationdistance;
	private String destinationxy;
	/**
	 * 车次号
	 */
	private String lineid;
	/**
	 * 路线状态
	 */
	private String linestate;
	/**
	 * Has getter and setter like the rest but sits apart from them near the end, and toString
	 * prints it after price.
	 */
	private String dcyxsj;
	/**
	 * 起点站编码
	 */
	private String qdzbm;
	/**
	 * 终点站编码
	 */
	private String zdzbm;
	/**
	 * 起点站名称
	 */
	private String qdzmc;
	/**
	 * 终点站名称
	 */
	private String zdzmc;
	/**
	 * 路线名称
	 */
	private String linename;
	/**
	 * 价格
	 */
	private String price;
	
	/**
	 * Set and read only through its own accessors; nothing else in this class uses it.
	 */
	private String yzmseats;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getOriginname() {
		return originname;
	}
	public void setOriginname(String originname) {
		this.originname = originname;
	}
	public String getOrigindistance() {
		return origindistance;
	}
	public void setOrigindistance(String origindistance) {
		this.origindistance = origindistance;
	}
	public String getOriginxy() {
		return originxy;
	}
	public void setOriginxy(String originxy) {
		this.originxy = originxy;
	}
	public String getStartname() {
		return startname;
	}
	public void setStartname(String startname) {
		this.startname = startname;
	}
	public String getStartxy() {
		return startxy;
	}
	public void setStartxy(String startxy) {
		this.startxy = startxy;
	}
	public String getStarttime() {
		return starttime;
	}
	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}
	public String getEndname() {
		return endname;
	}
	public void setEndname(String endname) {
		this.endname = endname;
	}
	public String getEndxy() {
		return endxy;
	}
	public void setEndxy(String endxy) {
		this.endxy = endxy;
	}
	public String getEndtime() {
		return endtime;
	}
	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}
	public String getDestinationname() {
		return destinationname;
	}
	public void setDestinationname(String destinationname) {
		this.destinationname = destinationname;
	}
	public String getDestinationdistance() {
		return destinationdistance;
	}
	public void setDestinationdistance(String destinationdistance) {
		this.destinationdistance = destinationdistance;
	}
	public String getDestinationxy() {
		return destinationxy;
	}
	public void setDestinationxy(String destinationxy) {
		this.destinationxy = destinationxy;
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
	
	public String getQdzbm() {
		return qdzbm;
	}
	public void setQdzbm(String qdzbm) {
		this.qdzbm = qdzbm;
	}
	
	public String getZdzbm() {
		return zdzbm;
	}
	public void setZdzbm(String zdzbm) {
		this.zdzbm = zdzbm;
	}
	public String getQdzmc() {
		return qdzmc;
	}
	public void setQdzmc(String qdzmc) {
		this.qdzmc = qdzmc;
	}
	public String getZdzmc() {
		return zdzmc;
	}
	public void setZdzmc(String zdzmc) {
		this.zdzmc = zdzmc;
	}
	public String getLinename() {
		return linename;
	}
	public void setLinename(String linename) {
		this.linename = linename;
	}
	/**
	 * Returned as the raw String, while PassengerModel keeps price as a float, so moving a value
	 * between the two needs an explicit conversion.
	 */
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getDcyxsj() {
		return dcyxsj;
	}
	public void setDcyxsj(String dcyxsj) {
		this.dcyxsj = dcyxsj;
	}
	public String getYzmseats() {
		return yzmseats;
	}
	public void setYzmseats(String yzmseats) {
		this.yzmseats = yzmseats;
	}
	@Override
	public String toString() {
		// Concatenates all twenty fields in a fixed order; any null field prints as the text
		// "null", so an all-empty instance still yields a full line.
		return "RouteDetailModel [id=" + id + ", originname=" + originname
				+ ", origindistance=" + origindistance + ", originxy="
				+ originxy + ", startname=" + startname + ", startxy="
				+ startxy + ", starttime=" + starttime + ", endname="
				+ endname + ", endxy=" + endxy + ", endtime=" + endtime
				+ ", destinationname=" + destinationname
				+ ", destinationdistance=" + destinationdistance
				+ ", destinationxy=" + destinationxy + ", lineid=" + lineid
				+ ", linestate=" + linestate + ", qdzbm=" + qdzbm + ", zdzbm="
				+ zdzbm + ", qdzmc=" + qdzmc + ", zdzmc=" + zdzmc
				+ ", linename=" + linename + ", price=" + price + ", dcyxsj="
				+ dcyxsj + ", yzmseats=" + yzmseats + "]";
	}
	
}
