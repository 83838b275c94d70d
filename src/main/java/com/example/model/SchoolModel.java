package com.example.model;

import java.io.Serializable;

/**
 * 学校bean. Serializable because it is passed back to the caller as the "school" extra.
 *
 */
public class SchoolModel implements Serializable {

	/**
	 * The id is fixed, so an instance written into an extra reads back as long as the fields keep
	 * their names and types.
	 */
	private static final long serialVersionUID = 1L;

	/** 学校id */
	private String school_id;

	/** 学校名称 */
	private String school_name;

	/** 学校类型 */
	private String school_type;

	/** 经度 */
	private String longitude;

	/** 纬度 */
	private String latitude;

	/**
	 * There are no setters and no getter for school_type: the values are fixed by the constructor.
	 */
	public String getSchool_id() {
		return school_id;
	}
	public String getSchool_name() {
		return school_name;
	}
	public String getLongitude() {
		return longitude;
	}
	public String getLatitude() {
		return latitude;
	}
	/**
	 * Note the order: longitude comes before latitude, as GetSchoolActivity passes them.
	 */
	public SchoolModel(String school_id, String school_name, String school_type,
			String longitude, String latitude) {
		this.school_id = school_id;
		this.school_name = school_name;
		this.school_type = school_type;
		this.longitude = longitude;
		this.latitude = latitude;
	}
}
