/*
 * Drives the app's main activity under Robolectric against a backend started before each test,
 * checking tab switching, start-up account checks, location handling, the home feed, search
 * history and the join tab. Each test builds the activity from the launcher intent with start(),
 * acts on views found through the small helpers, then polls with waitFor until background replies
 * show up in views, the database, logs or toasts. Some tests set backend.answer.* system
 * properties to swap in canned replies and clear them in a finally block so later tests get the
 * normal answers. After every test, the backend's record of form fields sent outside https must be
 * empty.
 */
package com.net.sordy;

import static com.net.sordy.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.net.sordy.activity.MainActivity;
import com.net.sordy.activity.UpdateService;
import com.net.sordy.activity.jdt.JDTOneDetailsAct;
import com.net.sordy.activity.jdt.JDTZhekouDetailsInfo;
import com.net.sordy.activity.jdt.JDTZhekouList;
import com.net.sordy.bean.GpsInfo;
import com.net.sordy.bean.UserInfo;
import com.net.sordy.fragment.AmHomeFragement;
import com.net.sordy.utils.DBUtils;
import com.net.sordy.utils.MD5Util;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationManager;

import net.ralvevel.jdtshop.R;

/** The start, its tabs, start-up tasks, location, home feed, search and join tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartAndHomeTest {
	/**
	 * Text colour of the selected tab label; BLUE is the colour of an unselected one, as the tab
	 * assertions pair them.
	 */
	private static final int RED = Color.parseColor("#da251d");
	private static final int BLUE = Color.parseColor("#0093dd");

	private Application app;
	private MainActivity main;

	@Before
	public void setUp() {
		// Runs before each test, so every test gets a fresh backend, and only tests that call
		// setFix see a location fix.
		AppTestSupport.startBackend();
		TencentLocationManager.clearFix();
		app = RuntimeEnvironment.getApplication();
	}

	/** The app's requests carry their form fields over https only. */
	@After
	public void formsWentOverHttps() {
		// Comparing against an empty string means no form field was recorded as going out in plain
		// form during the test.
		assertEquals("", backend.Backend.takePlainFields());
	}

	/** Starts the app from the manifest's launcher intent. */
	private void start() {
		// setup() runs create, start and resume, so the pager and its fragments exist once this
		// returns; main stays null until start() is called, so every view helper needs it first.
		main = Robolectric.buildActivity(MainActivity.class,
				app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
	}

	private View view(int id) {
		return main.findViewById(id);
	}

	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	private String joinText() {
		// Pager fragments are tagged android:switcher:<pager id>:<position>, so position 3 is the
		// join tab; the lookup is null until that page has been built, which is why callers switch
		// to the join tab first.
		View join = main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":3").getView();
		return ((TextView) join.findViewById(R.id.txtname)).getText().toString();
	}

	private static void idle() {
		// Runs the tasks queued on the main looper, for clicks and broadcasts whose effects are
		// posted rather than applied at once.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private int resId(int imageViewId) {
		// Gives the drawable resource id the tab icon was built from, so icons can be compared
		// with R.drawable ids instead of bitmaps.
		return shadowOf(((ImageView) view(imageViewId)).getDrawable()).getCreatedFromResId();
	}

	private int page() {
		return ((ViewPager) view(R.id.pager)).getCurrentItem();
	}

	private void storeUser(String name, String plain, String salt) {
		UserInfo u = new UserInfo(name, plain);
		// as a log-in saves it: MD5 of the password, salted when the account has a salt
		u.setPwd(salt.isEmpty() ? MD5Util.MD5(plain) : MD5Util.MD5(MD5Util.MD5(plain) + salt));
		// With salt "8d3f" the stored value is MD5(MD5("123456") + "8d3f"); with an empty salt, as
		// in the changed-account test, it is just MD5("oldpass").
		u.save();
	}

	private AmHomeFragement home() {
		// Position 0 of the pager is the home tab.
		return (AmHomeFragement) main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0");
	}

	/** Reloads the home feed, as a pull does, until the app has read the reply text this many times. */
	private void reloadHome(final int times, final String reply) throws Exception {
		// Calls the refresh handler directly instead of dragging the scroll view.
		home().onRefresh(null);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				int n = 0;
				// Counts log entries under the tag "logs" whose message equals the reply, so times
				// must match how many requests get that text: two 502 pages, for the banner and
				// the merchant requests, mean times is 2.
				for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("logs")) {
					n += reply.equals(item.msg) ? 1 : 0;
				}
				return n >= times;
			}
		});
		// Gives callbacks posted after the reply 100 ms of looper time, so the views are updated
		// before assertions read them.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	private void waitForHomeGrid() throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The grid gets children only after merchant data has arrived and been laid out,
				// so this marks the home feed as loaded.
				return ((ViewGroup) view(R.id.gridView1)).getChildCount() > 0;
			}
		});
	}

	private void pressBack() {
		// A full key press is a down followed by an up; both are sent so the activity sees the
		// same sequence as a real back key.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void fourTabsSwitchByBarAndSwipeAndBackTwiceLeaves() throws Exception {
		start();
		assertEquals(0, page());
		assertEquals(RED, ((TextView) view(R.id.txthome)).getCurrentTextColor());

		ViewPager pager = (ViewPager) view(R.id.pager);
		// Dragging left by 70% of the page width passes the halfway point, so the pager settles on
		// page 1 instead of springing back to 0.
		pager.beginFakeDrag();
		pager.fakeDragBy(-pager.getWidth() * 0.7f);
		pager.endFakeDrag();
		assertEquals(1, page());
		// A swipe, not only a bar click, must move the highlight: search gets its selected icon
		// and red text, home goes back to normal and blue.
		assertEquals(R.drawable.fsearchd, resId(R.id.imgsearch));
		assertEquals(R.drawable.fhomenormal, resId(R.id.imghome));
		assertEquals(RED, ((TextView) view(R.id.txtsearch)).getCurrentTextColor());
		assertEquals(BLUE, ((TextView) view(R.id.txthome)).getCurrentTextColor());

		// Tapping the icon alone is enough to switch to the mine tab.
		view(R.id.imgmine).performClick();
		assertEquals(2, page());
		assertEquals(R.drawable.myed, resId(R.id.imgmine));

		view(R.id.linejoin).performClick();
		assertEquals(3, page());
		assertEquals(R.drawable.fjoind, resId(R.id.imgjoin));
		// Leaving the mine tab restores its normal icon, so only the current tab keeps the
		// highlight.
		assertEquals(R.drawable.ic_home_mine_normal, resId(R.id.imgmine));
		assertEquals(RED, ((TextView) view(R.id.txtjoin)).getCurrentTextColor());
		assertEquals(BLUE, ((TextView) view(R.id.txtmine)).getCurrentTextColor());

		view(R.id.linehome).performClick();
		assertEquals(0, page());
		assertEquals(R.drawable.ic_home_found_selected, resId(R.id.imghome));

		// The first back press only shows a toast and keeps the activity; a second press straight
		// after finishes it.
		pressBack();
		assertEquals("再按一次返回键回到桌面", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		pressBack();
		assertTrue(main.isFinishing());
	}

	// account check, silent re-login, splash images, update check and download
	@Test
	public void startUpTasksWithStoredUser() throws Exception {
		storeUser("13800138000", "123456", "8d3f");
		start();
		// Splash images and the downloaded update are written to a folder named after the package
		// on external storage.
		final File dir = new File(Environment.getExternalStorageDirectory(), app.getPackageName());
		// Waits for all start-up tasks at once: the update dialog shown, the silent re-login
		// having stored user id 1001, and the last splash image written.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				UserInfo u = DBUtils.getUserInfo();
				return ShadowAlertDialog.getLatestAlertDialog() != null && u != null && "1001".equals(u.getMyuserid())
						&& new File(dir, "3.jpg").exists();
			}
		});
		// The plain password kept for re-login survives the refreshed user row, and the company id
		// taken from the reply is 0.
		assertEquals("123456", DBUtils.getUserInfo().getPlainPwd());
		assertEquals(0, DBUtils.getUserInfo().getCompnay_id());
		byte[] one = Files.readAllBytes(new File(dir, "1.jpg").toPath());
		byte[] two = Files.readAllBytes(new File(dir, "2.jpg").toPath());
		byte[] three = Files.readAllBytes(new File(dir, "3.jpg").toPath());
		// Each splash file is non-empty and differs from its neighbour, so each one came from its
		// own download.
		assertTrue(one.length > 0 && !Arrays.equals(one, two) && !Arrays.equals(two, three));

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().contains("修复已知问题"));
		// Accepting the update starts UpdateService with the package url; Robolectric only records
		// the start, so the service is built and run by hand next.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(UpdateService.class.getName(), service.getComponent().getClassName());
		assertTrue(service.getStringExtra("url").endsWith(".apk"));

		// startCommand gets flags 0 and start id 1; the download runs off the main thread, so the
		// test polls for the installer activity the service starts.
		Robolectric.buildService(UpdateService.class, service).create().startCommand(0, 1);
		final Intent[] installer = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				installer[0] = shadowOf(app).getNextStartedActivity();
				return installer[0] != null;
			}
		});
		assertEquals(Intent.ACTION_VIEW, installer[0].getAction());
		assertEquals("application/vnd.android.package-archive", installer[0].getType());
		byte[] apk = Files.readAllBytes(new File(installer[0].getData().getPath()).toPath());
		// An APK is a zip archive, whose bytes start with the letters P and K, so the saved file
		// is a real package rather than an error page.
		assertEquals('P', apk[0]);
		assertEquals('K', apk[1]);
	}

	// OAuth3 answers info -29 for a disabled account: logged out
	@Test
	public void disabledAccountIsLoggedOutAtStart() throws Exception {
		storeUser("13700137000", "111111", "a1b2");
		// With this account stored, start-up must show the disabled-account toast and delete the
		// stored user.
		start();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.showedToast("账号被禁用了，请联系管理员");
			}
		});
		assertNull(DBUtils.getUserInfo());
	}

	// a password changed elsewhere: OAuth3 answers code 0, the re-login fails too
	@Test
	public void changedAccountIsLoggedOutAtStart() throws Exception {
		// An empty salt stores a single MD5 of the old password, and the re-login that uses it is
		// rejected.
		storeUser("13900139000", "oldpass", "");
		start();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.showedToast("账号被修改了，请重新登录") && DBUtils.getUserInfo() == null;
			}
		});
	}

	@Test
	public void locationFixGivesCityAndReloadsMerchants() throws Exception {
		// The fix reports the city as "深圳市", while the screen and the stored row show "深圳".
		TencentLocationManager.setFix(22.5431, 114.0579, "深圳市", "福中三路2012号");
		start();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				ViewGroup grid = (ViewGroup) view(R.id.gridView1);
				// The first merchant's distance text ends in m only after the list has been
				// reloaded with the fix's position.
				return "深圳".equals(text(R.id.fujina)) && grid.getChildCount() > 0
						&& ((TextView) grid.getChildAt(0).findViewById(R.id.textView)).getText().toString().endsWith("m");
			}
		});
		GpsInfo gps = DBUtils.getGpsInfo();
		// Both coordinates are kept as the decimal strings given to the fix.
		assertEquals("114.0579", gps.getJingdu());
		assertEquals("22.5431", gps.getWeidu());
		assertEquals("深圳", gps.getUserAddress());

		// a failed location callback carries no valid fix: the stored city stays
		home().onLocationChanged(new TencentLocation() {
			public double getLatitude() {
				return 39.9087;
			}

			public double getLongitude() {
				return 116.3975;
			}

			public String getCity() {
				return null;
			}

			public String getAddress() {
				return null;
			}
		}, 4, "no fix");
		// Lets any work posted by the failed callback run before checking that the stored city is
		// still there.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals("深圳", DBUtils.getGpsInfo().getUserAddress());
	}

	@Test
	public void homeShowsBannersWithDotsAndNearbyMerchants() throws Exception {
		start();
		waitForHomeGrid();
		ViewPager banners = (ViewPager) view(R.id.guidePages);
		// Three banners bring three indicator dots in viewGroup, one per page.
		assertEquals(3, banners.getAdapter().getCount());
		assertEquals(3, ((ViewGroup) view(R.id.viewGroup)).getChildCount());
		ViewGroup grid = (ViewGroup) view(R.id.gridView1);
		// Five merchants come back, and while no position is stored their distance text is empty.
		assertEquals(5, ((GridView) grid).getAdapter().getCount());
		assertEquals("海岸咖啡(福田店)", ((TextView) grid.getChildAt(0).findViewById(R.id.tv_category_grid)).getText().toString());
		assertEquals("海岸咖啡", ((TextView) grid.getChildAt(0).findViewById(R.id.textView4)).getText().toString());
		assertEquals("", ((TextView) grid.getChildAt(0).findViewById(R.id.textView)).getText().toString());

		// a position stored meanwhile; pulling the feed down reloads the merchants with it
		GpsInfo gps = new GpsInfo();
		gps.setJingdu("114.0579");
		gps.setWeidu("22.5431");
		gps.setUserAddress("深圳");
		gps.save();
		// A drag from y 100 down to 600 in 20-pixel steps pulls the scroll view far enough to
		// refresh it, which reloads merchants with the stored position.
		View scroll = view(R.id.pullToRefreshScrollView);
		long t = SystemClock.uptimeMillis();
		scroll.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		for (int y = 120; y <= 600; y += 20) {
			scroll.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		scroll.dispatchTouchEvent(MotionEvent.obtain(t, t + 620, MotionEvent.ACTION_UP, 100, 600, 0));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Idling inside the poll keeps posted UI updates running while the reply is
				// awaited; the first merchant then shows 234m.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				ViewGroup grid = (ViewGroup) view(R.id.gridView1);
				return "234m".equals(((TextView) grid.getChildAt(0).findViewById(R.id.textView)).getText().toString());
			}
		});
	}

	// a reload answered with no JSON keeps the feed; one with fewer banners shows just those
	@Test
	public void homeReloadKeepsFeedOnBrokenRepliesAndTakesFewerBanners() throws Exception {
		start();
		waitForHomeGrid();
		String one = "{\"error\":0,\"banners\":[{\"src\":\"http://www.shop.example/images/banner_2.png\",\"text\":\"海鲜\",\"goods_id\":\"2\"}]}";
		try {
			// A 502 HTML page is not JSON, so both the banner and the merchant replies fail to
			// parse; reloadHome(2, ...) waits until both have been logged.
			System.setProperty("backend.answer.banner", "<html>502</html>");
			System.setProperty("backend.answer.companylist", "<html>502</html>");
			reloadHome(2, "<html>502</html>");
			// The three banners and five merchants from the first load are kept.
			assertEquals(3, ((ViewPager) view(R.id.guidePages)).getAdapter().getCount());
			assertEquals(5, ((GridView) view(R.id.gridView1)).getAdapter().getCount());

			// The next reload gets one banner pointing at goods 2, while the merchant list goes
			// back to its normal reply.
			System.setProperty("backend.answer.banner", one);
			System.clearProperty("backend.answer.companylist");
			reloadHome(1, one);
		} finally {
			// Clearing in finally keeps a failed wait from leaking canned replies into later
			// tests.
			System.clearProperty("backend.answer.banner");
			System.clearProperty("backend.answer.companylist");
		}
		ViewPager banners = (ViewPager) view(R.id.guidePages);
		// One banner leaves a single page, and tapping it opens goods 2 from the new reply.
		assertEquals(1, banners.getChildCount());
		((ViewGroup) banners.getChildAt(0)).getChildAt(0).performClick();
		assertEquals("2", shadowOf(main).getNextStartedActivity().getStringExtra("goodsid"));
	}

	@Test
	public void homeTapsOpenVoucherListMerchantAndSearchTab() throws Exception {
		start();
		waitForHomeGrid();
		ViewGroup firstBanner = (ViewGroup) ((ViewPager) view(R.id.guidePages)).getChildAt(0);
		// In the default reply the first banner links to goods 1.
		firstBanner.getChildAt(0).performClick();
		Intent voucher = shadowOf(main).getNextStartedActivity();
		assertEquals(JDTZhekouDetailsInfo.class.getName(), voucher.getComponent().getClassName());
		assertEquals("1", voucher.getStringExtra("goodsid"));

		view(R.id.txt69).performClick();
		assertEquals("2", shadowOf(main).getNextStartedActivity().getStringExtra("goodsid"));

		view(R.id.relthmz).performClick();
		assertEquals(JDTZhekouList.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		GridView grid = (GridView) view(R.id.gridView1);
		// Item position 1 is the second merchant, whose company_id is 2.
		grid.performItemClick(grid.getChildAt(1), 1, 0);
		Intent merchant = shadowOf(main).getNextStartedActivity();
		assertEquals(JDTOneDetailsAct.class.getName(), merchant.getComponent().getClassName());
		assertEquals("2", merchant.getStringExtra("company_id"));

		view(R.id.imageView10).performClick();
		// Lets the tab switch finish before the current page is read.
		idle();
		assertEquals(1, page());
	}

	@Test
	public void searchIsSavedToHistoryAndOpensMerchantList() throws Exception {
		start();
		view(R.id.linesearch).performClick();
		// Hot search words load in the background; txt1 becomes visible once they arrive, together
		// with the third row.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return view(R.id.txt1).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals(View.VISIBLE, view(R.id.linthird).getVisibility());
		view(R.id.txt2).performClick();
		// Tapping a hot word searches for exactly the text it shows.
		assertEquals(text(R.id.txt2), shadowOf(main).getNextStartedActivity().getStringExtra("search"));

		((EditText) view(R.id.textView26)).setText("海岸");
		view(R.id.textView3).performClick();
		Intent list = shadowOf(main).getNextStartedActivity();
		assertEquals(JDTZhekouList.class.getName(), list.getComponent().getClassName());
		assertEquals("海岸", list.getStringExtra("search"));
		// Submitting a search also saves the word to history, which getInCart reads back.
		assertEquals("海岸", DBUtils.getInCart().get(0).getGoodsName());

		((EditText) view(R.id.textView26)).setText("湘味");
		// Only the Enter down event is sent, and it is enough to submit the search.
		view(R.id.textView26).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertEquals("湘味", shadowOf(main).getNextStartedActivity().getStringExtra("search"));

		ListView history = (ListView) view(R.id.listView);
		assertEquals(2, history.getAdapter().getCount());
		// Position 1 holds the earlier search "海岸", so the list shows the newest entry first.
		history.performItemClick(null, 1, 0);
		assertEquals("海岸", shadowOf(main).getNextStartedActivity().getStringExtra("search"));

		// Clearing empties both the list and the stored history.
		view(R.id.txtclear).performClick();
		assertEquals(0, history.getAdapter().getCount());
		assertTrue(DBUtils.getInCart().isEmpty());
	}

	@Test
	public void joinTabFollowsLoginAndLogout() throws Exception {
		start();
		view(R.id.linejoin).performClick();
		assertEquals(3, page());
		// With no stored user, the join tab asks the user to log in first.
		assertEquals("登录后申请加盟", joinText());

		storeUser("13800138000", "123456", "8d3f");
		// The logok broadcast makes the join tab read the stored user and show its phone number.
		main.sendBroadcast(new Intent("broadcast_filter").putExtra("broadcast_intent", "logok"));
		idle();
		assertEquals("申请账号：13800138000", joinText());
		// Marks main as logged in, so the logout broadcast below has a state to clear.
		main.setIsLogined(true, "1001", "");

		DBUtils.deleteUserInfo();
		// The user row is deleted first, as a log-out leaves it; afterwards the tab asks for a
		// log-in again and main reports it is logged out.
		main.sendBroadcast(new Intent("broadcast_filter").putExtra("broadcast_intent", "logout"));
		idle();
		assertEquals("登录后申请加盟", joinText());
		assertFalse(main.getLogined());
	}
}
