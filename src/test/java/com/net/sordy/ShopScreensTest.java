package com.net.sordy;

import static com.net.sordy.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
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
import com.net.sordy.activity.jdt.JDTChoosePayAct;
import com.net.sordy.activity.jdt.JDTOneDetailsAct;
import com.net.sordy.activity.jdt.JDTZhekouDetailsInfo;
import com.net.sordy.activity.jdt.JDTZhekouList;
import com.net.sordy.bean.GoodsInfo;
import com.net.sordy.bean.IntelComInfo;
import com.net.sordy.utils.DBUtils;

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
