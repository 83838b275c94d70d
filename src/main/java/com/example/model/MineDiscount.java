/*
 * Represents one coupon owned by the user: an id plus four strings for amount or rate, date range,
 * status and type. The meaning of hongBaoPrice and hongBaoRiQiFanWei depends on hongBaoType, as
 * the field notes say; the class itself does not check or convert any value.
 */
package com.example.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Transient;

/**
 * 用户所拥有的优惠券
 */
public class MineDiscount implements Serializable

{
	@Transient
	private static final long serialVersionUID = 1L;

	@Id
	private String id;
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@Expose
	private String hongBaoPrice;// HongBaoPrice 红包面额价格或比例金额 注：(用户选择时用）当类型是抵用券时就是抵用券的价格
								// 当类型为折扣卡时就是折扣卡的 折扣比率

	@Expose
	private String hongBaoRiQiFanWei;// HongBaoRiQiFanWei 范围当类型是抵用券和折扣卡时是[代金券]时为1月10点前,白天两人以上拼车
										// 当类型为折扣卡时为始发日期结束 日期

	@Expose
	private String hongBaoStatus;// HongBaoStatus 红包状态：1可用2-已用

	@Expose
	private String hongBaoType;// HongBaoType 类型抵用券为[代金券]折扣卡为[优惠卡]

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public String getHongBaoPrice() {
		return hongBaoPrice;
	}

	public void setHongBaoPrice(String hongBaoPrice) {
		this.hongBaoPrice = hongBaoPrice;
	}

	public String getHongBaoRiQiFanWei() {
		return hongBaoRiQiFanWei;
	}

	public void setHongBaoRiQiFanWei(String hongBaoRiQiFanWei) {
		this.hongBaoRiQiFanWei = hongBaoRiQiFanWei;
	}

	public String getHongBaoStatus() {
		return hongBaoStatus;
	}

	public void setHongBaoStatus(String hongBaoStatus) {
		this.hongBaoStatus = hongBaoStatus;
	}

	public String getHongBaoType() {
		return hongBaoType;
	}

	public void setHongBaoType(String hongBaoType) {
		this.hongBaoType = hongBaoType;
	}

	/**
	 * toString omits id, so two coupons with equal values print the same.
	 */
	@Override
	public String toString() {
		return "MineDiscount [hongBaoPrice=" + hongBaoPrice + ", hongBaoRiQiFanWei=" + hongBaoRiQiFanWei
				+ ", hongBaoStatus=" + hongBaoStatus + ", hongBaoType=" + hongBaoType + "]";
	}

	/**
	 * Arguments are all Strings: id first, then price, date range, status and type, matching the
	 * field order.
	 */
	public MineDiscount(String id,String hongBaoPrice, String hongBaoRiQiFanWei, String hongBaoStatus, String hongBaoType) {
		super();
		this.id=id;
		this.hongBaoPrice = hongBaoPrice;
		this.hongBaoRiQiFanWei = hongBaoRiQiFanWei;
		this.hongBaoStatus = hongBaoStatus;
		this.hongBaoType = hongBaoType;
	}

	public MineDiscount() {
		super();
	}

}
