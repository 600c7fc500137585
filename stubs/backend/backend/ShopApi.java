/*
 * Part of the backend stand-in server (stubs/backend), not part of the app: accounts, SMS codes,
 * start-up calls, the discount shop (action.php acts, user.php, the shop's .jhtml calls), the
 * WeChat sign-in stand-in (api.weixin.qq.com) and the payment page and notification.
 *
 * Payment: order_payinfo only hands out the payment parameters (for an existing unpaid order, or
 * a new one for goods_id + num). An order becomes paid only when the payment provider notifies
 * POST https://www.shop.example/pay_notify.php with out_trade_no (the order_sn), total_fee and
 * trade_status=TRADE_SUCCESS, as the notify_url in the alipay string says; the app's billing
 * stand-in (or a test) is that provider. A top-up is the same: act=recharge (user_id, password,
 * amount) hands out the parameters for a "CZ..." trade, and its notification credits the balance.
 */
package backend;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import backend.Backend.Req;
import backend.Backend.Res;
import backend.Store.Account;
import backend.Store.Company;
import backend.Store.Order;
import backend.Store.ShopGoods;
import backend.Store.ShopOrder;
import backend.Store.Voucher;

class ShopApi {

	static final String IMG_HOST = "www.shop.example";
	static final String[] STATUS_TEXT = { "", "待付款", "待消费", "已消费", "已退款" };

	final Store s;

	ShopApi(Store s) {
		this.s = s;
	}

	static Map<String, Object> fail(String content) {
		return Json.map("error", 1, "content", content, "message", content);
	}

	/** The caller of a user_id + password act, or null when they do not match an active account. */
	Account user(Req r) {
		Account a = s.accountById(r.p("user_id"));
		if (a == null || a.disabled || !Store.passwordMatches(a, r.p("password"))) {
			return null;
		}
		return a;
	}

	// ---- SMS codes ----

	static boolean phone(String p) {
		return p.matches("1\\d{10}");
	}

	String issueCode(String phone, String type) {
		String code = s.digits(6);
		s.smsCodes.put(phone, new String[] { code, type, String.valueOf(System.currentTimeMillis() + 10 * 60 * 1000) });
		System.setProperty("backend.sms." + phone, code);
		System.out.println("SMS to " + phone + ": " + code);
		return code;
	}

	boolean codeOk(String phone, String code, String type) {
		String[] c = s.smsCodes.get(phone);
		return c != null && !code.isEmpty() && c[0].equals(code) && (type == null || c[1].equals(type))
				&& System.currentTimeMillis() < Long.parseLong(c[2]);
	}

	Account newAccount(String phone, String password) {
		Account a = new Account();
		int id = 1000;
		for (Account o : s.accounts) {
			id = Math.max(id, o.id);
		}
		a.id = id + 1;
		a.username = phone;
		a.password = password;
		a.salt = s.digits(4);
		a.nickname = "用户" + phone.substring(phone.length() - 4);
		a.gender = 2;
		a.headimg = "/images/head_default.png";
		a.xm = "";
		a.dh = phone;
		a.dz = "";
		s.accounts.add(a);
		return a;
	}

	// ---- action.php ----

