/*
 * Drives the borrowing, lending, goods, wallet, search, order-list and checkout screens under
 * Robolectric. Each test builds an activity, lets the app's background HTTP answers land on the
 * main looper through waitFor, then asserts on the views and toasts that result. Tests sign in by
 * writing a UserInfo row and the static username directly, not through the login screen. Helpers
 * find the pull-to-refresh list inside a fragment page, strip header wrappers from adapters, click
 * the latest dialog's positive button and build the activity that a click started. The backend
 * starts once for the class, and after every test its record of plain-http form fields must be
 * empty.
 */
package com.net.sordy;

import static com.net.sordy.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.net.ServerSocket;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.net.sordy.activity.DetailActivity;
import com.net.sordy.activity.OrderListActivity;
import com.net.sordy.activity.ReceivInfoActivity;
import com.net.sordy.activity.SearchGoodsListActivity;
import com.net.sordy.activity.ViewPagerActivity;
import com.net.sordy.activity.cuoyiban.mnggoods.CybMngMyGoodsList;
import com.net.sordy.activity.cuoyiban.mnggoods.ModifyGoodsInfo;
import com.net.sordy.activity.cuoyiban.mnggoods.UploadGoodsInfo;
import com.net.sordy.activity.cuoyiban.mngorder.ShowBorrowList;
import com.net.sordy.activity.cuoyiban.mngorder.ShowLendList;
import com.net.sordy.activity.cuoyiban.payactivity.CybAccountDetails;
import com.net.sordy.activity.cuoyiban.payactivity.CybChargeMoney;
import com.net.sordy.activity.cuoyiban.payactivity.CybQueryMoeny;
import com.net.sordy.activity.cuoyiban.payactivity.MyWalletAct;
import com.net.sordy.activity.cuoyiban.payactivity.PaySuccess;
import com.net.sordy.bean.GoodsInfo;
import com.net.sordy.bean.IntelComInfo;
import com.net.sordy.bean.UserInfo;
import com.net.sordy.fragment.MyBorrowAndDeliverGoods;
import com.net.sordy.fragment.MyBorrowedListFragment;
import com.net.sordy.fragment.MyLendOutListFragment;
import com.net.sordy.utils.DBUtils;
import com.net.sordy.utils.NumberUtils;

import billing.BillingStandIn;
import net.ralvevel.jdtshop.R;

/** Borrowed orders, contact, goods details, my goods, wallet, goods search, orders, checkout. */
@RunWith(RobolectricTestRunner.class)
public class BorrowLendScreensTest {

	/**
	 * Runs once before any test of the class, so the backend is up before the first activity is
	 * built and asks it for data.
	 */
	@BeforeClass
	public static void backend() {
		AppTestSupport.startBackend();
	}

	/** The app's requests carry their form fields over https only. */
	@After
	public void formsWentOverHttps() {
		// takePlainFields also clears what it recorded, as startBackend relies on. An empty string
		// therefore means this test alone sent no form field over plain http, and the next test
		// starts from nothing.
		assertEquals("", backend.Backend.takePlainFields());
	}

	/**
	 * Any stored user is deleted first, so DBUtils holds exactly this account. The user id is set
	 * before save so it is part of the stored row. The static username is set alongside the row.
	 */
	private static void login(String name, String pwd, String userId) {
		DBUtils.deleteUserInfo();
		UserInfo user = new UserInfo(name, pwd);
		user.setMyuserid(userId);
		user.save();
		IntelComInfo.username = name;
	}

