/*
 * Part of the backend stand-in server (stubs/backend), not part of the app: the borrow-and-lend
 * marketplace calls under cuoyiban/ (categories, nearby goods, borrowed and lent orders and their
 * states, wallet balance and statement, own goods and their upload and change, profile and avatar
 * upload). Users are named by the "username" parameter, with or without the "_14060" suffix.
 */
package backend;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import backend.Backend.Req;
import backend.Store.Account;
import backend.Store.Category;
import backend.Store.RentGoods;
import backend.Store.RentOrder;
import backend.Store.Statement;

class RentApi {

	final Store s;

	RentApi(Store s) {
		this.s = s;
	}

	static Map<String, Object> no(String msg) {
		return Json.map("code", 0, "msg", msg);
	}

	static final List<String> CALLS = java.util.Arrays.asList("getCategory", "getNearGoodsList",
			"getNearGoodsListByGoodsname", "getMyBorrowedGoodsListByType", "getLendGoodsListByType", "appdelOrderOut",
			"appConfirmOrderOut", "appConfirmBackup", "getUserAmount", "getAcountList", "getMyOwnGoodsList",
			"getUserOrderAndHeadimg", "modifyUserInfo", "uploadGoods", "modifyGoods");

	Object call(String name, Req r) {
		if (!CALLS.contains(name)) {
			return null;
		}
		Account a = s.accountByName(r.p("username"));
		if (name.equals("getCategory")) {
			List<Object> infos = new ArrayList<Object>();
			for (Category c : s.categories) {
				infos.add(Json.map("id", c.id, "cname", c.name));
			}
			return infos.isEmpty() ? no("暂无分类") : Json.map("code", 1, "infos", infos);
		}
		if (name.equals("getNearGoodsList") || name.equals("getNearGoodsListByGoodsname")) {
			int cate = r.i("cateid", 0);
			String q = r.p("goodsname").toLowerCase();
			List<RentGoods> found = new ArrayList<RentGoods>();
			for (RentGoods g : s.rentGoods) {
				if ((cate <= 0 || g.cateid == cate) && g.name.toLowerCase().contains(q)) {
					found.add(g);
				}
			}
			final Req req = r;
			Collections.sort(found, new Comparator<RentGoods>() {
				public int compare(RentGoods x, RentGoods y) {
					return Double.compare(km(x, req), km(y, req));
				}
			});
			List<Object> infos = new ArrayList<Object>();
			for (Object x : Backend.page(found, r.i("pageNo", 1), r.i("pageSize", 20))) {
				Map<String, Object> row = goodsRow((RentGoods) x, r);
				row.put("ttcount", found.size());
				infos.add(row);
			}
			return infos.isEmpty() ? no("暂时没有数据") : Json.map("code", 1, "infos", infos);
		}
		if (a == null) {
			return no("用户不存在");
		}
		if (name.equals("getMyBorrowedGoodsListByType") || name.equals("getLendGoodsListByType")) {
			boolean borrowed = name.equals("getMyBorrowedGoodsListByType");
			int dstate = r.i("dstate", 1);
			List<RentOrder> found = new ArrayList<RentOrder>();
			for (int i = s.rentOrders.size() - 1; i >= 0; i--) {
				RentOrder o = s.rentOrders.get(i);
				String who = borrowed ? o.borrower : s.rentGoodsById(o.goodsId).owner;
				if (o.dstate == dstate && who.equals(a.username)) {
					found.add(o);
				}
			}
			List<Object> infos = new ArrayList<Object>();
			for (Object x : Backend.page(found, r.i("pageNo", 1), r.i("pageSize", 20))) {
				RentOrder o = (RentOrder) x;
				Map<String, Object> row = goodsRow(s.rentGoodsById(o.goodsId), r);
				row.put("ttcount", found.size());
				row.put("orderno", o.no);
				row.put("dstate", o.dstate);
				row.put("usedays", usedays(o));
				row.put("useamount", Store.money(usedays(o) * s.rentGoodsById(o.goodsId).dayPrice));
				infos.add(row);
			}
			return infos.isEmpty() ? no("暂时没有数据") : Json.map("code", 1, "infos", infos);
		}
		if (name.equals("appdelOrderOut") || name.equals("appConfirmOrderOut") || name.equals("appConfirmBackup")) {
			RentOrder o = s.rentOrder(r.p("orderid"));
			if (o == null) {
				return no("订单不存在");
			}
			RentGoods g = s.rentGoodsById(o.goodsId);
			boolean borrower = o.borrower.equals(a.username), owner = g.owner.equals(a.username);
			if (name.equals("appdelOrderOut")) {
				if (!borrower && !owner) {
					return no("订单不存在");
				}
				if (o.dstate != 1) {
					return no("商品已取走，订单不能取消");
				}
				s.rentOrders.remove(o);
				g.state = 0;
				return Json.map("code", 1, "msg", "订单已取消");
			}
			if (name.equals("appConfirmOrderOut")) {
				if (!borrower) {
					return no("订单不存在");
				}
				if (o.dstate != 1) {
					return no("该订单已确认收货");
				}
				o.dstate = 2;
				o.pickup = System.currentTimeMillis();
				g.state = 2;
				return Json.map("code", 1, "msg", "确认收货成功，租借计时开始");
			}
			if (!owner) {
				return no("订单不存在");
			}
			if (o.dstate != 2) {
				return no(o.dstate == 1 ? "借方尚未取货" : "该订单已归还");
			}
			o.usedays = usedays(o);
			o.useamount = o.usedays * g.dayPrice;
			o.dstate = 3;
			g.state = 0;
			s.book(s.accountByName(o.borrower), -o.useamount, "租用" + g.name + o.usedays + "天");
			s.book(a, o.useamount, "出租" + g.name + o.usedays + "天收入");
			return Json.map("code", 1, "msg", "确认归还成功", "usedays", o.usedays, "useamount", Store.money(o.useamount));
		}
		if (name.equals("getUserAmount")) {
			return Json.map("code", 1, "info", Store.money(a.money));
		}
		if (name.equals("getAcountList")) {
			List<Statement> mine = new ArrayList<Statement>();
			for (Statement st : s.statements) {
				if (st.username.equals(a.username)) {
					mine.add(st);
				}
			}
			Collections.sort(mine, new Comparator<Statement>() {
				public int compare(Statement x, Statement y) {
					return Long.compare(y.time, x.time);
				}
			});
			List<Object> infos = new ArrayList<Object>();
			for (Object x : Backend.page(mine, r.i("pageNo", 1), r.i("pageSize", 20))) {
				Statement st = (Statement) x;
				infos.add(Json.map("balunce", Store.money(st.balance), "dtime", Store.time(st.time), "amount",
						(st.amount > 0 ? "+" : "") + Store.money(st.amount), "des", st.des));
			}
			return infos.isEmpty() ? no("暂时没有数据") : Json.map("code", 1, "infos", infos);
		}
		if (name.equals("getMyOwnGoodsList")) {
			List<RentGoods> mine = new ArrayList<RentGoods>();
			for (int i = s.rentGoods.size() - 1; i >= 0; i--) {
				if (s.rentGoods.get(i).owner.equals(a.username)) {
					mine.add(s.rentGoods.get(i));
				}
			}
			List<Object> infos = new ArrayList<Object>();
			for (Object x : Backend.page(mine, r.i("pageNo", 1), r.i("pageSize", 20))) {
				Map<String, Object> row = goodsRow((RentGoods) x, r);
				row.put("ttcount", mine.size());
				infos.add(row);
			}
			return infos.isEmpty() ? no("暂时没有数据") : Json.map("code", 1, "infos", infos);
		}
		if (name.equals("getUserOrderAndHeadimg")) {
			return Json.map("code", 1, "userhead", a.headimg, "nickname", a.nickname, "gender", a.gender);
		}
		if (name.equals("uploadGoods") || name.equals("modifyGoods")) {
			return saveGoods(name.equals("uploadGoods"), a, r);
		}
		if (name.equals("modifyUserInfo")) {
			int gender = r.i("gender", -1);
			if (gender < 0 || gender > 2) {
				return no("性别不正确");
			}
			String saved = saveFiles(a, r);
			if (saved == null) {
				return no("头像保存失败");
			}
			if (!saved.isEmpty()) {
				a.headimg = saved.split("\\|")[0];
			}
			if (!r.p("nickname").isEmpty()) {
				a.nickname = r.p("nickname");
			}
			a.gender = gender;
			return Json.map("code", 1, "msg", "更新成功", "nickname", a.nickname, "headimg", a.headimg, "gender",
					String.valueOf(a.gender));
		}
		return null;
	}

