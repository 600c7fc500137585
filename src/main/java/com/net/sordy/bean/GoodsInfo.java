package com.net.sordy.bean;

import java.io.Serializable;

/**
 * 商品/商家/订单信息，在页面之间用Intent传递
 */
public class GoodsInfo implements Serializable {

	private String goodsId;// 商品id(商家为company_id)
	private String goodsName;// 名称
	private String goodsImg;// 图片，多张用|分隔
	private String goodsIcon;// 图标
	private double goodsPrice;// 价格
	private String goodsPercent;// 好评率
	private int salecount;// 销量
	private int goodsComment;// 评价数
	private int isPhone;// 1为VIP
	private String price;// 价格
	private String market_price;// 门市价
	private String goodsdayprice;// 日租金
	private String goodsdeposit;// 押金
	private int goodsstate;// 商品状态
	private String goodsdes;// 描述
	private String goodsplace;// 地点
	private String distance;// 距离
	private String address;// 地址
	private String tel;// 电话
	private String catename;// 分类名
	private int cateid;// 分类id
	private int ttcount;// 总条数
	private String content;// 内容
	private int count;// 数量
	private int dstate;// 订单状态
	private int orderid;// 订单id
	private String orderno;// 订单号
	private String order_id;// 订单id
	private String order_sn;// 订单编号
	private String order_status;// 订单状态文字
	private String status_code;// 订单状态码
	private String goods_number;// 数量
	private String goodsusertel;// 物主电话
	private String goodsusername;// 物主昵称
	private String userheadimg;// 物主头像
	private String owndername;// 物主名
	private String lendnickname;// 借方昵称
	private int usedays;// 租用天数
	private String useamount;// 租用金额
	private String alipay;// 支付宝支付串
	private String wxappid;// 微信支付appid
	private String wxmch_id;// 微信支付商户号
	private String wxnonce_str;// 微信支付随机串
	private String wxprepay_id;// 微信预支付id
	private String wxsign;// 微信支付签名
	private String wxtimestamp;// 微信支付时间戳

	public GoodsInfo() {
	}

	public GoodsInfo(String goodsId, String goodsImg, String goodsName, String goodsIcon,
			double goodsPrice, String goodsPercent, int salecount, int goodsComment, int isPhone) {
		this.goodsId = goodsId;
		this.goodsImg = goodsImg;
		this.goodsName = goodsName;
		this.goodsIcon = goodsIcon;
		this.goodsPrice = goodsPrice;
		this.goodsPercent = goodsPercent;
		this.salecount = salecount;
		this.goodsComment = goodsComment;
		this.isPhone = isPhone;
	}

	public String getGoodsId() {
		return goodsId;
	}

	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public String getGoodsImg() {
		return goodsImg;
	}

	public void setGoodsImg(String goodsImg) {
		this.goodsImg = goodsImg;
	}

	public void setGoodsIcon(String goodsIcon) {
		this.goodsIcon = goodsIcon;
	}

	public double getGoodsPrice() {
		return goodsPrice;
	}

	public void setGoodsPrice(double goodsPrice) {
		this.goodsPrice = goodsPrice;
	}

	public String getGoodsPercent() {
		return goodsPercent;
	}

	public int getSalecount() {
		return salecount;
	}

	public void setSalecount(int salecount) {
		this.salecount = salecount;
	}

	public int getGoodsComment() {
		return goodsComment;
	}

	public int getIsPhone() {
		return isPhone;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getMarket_price() {
		return market_price;
	}

	public void setMarket_price(String market_price) {
		this.market_price = market_price;
	}

	public String getGoodsdayprice() {
		return goodsdayprice;
	}

	public void setGoodsdayprice(String goodsdayprice) {
		this.goodsdayprice = goodsdayprice;
	}

	public String getGoodsdeposit() {
		return goodsdeposit;
	}

	public void setGoodsdeposit(String goodsdeposit) {
		this.goodsdeposit = goodsdeposit;
	}

	public void setGoodsstate(int goodsstate) {
		this.goodsstate = goodsstate;
	}

	public String getGoodsdes() {
		return goodsdes;
	}

	public void setGoodsdes(String goodsdes) {
		this.goodsdes = goodsdes;
	}

	public String getGoodsplace() {
		return goodsplace;
	}

	public void setGoodsplace(String goodsplace) {
		this.goodsplace = goodsplace;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getCatename() {
		return catename;
	}

	public void setCatename(String catename) {
		this.catename = catename;
	}

	public void setCateid(int cateid) {
		this.cateid = cateid;
	}

	public int getTtcount() {
		return ttcount;
	}

	public void setTtcount(int ttcount) {
		this.ttcount = ttcount;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getDstate() {
		return dstate;
	}

	public void setDstate(int dstate) {
		this.dstate = dstate;
	}

	public int getOrderid() {
		return orderid;
	}

	public void setOrderid(int orderid) {
		this.orderid = orderid;
	}

	public String getOrderno() {
		return orderno;
	}

	public void setOrderno(String orderno) {
		this.orderno = orderno;
	}

	public String getOrder_id() {
		return order_id;
	}

	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}

	public void setOrder_sn(String order_sn) {
		this.order_sn = order_sn;
	}

	public String getOrder_status() {
		return order_status;
	}

	public void setOrder_status(String order_status) {
		this.order_status = order_status;
	}

	public String getStatus_code() {
		return status_code;
	}

	public void setStatus_code(String status_code) {
		this.status_code = status_code;
	}

	public String getGoods_number() {
		return goods_number;
	}

	public void setGoods_number(String goods_number) {
		this.goods_number = goods_number;
	}

	public String getGoodsusertel() {
		return goodsusertel;
	}

	public void setGoodsusertel(String goodsusertel) {
		this.goodsusertel = goodsusertel;
	}

	public String getGoodsusername() {
		return goodsusername;
	}

	public void setGoodsusername(String goodsusername) {
		this.goodsusername = goodsusername;
	}

	public void setUserheadimg(String userheadimg) {
		this.userheadimg = userheadimg;
	}

	public void setOwndername(String owndername) {
		this.owndername = owndername;
	}

	public void setLendnickname(String lendnickname) {
		this.lendnickname = lendnickname;
	}

	public int getUsedays() {
		return usedays;
	}

	public void setUsedays(int usedays) {
		this.usedays = usedays;
	}

	public String getUseamount() {
		return useamount;
	}

	public void setUseamount(String useamount) {
		this.useamount = useamount;
	}

	public void setAlipay(String alipay) {
		this.alipay = alipay;
	}

	public void setWxappid(String wxappid) {
		this.wxappid = wxappid;
	}

	public void setWxmch_id(String wxmch_id) {
		this.wxmch_id = wxmch_id;
	}

	public void setWxnonce_str(String wxnonce_str) {
		this.wxnonce_str = wxnonce_str;
	}

	public void setWxprepay_id(String wxprepay_id) {
		this.wxprepay_id = wxprepay_id;
	}

	public void setWxsign(String wxsign) {
		this.wxsign = wxsign;
	}

	public void setWxtimestamp(String wxtimestamp) {
		this.wxtimestamp = wxtimestamp;
	}
}
