/*
 * Static wrappers around ActiveAndroid queries for the locally stored user, GPS rows and cart
 * rows. Reads use Select, with newest first by Id where an order is given. Deletes clear a whole
 * table, or, for the cart, the rows with one goods id.
 */
package com.net.sordy.utils;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.net.sordy.bean.GpsInfo;
import com.net.sordy.bean.InCart;
import com.net.sordy.bean.IntelComInfo;
import com.net.sordy.bean.UserInfo;

import java.util.List;

/**
 * 本地数据库操作(ActiveAndroid)
 */
public class DBUtils {

	/**
	 * 当前登录的用户，未登录返回null；同时把账号记到IntelComInfo.username
	 */
	public static UserInfo getUserInfo() {
		UserInfo info = new Select().from(UserInfo.class).executeSingle();
		if (info != null) {
			IntelComInfo.username = info.getUsername();
		}
		return info;
	}

	/**
	 * 删除本地用户(退出登录)
	 */
	public static void deleteUserInfo() {
		new Delete().from(UserInfo.class).execute();
	}

	/**
	 * 最新的定位信息，没有返回null
	 */
	public static GpsInfo getGpsInfo() {
		// With Id DESC, executeSingle returns the row with the highest Id, which is the last one
		// saved.
		return new Select().from(GpsInfo.class).orderBy("Id DESC").executeSingle();
	}

	public static void deleteGpsInfo() {
		new Delete().from(GpsInfo.class).execute();
	}

	public static void saveInCart(InCart inCart) {
		inCart.save();
	}

	/**
	 * 全部记录，新的在前
	 */
	public static List<InCart> getInCart() {
		return new Select().from(InCart.class).orderBy("Id DESC").execute();
	}

	public static void deleteCartByid(String goodsId) {
		// The goods id is bound as a query parameter, not pasted into the SQL.
		new Delete().from(InCart.class).where("GoodsId = ?", goodsId).execute();
	}

	public static void deleteAllCart() {
		new Delete().from(InCart.class).execute();
	}
}
