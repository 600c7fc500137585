/*
 * An ActiveAndroid Model row in the InCart table with three string columns. FSearchHisAdp shows
 * its goodsName as the text of each search-history row.
 */
package com.net.sordy.bean;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * 本地记录：搜索历史(goodsName为搜索词，goodsIcon为账号或"test")，按goodsId可删
 */
@Table(name = "InCart")
public class InCart extends Model {

	@Column(name = "GoodsId")
	private String goodsId;// 商品id
	@Column(name = "GoodsName")
	private String goodsName;// 名称/搜索词
	@Column(name = "GoodsIcon")
	private String goodsIcon;

	public String getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public void setGoodsIcon(String goodsIcon) {
		this.goodsIcon = goodsIcon;
	}
}