	/** Stores the uploaded files; answers their paths joined by "|", "" for none, null on failure. */
	static String saveFiles(Account a, Req r) {
		StringBuilder paths = new StringBuilder();
		int n = 0;
		for (Object[] f : r.files.values()) {
			String file = (String) f[0];
			String ext = file.contains(".") ? file.substring(file.lastIndexOf('.')).replaceAll("[^.A-Za-z0-9]", "") : ".jpg";
			String saved = a.id + "_" + System.currentTimeMillis() + "_" + (n++) + ext;
			try {
				Files.write(new File(Backend.uploads(), saved).toPath(), (byte[]) f[1]);
			} catch (IOException e) {
				return null;
			}
			paths.append(paths.length() > 0 ? "|" : "").append("/uploads/").append(saved);
		}
		return paths.toString();
	}

	/**
	 * New goods (uploadGoods) or changes to one's own goods (modifyGoods, by id): goodsname, cateid,
	 * goodsdayprice, goodsdeposit, goodsplace, goodsdes, jingdu, weidu and image file parts.
	 */
	Object saveGoods(boolean create, Account a, Req r) {
		RentGoods g;
		if (create) {
			g = new RentGoods();
			for (RentGoods x : s.rentGoods) {
				g.id = Math.max(g.id, x.id);
			}
			g.id++;
			g.owner = a.username;
			g.img = "";
		} else {
			g = s.rentGoodsById(r.i("id", -1));
			if (g == null || !g.owner.equals(a.username)) {
				return no("商品不存在");
			}
		}
		String name = r.p("goodsname").isEmpty() && !create ? g.name : r.p("goodsname");
		int cate = r.p("cateid").isEmpty() && !create ? g.cateid : r.i("cateid", -1);
		if (name.isEmpty() || s.category(cate) == null) {
			return no("商品信息不完整");
		}
		long day, deposit;
		try {
			day = r.p("goodsdayprice").isEmpty() && !create ? g.dayPrice : Store.cents(r.p("goodsdayprice"));
			deposit = r.p("goodsdeposit").isEmpty() && !create ? g.deposit : Store.cents(r.p("goodsdeposit"));
		} catch (RuntimeException e) {
			return no("价格不正确");
		}
		if (day < 0 || deposit < 0) {
			return no("价格不正确");
		}
		String images = saveFiles(a, r);
		if (images == null) {
			return no("图片保存失败");
		}
		g.name = name;
		g.cateid = cate;
		g.dayPrice = day;
		g.deposit = deposit;
		g.place = r.params.containsKey("goodsplace") || create ? r.p("goodsplace") : g.place;
		g.des = r.params.containsKey("goodsdes") || create ? r.p("goodsdes") : g.des;
		Double lat = Store.number(r.p("weidu")), lng = Store.number(r.p("jingdu"));
		if (lat != null && lng != null) {
			g.lat = lat;
			g.lng = lng;
		}
		if (!images.isEmpty()) {
			g.img = images;
		}
		if (create) {
			s.rentGoods.add(g);
		}
		return Json.map("code", 1, "msg", create ? "发布成功" : "修改成功", "id", g.id);
	}

