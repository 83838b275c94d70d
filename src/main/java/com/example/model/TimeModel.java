/*
 * Pairs a run id with a departure time String; both constructors and the setters just store
 * values, and the no-arg constructor leaves both fields null.
 */
package com.example.model;

/**
 * 
 * 时间bean
 *
 */
public class TimeModel {

	/** 车次id */
	private String L_id;
	
	/** 时间 */
	private String Deptime;

	
	public String getL_id() {
		return L_id;
	}
	public void setL_id(String l_id) {
		L_id = l_id;
	}
	public String getDeptime() {
		return Deptime;
	}
	public void setDeptime(String deptime) {
		Deptime = deptime;
	}
	@Override
	public String toString() {
		return "TimeModel [L_id=" + L_id + ", Deptime=" + Deptime + "]";
	}
	public TimeModel(String l_id, String deptime) {
		L_id = l_id;
		Deptime = deptime;
	}
	public TimeModel() {
	}
}
