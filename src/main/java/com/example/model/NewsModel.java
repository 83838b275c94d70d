/*
 * Holds one news item as strings: id, title, content, type and time. equals and hashCode are built
 * from the same four fields and leave out newtime, so items that differ only in time count as
 * equal and share a hash.
 */
package com.example.model;

import java.io.Serializable;

public class NewsModel implements Serializable  {

	private String nid;// 资讯id
	private String newtitle;// 标题
	private String newscontent;// 内容
	private String news_type;// 类型
	private String newtime;//时间
	
	public String getNewtime() {
		return newtime;
	}

	public void setNewtime(String newtime) {
		this.newtime = newtime;
	}

	public String getNid() {
		return nid;
	}

	public void setNid(String nid) {
		this.nid = nid;
	}

	public String getNewtitle() {
		return newtitle;
	}

	public void setNewtitle(String newtitle) {
		this.newtitle = newtitle;
	}

	public String getNewscontent() {
		return newscontent;
	}

	public void setNewscontent(String newscontent) {
		this.newscontent = newscontent;
	}

	public String getNews_type() {
		return news_type;
	}

	public void setNews_type(String news_type) {
		this.news_type = news_type;
	}

	/**
	 * newtime is left out of the printed text.
	 */
	@Override
	public String toString() {
		return "NewsModel [nid=" + nid + ", newtitle=" + newtitle + ", newscontent=" + newscontent + ", news_type="
				+ news_type + "]";
	}

	/**
	 * Each null field adds 0, so an instance with all four fields null hashes to 923521, which is
	 * 31 to the fourth power.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((news_type == null) ? 0 : news_type.hashCode());
		result = prime * result + ((newscontent == null) ? 0 : newscontent.hashCode());
		result = prime * result + ((newtitle == null) ? 0 : newtitle.hashCode());
		result = prime * result + ((nid == null) ? 0 : nid.hashCode());
		return result;
	}

	/**
	 * getClass is compared, so a subclass instance never equals a NewsModel.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		NewsModel other = (NewsModel) obj;
		// A field matches when both sides are null or both hold equal strings; the first mismatch
		// returns false.
		if (news_type == null) {
			if (other.news_type != null)
				return false;
		} else if (!news_type.equals(other.news_type))
			return false;
		if (newscontent == null) {
			if (other.newscontent != null)
				return false;
		} else if (!newscontent.equals(other.newscontent))
			return false;
		if (newtitle == null) {
			if (other.newtitle != null)
				return false;
		} else if (!newtitle.equals(other.newtitle))
			return false;
		if (nid == null) {
			if (other.nid != null)
				return false;
		} else if (!nid.equals(other.nid))
			return false;
		return true;
	}

	
}
