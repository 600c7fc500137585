package com.net.sordy;

import static com.net.sordy.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.net.sordy.activity.LoginActivity;
import com.net.sordy.activity.MainActivity;
import com.net.sordy.activity.cuoyiban.mngorder.ShowLendList;
import com.net.sordy.activity.jdt.JDTChoosePayAct;
import com.net.sordy.activity.jdt.JDTOneDetailsAct;
import com.net.sordy.activity.jdt.JDTOrderDetailsInfoAct;
import com.net.sordy.activity.jdt.JDTReChoosePayAct;
import com.net.sordy.activity.jdt.JDTShoucangAct;
import com.net.sordy.activity.jdt.JDTZhekouDetailsInfo;
import com.net.sordy.activity.jdt.JDTZhekouList;
import com.net.sordy.bean.GoodsInfo;
import com.net.sordy.bean.IntelComInfo;
import com.net.sordy.fragment.MineFragment;
import com.net.sordy.utils.DBUtils;

import billing.BillingStandIn;

import net.ralvevel.jdtshop.R;

/** Jobs 21-29: the shop screens, reached as the app reaches them, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ShopScreensTest {

	@Before
	public void setUp() {
		AppTestSupport.startBackend();
		IntelComInfo.username = null;
	}

	// ---- job 21 ----
	@Test
	public void merchantListFiltersByBrandAndStarAndOpensMerchant() throws Exception {
		final Activity list = listed();
		final ListView rows = list(list, R.id.listView1);

		final ToggleButton brand = (ToggleButton) list.findViewById(R.id.togpp);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return brand.isEnabled();
			}
		});
		brand.performClick();
		pickMenu(list, "海岸咖啡");
		waitRows(rows, 2);
		assertEquals("海岸咖啡", brand.getText().toString());
		assertTrue(!brand.isChecked());

		((ToggleButton) list.findViewById(R.id.togxj)).performClick();
		pickMenu(list, "三星");
		waitRows(rows, 1);
		assertEquals("海岸咖啡(南山店)", text(rows, 0, R.id.tv_title));

		clickRow(rows, 0);
		Intent details = next(list);
		assertEquals(JDTOneDetailsAct.class.getName(), details.getComponent().getClassName());
		assertEquals("4", details.getStringExtra("company_id"));
	}


	// ---- job 24 ----
	@Test
	public void merchantDetailsShowGoodsAndFavouriteNeedsLogin() throws Exception {
		Activity list = listed();
		clickRow(list(list, R.id.listView1), 0);
		final Activity shop = open(JDTOneDetailsAct.class, next(list));
		final GridView goods = (GridView) shop.findViewById(R.id.gridView1);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return goods.getCount() == 2;
			}
		});
		assertEquals("海岸咖啡(福田店)", ((TextView) shop.findViewById(R.id.tv_title)).getText().toString());
		assertEquals("营业时间:09:00-22:00", ((TextView) shop.findViewById(R.id.txt_time)).getText().toString());
		shop.findViewById(R.id.img_tel).performClick();

		shop.findViewById(R.id.imgmylick).performClick();
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), next(shop).getComponent().getClassName());
		login("13900139000", "654321");
		shop.findViewById(R.id.imgmylick).performClick();
		waitToast("收藏成功");
		shop.findViewById(R.id.imgmylick).performClick();
		waitToast("您已经收藏过该商家");

		goods.performItemClick(goods.getAdapter().getView(1, null, goods), 1, 1);
		Intent voucher = next(shop);
		assertEquals(JDTZhekouDetailsInfo.class.getName(), voucher.getComponent().getClassName());
		assertEquals("4", voucher.getStringExtra("goodsid"));
	}

	// ---- job 22 ----
	@Test
	public void voucherDetailsListShopsAndBuyNeedsLogin() throws Exception {
		final Activity voucher = voucher("1");
		ListView shops = list(voucher, R.id.listView1);
		waitRows(shops, 2);
		assertEquals("海岸咖啡双人下午茶4折电子卷", ((TextView) voucher.findViewById(R.id.txt_pingpai)).getText().toString());
		assertEquals("门市价￥120.00", ((TextView) voucher.findViewById(R.id.textView10)).getText().toString());
		row(shops, 0).findViewById(R.id.imageView11).performClick();

		voucher.findViewById(R.id.btn_sign_up).performClick();
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), next(voucher).getComponent().getClassName());
		login("13800138000", "123456");
		voucher.findViewById(R.id.btn_sign_up).performClick();
		Intent pay = next(voucher);
		assertEquals(JDTChoosePayAct.class.getName(), pay.getComponent().getClassName());
		assertEquals("1", ((GoodsInfo) pay.getSerializableExtra("info")).getGoodsId());
	}


	// ---- job 25 ----
	@Test
	public void favouritesListOpensMerchantAndLongPressDeletes() throws Exception {
		Activity fav = fromMine("13800138000", "123456", R.id.layout_goodsmng, JDTShoucangAct.class);
		ListView rows = list(fav, R.id.listView1);
		waitRows(rows, 2);
		assertEquals("海岸咖啡(福田店)", text(rows, 0, R.id.tv_title));
		clickRow(rows, 1);
		assertEquals("2", next(fav).getStringExtra("company_id"));

		int p = rows.getHeaderViewsCount();
		rows.getOnItemLongClickListener().onItemLongClick(rows, row(rows, 0), p, p);
		button(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		waitToast("删除收藏成功");
		assertEquals(1, rows(rows));
	}

	// ---- jobs 26 and 23 (pay an order) ----
	@Test
	public void ordersByStatusPayUnpaidOrderOnlyWhenBillingSaysPaid() throws Exception {
		ShowLendList orders = fromMine("13800138000", "123456", R.id.layout_mngorder, ShowLendList.class);
		ListView all = orderTab(orders, 0);
		waitFor(atLeast(all, 5));
		orders.findViewById(R.id.tv_dfk).performClick();
		final ListView unpaid = orderTab(orders, 1);
		waitFor(atLeast(unpaid, 1));
		final int before = rows(unpaid);
		assertEquals("立即支付", text(unpaid, 0, R.id.btn_login));
		row(unpaid, 0).findViewById(R.id.btn_login).performClick();
		waitToast("订单已生成，请支付订单");
		Activity pay = open(JDTReChoosePayAct.class, next(orders));
		GoodsInfo info = (GoodsInfo) pay.getIntent().getSerializableExtra("info");

		pay.findViewById(R.id.btn_login).performClick();
		assertEquals("支付未完成，请重新支付", ShadowToast.getTextOfLatestToast());
		assertTrue(!pay.isFinishing());

		BillingStandIn.setPaidForTest(true);
		try {
			providerNotifies(info.getAlipay());
			pay.findViewById(R.id.layout_cashier_pay_item).performClick();
			pay.findViewById(R.id.btn_login).performClick();
		} finally {
			BillingStandIn.setPaidForTest(false);
		}
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		assertTrue(pay.isFinishing());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(unpaid) == before - 1;
			}
		});

		orders.findViewById(R.id.tv_dpj).performClick();
		ListView used = orderTab(orders, 3);
		waitFor(atLeast(used, 2));
		assertEquals("查看详情", text(used, 0, R.id.btn_login));
		row(used, 0).findViewById(R.id.btn_login).performClick();
		Intent details = next(orders);
		assertEquals(JDTOrderDetailsInfoAct.class.getName(), details.getComponent().getClassName());
	}

	// ---- job 23 (buy) ----
	@Test
	public void buyVoucherMakesUnpaidOrderUnlessBillingSaysPaid() throws Exception {
		login("13800138000", "123456");
		Activity voucher = voucher("4");
		waitFor(enabled(voucher.findViewById(R.id.btn_sign_up)));
		voucher.findViewById(R.id.btn_sign_up).performClick();
		Activity buy = open(JDTChoosePayAct.class, next(voucher));
		assertEquals("金额￥:40.00", ((TextView) buy.findViewById(R.id.txtprice)).getText().toString());
		buy.findViewById(R.id.btn_login).performClick();
		waitToast("订单已生成，未支付，可在我的订单中继续支付");
		assertTrue(!buy.isFinishing());

		BillingStandIn.setPaidForTest(true);
		try {
			buy.findViewById(R.id.btn_login).performClick();
			waitToast("支付成功");
		} finally {
			BillingStandIn.setPaidForTest(false);
		}
		assertTrue(buy.isFinishing());
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		assertEquals("payok", sent.get(sent.size() - 1).getStringExtra("broadcast_intent"));
	}

	// ---- helpers ----


	/** The merchant list as the home tab opens it. */
	static Activity listed() throws Exception {
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.relthmz).performClick();
		Activity list = open(JDTZhekouList.class, next(main));
		waitRows(list(list, R.id.listView1), 5);
		return list;
	}

	/** Voucher details as merchant 1's goods grid opens them. */
	static Activity voucher(String goodsId) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), JDTOneDetailsAct.class);
		intent.putExtra("company_id", "1");
		final Activity shop = Robolectric.buildActivity(JDTOneDetailsAct.class, intent).setup().get();
		final GridView goods = (GridView) shop.findViewById(R.id.gridView1);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return goods.getCount() > 0;
			}
		});
		for (int i = 0; i < goods.getCount(); i++) {
			goods.performItemClick(goods.getAdapter().getView(i, null, goods), i, i);
			Intent next = next(shop);
			if (goodsId.equals(next.getStringExtra("goodsid"))) {
				return open(JDTZhekouDetailsInfo.class, next);
			}
		}
		throw new AssertionError("merchant 1 has no goods " + goodsId);
	}

	/** Logs in through the login screen; the user is stored as the app stores it. */
	static void login(String user, String pwd) throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.edit_uid)).setText(user);
		((EditText) login.findViewById(R.id.edit_psw)).setText(pwd);
		login.findViewById(R.id.btn_login).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return DBUtils.getUserInfo() != null;
			}
		});
	}


	/** Logs in, then opens the screen that the mine tab's row with this id starts. */
	static <T extends Activity> T fromMine(String user, String pwd, int id, Class<T> type) throws Exception {
		login(user, pwd);
		FragmentActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.linemine).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof MineFragment) {
				f.getView().findViewById(id).performClick();
				return open(type, next(main));
			}
		}
		throw new AssertionError("no mine tab");
	}

	static ListView orderTab(ShowLendList orders, int i) {
		shadowOf(Looper.getMainLooper()).idle();
		ViewPager pager = (ViewPager) orders.findViewById(R.id.pager);
		Fragment page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(i);
		return ((PullToRefreshListView) page.getView().findViewById(R.id.listView1)).getRefreshableView();
	}

	static Callable<Boolean> atLeast(final ListView lv, final int n) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return rows(lv) >= n;
			}
		};
	}

	static Callable<Boolean> enabled(final View v) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return v.isEnabled();
			}
		};
	}

	static void button(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The payment provider's side: tells the shop server that the order in this pay string is paid. */
	static void providerNotifies(String alipay) throws Exception {
		Matcher sn = Pattern.compile("out_trade_no=\"([^\"]*)\"").matcher(alipay);
		Matcher fee = Pattern.compile("total_fee=\"([^\"]*)\"").matcher(alipay);
		assertTrue(sn.find() && fee.find());
		HttpURLConnection c = (HttpURLConnection) new URL("http://www.shop.example/pay_notify.php").openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(("out_trade_no=" + sn.group(1) + "&total_fee=" + fee.group(1)
				+ "&trade_status=TRADE_SUCCESS").getBytes("UTF-8"));
		assertEquals("success", new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next().trim());
	}

	static <T extends Activity> T open(Class<T> type, Intent intent) {
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	static ListView list(Activity a, int id) {
		View v = a.findViewById(id);
		return v instanceof PullToRefreshListView ? ((PullToRefreshListView) v).getRefreshableView() : (ListView) v;
	}

	static int rows(ListView lv) {
		return lv.getAdapter() == null ? 0 : lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	static void waitRows(final ListView lv, final int n) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(lv) == n;
			}
		});
	}

	static View row(ListView lv, int i) {
		int p = i + lv.getHeaderViewsCount();
		return lv.getAdapter().getView(p, null, lv);
	}

	static String text(ListView lv, int i, int id) {
		return ((TextView) row(lv, i).findViewById(id)).getText().toString();
	}

	static void clickRow(ListView lv, int i) {
		int p = i + lv.getHeaderViewsCount();
		lv.performItemClick(row(lv, i), p, lv.getAdapter().getItemId(p));
	}

	/** Picks the entry with this text in the drop-down menu shown in the list screen's llmain. */
	static void pickMenu(Activity a, String entry) {
		FrameLayout main = (FrameLayout) a.findViewById(R.id.llmain);
		ListView menu = (ListView) main.getChildAt(main.getChildCount() - 1);
		for (int i = 0; i < menu.getCount(); i++) {
			if (entry.equals(menu.getItemAtPosition(i))) {
				menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
				return;
			}
		}
		throw new AssertionError("no menu entry " + entry);
	}

	static void waitToast(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}
}
