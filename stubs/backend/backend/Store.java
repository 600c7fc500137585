/*
 * Part of the backend stand-in server (stubs/backend), not part of the app: the server's state
 * (accounts, merchants, vouchers, orders, rental goods and orders, statements, SMS codes),
 * loaded from the seed files in the data folder (tab-separated, first line the column names)
 * and changed only by the requests the server answers.
 */
package backend;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class Store {

	static final long DAY = 24L * 3600 * 1000;
	static final String ORG_SUFFIX = "_14060";

	static class Account {
		int id;
		String username, password, salt, nickname, headimg, xm, dh, dz;
		int companyId, gender, points;
		long money;
		boolean disabled;
		Set<Integer> favourites = new LinkedHashSet<Integer>();
	}

	static class Company {
		int id, star;
		String name, brand, city, address, phone, openingTime, pic;
		double lat, lng;
	}

	static class Voucher {
		int id;
		String name, pic, neirong, xuzhi;
		long price, marketPrice;
		List<Integer> companies = new ArrayList<Integer>();
	}

	/** A voucher order of the shop: status 1 unpaid, 2 paid (code not used), 3 used, 4 refunded. */
	static class Order {
		int id, userId, goodsId, number, status, usedCompany;
		String sn, cardSn = "";
		long price, created, usedTime;
	}

	static class Category {
		int id;
		String name;
	}

	/** Rental goods; state 0 free, 1 booked, 2 lent out. */
	static class RentGoods {
		int id, cateid, state;
		String owner, name, img, place, des;
		long dayPrice, deposit;
		double lat, lng;
	}

	/** A rental order; dstate 1 waiting for pickup, 2 on loan, 3 returned. */
	static class RentOrder {
		String no, borrower;
		int goodsId, dstate, usedays;
		long created, pickup, useamount;
	}

	static class ShopGoods {
		int id, cateid, brandid, salecount;
		String title, img;
		long price;
	}

	/** A delivery order of shop goods; dstate 0 not sent, 1 packing, 2 delivered. */
	static class ShopOrder {
		int id, dstate;
		String no, username, realname, tel, address;
		long created;
		List<int[]> items = new ArrayList<int[]>();
	}

	static class Statement {
		String username, des;
		long time, amount, balance;
	}

	final List<Account> accounts = new ArrayList<Account>();
	final List<Company> companies = new ArrayList<Company>();
	final List<Voucher> vouchers = new ArrayList<Voucher>();
	final List<Order> orders = new ArrayList<Order>();
	final List<Category> categories = new ArrayList<Category>();
	final List<RentGoods> rentGoods = new ArrayList<RentGoods>();
	final List<RentOrder> rentOrders = new ArrayList<RentOrder>();
	final List<ShopGoods> shopGoods = new ArrayList<ShopGoods>();
	final List<ShopOrder> shopOrders = new ArrayList<ShopOrder>();
	final List<Statement> statements = new ArrayList<Statement>();
	final List<String[]> banners = new ArrayList<String[]>();
	/** Hot search words with the number of times they were searched. */
	final Map<String, Integer> hotSearch = new LinkedHashMap<String, Integer>();
	final List<String> feedback = new ArrayList<String>();
	final Properties settings = new Properties();
	/** phone -> {code, type, expiry millis} */
	final Map<String, String[]> smsCodes = new HashMap<String, String[]>();
	/** top-up trade number -> {user_id, cents, paid 0/1} */
	final Map<String, long[]> topUps = new HashMap<String, long[]>();
	/** WeChat Pay prepay id -> the trade's out_trade_no and total_fee, as the provider keeps them. */
	final Map<String, String[]> prepays = new HashMap<String, String[]>();
	final Set<String> usedWxCodes = new LinkedHashSet<String>();
	/** WeChat access token -> openid */
	final Map<String, String> wxTokens = new HashMap<String, String>();
	final SecureRandom random = new SecureRandom();

	Store(File dir) throws IOException {
		long now = System.currentTimeMillis();
		settings.load(Files.newBufferedReader(new File(dir, "app.properties").toPath(), StandardCharsets.UTF_8));
		for (Map<String, String> r : read(dir, "accounts.tsv")) {
			Account a = new Account();
			a.id = Integer.parseInt(r.get("user_id"));
			a.username = r.get("username");
			a.password = r.get("password");
			a.salt = r.get("ec_salt");
			a.companyId = Integer.parseInt(r.get("company_id"));
			a.nickname = r.get("nickname");
			a.gender = Integer.parseInt(r.get("gender"));
			a.headimg = r.get("headimg");
			a.money = cents(r.get("user_money"));
			a.points = Integer.parseInt(r.get("pay_points"));
			a.xm = r.get("xm");
			a.dh = r.get("dh");
			a.dz = r.get("dz");
			a.disabled = "1".equals(r.get("disabled"));
			for (String f : list(r.get("favourites"))) {
				a.favourites.add(Integer.valueOf(f));
			}
			accounts.add(a);
		}
		for (Map<String, String> r : read(dir, "companies.tsv")) {
			Company c = new Company();
			c.id = Integer.parseInt(r.get("company_id"));
			c.name = r.get("company_name");
			c.brand = r.get("brand");
			c.star = Integer.parseInt(r.get("star"));
			c.lat = Double.parseDouble(r.get("lat"));
			c.lng = Double.parseDouble(r.get("lng"));
			c.city = r.get("city");
			c.address = r.get("address");
			c.phone = r.get("phone");
			c.openingTime = r.get("opening_time");
			c.pic = r.get("pic");
			companies.add(c);
		}
		for (Map<String, String> r : read(dir, "vouchers.tsv")) {
			Voucher v = new Voucher();
			v.id = Integer.parseInt(r.get("goods_id"));
			v.name = r.get("name");
			v.price = cents(r.get("price"));
			v.marketPrice = cents(r.get("market_price"));
			v.pic = r.get("pic");
			v.neirong = r.get("neirong");
			v.xuzhi = r.get("xuzhi");
			for (String c : list(r.get("companies"))) {
				v.companies.add(Integer.valueOf(c));
			}
			vouchers.add(v);
		}
		for (Map<String, String> r : read(dir, "orders.tsv")) {
			Order o = new Order();
			o.id = Integer.parseInt(r.get("order_id"));
			o.sn = r.get("order_sn");
			o.userId = Integer.parseInt(r.get("user_id"));
			o.goodsId = Integer.parseInt(r.get("goods_id"));
			o.number = Integer.parseInt(r.get("number"));
			o.status = Integer.parseInt(r.get("status"));
			o.cardSn = r.get("card_sn");
			o.price = voucher(o.goodsId).price;
			o.created = now - Long.parseLong(r.get("days_ago")) * DAY;
			if (o.status == 3) {
				o.usedCompany = Integer.parseInt(r.get("used_company"));
				o.usedTime = now - Long.parseLong(r.get("used_days_ago")) * DAY;
			}
			orders.add(o);
		}
		for (Map<String, String> r : read(dir, "categories.tsv")) {
			Category c = new Category();
			c.id = Integer.parseInt(r.get("id"));
			c.name = r.get("cname");
			categories.add(c);
		}
		for (Map<String, String> r : read(dir, "rentgoods.tsv")) {
			RentGoods g = new RentGoods();
			g.id = Integer.parseInt(r.get("id"));
			g.owner = r.get("owner");
			g.cateid = Integer.parseInt(r.get("cateid"));
			g.name = r.get("goodsname");
			g.img = r.get("goodsimg");
			g.dayPrice = cents(r.get("goodsdayprice"));
			g.deposit = cents(r.get("goodsdeposit"));
			g.place = r.get("goodsplace");
			g.des = r.get("goodsdes");
			g.lat = Double.parseDouble(r.get("lat"));
			g.lng = Double.parseDouble(r.get("lng"));
			rentGoods.add(g);
		}
		for (Map<String, String> r : read(dir, "rentorders.tsv")) {
			RentOrder o = new RentOrder();
			o.no = r.get("orderno");
			o.goodsId = Integer.parseInt(r.get("goods_id"));
			o.borrower = r.get("borrower");
			o.dstate = Integer.parseInt(r.get("dstate"));
			o.created = now - Long.parseLong(r.get("days_ago")) * DAY;
			if (o.dstate >= 2) {
				o.pickup = now - Long.parseLong(r.get("pickup_days_ago")) * DAY;
			}
			if (o.dstate == 3) {
				o.usedays = Integer.parseInt(r.get("usedays"));
				o.useamount = o.usedays * rentGoodsById(o.goodsId).dayPrice;
			}
			if (o.dstate == 1 || o.dstate == 2) {
				rentGoodsById(o.goodsId).state = o.dstate;
			}
			rentOrders.add(o);
		}
		for (Map<String, String> r : read(dir, "goods.tsv")) {
			ShopGoods g = new ShopGoods();
			g.id = Integer.parseInt(r.get("id"));
			g.cateid = Integer.parseInt(r.get("cateid"));
			g.brandid = Integer.parseInt(r.get("brandid"));
			g.title = r.get("title");
			g.img = r.get("img");
			g.price = cents(r.get("price"));
			g.salecount = Integer.parseInt(r.get("salecount"));
			shopGoods.add(g);
		}
		for (Map<String, String> r : read(dir, "shoporders.tsv")) {
			ShopOrder o = new ShopOrder();
			o.id = Integer.parseInt(r.get("orderid"));
			o.no = r.get("orderno");
			o.username = r.get("username");
			o.dstate = Integer.parseInt(r.get("dstate"));
			o.created = now - Long.parseLong(r.get("days_ago")) * DAY;
			o.items = items(r.get("items"));
			shopOrders.add(o);
		}
		for (Map<String, String> r : read(dir, "statements.tsv")) {
			Statement s = new Statement();
			s.username = r.get("username");
			s.time = now - Long.parseLong(r.get("days_ago")) * DAY;
			s.amount = cents(r.get("amount"));
			s.balance = cents(r.get("balance"));
			s.des = r.get("des");
			statements.add(s);
		}
		for (Map<String, String> r : read(dir, "banners.tsv")) {
			banners.add(new String[] { r.get("src"), r.get("text"), r.get("goods_id") });
		}
		for (Map<String, String> r : read(dir, "hotsearch.tsv")) {
			hotSearch.put(r.get("word"), Integer.valueOf(r.get("count")));
		}
	}

	/** Reads a tab-separated file: '#' lines are comments, the first other line names the columns. */
	static List<Map<String, String>> read(File dir, String name) throws IOException {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		String[] head = null;
		for (String line : Files.readAllLines(new File(dir, name).toPath(), StandardCharsets.UTF_8)) {
			if (line.trim().isEmpty() || line.startsWith("#")) {
				continue;
			}
			String[] cells = line.split("\t", -1);
			if (head == null) {
				head = cells;
				continue;
			}
			Map<String, String> row = new HashMap<String, String>();
			for (int i = 0; i < head.length; i++) {
				row.put(head[i], i < cells.length ? cells[i] : "");
			}
			rows.add(row);
		}
		return rows;
	}

	static List<String> list(String s) {
		List<String> out = new ArrayList<String>();
		if (s != null) {
			for (String p : s.split(",")) {
				if (!p.trim().isEmpty()) {
					out.add(p.trim());
				}
			}
		}
		return out;
	}

	/** Parses "id:count,id:count"; a missing or unreadable count is 1. */
	static List<int[]> items(String s) {
		List<int[]> out = new ArrayList<int[]>();
		for (String p : list(s)) {
			String[] ab = p.split(":");
			int count = 1;
			try {
				count = Math.max(1, Integer.parseInt(ab[1].trim()));
			} catch (Exception e) {
			}
			out.add(new int[] { Integer.parseInt(ab[0].trim()), count });
		}
		return out;
	}

	// ---- money, time, hashing ----

	static long cents(String s) {
		return new BigDecimal(s.trim()).movePointRight(2).longValueExact();
	}

	static String money(long cents) {
		return BigDecimal.valueOf(cents, 2).toPlainString();
	}

	static String time(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
	}

	static String md5(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : d) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	String digits(int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) {
			sb.append((char) ('0' + random.nextInt(10)));
		}
		return sb.toString();
	}

	// ---- look-ups ----

	Account accountById(String userId) {
		for (Account a : accounts) {
			if (String.valueOf(a.id).equals(userId)) {
				return a;
			}
		}
		return null;
	}

	/** The account of a login name, with or without the "_14060" organisation suffix. */
	Account accountByName(String name) {
		if (name == null) {
			return null;
		}
		if (name.endsWith(ORG_SUFFIX)) {
			name = name.substring(0, name.length() - ORG_SUFFIX.length());
		}
		for (Account a : accounts) {
			if (a.username.equals(name)) {
				return a;
			}
		}
		return null;
	}

	/**
	 * The app sends the plain password when logging in, and afterwards keeps MD5(password), or
	 * MD5(MD5(password) + ec_salt) when the login answer carried a salt; the plain password or the
	 * form that fits the account's salt is accepted. Hex case is not significant.
	 */
	static boolean passwordMatches(Account a, String given) {
		if (given == null || given.isEmpty() || a.password == null) {
			return false;
		}
		String md5 = md5(a.password);
		return given.equals(a.password) || given.equalsIgnoreCase(a.salt.isEmpty() ? md5 : md5(md5 + a.salt));
	}

	Company company(int id) {
		for (Company c : companies) {
			if (c.id == id) {
				return c;
			}
		}
		return null;
	}

	Voucher voucher(int id) {
		for (Voucher v : vouchers) {
			if (v.id == id) {
				return v;
			}
		}
		return null;
	}

	Order order(int id) {
		for (Order o : orders) {
			if (o.id == id) {
				return o;
			}
		}
		return null;
	}

	RentGoods rentGoodsById(int id) {
		for (RentGoods g : rentGoods) {
			if (g.id == id) {
				return g;
			}
		}
		return null;
	}

	RentOrder rentOrder(String no) {
		for (RentOrder o : rentOrders) {
			if (o.no.equals(no)) {
				return o;
			}
		}
		return null;
	}

	ShopGoods shopGoodsById(int id) {
		for (ShopGoods g : shopGoods) {
			if (g.id == id) {
				return g;
			}
		}
		return null;
	}

	Category category(int id) {
		for (Category c : categories) {
			if (c.id == id) {
				return c;
			}
		}
		return null;
	}

	/** Changes a balance and writes the statement row for it. */
	void book(Account a, long amount, String des) {
		a.money += amount;
		Statement s = new Statement();
		s.username = a.username;
		s.time = System.currentTimeMillis();
		s.amount = amount;
		s.balance = a.money;
		s.des = des;
		statements.add(s);
	}

	// ---- distances ----

	static Double number(String s) {
		try {
			return Double.valueOf(s.trim());
		} catch (Exception e) {
			return null;
		}
	}

	/** Kilometres between two points (haversine), or -1 when the caller sent no position. */
	static double km(String lat, String lng, double lat2, double lng2) {
		Double a = number(lat), b = number(lng);
		if (a == null || b == null) {
			return -1;
		}
		double p1 = Math.toRadians(a), p2 = Math.toRadians(lat2);
		double dp = p2 - p1, dl = Math.toRadians(lng2 - b);
		double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
		return 6371.0 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
	}

	static String distance(double km) {
		if (km < 0) {
			return "";
		}
		if (km < 1) {
			return Math.round(km * 1000) + "m";
		}
		return String.format("%.1fkm", km);
	}
}
