/*
 * Holds one passenger record as a plain serializable bean: the constructor and setters store
 * values, and getters return them unchanged, with no validation or derived state. Fields tagged
 * @Expose are the ones Gson reads and writes when it is built to skip unexposed fields, so city,
 * id and blingIcon stay out of that JSON. The afinal @Id field id serves as the table key.
 * Serializable lets whole instances be passed along or streamed, with serialVersionUID fixed at 1.
 */
package com.example.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Transient;

public class PassengerModel implements Serializable {
	@Transient
	private static final long serialVersionUID = 1L;
	/**
	 * 学生证号
	 */
	@Expose
	private String attendID;//添加证件号码
	/**
	 * Paired with attendName below: this holds the city id and attendName holds its display name.
	 */
	@Expose
	private String attendCID;//添加所属城市id
	@Expose
	private String attendName;//所属城市名称
	
	private String city;
	/**
	 * 年级
	 */
	@Expose
	private String s_grade;
	/**
	 * 班级
	 */
	@Expose
	private String s_class;
	/**
	 * 紧急联系人(空string)
	 */
	@Expose
	private String contactname2;
	/**
	 * 紧急联系电话(空string)
	 */
	@Expose
	private String contacttel2;

	/**
	 * 主键
	 */
	@Id
	private String id;
	/**
	 * 乘车人passengerName
	 */
	@Expose
	private String passName;
	/**
	 * 乘车人身份证号passengerID
	 */
	@Expose
	private String passId;
	/**
	 * 乘车人手机号phoneNo
	 */
	@Expose
	private String passTelep;

	/**
	 * 用户ID键passengerIDKey
	 * 上传字段
	 */
	@Expose
	private String passengerIDKey;
	/**
	 * 票型
	 */
	@Expose
	private int type;
	/**
	 * 默认取票方式
	 * 上传字段
	 */
	@Expose
	private int isdefaultgetticket;
	/**
	 * A float, unlike the String price fields in the route and ticket models, so values such as
	 * 12.5 may not print back exactly as typed.
	 */
	@Expose
	private float price;
	private int blingIcon;	public int getBlingIcon() {
		return blingIcon;
	}
	public void setBlingIcon(int blingIcon) {
		this.blingIcon = blingIcon;
	}
	
	/**
	 * Leaves every String null and type, isdefaultgetticket, price and blingIcon at 0 until
	 * setters fill them.
	 */
	public PassengerModel(){}
	/**
	 * @param id
	 * @param passName
	 * @param passId
	 * @param passTelep
	 * @param price
	 * @param type
	 * @param isdefaultgetticket
	 * @param passengerID
	 */
	public PassengerModel(String id, String passName, String passId,
			String passTelep, float price, int type,int isdefaultgetticket, String passengerID) {
		// Only these eight fields are filled; the attend*, city, grade, class, emergency contact
		// and blingIcon fields keep their defaults.
		this.id = id;
		this.passName = passName;
		this.passId = passId;
		this.passTelep = passTelep;
		this.price = price;
		this.type = type;
		this.isdefaultgetticket = isdefaultgetticket;
		// The last argument, passengerID, goes into passengerIDKey, not passId, so keep the two ID
		// arguments in their declared order.
		this.passengerIDKey = passengerID;
	}
	public String getAttendName() {
		return attendName;
	}
	public void setAttendName(String attendName) {
		this.attendName = attendName;
	}
	public String getAttendCID() {
		return attendCID;
	}
	public void setAttendCID(String attendCID) {
		this.attendCID = attendCID;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public String getS_grade() {
		return s_grade;
	}
	public void setS_grade(String s_grade) {
		this.s_grade = s_grade;
	}
	public String getS_class() {
		return s_class;
	}
	public void setS_class(String s_class) {
		this.s_class = s_class;
	}
	public String getContactname2() {
		return contactname2;
	}
	public void setContactname2(String contactname2) {
		this.contactname2 = contactname2;
	}
	public String getContacttel2() {
		return contacttel2;
	}
	public void setContacttel2(String contacttel2) {
		this.contacttel2 = contacttel2;
	}
	public String getPassengerIDKey() {
		return passengerIDKey;
	}
	public void setPassengerIDKey(String passengerIDKey) {
		this.passengerIDKey = passengerIDKey;
	}
	public int getIsdefaultgetticket() {
		return isdefaultgetticket;
	}
	public void setIsdefaultgetticket(int isdefaultgetticket) {
		this.isdefaultgetticket = isdefaultgetticket;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public float getPrice() {
		return price;
	}
	public void setPrice(float price) {
		this.price = price;
	}
	@Override
	public String toString() {
		// Prints only id, name, ID number and phone; price, type and the other fields are left
		// out, so log lines do not show them.
		return "PassengerModel [id=" + id + ", passName=" + passName
				+ ", passId=" + passId + ", passTelep=" + passTelep + "]";
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getPassName() {
		return passName;
	}
	public void setPassName(String passName) {
		this.passName = passName;
	}
	public String getPassId() {
		return passId;
	}
	public void setPassId(String passId) {
		this.passId = passId;
	}
	public String getPassTelep() {
		return passTelep;
	}
	public void setPassTelep(String passTelep) {
		this.passTelep = passTelep;
	}
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	public String getAttendID() {
		return attendID;
	}
	public void setAttendID(String attendID) {
		this.attendID = attendID;
	}
}