	static double km(RentGoods g, Req r) {
		return Store.km(r.p("weidu"), r.p("jingdu"), g.lat, g.lng);
	}

	/** Days of an order on loan so far (at least one), or its booked days once returned. */
	static int usedays(RentOrder o) {
		if (o.dstate == 3) {
			return o.usedays;
		}
		if (o.dstate != 2) {
			return 0;
		}
		return (int) Math.max(1, (System.currentTimeMillis() - o.pickup + Store.DAY - 1) / Store.DAY);
	}

	Map<String, Object> goodsRow(RentGoods g, Req r) {
		Account owner = s.accountByName(g.owner);
		String lender = null;
		for (RentOrder o : s.rentOrders) {
			if (o.goodsId == g.id && o.dstate < 3) {
				lender = s.accountByName(o.borrower).nickname;
			}
		}
		Category c = s.category(g.cateid);
		return Json.map("id", g.id, "goodsimg", g.img, "goodsdayprice", Store.money(g.dayPrice), "goodsdeposit",
				Store.money(g.deposit), "goodsplace", g.place, "distance", Store.distance(km(g, r)), "goodsstate", g.state,
				"goodsdes", g.des, "goodsusertel", owner.username, "userheadimg", owner.headimg, "goodsname", g.name,
				"goodsusername", owner.nickname, "lendnickname", lender, "owndername", owner.nickname, "cateid", g.cateid,
				"catename", c == null ? "" : c.name);
	}
}
