package com.example.model;

/**
 * 常用线路bean. Gson writes it with the keys "start" and "end", which TicketActivity reads back
 * from the cache; equals and hashCode use both, so saveList.contains finds a line already saved.
 *
 */
public class CommonLineModel {

	/** 出发城市 */
	private String start;

	/** 到达城市 */
	private String end;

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
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof CommonLineModel))
			return false;
		// A null field equals only another null, so two lines both missing an end still match.
		CommonLineModel other = (CommonLineModel) obj;
		return (start == null ? other.start == null : start.equals(other.start))
				&& (end == null ? other.end == null : end.equals(other.end));
	}
	@Override
	public int hashCode() {
		// Must stay in step with equals: lines equal there give the same hash, which HashSet and
		// HashMap keys need.
		int result = 31 + (start == null ? 0 : start.hashCode());
		return 31 * result + (end == null ? 0 : end.hashCode());
	}
	public CommonLineModel(String start, String end) {
		this.start = start;
		this.end = end;
	}
	/**
	 * Gson builds instances through this no-argument constructor when it reads the cache.
	 */
	public CommonLineModel() {
	}
}
