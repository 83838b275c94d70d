package com.example.model;

/**
 * 订单bean ("我的订单" 列表的一行)
 *
 */
public class OrderModel {

	/**
	 * Set only by the constructor. No getter reads it, but toString prints it.
	 */
	private String id;

	/** 车次 (cc); tour orders pass the order type here */
	private String trainNumber;

	/** 发车时间 (fcsj) */
	private String date;

	/** 出发站 */
	private String startStation;

	/** 到达站 */
	private String endStation;

	/** 出发时间; custom-bus orders pass the order type here */
	private String startTime;

	/** 到达时间; MineOrderListActivity always passes "" */
	private String endTime;

	/** 价格; MineOrderListActivity always passes "" */
	private String price;

	/** Ninth constructor slot; MineOrderListActivity always passes "" and nothing reads it. */
	private String other;

	/** 订单状态文字 */
	private String fg;

	/** 订单号 */
	private String orderID;

	/** 订单类型 (长途车, 旅游直通, …) */
	private String orderType;

	/** 外部订单号 */
	private String outsideorderid;

	/** 退票按钮标志 */
	private String refundbuttonfg;

	public String getTrainNumber() {
		return trainNumber;
	}
	public String getDate() {
		return date;
	}
	public String getStartStation() {
		return startStation;
	}
	public String getEndStation() {
		return endStation;
	}
	public String getStartTime() {
		return startTime;
	}
	public String getFg() {
		return fg;
	}
	public String getOrderID() {
		return orderID;
	}
	public String getOrderType() {
		return orderType;
	}
	public String getOutsideorderid() {
		return outsideorderid;
	}
	public String getRefundbuttonfg() {
		return refundbuttonfg;
	}
	public void setRefundbuttonfg(String refundbuttonfg) {
		this.refundbuttonfg = refundbuttonfg;
	}
	/**
	 * Lists all thirteen fields, including id, endTime, price and other, which have no getters,
	 * plus refundbuttonfg, which only its setter fills.
	 */
	@Override
	public String toString() {
		return "OrderModel [id=" + id + ", trainNumber=" + trainNumber
				+ ", date=" + date + ", startStation=" + startStation
				+ ", endStation=" + endStation + ", startTime=" + startTime
				+ ", endTime=" + endTime + ", price=" + price + ", other="
				+ other + ", fg=" + fg + ", orderID=" + orderID
				+ ", orderType=" + orderType + ", outsideorderid="
				+ outsideorderid + ", refundbuttonfg=" + refundbuttonfg + "]";
	}
	/**
	 * The order of the slots follows MineOrderListActivity and the two order adapters:
	 * CtOrderListAdapter shows getTrainNumber (cc), getDate (fcsj) and getStartTime (the time cut
	 * from fcsj).
	 */
	public OrderModel(String id, String trainNumber, String date,
			String startStation, String endStation, String startTime,
			String endTime, String price, String other, String fg,
			String orderID, String orderType, String outsideorderid) {
		// Thirteen parameters of the same type: the compiler cannot catch a swapped pair, so
		// callers must follow the slot order described above.
		this.id = id;
		this.trainNumber = trainNumber;
		this.date = date;
		this.startStation = startStation;
		this.endStation = endStation;
		this.startTime = startTime;
		this.endTime = endTime;
		this.price = price;
		this.other = other;
		this.fg = fg;
		this.orderID = orderID;
		this.orderType = orderType;
		this.outsideorderid = outsideorderid;
	}
}
