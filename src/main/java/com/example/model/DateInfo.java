/*
 * Describes one calendar cell: year, month and day numbers, flags for whether it is in the current
 * month, is the current day and is a work day, plus an id and a display string. equals and
 * hashCode use only the numbers and the three flags, so they agree with each other and ignore l_id
 * and dateString.
 */
package com.example.model;

public class DateInfo {

	private int year, month, date;
	private boolean isThisMonth;
	private boolean isThisDay;
	private boolean isWork;
	private String l_id;
	
	
	private String dateString;
	
	
	public String getL_id() {
		return l_id;
	}
	public void setL_id(String l_id) {
		this.l_id = l_id;
	}
	public boolean isWork() {
		return isWork;
	}
	public void setWork(boolean isWork) {
		this.isWork = isWork;
	}
	public int getYear() {
		return year;
	}
	public void setYear(int year) {
		this.year = year;
	}
	public int getMonth() {
		return month;
	}
	public void setMonth(int month) {
		this.month = month;
	}
	public int getDate() {
		return date;
	}
	public void setDate(int date) {
		this.date = date;
	}
	public boolean isThisMonth() {
		return isThisMonth;
	}
	public String getDateString() {
		return dateString;
	}
	public void setDateString(String dateString) {
		this.dateString = dateString;
	}
	public void setThisMonth(boolean isThisMonth) {
		this.isThisMonth = isThisMonth;
	}
	public boolean isThisDay() {
		return isThisDay;
	}
	public void setThisDay(boolean isThisDay) {
		this.isThisDay = isThisDay;
	}
	@Override
	public String toString() {
		return "DateInfo [year=" + year + ", month=" + month + ", date=" + date
				+ ", isThisMonth=" + isThisMonth + ", isThisDay=" + isThisDay
				+ ", isWork=" + isWork + "]";
	}
	
	/**
	 * Booleans add 1231 or 1237, as Boolean.hashCode does, and a new instance with all zeros and
	 * false flags hashes to 2067939382. The hash uses mutable fields, so an instance held in a
	 * hash set or map must not be changed through its setters.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + date;
		result = prime * result + (isThisDay ? 1231 : 1237);
		result = prime * result + (isThisMonth ? 1231 : 1237);
		result = prime * result + (isWork ? 1231 : 1237);
		result = prime * result + month;
		result = prime * result + year;
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		DateInfo other = (DateInfo) obj;
		if (date != other.date)
			return false;
		if (isThisDay != other.isThisDay)
			return false;
		if (isThisMonth != other.isThisMonth)
			return false;
		if (isWork != other.isWork)
			return false;
		if (month != other.month)
			return false;
		if (year != other.year)
			return false;
		return true;
	}
	
	
}
