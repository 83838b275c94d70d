package com.example.model;

/**
 * 定位结果. Plain public fields; "latitue" is spelled as LocationTask uses it.
 *
 */
public class PositionEntity {

	/** 纬度 */
	public double latitue;

	/** 经度 */
	public double longitude;

	/** 城市 */
	public String city;

	/** 地址 */
	public String address;
}