	/** The app's own adapter behind a pull-to-refresh list (without its header rows). */
	private static ListAdapter rows(ListView list) {
		// A ListView with header or footer rows wraps its adapter in HeaderViewListAdapter.
		// Unwrapping it makes getCount and getView work on the app's own rows, so a count of 2
		// means two data rows.
		ListAdapter a = list.getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	private static ListView list(ShowBorrowList act, Class<?> page) {
		// The lookup goes through the fragment's own view. Both pages of ShowBorrowList use the id
		// listView1, so act.findViewById would only ever return the first one it meets.
		return ((PullToRefreshListView) fragment(act, page).getView().findViewById(R.id.listView1)).getRefreshableView();
	}

	/**
	 * Returns the first attached fragment of the class. isInstance is false for null entries, so
	 * gaps in the list are skipped. If none matches, the AssertionError names the page instead of
	 * returning null.
	 */
	private static Fragment fragment(FragmentActivity act, Class<?> page) {
		for (Fragment f : act.getSupportFragmentManager().getFragments()) {
			if (page.isInstance(f)) {
				return f;
			}
		}
		throw new AssertionError("no page " + page);
	}

	/**
	 * Holds once the most recent toast has exactly this text. A toast with the same text left by
	 * an earlier step would also satisfy it.
	 */
	private static Callable<Boolean> toast(final String text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		};
	}

