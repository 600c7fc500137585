/*
 * Walks the voucher shop the way a user reaches it: the merchant list and its filters, merchant
 * and voucher details, favourites, order tabs and payment, the consume-code QR, redemption by a
 * merchant and the redemption report. Each step takes the intent a click started with next and
 * builds the target with open, which checks its class. Server answers are awaited with waitFor on
 * the main looper. Login goes through the real login screen. BillingStandIn.setPaidForTest
 * switches the payment outcome and is reset in a finally each time. Before each test the backend
 * is started and the static username cleared; after each, no form field may have gone over plain
 * http.
 */
package com.net.sordy;

import static com.net.sordy.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.webkit.WebView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.net.sordy.activity.LoginActivity;
import com.net.sordy.activity.MainActivity;
import com.net.sordy.activity.cuoyiban.location.ZhiFuAct;
import com.net.sordy.activity.cuoyiban.mngorder.ShowLendList;
import com.net.sordy.activity.jdt.JDTBaobiaoListAct;
import com.net.sordy.activity.jdt.JDTChoosePayAct;
import com.net.sordy.activity.jdt.JDTHxPwd;
import com.net.sordy.activity.jdt.MipcaActivityCapture;
import com.net.sordy.activity.jdt.JDTOneDetailsAct;
import com.net.sordy.activity.jdt.JDTOrderDetailsInfoAct;
import com.net.sordy.activity.jdt.JDTReChoosePayAct;
import com.net.sordy.activity.jdt.JDTShoucangAct;
import com.net.sordy.activity.jdt.JDTZhekouDetailsInfo;
import com.net.sordy.activity.jdt.JDTZhekouList;
import com.net.sordy.bean.GoodsInfo;
import com.net.sordy.bean.IntelComInfo;
import com.net.sordy.bean.UserInfo;
import com.net.sordy.fragment.MineFragment;
import com.net.sordy.utils.DBUtils;

import billing.BillingStandIn;

import net.ralvevel.jdtshop.R;

