/*
 * Holds one carousel slide as four String fields with getters and setters; the field comments name
 * the server keys (adpic, adjumpurl, CreateTime, adcomments) a caller reads to fill them, and time
 * is kept as unparsed text.
 */
package com.example.model;

/**
 * 轮播图bean
 *
 */
public class VenueDetailPagerModel {

	/** 图片地址 (adpic) */
	private String pic;

	/** 点击跳转地址 (adjumpurl) */
	private String url;

	/** 创建时间 (CreateTime) */
	private String time;

	/** 标题 (adcomments) */
	private String title;

	public String getPic() {
		return pic;
	}
	public void setPic(String pic) {
		this.pic = pic;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
}