	/**
	 * Only the dialog shown last is used; the cast fails if that dialog is not an AlertDialog.
	 */
	private static void confirmDialog() {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/**
	 * getNextStartedActivity takes the intent off the queue, so a second call for the same click
	 * gets null and fails. The target is built with that same intent so its extras reach the new
	 * screen.
	 */
	private static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Both tabs load with counts; confirm pickup moves an order to tab 2; cancel removes one. */
	@Test
	public void borrowedOrdersConfirmPickupAndCancel() throws Exception {
		// Account 1001 is expected to have two orders waiting for pickup and two on loan.
		login("13800138000", "123456", "1001");
		final ShowBorrowList act = Robolectric.buildActivity(ShowBorrowList.class).setup().get();
		final ListView waiting = list(act, MyBorrowedListFragment.class);
		final ListView onLoan = list(act, MyBorrowAndDeliverGoods.class);
		// Both pages and the header are awaited together because each loads over its own request
		// and the answers can come in either order. The header's 4 matches the 2 + 2 rows.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(waiting).getCount() == 2 && rows(onLoan).getCount() == 2
						&& ((TextView) act.findViewById(R.id.tv_more)).getText().toString().equals("借入订单(4)");
			}
		});
		// The title's count of 2 matches the waiting page's rows.
		assertEquals("等待取货(2)", ((TextView) act.findViewById(R.id.tv_title_news)).getText().toString());

		// getView with a null convertView inflates a fresh row bound to position 0, so the click
		// reaches that row's own listener.
		rows(waiting).getView(0, null, waiting).findViewById(R.id.button2).performClick();
		// The row's button only opens a confirmation; the dialog's positive button is what goes
		// ahead.
		confirmDialog();
		// Waiting drops from 2 to 1 and on-loan grows from 2 to 3, so the confirmed order has
		// moved pages and both fragments have reloaded.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "确认收货成功".equals(ShadowToast.getTextOfLatestToast()) && rows(waiting).getCount() == 1
						&& rows(onLoan).getCount() == 3;
			}
		});

		// imageView6 on the remaining waiting row deletes it once confirmed, taking the waiting
		// page from 1 to 0.
		rows(waiting).getView(0, null, waiting).findViewById(R.id.imageView6).performClick();
		confirmDialog();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "删除订单成功".equals(ShadowToast.getTextOfLatestToast()) && rows(waiting).getCount() == 0;
			}
		});

		// the on-loan row's confirm button now reaches its own fragment, which asks the server
		rows(onLoan).getView(0, null, onLoan).findViewById(R.id.button2).performClick();
		// No dialog is confirmed for this click. waitFor fails after its 10 s if this toast never
		// shows.
		waitFor(toast("该订单已确认收货"));
	}

	/** Contact from a waiting order opens PaySuccess, which confirms the pickup. */
	@Test
	public void contactAndConfirmPickup() throws Exception {
		// Account 1002 is expected to have one waiting order. Its contact button opens PaySuccess
		// for that order.
		login("13900139000", "654321", "1002");
		ShowBorrowList act = Robolectric.buildActivity(ShowBorrowList.class).setup().get();
		final ListView waiting = list(act, MyBorrowedListFragment.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(waiting).getCount() == 1;
			}
		});
		rows(waiting).getView(0, null, waiting).findViewById(R.id.button).performClick();
		// PaySuccess is built from the intent the row started, so its texts come from the order
		// the row passed along.
		PaySuccess pay = next(act, PaySuccess.class);
		assertEquals("已经取到 投影仪?", ((TextView) pay.findViewById(R.id.textView16)).getText().toString());
		assertEquals("联系TA  13800138000", ((TextView) pay.findViewById(R.id.textView15)).getText().toString());
		pay.findViewById(R.id.textView15).performClick(); // no phone service (a tablet): nothing to dial
		// The service is registered only after the first click, so the same button is tried once
		// without a phone and once with one. phoneService also resets dialed to null, so the first
		// click cannot count.
		AppTestSupport.phoneService();
		pay.findViewById(R.id.textView15).performClick();
		// The dialed number is the one shown in the contact text.
		assertEquals("13800138000", AppTestSupport.dialed);
		// btnqush confirms the pickup. After the success toast, the screen is expected to be
		// finishing.
		pay.findViewById(R.id.btnqush).performClick();
		waitFor(toast("确认收货成功"));
		assertTrue(pay.isFinishing());
	}

	/** Goods details show the goods; the image opens the viewer with every image. */
	@Test
	public void goodsDetailsAndImageViewer() {
		// The goods is built locally and passed as an extra, so this test needs no login and no
		// waitFor. The two image paths are joined by '|'.
		GoodsInfo goods = new GoodsInfo();
		goods.setGoodsName("单反相机");
		goods.setGoodsdayprice("30.00");
		goods.setGoodsdeposit("1500.00");
		goods.setGoodsImg("/images/rent_1a.png|/images/rent_1b.png");
		DetailActivity detail = Robolectric.buildActivity(DetailActivity.class,
				new Intent().putExtra("goodsinfo_to_detail", goods)).setup().get();
		assertEquals("单反相机", ((TextView) detail.findViewById(R.id.tv_goods_name)).getText().toString());
		// The price text wraps the goodsdayprice string 30.00 unchanged.
		assertEquals("￥30.00/天", ((TextView) detail.findViewById(R.id.tv_goods_price)).getText().toString());
		detail.findViewById(R.id.img_goods).performClick();
		ViewPagerActivity viewer = next(detail, ViewPagerActivity.class);
		// The pager's count of 2 and tv_all's /2 both follow from the two paths in goodsImg.
		assertEquals("/2", ((TextView) viewer.findViewById(R.id.tv_all)).getText().toString());
		assertEquals(2, ((android.support.v4.view.ViewPager) viewer.findViewById(R.id.view_pager)).getAdapter().getCount());
	}

	/** My goods list; upload and modify return 1000 and the list reloads. */
	@Test
	public void myGoodsUploadAndModify() throws Exception {
		// Account 1001 is expected to start with two goods, and the title's count follows the
		// list.
		login("13800138000", "123456", "1001");
		final CybMngMyGoodsList act = Robolectric.buildActivity(CybMngMyGoodsList.class).setup().get();
		final ListView list = ((PullToRefreshListView) act.findViewById(R.id.listView1)).getRefreshableView();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(list).getCount() == 2;
			}
		});
		assertEquals("商品管理(2)", ((TextView) act.findViewById(R.id.fujina)).getText().toString());
		// The search-code icon starts ShowLendList. Only the intent is checked; reading it also
		// removes it, so the later next call sees the upload screen.
		act.findViewById(R.id.img_category_search_code).performClick();
		assertEquals(ShowLendList.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());

		act.findViewById(R.id.imageView).performClick();
		final UploadGoodsInfo upload = next(act, UploadGoodsInfo.class);
		// Categories arrive over HTTP as children of this layout, so at least two must exist
		// before child 1 can be clicked.
		final LinearLayout categories = (LinearLayout) upload.findViewById(R.id.mRadioGroup_content);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return categories.getChildCount() >= 2;
			}
		});
		categories.getChildAt(1).performClick();
		((EditText) upload.findViewById(R.id.edtgoodsname)).setText("折叠自行车");
		((EditText) upload.findViewById(R.id.edtdayprice)).setText("20");
		((EditText) upload.findViewById(R.id.edtallprice)).setText("500");
		// On success the upload screen ends itself with result code 1000.
		upload.findViewById(R.id.btn_save).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return upload.isFinishing() && shadowOf(upload).getResultCode() == 1000;
			}
		});
		// The result is handed to the list by hand, as Robolectric does not pass it back from the
		// built activity. The list then reloads with the new goods at row 0, and the count rises
		// from 2 to 3.
		shadowOf(act).receiveResult(new Intent(act, UploadGoodsInfo.class), 1000, null);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(list).getCount() == 3;
			}
		});
		assertEquals("折叠自行车", title(list, 0));

		// Position 1 is in ListView terms, header rows included, while title(list, 0) is in
		// adapter terms. The modify screen showing the uploaded name ties both to the same goods.
		list.performItemClick(null, 1, 0);
		final ModifyGoodsInfo modify = next(act, ModifyGoodsInfo.class);
		assertEquals("折叠自行车", ((EditText) modify.findViewById(R.id.edtgoodsname)).getText().toString());
		((EditText) modify.findViewById(R.id.edtgoodsname)).setText("山地自行车");
		modify.findViewById(R.id.btn_save).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return modify.isFinishing() && shadowOf(modify).getResultCode() == 1000;
			}
		});
		// This repeats the upload round trip: result 1000 by hand, then a wait for row 0's title
		// to change to the new name.
		shadowOf(act).receiveResult(new Intent(act, ModifyGoodsInfo.class), 1000, null);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return title(list, 0).equals("山地自行车");
			}
		});
	}

	/**
	 * Goes through the unwrapped adapter, so row is a data-row index. A fresh row view is built on
	 * each call, so it reflects the adapter's current data.
	 */
	private static String title(ListView list, int row) {
		return ((TextView) rows(list).getView(row, null, list).findViewById(R.id.tv_title)).getText().toString();
	}

	/** Balance, statement, top-up refused while unpaid and booked once paid, then the query. */
	@Test
	public void walletStatementTopUpAndQuery() throws Exception {
		// Waiting for the balance to leave 0.00 relies on account 1002 holding a non-zero balance;
		// otherwise waitFor times out.
		login("13900139000", "654321", "1002");
		final MyWalletAct wallet = Robolectric.buildActivity(MyWalletAct.class).setup().get();
		final TextView balance = (TextView) wallet.findViewById(R.id.txtmyaount);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !balance.getText().toString().equals("0.00");
			}
		});
		// BigDecimal keeps both scales, so for example 120.50 + 50.00 gives 170.50, the same
		// two-decimal form the query screen shows.
		final String expected = new BigDecimal(balance.getText().toString()).add(new BigDecimal("50.00")).toPlainString();
		// layout_mypalced opens the statement; only its row count of at least 2 is checked.
		wallet.findViewById(R.id.layout_mypalced).performClick();
		CybAccountDetails details = next(wallet, CybAccountDetails.class);
		final ListView statement = ((PullToRefreshListView) details.findViewById(R.id.listView1)).getRefreshableView();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(statement).getCount() >= 2;
			}
		});

		wallet.findViewById(R.id.layout_mypalcesa).performClick();
		CybChargeMoney charge = next(wallet, CybChargeMoney.class);
		((EditText) charge.findViewById(R.id.edtmyaount)).setText("50");
		// With billing reporting unpaid, the first attempt ends in a failure toast.
		charge.findViewById(R.id.btn_pay).performClick();
		waitFor(toast("支付未完成，充值失败"));
		// The paid flag is switched on only for the second attempt. The finally resets it so a
		// failed wait cannot leave later tests paying.
		BillingStandIn.setPaidForTest(true);
		try {
			charge.findViewById(R.id.btn_pay).performClick();
			waitFor(toast("支付成功，充值将很快到账"));
		} finally {
			BillingStandIn.setPaidForTest(false);
		}

		// A fresh wallet screen opens the query page. That page must show the balance with the
		// 50.00 top-up booked.
		MyWalletAct again = Robolectric.buildActivity(MyWalletAct.class).setup().get();
		again.findViewById(R.id.layout_mypalce).performClick();
		final CybQueryMoeny query = next(again, CybQueryMoeny.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) query.findViewById(R.id.txtmybanlunce)).getText().toString().equals(expected);
			}
		});
	}

	/** Search by name fills the grid; a tile opens the goods details. */
	@Test
	public void searchGoodsByName() throws Exception {
		login("13800138000", "123456", "1001");
		// The search term travels under the extra name goodsinfo_to_detail, the same key
		// DetailActivity reads its goods from.
		final SearchGoodsListActivity act = Robolectric.buildActivity(SearchGoodsListActivity.class,
				new Intent().putExtra("goodsinfo_to_detail", "露营")).setup().get();
		// The grid has no header rows, so the adapter's count is the number of matches, expected
		// to be 2.
		final AdapterView<?> grid = ((PullToRefreshGridView) act.findViewById(R.id.gridView1)).getRefreshableView();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return grid.getAdapter().getCount() == 2;
			}
		});
		// Only the name's prefix is checked, so either of the two matches would pass.
		grid.performItemClick(null, 1, 0);
		DetailActivity detail = next(act, DetailActivity.class);
		assertTrue(((TextView) detail.findViewById(R.id.tv_goods_name)).getText().toString().startsWith("露营"));
	}

	/** Delivery orders grouped under a header per order; a row opens the goods details with its price. */
	@Test
	public void ordersGroupedByOrder() throws Exception {
		// At least three rows are needed so that row 0 and row 1 can be compared for grouping.
		login("13800138000", "123456", "1001");
		final OrderListActivity act = Robolectric.buildActivity(OrderListActivity.class).setup().get();
		final ListView list = ((PullToRefreshListView) act.findViewById(R.id.listView1)).getRefreshableView();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(list).getCount() >= 3;
			}
		});
		View first = rows(list).getView(0, null, list);
		View second = rows(list).getView(1, null, list);
		// Row 0 always shows its lid header. Row 1 hides it exactly when its order id equals row
		// 0's.
		assertEquals(View.VISIBLE, first.findViewById(R.id.lid).getVisibility());
		assertEquals(View.GONE == second.findViewById(R.id.lid).getVisibility(),
				((GoodsInfo) rows(list).getItem(0)).getOrderid() == ((GoodsInfo) rows(list).getItem(1)).getOrderid());
		// Position 1 counts the list's header row, so this opens data row 0, whose formatted price
		// is compared.
		list.performItemClick(null, 1, 0);
		DetailActivity detail = next(act, DetailActivity.class);
		assertEquals(NumberUtils.formatPrice(((GoodsInfo) rows(list).getItem(0)).getGoodsPrice()),
				((TextView) detail.findViewById(R.id.tv_goods_price)).getText().toString());
		assertEquals(View.GONE, detail.findViewById(R.id.tv_yj).getVisibility());
	}

	/** Borrowed orders, delivery orders and the lent-out list: a pull-up that fails or finds no more rows leaves the list on page 1. */
	@Test
	public void failedOrEmptyLoadMoreKeepsPage() throws Exception {
		// MyLendOutListFragment is hosted in a plain FragmentActivity. executePendingTransactions
		// attaches it at once so fragment() can find it.
		login("13800138000", "123456", "1001");
		ShowBorrowList borrow = Robolectric.buildActivity(ShowBorrowList.class).setup().get();
		FragmentActivity lend = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		lend.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MyLendOutListFragment()).commit();
		lend.getSupportFragmentManager().executePendingTransactions();
		// Each of the four screens has its own private page field and loadMoreData method, which
		// loadMore reaches by reflection.
		Object[] screens = { Robolectric.buildActivity(OrderListActivity.class).setup().get(),
				fragment(borrow, MyBorrowedListFragment.class), fragment(borrow, MyBorrowAndDeliverGoods.class),
				fragment(lend, MyLendOutListFragment.class) };
		for (Object screen : screens) {
			// Each screen is tried offline first and then against the backend, and both runs must
			// leave page at 1.
			loadMore(screen, true);
			loadMore(screen, false);
		}
	}

	/** Asks the screen for its next page (offline: no server behind the proxy) and checks that it stays on page 1. */
	private static void loadMore(Object screen, boolean offline) throws Exception {
		// getDeclaredField and getDeclaredMethod search only the screen's own class, so both
		// members must be declared there and not inherited.
		Field page = screen.getClass().getDeclaredField("page");
		Method load = screen.getClass().getDeclaredMethod("loadMoreData");
		page.setAccessible(true);
		load.setAccessible(true);
		// The https proxy port is saved so the finally can point requests back at the backend.
		String port = System.getProperty("https.proxyPort");
		if (offline) {
			// Binding port 0 picks a free port, and closing it at once leaves nothing listening
			// there, so requests through that proxy fail to connect.
			ServerSocket closed = new ServerSocket(0);
			closed.close();
			System.setProperty("https.proxyPort", String.valueOf(closed.getLocalPort()));
		}
		try {
			load.invoke(screen);
			// Stops as soon as page reads 1, otherwise after 250 rounds of 20 ms, about 5 s.
			for (int i = 0; i < 250 && page.getInt(screen) != 1; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
		} finally {
			// The port is restored even if invoke throws; otherwise later requests in the run
			// would go to the closed port.
			System.setProperty("https.proxyPort", port);
		}
		// The message reads, for example, 'OrderListActivity offline', so a failure shows which of
		// the eight calls left page elsewhere.
		assertEquals(screen.getClass().getSimpleName() + (offline ? " offline" : ""), 1, page.getInt(screen));
	}

	/** Prefilled delivery info; an empty address is refused; the order is placed (20002); the address updates. */
	@Test
	public void checkoutAndAddress() throws Exception {
		// The goods to order are passed as a string under goodsinfo_to_detail.
		login("13800138000", "123456", "1001");
		final ReceivInfoActivity act = Robolectric.buildActivity(ReceivInfoActivity.class,
				new Intent().putExtra("goodsinfo_to_detail", "1:1,2:2")).setup().get();
		final EditText address = (EditText) act.findViewById(R.id.edtaddress);
		// Waits for the stored address to prefill; the name check below is read after the same
		// wait.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return address.getText().toString().length() > 0;
			}
		});
		assertEquals("张小明", ((EditText) act.findViewById(R.id.edtxm)).getText().toString());
		// The refusal is checked right after the click with no wait, so it happens before any
		// request.
		address.setText("");
		act.findViewById(R.id.btn_order).performClick();
		assertEquals("请输入收货地址", ShadowToast.getTextOfLatestToast());
		address.setText("深圳市福田区福华路99号");
		// breakNext makes the backend break the next buyGoods request (status 200). The screen
		// shows its retry toast, and the following click places the order.
		backend.Backend.breakNext("/shopping/buyGoods.jhtml", 200);
		act.findViewById(R.id.btn_order).performClick();
		waitFor(toast("提交失败，重新再试"));
		act.findViewById(R.id.btn_order).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// A placed order ends the screen with result code 20002.
				return act.isFinishing() && shadowOf(act).getResultCode() == 20002;
			}
		});

		// Built without the goods extra, the same screen saves the address. A third instance then
		// rereads it to show the update was kept.
		final ReceivInfoActivity edit = Robolectric.buildActivity(ReceivInfoActivity.class).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((EditText) edit.findViewById(R.id.edtaddress)).getText().length() > 0;
			}
		});
		((EditText) edit.findViewById(R.id.edtaddress)).setText("深圳市南山区科技园1号");
		edit.findViewById(R.id.btn_order).performClick();
		waitFor(toast("更新成功"));
		final ReceivInfoActivity reread = Robolectric.buildActivity(ReceivInfoActivity.class).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((EditText) reread.findViewById(R.id.edtaddress)).getText().toString().equals("深圳市南山区科技园1号");
			}
		});
	}
}