/** The shop screens, reached as the app reaches them, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ShopScreensTest {
	/** Seeded accounts that only these tests change: a buyer with orders in every state, and a merchant of company 1. */
	static final String BUYER = "13600136000", BUYER_PWD = "222222", MERCHANT = "13500135000", MERCHANT_PWD = "333333";

	/**
	 * Clearing IntelComInfo.username makes each test start logged out as far as that field goes;
	 * the login-required checks depend on that.
	 */
	@Before
	public void setUp() {
		AppTestSupport.startBackend();
		IntelComInfo.username = null;
	}

	/** The app's requests carry their form fields over https only. */
	@After
	public void formsWentOverHttps() {
		assertEquals("", backend.Backend.takePlainFields());
	}

	@Test
	public void merchantListFiltersByBrandAndStarAndOpensMerchant() throws Exception {
		// listed() has already waited for the five merchants of the unfiltered list.
		final Activity list = listed();
		final ListView rows = list(list, R.id.listView1);

		// The brand toggle is awaited until it becomes enabled before any filter is used.
		final ToggleButton brand = (ToggleButton) list.findViewById(R.id.togpp);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return brand.isEnabled();
			}
		});
		// The brand and star dialogs are told apart by title. Each must open with no item checked,
		// and the negative button closes it.
		for (String title : new String[] { "请选择品牌", "请选择星级" }) {
			list.findViewById(title.equals("请选择品牌") ? R.id.txtpic : R.id.txtstar).performClick();
			AlertDialog filter = dialog(title);
			assertEquals(ListView.INVALID_POSITION, filter.getListView().getCheckedItemPosition());
			button(filter, DialogInterface.BUTTON_NEGATIVE);
		}
		// The toggle opens a drop-down in llmain instead. Picking an entry filters the list to 2
		// rows, writes the entry into the toggle's text and leaves it unchecked.
		brand.performClick();
		pickMenu(list, "海岸咖啡");
		waitRows(rows, 2);
		assertEquals("海岸咖啡", brand.getText().toString());
		assertTrue(!brand.isChecked());

		((ToggleButton) list.findViewById(R.id.togxj)).performClick();
		pickMenu(list, "三星");
		waitRows(rows, 1);
		assertEquals("海岸咖啡(南山店)", text(rows, 0, R.id.tv_title));

		// The row's click carries the merchant id as the string extra company_id, 4 for this
		// branch.
		clickRow(rows, 0);
		Intent details = next(list);
		assertEquals(JDTOneDetailsAct.class.getName(), details.getComponent().getClassName());
		assertEquals("4", details.getStringExtra("company_id"));
	}

	@Test
	public void merchantDetailsShowGoodsAndFavouriteNeedsLogin() throws Exception {
		Activity list = listed();
		clickRow(list(list, R.id.listView1), 0);
		// Built from the row's own intent, so the merchant shown is the one the list passed.
		final Activity shop = open(JDTOneDetailsAct.class, next(list));
		final GridView goods = (GridView) shop.findViewById(R.id.gridView1);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return goods.getCount() == 2;
			}
		});
		assertEquals("海岸咖啡(福田店)", ((TextView) shop.findViewById(R.id.tv_title)).getText().toString());
		assertEquals("营业时间:09:00-22:00", ((TextView) shop.findViewById(R.id.txt_time)).getText().toString());
		// phoneService resets dialed and records the number that img_tel's click asks to dial.
		AppTestSupport.phoneService();
		shop.findViewById(R.id.img_tel).performClick();
		assertEquals("0755-88880001", AppTestSupport.dialed);

		// While logged out, the favourite icon toasts and starts LoginActivity. That intent is
		// taken here so later next calls see only later starts.
		shop.findViewById(R.id.imgmylick).performClick();
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), next(shop).getComponent().getClassName());
		// After login the same open screen adds the favourite once and answers the second try with
		// a different toast.
		login(MERCHANT, MERCHANT_PWD);
		shop.findViewById(R.id.imgmylick).performClick();
		waitToast("收藏成功");
		shop.findViewById(R.id.imgmylick).performClick();
		waitToast("您已经收藏过该商家");

		// The second tile opens the voucher details for goods id 4.
		goods.performItemClick(goods.getAdapter().getView(1, null, goods), 1, 1);
		Intent voucher = next(shop);
		assertEquals(JDTZhekouDetailsInfo.class.getName(), voucher.getComponent().getClassName());
		assertEquals("4", voucher.getStringExtra("goodsid"));
	}

	@Test
	public void voucherDetailsListShopsAndBuyNeedsLogin() throws Exception {
		// voucher() finds goods 1 by trying each grid tile of merchant 1.
		final Activity voucher = voucher("1");
		ListView shops = list(voucher, R.id.listView1);
		waitRows(shops, 2);
		assertEquals("海岸咖啡双人下午茶4折电子卷", ((TextView) voucher.findViewById(R.id.txt_pingpai)).getText().toString());
		assertEquals("门市价￥120.00", ((TextView) voucher.findViewById(R.id.textView10)).getText().toString());
		AppTestSupport.phoneService();
		// The call icon on the first shop row dials that shop's number.
		row(shops, 0).findViewById(R.id.imageView11).performClick();
		assertEquals("0755-88880001", AppTestSupport.dialed);

		// Buying also requires login: the same toast and LoginActivity start. After login the
		// click goes to JDTChoosePayAct with the GoodsInfo under info.
		voucher.findViewById(R.id.btn_sign_up).performClick();
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), next(voucher).getComponent().getClassName());
		login(BUYER, BUYER_PWD);
		voucher.findViewById(R.id.btn_sign_up).performClick();
		Intent pay = next(voucher);
		assertEquals(JDTChoosePayAct.class.getName(), pay.getComponent().getClassName());
		assertEquals("1", ((GoodsInfo) pay.getSerializableExtra("info")).getGoodsId());
	}

	@Test
	public void favouritesListOpensMerchantAndLongPressDeletes() throws Exception {
		// layout_goodsmng in the mine tab opens the buyer's favourites.
		Activity fav = fromMine(BUYER, BUYER_PWD, R.id.layout_goodsmng, JDTShoucangAct.class);
		ListView rows = list(fav, R.id.listView1);
		waitRows(rows, 2);
		assertEquals("海岸咖啡(福田店)", text(rows, 0, R.id.tv_title));
		clickRow(rows, 1);
		assertEquals("2", next(fav).getStringExtra("company_id"));

		// The long press goes straight to the listener with a header-adjusted position, as the
		// ListView itself would pass it.
		int p = rows.getHeaderViewsCount();
		rows.getOnItemLongClickListener().onItemLongClick(rows, row(rows, 0), p, p);
		button(dialog("确定删除收藏"), DialogInterface.BUTTON_POSITIVE);
		waitToast("删除收藏成功");
		// rows() leaves out header and footer rows, so 2 favourites minus the deleted one leaves
		// 1.
		assertEquals(1, rows(rows));
	}

	@Test
	public void ordersByStatusPayUnpaidOrderOnlyWhenBillingSaysPaid() throws Exception {
		ShowLendList orders = fromMine(BUYER, BUYER_PWD, R.id.layout_mngorder, ShowLendList.class);
		ListView all = orderTab(orders, 0);
		// Tab 0 lists every order, at least five for the seeded buyer.
		waitFor(atLeast(all, 5));
		// tv_dfk selects tab 1. orderTab idles the looper first so the tab's fragment has a view.
		orders.findViewById(R.id.tv_dfk).performClick();
		final ListView unpaid = orderTab(orders, 1);
		waitFor(atLeast(unpaid, 1));
		// before is read after loading, so the paid order's removal checks as before - 1 whatever
		// else is unpaid.
		final int before = rows(unpaid);
		assertEquals("立即支付", text(unpaid, 0, R.id.btn_login));
		// The cancel dialog's negative button leaves the order in place.
		row(unpaid, 0).findViewById(R.id.imageView6).performClick();
		button(dialog("取消订单"), DialogInterface.BUTTON_NEGATIVE);
		// the seeded order of two vouchers at 48.00, oldest of the unpaid ones
		row(unpaid, before - 1).findViewById(R.id.btn_login).performClick();
		// Paying again first creates a new order, then starts JDTReChoosePayAct. The amount 96.00
		// is 2 × 48.00.
		waitToast("订单已生成，请支付订单");
		Activity pay = open(JDTReChoosePayAct.class, next(orders));
		assertEquals("金额￥:96.00", ((TextView) pay.findViewById(R.id.txtprice)).getText().toString());

		// The toast is read right after the click with no wait, and the screen stays open.
		pay.findViewById(R.id.btn_login).performClick();
		assertEquals("支付未完成，请重新支付", ShadowToast.getTextOfLatestToast());
		assertTrue(!pay.isFinishing());

		BillingStandIn.setPaidForTest(true);
		try {
			// layout_cashier_pay_item picks the payment row before paying. The toast and finishing
			// are read right after the click, with no wait.
			pay.findViewById(R.id.layout_cashier_pay_item).performClick();
			pay.findViewById(R.id.btn_login).performClick();
		} finally {
			BillingStandIn.setPaidForTest(false);
		}
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		assertTrue(pay.isFinishing());
		// The unpaid tab reloads by itself afterwards, one row shorter.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(unpaid) == before - 1;
			}
		});

		// tv_dpj selects tab 3, whose row button opens the order details.
		orders.findViewById(R.id.tv_dpj).performClick();
		ListView used = orderTab(orders, 3);
		waitFor(atLeast(used, 2));
		assertEquals("查看详情", text(used, 0, R.id.btn_login));
		row(used, 0).findViewById(R.id.btn_login).performClick();
		Intent details = next(orders);
		assertEquals(JDTOrderDetailsInfoAct.class.getName(), details.getComponent().getClassName());
	}

	@Test
	public void ordersPullUpPastTheLastPageKeepsTheShownOrders() throws Exception {
		// Logs in only so DBUtils holds the merchant's id and password for the direct posts.
		login(MERCHANT, MERCHANT_PWD);
		UserInfo u = DBUtils.getUserInfo();
		// The 21 direct posts are expected to fill one page of 20 plus one more. The first pull-up
		// must bring the 21st row, and a pull-up past the end must keep all 21.
		for (int i = 0; i < 21; i++) {
			post("https://www.shop.example/action.php", "act=order_payinfo&num=1&goods_id=4&user_id=" + u.getMyuserid()
					+ "&password=" + u.getPwd());
		}
		ListView all = orderTab(fromMine(MERCHANT, MERCHANT_PWD, R.id.layout_mngorder, ShowLendList.class), 0);
		waitRows(all, 20);
		pullUp(all);
		assertEquals(21, rows(all));
		pullUp(all);
		assertEquals(21, rows(all));
	}

	@Test
	public void payPageHandsThePaidResultBack() throws Exception {
		// The pay page path goes in the url extra. The test then drives the page's JavaScript
		// bridge directly, without network waits.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ZhiFuAct.class).putExtra("url", "/pay.php?order_id=7");
		Activity page = Robolectric.buildActivity(ZhiFuAct.class, intent).setup().get();
		// The object registered under the name demo must mark clickOnAndroid with
		// @JavascriptInterface, or a WebView would not expose it to the page's script.
		Object demo = shadowOf((WebView) page.findViewById(R.id.news_content)).getJavascriptInterface("demo");
		Method click = demo.getClass().getMethod("clickOnAndroid", int.class);
		assertTrue(click.isAnnotationPresent(android.webkit.JavascriptInterface.class));
		// The bridge object's class need not be public, so the reflective call is given access.
		click.setAccessible(true);
		// Argument 1 makes the page finish with result code 340; the idle lets anything the call
		// posted run first.
		click.invoke(demo, 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(340, shadowOf(page).getResultCode());
		assertTrue(page.isFinishing());
	}

	@Test
	public void buyVoucherMakesUnpaidOrderUnlessBillingSaysPaid() throws Exception {
		// Voucher 4 costs 40.00. The buy button is awaited until it becomes enabled.
		login(BUYER, BUYER_PWD);
		Activity voucher = voucher("4");
		waitFor(enabled(voucher.findViewById(R.id.btn_sign_up)));
		voucher.findViewById(R.id.btn_sign_up).performClick();
		Activity buy = open(JDTChoosePayAct.class, next(voucher));
		assertEquals("金额￥:40.00", ((TextView) buy.findViewById(R.id.txtprice)).getText().toString());
		// With billing unpaid, the order is still created and the screen stays open for another
		// try.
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
		// The last broadcast sent must carry payok under broadcast_intent.
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		assertEquals("payok", sent.get(sent.size() - 1).getStringExtra("broadcast_intent"));
	}

	@Test
	public void orderDetailsShowConsumeCodeQrShopsAndRefund() throws Exception {
		// txtclass selects tab 2. The loop finds the first row whose title starts with the
		// merchant's name.
		ShowLendList orders = fromMine(BUYER, BUYER_PWD, R.id.layout_mngorder, ShowLendList.class);
		orders.findViewById(R.id.txtclass).performClick();
		ListView paid = orderTab(orders, 2);
		waitFor(atLeast(paid, 2));
		int i = 0;
		while (!text(paid, i, R.id.tv_title).startsWith("海岸咖啡")) {
			i++;
		}
		row(paid, i).findViewById(R.id.btn_login).performClick();
		final Activity details = open(JDTOrderDetailsInfoAct.class, next(orders));
		ListView shops = list(details, R.id.listView1);
		waitRows(shops, 2);
		assertEquals("海岸咖啡双人下午茶4折电子卷", ((TextView) details.findViewById(R.id.txtname)).getText().toString());
		// The order number has 12 digits, and the consume code shows as three groups of 4 digits
		// after a 5-character prefix.
		assertTrue(((TextView) details.findViewById(R.id.txt_orderno)).getText().toString().matches("\\d{12}"));
		String code = ((TextView) details.findViewById(R.id.txt_orderpwd)).getText().toString();
		assertTrue(code, code.matches("消费密码:\\d{4} \\d{4} \\d{4}"));
		// substring(5) drops that prefix and removing the spaces leaves 12 digits. These must
		// equal the text decoded from the QR image.
		assertEquals(code.substring(5).replace(" ", ""), scan(qr(details)));

		// The refund is confirmed in a dialog, then the toast shows and the details close.
		details.findViewById(R.id.btn_login).performClick();
		button(dialog("确定退款"), DialogInterface.BUTTON_POSITIVE);
		waitToast("退款成功");
		assertTrue(details.isFinishing());
	}

	@Test
	public void merchantRedeemsScannedCodeAfterRefusedOnesThenSeesReport() throws Exception {
		// The buyer logs in first so paidOrder posts with the buyer's stored id and password.
		login(BUYER, BUYER_PWD);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), JDTOrderDetailsInfoAct.class);
		// The order for voucher 4 is created and paid directly, so the details open by order id
		// without going through the list.
		intent.putExtra("orderid", paidOrder("4"));
		Activity details = Robolectric.buildActivity(JDTOrderDetailsInfoAct.class, intent).setup().get();
		waitRows(list(details, R.id.listView1), 2);
		// The QR bitmap is taken from the buyer's screen before the merchant logs in.
		Bitmap code = qr(details);

		// fromMine logs the merchant in, replacing the buyer in DBUtils.
		final Activity hx = fromMine(MERCHANT, MERCHANT_PWD, R.id.llhxmm, JDTHxPwd.class);
		View verify = hx.findViewById(R.id.btn_login);
		// An empty code is refused at once, with no request.
		verify.performClick();
		assertEquals("请输入消费密码", ShadowToast.getTextOfLatestToast());
		((EditText) hx.findViewById(R.id.txtcode)).setText("731946205813");
		// The server refuses this typed 12-digit code for the merchant's shop.
		verify.performClick();
		waitToast("密码验证失败本店不支持该电子卷");

		// imgsys starts the scanner. The same intent is reused for both scanner runs below.
		hx.findViewById(R.id.imgsys).performClick();
		Intent scanIntent = next(hx);
		MipcaActivityCapture nothing = open(MipcaActivityCapture.class, scanIntent);
		// Finishing without setResult gives RESULT_CANCELED and no data, which hx reports as no
		// result.
		nothing.finish();
		shadowOf(hx).receiveResult(scanIntent, shadowOf(nothing).getResultCode(), shadowOf(nothing).getResultIntent());
		assertEquals("没有扫描出结果，请重试或者手动输入", ShadowToast.getTextOfLatestToast());
		MipcaActivityCapture capture = open(MipcaActivityCapture.class, scanIntent);
		// One preview frame with the QR drawn in sets RESULT_OK, and that result's intent carries
		// the code into txtcode.
		frame(capture, code);
		assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
		shadowOf(hx).receiveResult(scanIntent, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
		String card = ((TextView) hx.findViewById(R.id.txtcode)).getText().toString();
		assertEquals(12, card.length());

		verify.performClick();
		// Confirming redeems the code. The success toast names the voucher, quantity 1 and amount
		// 40.00, then the report screen starts.
		button(dialog("确认消费"), DialogInterface.BUTTON_POSITIVE);
		waitToast("核销密码成功湘味小馆双人餐4折电子卷 x1，金额￥40.00");
		Activity report = open(JDTBaobiaoListAct.class, next(hx));
		ListView rows = list(report, R.id.listView1);
		waitFor(atLeast(rows, 2));
		assertEquals("湘味小馆双人餐4折电子卷", text(rows, 0, R.id.tv_title));
	}

	@Test
	public void redemptionReportBetweenPickedDates() throws Exception {
		// The report first shows the current range, expected to hold at least one redemption.
		final Activity report = fromMine(MERCHANT, MERCHANT_PWD, R.id.llhxbb, JDTBaobiaoListAct.class);
		final ListView rows = list(report, R.id.listView1);
		waitFor(atLeast(rows, 1));
		assertEquals("海岸咖啡(福田店)", ((TextView) report.findViewById(R.id.txt_pingpai)).getText().toString());
		// Moving the start date back is expected to add exactly one older redemption to this
		// count.
		final int thisMonth = rows(rows);

		// textView33 opens the start date as a DatePickerDialog.
		report.findViewById(R.id.textView33).performClick();
		DatePickerDialog pick = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar from = Calendar.getInstance();
		// Calendar rolls month and year as needed. For example, 5 March minus 60 days is 4 January
		// in a non-leap year.
		from.add(Calendar.DAY_OF_MONTH, -60);
		pick.updateDate(from.get(Calendar.YEAR), from.get(Calendar.MONTH), from.get(Calendar.DAY_OF_MONTH));
		// The positive button applies the date, the report reloads, and textView331 shows the new
		// count.
		button(pick, DialogInterface.BUTTON_POSITIVE);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(rows) == thisMonth + 1;
			}
		});
		assertEquals(String.valueOf(thisMonth + 1), ((TextView) report.findViewById(R.id.textView331)).getText().toString());
	}

	// ---- helpers ----

	/** The merchant list as the home tab opens it. */
	static Activity listed() throws Exception {
		// relthmz on the home screen starts the merchant list. The helper waits for all five
		// unfiltered rows, so callers get a loaded list.
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.relthmz).performClick();
		Activity list = open(JDTZhekouList.class, next(main));
		waitRows(list(list, R.id.listView1), 5);
		return list;
	}

	/** Voucher details as merchant 1's goods grid opens them. */
	static Activity voucher(String goodsId) throws Exception {
		// Opens merchant 1 directly, not through the list.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), JDTOneDetailsAct.class);
		intent.putExtra("company_id", "1");
		final Activity shop = Robolectric.buildActivity(JDTOneDetailsAct.class, intent).setup().get();
		final GridView goods = (GridView) shop.findViewById(R.id.gridView1);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return goods.getCount() > 0;
			}
		});
		// Each next call takes the tile's intent off the queue, so non-matching starts do not pile
		// up. If no tile carries the id, an AssertionError is thrown.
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
	static void login(final String user, String pwd) throws Exception {
		// The wait ends once DBUtils holds this user. Later helpers read the id and password from
		// that row.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.edit_uid)).setText(user);
		((EditText) login.findViewById(R.id.edit_psw)).setText(pwd);
		login.findViewById(R.id.btn_login).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return DBUtils.getUserInfo() != null && user.equals(DBUtils.getUserInfo().getUsername());
			}
		});
	}

	/** Logs in, then opens the screen that the mine tab's row with this id starts. */
	static <T extends Activity> T fromMine(String user, String pwd, int id, Class<T> type) throws Exception {
		login(user, pwd);
		// linemine switches to the mine tab, and the idle lets the fragment transaction run so
		// MineFragment has a view.
		FragmentActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.linemine).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof MineFragment) {
				// The row is looked up in the fragment's own view, and the screen it starts is
				// built from that intent.
				f.getView().findViewById(id).performClick();
				return open(type, next(main));
			}
		}
		throw new AssertionError("no mine tab");
	}

	/**
	 * The idle lets a tab change just clicked take effect. getItem must return the fragment
	 * already attached, because a fragment without a view would fail here.
	 */
	static ListView orderTab(ShowLendList orders, int i) {
		shadowOf(Looper.getMainLooper()).idle();
		ViewPager pager = (ViewPager) orders.findViewById(R.id.pager);
		Fragment page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(i);
		return ((PullToRefreshListView) page.getView().findViewById(R.id.listView1)).getRefreshableView();
	}

	/** Pulls the list up for more, as a drag past its end does, and waits until the answer has been shown. */
	@SuppressWarnings("unchecked")
	static void pullUp(ListView lv) throws Exception {
		// The ListView sits two levels inside the PullToRefreshListView, hence the two getParent
		// calls.
		final PullToRefreshListView ptr = (PullToRefreshListView) lv.getParent().getParent();
		// Each check moves the looper's clock on by 300 ms so delayed posts run, then reports
		// whether refreshing has ended.
		Callable<Boolean> done = new Callable<Boolean>() {
			public Boolean call() {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
				return !ptr.isRefreshing();
			}
		};
		waitFor(done);
		// The assertion on BOTH mode confirms the list offers pull-up at all.
		assertEquals(PullToRefreshBase.Mode.BOTH, ptr.getMode());
		// The refresh listener is private in PullToRefreshBase, so it is read by reflection to
		// call onPullUpToRefresh as a drag would.
		Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		f.setAccessible(true);
		// The view is put into its refreshing state before the listener runs, so done returns only
		// after the answer ends the refresh.
		ptr.setRefreshing(false);
		((PullToRefreshBase.OnRefreshListener2<ListView>) f.get(ptr)).onPullUpToRefresh(ptr);
		waitFor(done);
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

	/** Waits for the shown alert dialog with this title. */
	static AlertDialog dialog(final String title) throws Exception {
		// A one-element array lets the anonymous Callable hand back its find. If several shown
		// dialogs match, the last one wins.
		final AlertDialog[] found = new AlertDialog[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (Dialog d : ShadowDialog.getShownDialogs()) {
					if (d instanceof AlertDialog && d.isShowing()
							&& title.equals(String.valueOf(((ShadowAlertDialog) shadowOf(d)).getTitle()))) {
						found[0] = (AlertDialog) d;
					}
				}
				return found[0] != null;
			}
		});
		return found[0];
	}

	static void button(AlertDialog dialog, int which) {
		// Idles after the click so the button's handler and any dismissal have run before the
		// caller checks.
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The QR image of the consume code that the order details show. */
	static Bitmap qr(final Activity details) throws Exception {
		// The QR counts as ready once the image holds a BitmapDrawable.
		final ImageView img = (ImageView) details.findViewById(R.id.imgewm);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return img.getDrawable() instanceof BitmapDrawable;
			}
		});
		return ((BitmapDrawable) img.getDrawable()).getBitmap();
	}

	/** Shows the image to the scanner's camera (Robolectric's shadow camera) as one preview frame. */
	static void frame(MipcaActivityCapture capture, Bitmap image) throws Exception {
		// The scanner's camera field is private, so it is read by reflection to feed it a frame.
		Field f = MipcaActivityCapture.class.getDeclaredField("camera");
		f.setAccessible(true);
		Camera camera = (Camera) f.get(capture);
		Camera.Size size = camera.getParameters().getPreviewSize();
		// An NV21 frame is a full Y plane followed by quarter-resolution chroma: width × height ×
		// 3 / 2 bytes, so 640×480 gives 460800.
		byte[] yuv = new byte[size.width * size.height * 3 / 2];
		// Filling everything with 255 gives a white background and a quiet zone around the code.
		Arrays.fill(yuv, (byte) 255);
		// Each QR pixel becomes a 3×3 block drawn from offset 20,20. The scaled image plus 20 must
		// fit inside the preview width and height.
		int scale = 3;
		for (int y = 0; y < image.getHeight() * scale; y++) {
			for (int x = 0; x < image.getWidth() * scale; x++) {
				// The red channel serves as luminance, which is enough for a black-and-white code.
				int lum = Color.red(image.getPixel(x / scale, y / scale));
				yuv[(y + 20) * size.width + x + 20] = (byte) lum;
			}
		}
		// Hands the frame to the preview callback that the scanner registered on the camera.
		shadowOf(camera).invokePreviewCallback(yuv);
	}

	/**
	 * Decodes with ZXing straight from the bitmap's ARGB pixels; if no code is found, decode
	 * throws.
	 */
	static String scan(Bitmap image) throws Exception {
		int[] px = new int[image.getWidth() * image.getHeight()];
		image.getPixels(px, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(image.getWidth(), image.getHeight(), px)))).getText();
	}

	/** A paid order of the logged-in user for this voucher, as buying and the provider's notice leave it. */
	static String paidOrder(String goodsId) throws Exception {
		// Orders directly from the shop endpoint with the user's stored id and password. The JSON
		// answer carries the payment string under alipay and the order's id under order_id.
		UserInfo u = DBUtils.getUserInfo();
		JSONObject o = new JSONObject(post("https://www.shop.example/action.php", "act=order_payinfo&num=1&goods_id="
				+ goodsId + "&user_id=" + u.getMyuserid() + "&password=" + u.getPwd()));
		// Payment runs with billing set to paid and must report true; the flag is reset right
		// after.
		BillingStandIn.setPaidForTest(true);
		try {
			assertTrue(BillingStandIn.pay("alipay", o.getString("alipay")));
		} finally {
			BillingStandIn.setPaidForTest(false);
		}
		return o.getString("order_id");
	}

	/**
	 * setDoOutput makes the request a POST. The \A delimiter reads the whole body as one token,
	 * which is then trimmed.
	 */
	static String post(String url, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(form.getBytes("UTF-8"));
		return new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next().trim();
	}

	static <T extends Activity> T open(Class<T> type, Intent intent) {
		// The class is checked first, so a wrong navigation fails naming both classes. The
		// activity is then built with the same intent.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static Intent next(Activity a) {
		// Takes the oldest started intent off the queue, or null when nothing was started.
		return shadowOf(a).getNextStartedActivity();
	}

	static ListView list(Activity a, int id) {
		View v = a.findViewById(id);
		// Accepts either a pull-to-refresh wrapper or a plain ListView under the id.
		return v instanceof PullToRefreshListView ? ((PullToRefreshListView) v).getRefreshableView() : (ListView) v;
	}

	static int rows(ListView lv) {
		// Gives 0 before an adapter is set; otherwise the count less header and footer rows.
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
		// i is a data-row index. Adding the header count gives the position in the header-wrapped
		// adapter that getAdapter returns.
		int p = i + lv.getHeaderViewsCount();
		return lv.getAdapter().getView(p, null, lv);
	}

	static String text(ListView lv, int i, int id) {
		return ((TextView) row(lv, i).findViewById(id)).getText().toString();
	}

	static void clickRow(ListView lv, int i) {
		int p = i + lv.getHeaderViewsCount();
		// Passes the row view, the header-adjusted position and the adapter's id, as a real tap
		// would.
		lv.performItemClick(row(lv, i), p, lv.getAdapter().getItemId(p));
	}

	/** Picks the entry with this text in the drop-down menu shown in the list screen's llmain. */
	static void pickMenu(Activity a, String entry) {
		FrameLayout main = (FrameLayout) a.findViewById(R.id.llmain);
		// The drop-down is taken to be the last child added to llmain.
		ListView menu = (ListView) main.getChildAt(main.getChildCount() - 1);
		for (int i = 0; i < menu.getCount(); i++) {
			// getItemAtPosition is compared with the text, so the menu's items must be the entry
			// strings themselves.
			if (entry.equals(menu.getItemAtPosition(i))) {
				menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
				return;
			}
		}
		throw new AssertionError("no menu entry " + entry);
	}

	static void waitToast(final String text) throws Exception {
		// On a timeout, assertEquals replaces the generic AssertionError so the message shows the
		// expected toast next to the latest one.
		try {
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return text.equals(ShadowToast.getTextOfLatestToast());
				}
			});
		} catch (AssertionError e) {
			assertEquals(text, ShadowToast.getTextOfLatestToast());
		}
	}
}