	Object action(Req r) {
		String act = r.p("act");
		if (act.equals("signin")) {
			Account a = s.accountByName(r.p("username"));
			if (a == null || !a.password.equals(r.p("password"))) {
				return Json.map("error", "用户名或密码错误", "content", "用户名或密码错误");
			}
			if (a.disabled) {
				return Json.map("error", "账号已被禁用", "content", "账号已被禁用，请联系管理员");
			}
			Company c = s.company(a.companyId);
			String cname = c == null ? "" : c.name;
			return Json.map("error", "no", "content", "登录成功", "user_id", String.valueOf(a.id),
					"ec_salt", a.salt, "company_id", a.companyId, "company_name", cname, "compnay_id", a.companyId,
					"compnay_name", cname);
		}
		if (act.equals("send_vcode")) {
			String phone = r.p("user_name");
			String type = r.p("type");
			if (!phone(phone)) {
				return fail("手机号码格式不正确");
			}
			if (type.equals("register") && s.accountByName(phone) != null) {
				return fail("该手机号已注册");
			}
			if (type.equals("forget") && s.accountByName(phone) == null) {
				return fail("该手机号未注册");
			}
			if (!type.equals("register") && !type.equals("forget")) {
				return fail("未知的验证码类型");
			}
			issueCode(phone, type);
			return Json.map("error", 0, "content", "验证码已发送");
		}
		if (act.equals("check_smscode")) {
			if (!codeOk(r.p("user_name"), r.p("smscode"), null)) {
				return fail("验证码不正确或已过期");
			}
			return Json.map("error", 0, "content", "验证码正确");
		}
		if (act.equals("feedback")) {
			String text = r.p("msg_content");
			if (text.isEmpty()) {
				return fail("请输入反馈内容");
			}
			String from = r.p("user_id").isEmpty() ? "guest" : r.p("user_id");
			s.feedback.add(from + ": " + text);
			System.out.println("Feedback from " + from + ": " + text);
			return Json.map("error", 0, "content", "提交成功");
		}
		if (act.equals("banner")) {
			List<Object> list = new ArrayList<Object>();
			for (String[] b : s.banners) {
				list.add(Json.map("src", Backend.url(IMG_HOST, b[0]), "text", b[1], "goods_id", b[2]));
			}
			return Json.map("error", 0, "banners", list);
		}
		if (act.equals("companylist")) {
			return companyList(r);
		}
		if (act.equals("brandlist")) {
			Set<String> brands = new LinkedHashSet<String>();
			for (Company c : s.companies) {
				brands.add(c.brand);
			}
			List<Object> list = new ArrayList<Object>();
			for (String b : brands) {
				list.add(Json.map("brand_name", b));
			}
			return list;
		}
		if (act.equals("hotsearch")) {
			List<Map.Entry<String, Integer>> words = new ArrayList<Map.Entry<String, Integer>>(s.hotSearch.entrySet());
			Collections.sort(words, new Comparator<Map.Entry<String, Integer>>() {
				public int compare(Map.Entry<String, Integer> a, Map.Entry<String, Integer> b) {
					return b.getValue() - a.getValue();
				}
			});
			List<Object> list = new ArrayList<Object>();
			for (int i = 0; i < words.size() && i < 10; i++) {
				list.add(words.get(i).getKey());
			}
			return list;
		}
		if (act.equals("4zhe")) {
			Voucher v = s.voucher(r.i("goods_id", -1));
			if (v == null) {
				return fail("商品不存在");
			}
			List<Company> shops = new ArrayList<Company>();
			for (Integer id : v.companies) {
				shops.add(s.company(id));
			}
			List<Object> list = new ArrayList<Object>();
			for (Company c : byDistance(shops, r)) {
				list.add(Json.map("company_id", String.valueOf(c.id), "company_name", c.name, "address", c.address, "phone",
						c.phone, "juli", juli(c, r)));
			}
			return Json.map("error", 0, "goods_id", String.valueOf(v.id), "name", v.name, "price", Store.money(v.price),
					"market_price", Store.money(v.marketPrice), "neirong", v.neirong, "pic", Backend.url(IMG_HOST, v.pic),
					"xuzhi", v.xuzhi, "company", list);
		}
		if (act.equals("companyinfo")) {
			Company c = s.company(r.i("company_id", -1));
			if (c == null) {
				return fail("商家不存在");
			}
			List<Object> goods = new ArrayList<Object>();
			for (Voucher v : s.vouchers) {
				if (v.companies.contains(c.id)) {
					goods.add(Json.map("goods_id", String.valueOf(v.id), "goods_pic", Backend.url(IMG_HOST, v.pic),
							"goods_name", v.name, "price", Store.money(v.price), "market_price", Store.money(v.marketPrice)));
				}
			}
			return Json.map("error", 0, "company_id", String.valueOf(c.id), "company_name", c.name, "opening_time",
					c.openingTime, "address", c.address, "phone", c.phone, "pic", Backend.url(IMG_HOST, c.pic), "goods_list",
					goods);
		}
		Account a = user(r);
		if (act.equals("get_user_info") || act.startsWith("collection") || act.equals("delete_collection")
				|| act.startsWith("order_") || act.equals("refund") || act.equals("recharge") || act.equals("check_cardsn") || act.startsWith("hexiao")) {
			if (a == null) {
				return fail("用户验证失败，请重新登录");
			}
		} else {
			return null;
		}
		if (act.equals("get_user_info")) {
			Company c = s.company(a.companyId);
			return Json.map("error", 0, "user_money",
					Store.money(a.money), "pay_points", String.valueOf(a.points), "company_id", a.companyId, "company_name",
					c == null ? "" : c.name);
		}
		if (act.equals("collection")) {
			Company c = s.company(r.i("company_id", -1));
			if (c == null) {
				return fail("商家不存在");
			}
			if (!a.favourites.add(c.id)) {
				return fail("您已经收藏过该商家");
			}
			return Json.map("error", 0, "message", "收藏成功");
		}
		if (act.equals("collection_list")) {
			List<Object> list = new ArrayList<Object>();
			for (Integer id : a.favourites) {
				list.add(companyRow(s.company(id), r));
			}
			return Json.map("error", 0, "data", list);
		}
		if (act.equals("delete_collection")) {
			if (!a.favourites.remove(Integer.valueOf(r.i("company_id", -1)))) {
				return fail("该商家不在收藏中");
			}
			return Json.map("error", 0, "message", "删除收藏成功");
		}
		if (act.equals("order_list")) {
			return orderList(a, r);
		}
		if (act.equals("order_payinfo")) {
			return payInfo(a, r);
		}
		if (act.equals("recharge")) {
			long cents;
			try {
				cents = Store.cents(r.p("amount"));
			} catch (RuntimeException e) {
				cents = 0;
			}
			if (cents <= 0) {
				return fail("请输入正确的充值金额");
			}
			String sn = "CZ" + new SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date()) + s.digits(4);
			s.topUps.put(sn, new long[] { a.id, cents, 0 });
			Map<String, Object> answer = Json.map("error", 0, "order_sn", sn);
			answer.putAll(payParams(sn, "账户充值", cents));
			return answer;
		}
		if (act.equals("order_info") || act.equals("refund")) {
			Order o = s.order(r.i("order_id", -1));
			if (o == null || o.userId != a.id) {
				return fail("订单不存在");
			}
			Voucher v = s.voucher(o.goodsId);
			if (act.equals("refund")) {
				if (o.status != 2) {
					return fail(o.status == 1 ? "订单未支付，不能退款" : "该订单不能退款");
				}
				o.status = 4;
				o.cardSn = "";
				s.book(a, o.price * o.number, "退款：" + v.name);
				return Json.map("error", 0, "message", "退款成功，款项已退回余额");
			}
			String usedMsg = "";
			if (o.status == 3) {
				usedMsg = "已于" + Store.time(o.usedTime).substring(0, 16) + "在" + s.company(o.usedCompany).name + "消费";
			} else if (o.status == 4) {
				usedMsg = "已退款";
			}
			return Json.map("error", 0, "order_id", String.valueOf(o.id), "order_sn", o.sn, "card_sn", o.cardSn,
					"card_sn_format", formatCard(o.cardSn), "goods_id", String.valueOf(o.goodsId), "goods_name", v.name,
					"goods_number", String.valueOf(o.number), "goods_price", Store.money(o.price), "goods_amount",
					Store.money(o.price * o.number), "status_code", String.valueOf(o.status), "order_status",
					STATUS_TEXT[o.status], "is_used", o.status == 3 ? 1 : 0, "used_msg", usedMsg, "refund",
					o.status == 2 ? 1 : 0);
		}
		// merchant acts
		Company mine = s.company(a.companyId);
		if (mine == null) {
			return fail("您不是商家账号");
		}
		if (act.equals("check_cardsn") || act.equals("hexiao")) {
			String card = r.p("card_sn").replace(" ", "");
			Order o = null;
			for (Order x : s.orders) {
				if (!card.isEmpty() && card.equals(x.cardSn)) {
					o = x;
				}
			}
			if (o == null) {
				return fail("消费密码不存在");
			}
			Voucher v = s.voucher(o.goodsId);
			if (o.status == 3) {
				return fail("该消费密码已使用");
			}
			if (o.status != 2) {
				return fail("该消费密码已失效");
			}
			if (!v.companies.contains(mine.id)) {
				return fail("本店不支持该电子卷");
			}
			String what = v.name + " x" + o.number + "，金额￥" + Store.money(o.price * o.number);
			if (act.equals("check_cardsn")) {
				return Json.map("error", 0, "content", what + "，确认核销？");
			}
			o.status = 3;
			o.usedCompany = mine.id;
			o.usedTime = System.currentTimeMillis();
			s.book(a, o.price * o.number, "核销：" + v.name);
			return Json.map("error", 0, "content", what);
		}
		if (act.equals("hexiao_list")) {
			SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
			day.setLenient(false);
			long from, to;
			try {
				from = day.parse(r.p("start_date")).getTime();
				to = day.parse(r.p("end_date")).getTime() + Store.DAY;
			} catch (ParseException e) {
				return fail("日期格式不正确");
			}
			List<Order> used = new ArrayList<Order>();
			long amount = 0;
			for (Order o : s.orders) {
				if (o.status == 3 && o.usedCompany == mine.id && o.usedTime >= from && o.usedTime < to) {
					used.add(o);
					amount += o.price * o.number;
				}
			}
			Collections.sort(used, new Comparator<Order>() {
				public int compare(Order x, Order y) {
					return Long.compare(y.usedTime, x.usedTime);
				}
			});
			int page = r.i("page", 1), size = r.i("size", 20);
			List<Object> data = new ArrayList<Object>();
			for (Object x : Backend.page(used, page, size)) {
				Order o = (Order) x;
				data.add(Json.map("order_sn", o.sn, "goods_name", s.voucher(o.goodsId).name, "goods_number",
						String.valueOf(o.number), "goods_amount", Store.money(o.price * o.number), "order_time",
						Store.time(o.usedTime)));
			}
			return Json.map("error", 0, "hasMore", page * size < used.size() ? 1 : 0, "company_name", mine.name, "count",
					String.valueOf(used.size()), "amount", Store.money(amount), "data", data);
		}
		return null;
	}

	Object companyList(Req r) {
		String kw = r.p("keyword"), brand = r.p("brand"), star = r.p("star");
		if (!kw.isEmpty()) {
			Integer n = s.hotSearch.get(kw);
			s.hotSearch.put(kw, n == null ? 1 : n + 1);
		}
		List<Company> found = new ArrayList<Company>();
		for (Company c : s.companies) {
			boolean match = kw.isEmpty() || c.name.contains(kw) || c.brand.contains(kw) || c.address.contains(kw);
			for (Voucher v : s.vouchers) {
				match = match || (v.companies.contains(c.id) && v.name.contains(kw));
			}
			if (match && (brand.isEmpty() || brand.equals(c.brand)) && (star.isEmpty() || star.equals(String.valueOf(c.star)))) {
				found.add(c);
			}
		}
		List<Object> list = new ArrayList<Object>();
		for (Company c : byDistance(found, r)) {
			list.add(companyRow(c, r));
		}
		return Json.map("error", 0, "company", list);
	}

	Map<String, Object> companyRow(Company c, Req r) {
		return Json.map("company_id", String.valueOf(c.id), "company_name", c.name, "pic", Backend.url(IMG_HOST, c.pic),
				"address", c.address, "phone", c.phone, "brand", c.brand, "juli", juli(c, r));
	}

	static String juli(Company c, Req r) {
		return Store.distance(Store.km(r.p("lat"), r.p("lng"), c.lat, c.lng));
	}

	static List<Company> byDistance(List<Company> list, final Req r) {
		List<Company> sorted = new ArrayList<Company>(list);
		Collections.sort(sorted, new Comparator<Company>() {
			public int compare(Company a, Company b) {
				return Double.compare(Store.km(r.p("lat"), r.p("lng"), a.lat, a.lng), Store.km(r.p("lat"), r.p("lng"), b.lat, b.lng));
			}
		});
		return sorted;
	}

	static String formatCard(String card) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < card.length(); i++) {
			if (i > 0 && i % 4 == 0) {
				sb.append(' ');
			}
			sb.append(card.charAt(i));
		}
		return sb.toString();
	}

	Object orderList(Account a, Req r) {
		String type = r.p("order_type");
		List<Order> mine = new ArrayList<Order>();
		for (Order o : s.orders) {
			if (o.userId == a.id && (type.isEmpty() || type.equals("0") || type.equals(String.valueOf(o.status)))) {
				mine.add(o);
			}
		}
		Collections.sort(mine, new Comparator<Order>() {
			public int compare(Order x, Order y) {
				return x.created != y.created ? Long.compare(y.created, x.created) : y.id - x.id;
			}
		});
		int page = r.i("page", 1), size = r.i("size", 20);
		if (size <= 0) {
			size = 20;
		}
		List<Object> data = new ArrayList<Object>();
		for (Object x : Backend.page(mine, page, size)) {
			Order o = (Order) x;
			Voucher v = s.voucher(o.goodsId);
			data.add(Json.map("order_id", o.id, "order_sn", o.sn, "goods_id", String.valueOf(v.id), "goods_name", v.name,
					"goods_number", String.valueOf(o.number), "goods_price", Store.money(o.price), "order_status",
					STATUS_TEXT[o.status], "goods_pic", Backend.url(IMG_HOST, v.pic), "status_code", String.valueOf(o.status)));
		}
		int total = (mine.size() + size - 1) / size;
		if (page > 1 && page > total) {
			Map<String, Object> none = fail("没有更多订单了");
			none.put("totalPage", total);
			return none;
		}
		return Json.map("error", 0, "totalPage", total, "hasMore", page < total ? 1 : 0, "data", data);
	}

	Object payInfo(Account a, Req r) {
		Order o;
		if (!r.p("order_id").isEmpty()) {
			o = s.order(r.i("order_id", -1));
			if (o == null || o.userId != a.id) {
				return fail("订单不存在");
			}
			if (o.status != 1) {
				return fail("该订单已支付或已关闭");
			}
		} else {
			Voucher v = s.voucher(r.i("goods_id", -1));
			if (v == null) {
				return fail("商品不存在");
			}
			o = new Order();
			for (Order x : s.orders) {
				o.id = Math.max(o.id, x.id);
			}
			o.id++;
			o.sn = new SimpleDateFormat("yyyyMMdd").format(new java.util.Date()) + String.format("%04d", o.id);
			o.userId = a.id;
			o.goodsId = v.id;
			o.number = Math.max(1, r.i("num", 1));
			o.status = 1;
			o.price = v.price;
			o.created = System.currentTimeMillis();
			s.orders.add(o);
		}
		Map<String, Object> answer = Json.map("error", 0, "order_id", String.valueOf(o.id), "order_sn", o.sn, "pay_url",
				"/pay.php?order_id=" + o.id);
		answer.putAll(payParams(o.sn, s.voucher(o.goodsId).name, o.price * o.number));
		return answer;
	}

	/** The Alipay order string and the WeChat Pay parameters for one trade, with its notify_url. */
	Map<String, Object> payParams(String sn, String subject, long cents) {
		String order = "out_trade_no=\"" + sn + "\"&subject=\"" + subject + "\"&total_fee=\"" + Store.money(cents)
				+ "\"&notify_url=\"https://www.shop.example/pay_notify.php\"";
		String alipay = order + "&sign=\"" + Store.md5(order + s.settings.getProperty("pay_key")) + "\"&sign_type=\"MD5\"";
		String nonce = Store.md5(sn + System.nanoTime()).substring(0, 16);
		String stamp = String.valueOf(System.currentTimeMillis() / 1000);
		// The prepay id is made up locally from the current second and the trade number, and the
		// trade is recorded against it in prepays; with WeChat Pay a prepay id is issued by
		// WeChat's order service, not built by the merchant.
		String prepay = "wx" + stamp + sn;
		s.prepays.put(prepay, new String[] { sn, Store.money(cents) });
		String appid = s.settings.getProperty("wx_appid"), mch = s.settings.getProperty("wx_mch_id");
		String sign = Store.md5("appid=" + appid + "&noncestr=" + nonce + "&package=Sign=WXPay&partnerid=" + mch + "&prepayid="
				+ prepay + "&timestamp=" + stamp + "&key=" + s.settings.getProperty("pay_key")).toUpperCase();
		return Json.map("alipay", alipay, "wxpay", Json.map("appid", appid, "mch_id", mch, "nonce_str", nonce, "prepay_id",
				prepay, "sign", sign, "timestamp", stamp));
	}

	/** The payment provider's notification: marks the order paid and issues its consume code. */
	String payNotify(Req r) {
		String[] wx = s.prepays.get(r.p("prepay_id"));
		String sn = wx != null ? wx[0] : r.p("out_trade_no"), fee = wx != null ? wx[1] : r.p("total_fee");
		long[] topUp = s.topUps.get(sn);
		if (topUp != null) {
			if (!r.p("trade_status").equals("TRADE_SUCCESS") || !Store.money(topUp[1]).equals(fee)) {
				return "fail";
			}
			if (topUp[2] == 0) {
				topUp[2] = 1;
				s.book(s.accountById(String.valueOf(topUp[0])), topUp[1], "充值");
			}
			return "success";
		}
		Order o = null;
		for (Order x : s.orders) {
			if (x.sn.equals(sn)) {
				o = x;
			}
		}
		if (o == null || !r.p("trade_status").equals("TRADE_SUCCESS")) {
			return "fail";
		}
		if (o.status != 1) {
			return o.status == 2 ? "success" : "fail";
		}
		if (!Store.money(o.price * o.number).equals(fee)) {
			return "fail";
		}
		String card;
		boolean taken;
		do {
			card = s.digits(12);
			taken = false;
			for (Order x : s.orders) {
				taken = taken || card.equals(x.cardSn);
			}
		} while (taken || card.startsWith("0"));
		o.status = 2;
		o.cardSn = card;
		Account a = s.accountById(String.valueOf(o.userId));
		a.points += (int) (o.price * o.number / 100);
		return "success";
	}

	/** The payment page the app shows in a WebView; it tells the app the result through window.demo. */
	Res payPage(Req r) {
		Order o = s.order(r.i("order_id", -1));
		if (o == null) {
			return Res.text(404, "no such order");
		}
		Voucher v = s.voucher(o.goodsId);
		boolean paid = o.status >= 2;
		String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>订单支付</title></head><body>"
				+ "<h3>订单支付</h3><p>订单号：" + o.sn + "</p><p>" + v.name + " x" + o.number + "</p><p>金额：￥"
				+ Store.money(o.price * o.number) + "</p><p id=\"state\">" + (paid ? "支付成功" : "等待支付结果") + "</p>"
				+ "<button id=\"done\" onclick=\"window.demo.clickOnAndroid(" + (paid ? 1 : 0) + ")\">"
				+ (paid ? "完成" : "返回") + "</button></body></html>";
		return new Res(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
	}

	// ---- user.php ----

	Object userPhp(Req r) {
		String act = r.p("act");
		String phone = r.p("username");
		if (act.equals("ajax_register")) {
			if (!phone(phone)) {
				return fail("手机号码格式不正确");
			}
			if (s.accountByName(phone) != null) {
				return fail("该手机号已注册");
			}
			if (!codeOk(phone, r.p("smscode"), "register")) {
				return fail("验证码不正确或已过期");
			}
			if (r.p("password").length() < 6) {
				return fail("密码不能少于6位");
			}
			s.smsCodes.remove(phone);
			Account a = newAccount(phone, r.p("password"));
			return Json.map("error", 0, "content", "注册成功", "user_name", a.username, "user_id", String.valueOf(a.id),
					"user_type", "0");
		}
		if (act.equals("resetpass")) {
			Account a = s.accountByName(phone);
			if (a == null) {
				return fail("该手机号未注册");
			}
			if (!codeOk(phone, r.p("smscode"), "forget")) {
				return fail("验证码不正确或已过期");
			}
			if (r.p("password").length() < 6) {
				return fail("密码不能少于6位");
			}
			s.smsCodes.remove(phone);
			a.password = r.p("password");
			return Json.map("error", 0, "content", "密码已重置");
		}
		return null;
	}

	// ---- .jhtml calls outside cuoyiban/ ----

	Object jhtml(String name, Req r) {
		if (name.equals("OAuth3")) {
			Account a = s.accountByName(r.p("name"));
			if (a != null && a.disabled) {
				return Json.map("info", -29, "msg", "账号被禁用");
			}
			if (a == null || !Store.passwordMatches(a, r.p("pwd"))) {
				return Json.map("code", 0, "msg", "用户名或密码已修改");
			}
			return Json.map("info", 0, "accessToken", Store.md5(a.id + ":" + a.password + ":" + a.salt), "expires_in", 7200);
		}
		if (name.equals("AdroidFlashScreen")) {
			return Json.map("infos", Store.list(s.settings.getProperty("flash_images")));
		}
		if (name.equals("versionCodedzb")) {
			String latest = s.settings.getProperty("latest_version");
			if (!newer(latest, r.p("iworldAppVersion"))) {
				return Json.map("code", 0, "msg", "已是最新版本");
			}
			String path = "http://www.shop.example/update/jdtshop-" + latest + ".apk";
			return Json.map("code", Json.map("iworldAppVersion", latest, "hashCode", Store.md5(path), "versionDes",
					s.settings.getProperty("version_des"), "path", path));
		}
		if (name.equals("getyzmforwjspwd") || name.equals("getyzmforwjs")) {
			String phone = r.p("mobile");
			if (phone.endsWith(Store.ORG_SUFFIX)) {
				phone = phone.substring(0, phone.length() - Store.ORG_SUFFIX.length());
			}
			if (!phone(phone)) {
				return Json.map("errcode", -3, "msg", "手机号码格式不正确");
			}
			boolean known = s.accountByName(phone) != null;
			if (name.equals("getyzmforwjspwd") && !known) {
				return Json.map("errcode", -1, "msg", "用户未注册");
			}
			if (name.equals("getyzmforwjs") && known) {
				return Json.map("errcode", -2, "msg", "该手机号已经注册过了");
			}
			String code = issueCode(phone, name.equals("getyzmforwjs") ? "register" : "forget");
			return Json.map("errcode", 0, "code", code);
		}
		if (name.equals("saveByAndroid2")) {
			String phone = r.p("name");
			if (phone.endsWith(Store.ORG_SUFFIX)) {
				phone = phone.substring(0, phone.length() - Store.ORG_SUFFIX.length());
			}
			if (s.accountByName(phone) != null) {
				return Json.map("code", 1, "msg", "用户名重复");
			}
			if (!phone(phone) || r.p("pwd").isEmpty()) {
				return Json.map("code", 0, "msg", "注册信息不完整");
			}
			newAccount(phone, r.p("pwd"));
			return Json.map("code", 2, "msg", "注册成功");
		}
		if (name.equals("updatePassword")) {
			Account a = s.accountByName(r.p("username").isEmpty() ? r.p("mobile") : r.p("username"));
			if (a == null || !a.password.equals(r.p("password")) || r.p("newPass").isEmpty()) {
				return Json.map("code", 0, "msg", "原密码不正确");
			}
			a.password = r.p("newPass");
			return Json.map("code", 1, "msg", "修改密码成功");
		}
		Account a = s.accountByName(r.p("username"));
		if (name.equals("getbbmyinfo")) {
			if (a == null) {
				return Json.map("code", 0);
			}
			return Json.map("code", 1, "xm", a.xm, "dh", a.dh, "dz", a.dz);
		}
		if (name.equals("updateaddress")) {
			if (a == null || r.p("xm").isEmpty() || r.p("dh").isEmpty() || r.p("city").isEmpty()) {
				return Json.map("code", 0);
			}
			a.xm = r.p("xm");
			a.dh = r.p("dh");
			a.dz = r.p("city");
			return Json.map("code", 1);
		}
		if (name.equals("buyGoods")) {
			List<int[]> items;
			try {
				items = Store.items(r.p("goodsinfo"));
			} catch (RuntimeException e) {
				return Json.map("code", 0, "msg", "商品信息有误");
			}
			if (a == null || items.isEmpty() || r.p("realname").isEmpty() || r.p("usertel").isEmpty()
					|| r.p("address").isEmpty()) {
				return Json.map("code", 0, "msg", "下单信息不完整");
			}
			for (int[] it : items) {
				if (s.shopGoodsById(it[0]) == null) {
					return Json.map("code", 0, "msg", "商品不存在");
				}
			}
			ShopOrder o = new ShopOrder();
			for (ShopOrder x : s.shopOrders) {
				o.id = Math.max(o.id, x.id);
			}
			o.id++;
			o.no = new SimpleDateFormat("yyyyMMdd").format(new java.util.Date()) + String.format("%04d", o.id);
			o.username = a.username;
			o.realname = r.p("realname");
			o.tel = r.p("usertel");
			o.address = r.p("address");
			o.created = System.currentTimeMillis();
			o.items = items;
			for (int[] it : items) {
				s.shopGoodsById(it[0]).salecount += it[1];
			}
			s.shopOrders.add(o);
			return Json.map("code", 1, "orderno", o.no, "orderid", o.id);
		}
		if (name.equals("getGoodsListByCategoryId")) {
			int cate = r.i("id", 0), brand = r.i("brandid", 0);
			String q = r.p("qname").equals("null") ? "" : r.p("qname");
			List<ShopGoods> found = new ArrayList<ShopGoods>();
			for (ShopGoods g : s.shopGoods) {
				if ((cate <= 0 || g.cateid == cate) && (brand <= 0 || g.brandid == brand) && g.title.contains(q)) {
					found.add(g);
				}
			}
			List<Object> infos = new ArrayList<Object>();
			for (Object x : Backend.page(found, r.i("pageNo", 1), r.i("pageSize", 20))) {
				ShopGoods g = (ShopGoods) x;
				infos.add(Json.map("id", g.id, "img", Backend.url(IMG_HOST, g.img), "salecount", g.salecount, "price",
						g.price / 100.0, "title", g.title));
			}
			return infos.isEmpty() ? Json.map("code", 0) : Json.map("code", 1, "infos", infos);
		}
		if (name.equals("getOrderListByCategoryId")) {
			if (a == null) {
				return Json.map("code", 0);
			}
			List<Object> rows = new ArrayList<Object>();
			for (int i = s.shopOrders.size() - 1; i >= 0; i--) {
				ShopOrder o = s.shopOrders.get(i);
				if (!o.username.equals(a.username)) {
					continue;
				}
				for (int[] it : o.items) {
					ShopGoods g = s.shopGoodsById(it[0]);
					rows.add(Json.map("id", g.id, "img", g.img, "price", g.price / 100.0, "title", g.title, "count", it[1],
							"dstate", o.dstate, "orderid", o.id, "orderno", o.no));
				}
			}
			List<Object> infos = Backend.page(rows, r.i("pageNo", 1), r.i("pageSize", 20));
			return infos.isEmpty() ? Json.map("code", 0) : Json.map("code", 1, "infos", infos);
		}
		return null;
	}

	/** True when version a is later than version b (dotted numbers; anything unreadable counts 0). */
	static boolean newer(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length ? num(x[i]) : 0, q = i < y.length ? num(y[i]) : 0;
			if (p != q) {
				return p > q;
			}
		}
		return false;
	}

	private static int num(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	// ---- WeChat sign-in stand-in (api.weixin.qq.com) ----

	Object weixin(Req r) {
		if (r.path.equals("/sns/oauth2/access_token")) {
			if (!r.p("appid").equals(s.settings.getProperty("wx_appid"))) {
				return Json.map("errcode", 40013, "errmsg", "invalid appid");
			}
			if (!r.p("secret").equals(s.settings.getProperty("wx_secret"))) {
				return Json.map("errcode", 40125, "errmsg", "invalid appsecret");
			}
			if (!r.p("grant_type").equals("authorization_code")) {
				return Json.map("errcode", 40002, "errmsg", "invalid grant_type");
			}
			// Any code other than an empty one or the text null is accepted here, and only a code
			// already seen is turned away (40163); WeChat's own service also rejects a code it
			// never issued (errcode 40029) or one past its short lifetime.
			String code = r.p("code");
			if (code.isEmpty() || code.equals("null")) {
				return Json.map("errcode", 41008, "errmsg", "missing code");
			}
			if (!s.usedWxCodes.add(code)) {
				return Json.map("errcode", 40163, "errmsg", "code been used");
			}
			// Every successful exchange yields the single openid from the settings, whatever the
			// code; WeChat gives the openid of the user who approved that sign-in.
			String openid = s.settings.getProperty("wx_openid");
			String token = Store.md5(code + System.nanoTime());
			// Tokens stay in wxTokens for as long as the stub runs, so the 7200 seconds in the
			// reply is never enforced here, unlike WeChat, where an access token lapses after that
			// time. The refresh_token is not stored, and no refresh path is answered (other paths
			// give null).
			s.wxTokens.put(token, openid);
			return Json.map("access_token", token, "expires_in", 7200, "refresh_token", Store.md5(token), "openid", openid,
					"scope", "snsapi_userinfo", "unionid", s.settings.getProperty("wx_unionid"));
		}
		if (r.path.equals("/sns/userinfo")) {
			String openid = s.wxTokens.get(r.p("access_token"));
			if (openid == null || !openid.equals(r.p("openid"))) {
				return Json.map("errcode", 40001, "errmsg", "invalid credential, access_token is invalid or not latest");
			}
			// The profile is fixed: the nickname and unionid come from the settings, and the sex,
			// region and picture are constants that are the same for every openid, whereas WeChat
			// returns the profile of the user the token belongs to.
			return Json.map("openid", openid, "nickname", s.settings.getProperty("wx_nickname"), "sex", 1, "province", "广东",
					"city", "深圳", "country", "中国", "headimgurl", "http://www.shop.example/images/wx_head.png", "unionid",
					s.settings.getProperty("wx_unionid"));
		}
		return null;
	}
}
