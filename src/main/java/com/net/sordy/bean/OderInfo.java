/*
 * Plain bean for one order's details, read and written through getters and setters with no checks.
 * Unlike GoodsInfo it is neither Serializable nor an ActiveAndroid model. So it cannot be passed
 * whole in an Intent extra as a Serializable, and it cannot be saved to the local database.
 */
package com.net.sordy.bean;

/**
 * 订单详情
 */
public class OderInfo {

	private String card_sn;// 消费密码
	private String card_sn_format;// 格式化的消费密码
	/**
	 * The amount is a string, so arithmetic on it needs parsing first.
	 */
	private String goods_amount;// 金额
	private String goods_id;// 商品id
	private String goods_name;// 商品名
	private String goods_number;// 数量
	/**
	 * These flags are ints, not booleans. Per the notes 1 means used or refundable, and an unset
	 * field stays 0.
	 */
	private int is_used;// 是否已使用(1已使用)
	private String used_msg;// 使用说明
	private int refund;// 可否退款(1可退)
	private String order_sn;// 订单号

	public String getCard_sn() {
		return card_sn;
	}

	public void setCard_sn(String card_sn) {
		this.card_sn = card_sn;
	}

	public String getCard_sn_format() {
		return card_sn_format;
	}

	public void setCard_sn_format(String card_sn_format) {
		this.card_sn_format = card_sn_format;
	}

	public String getGoods_amount() {
		return goods_amount;
	}

	public void setGoods_amount(String goods_amount) {
		this.goods_amount = goods_amount;
	}

	public String getGoods_id() {
		return goods_id;
	}

	public void setGoods_id(String goods_id) {
		this.goods_id = goods_id;
	}

	public String getGoods_name() {
		return goods_name;
	}

	public void setGoods_name(String goods_name) {
		this.goods_name = goods_name;
	}

	public String getGoods_number() {
		return goods_number;
	}

	public void setGoods_number(String goods_number) {
		this.goods_number = goods_number;
	}

	public int getIs_used() {
		return is_used;
	}

	public void setIs_used(int is_used) {
		this.is_used = is_used;
	}

	public String getUsed_msg() {
		return used_msg;
	}

	public void setUsed_msg(String used_msg) {
		this.used_msg = used_msg;
	}

	public int getRefund() {
		return refund;
	}

	public void setRefund(int refund) {
		this.refund = refund;
	}

	public String getOrder_sn() {
		return order_sn;
	}

	public void setOrder_sn(String order_sn) {
		this.order_sn = order_sn;
	}
}
