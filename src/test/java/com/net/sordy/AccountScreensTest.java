/*
 * Robolectric tests that drive the login, sign-up, password, profile, settings, feedback, address
 * and photo-picker screens by clicking their views, while the app's requests go to a backend
 * started in setUp. Replies arrive asynchronously, so after a click the tests poll for a toast, a
 * started intent, a saved local user or a view's text through waitFor. Helpers create accounts
 * over HTTP directly, write images to external storage and supply device image rows through the
 * Images provider. Each test ends with the backend's plain-fields check.
 */
package com.net.sordy;

import static com.net.sordy.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.net.sordy.activity.FeedBackActivity;
import com.net.sordy.activity.FindPwd;
import com.net.sordy.activity.LoginActivity;
import com.net.sordy.activity.MainActivity;
import com.net.sordy.activity.ModifyPwd;
import com.net.sordy.activity.SignUpActivity;
import com.net.sordy.activity.cuoyiban.location.MyLocation;
import com.net.sordy.activity.cuoyiban.loginactivity.ShowCybLoginAndSignUp;
import com.net.sordy.activity.cuoyiban.mngorder.ShowBorrowList;
import com.net.sordy.activity.cuoyiban.mngorder.ShowLendList;
import com.net.sordy.activity.cuoyiban.setting.CybSetting;
import com.net.sordy.activity.cuoyiban.setting.CybUserInfoAct;
import com.net.sordy.activity.cuoyiban.yzmactivity.ResetPwdAcitivity;
import com.net.sordy.activity.cuoyiban.yzmactivity.YzmActivity;
import com.net.sordy.bean.GpsInfo;
import com.net.sordy.bean.IntelComInfo;
import com.net.sordy.bean.UserInfo;
import com.net.sordy.fragment.MineFragment;
import com.net.sordy.photolib.MainPhActivity;
import com.net.sordy.utils.DBUtils;
import com.net.sordy.utils.MD5Util;

import net.ralvevel.jdtshop.R;
import net.ralvevel.jdtshop.wxapi.WXEntryActivity;

/** The account screens, run as the app joins them, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

	@Before
	public void setUp() {
		AppTestSupport.startBackend();
		// DBUtils.getUserInfo sets this static field as a side effect, and the settings test
		// checks its value, so it starts each test cleared.
		IntelComInfo.username = null;
	}

	/** The app's requests carry their form fields over https only. */
	@After
	public void formsWentOverHttps() {
		// Because it runs after each test, this also checks the requests that the test's screens
		// made.
		assertEquals("", backend.Backend.takePlainFields());
	}

	@Test
	public void loginNeedsBothFieldsShowsServerErrorThenSavesUserAndOpensMain() throws Exception {
		// The login button turns on only when both fields are filled. A wrong password shows the
		// server's error and saves nothing, while the right one stores the user and opens
		// MainActivity.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		View btn = login.findViewById(R.id.btn_login);
		type(login, R.id.edit_uid, "13800138000");
		assertFalse(btn.isEnabled());
		type(login, R.id.edit_psw, "000000");
		assertTrue(btn.isEnabled());
		btn.performClick();
		waitToast("登录失败用户名或密码错误");
		assertNull(DBUtils.getUserInfo());

		type(login, R.id.edit_psw, "123456");
		btn.performClick();
		waitFor(userSaved());
		UserInfo user = DBUtils.getUserInfo();
		assertEquals("1001", user.getMyuserid());
		// The stored password is MD5 applied to the MD5 of the typed password with a fixed suffix
		// appended, computed here with the same MD5Util.
		assertEquals(MD5Util.MD5(MD5Util.MD5("123456") + "8d3f"), user.getPwd());
		assertEquals(0, user.getCompnay_id());
		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void mineTabLogsInMerchantShowsBalanceAndLogsOut() throws Exception {
		FragmentActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final View mine = mineTab(main);
		type(mine, R.id.edit_uid, "13900139000");
		type(mine, R.id.edit_psw, "000000");
		mine.findViewById(R.id.btn_login).performClick();
		waitToast("登录失败用户名或密码错误");
		type(mine, R.id.edit_psw, "654321");
		mine.findViewById(R.id.btn_login).performClick();
		// Balance and points fill in only after the reply, so the test polls the balance view and
		// then reads points once.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(mine, R.id.textView24q).equals("560.00\n余额");
			}
		});
		assertEquals("1200\n积分", text(mine, R.id.txjf));
		// For this account the test expects llcmp to be shown after login.
		assertEquals(View.VISIBLE, mine.findViewById(R.id.llcmp).getVisibility());
		assertEquals("1002", DBUtils.getUserInfo().getMyuserid());

		mine.findViewById(R.id.btnout).performClick();
		dialogTitled("是否确定退出?").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets the logout work finish before the database and the
		// logged-out layout are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(DBUtils.getUserInfo());
		assertEquals(View.VISIBLE, mine.findViewById(R.id.relwdl).getVisibility());
	}

	@Test
	public void weChatLoginGoesThroughSdkToEntryActivity() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Clicking the WeChat option starts WXEntryActivity. That intent then builds the entry
		// screen, which must show the backend's success toast, start MainActivity and finish.
		login.findViewById(R.id.txtwx).performClick();
		Intent answer = shadowOf(login).getNextStartedActivity();
		assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
		WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get();
		waitToast("成功微信小明-----------uWx7Qw0seedUnion0001");
		assertEquals(MainActivity.class.getName(), shadowOf(entry).getNextStartedActivity().getComponent().getClassName());
		assertTrue(entry.isFinishing());
	}

	@Test
	public void signUpSendsCodeRefusesWrongCodeAndRegisters() throws Exception {
		String phone = newPhone();
		SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
		type(signUp, R.id.txtsjh, phone);
		signUp.findViewById(R.id.btngetyzm).performClick();
		// The toast text is checked exactly as the screen writes it.
		waitToast("验证码证码已发送,请注意查收");
		// After a send, the button shows a countdown ending in 秒后重新获取.
		assertTrue(text(signUp, R.id.btngetyzm).endsWith("秒后重新获取"));
		// lastSmsCode gives the code the backend sent to this number, so the test can type it.
		String code = backend.Backend.lastSmsCode(phone);
		type(signUp, R.id.txtpwd, "abc123");
		// wrong() always returns a code that differs from the real one.
		type(signUp, R.id.txtyzm, wrong(code));
		signUp.findViewById(R.id.btn_sign_up).performClick();
		waitToast("验证码错误验证码不正确或已过期");
		assertNull(DBUtils.getUserInfo());

		type(signUp, R.id.txtyzm, code);
		signUp.findViewById(R.id.btn_sign_up).performClick();
		waitFor(userSaved());
		assertEquals(phone, DBUtils.getUserInfo().getUsername());
		// The saved id must match the id the backend signs in with for this phone and password.
		assertEquals(signinUserId(phone, "abc123"), DBUtils.getUserInfo().getMyuserid());
		assertEquals(MainActivity.class.getName(), shadowOf(signUp).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void resetPasswordWithSmsCode() throws Exception {
		String phone = newPhone();
		// The account is made directly through the backend, so only the reset screen is under
		// test.
		register(phone, "old123");
		ResetPwdAcitivity reset = Robolectric.buildActivity(ResetPwdAcitivity.class).setup().get();
		type(reset, R.id.txtsjh, phone);
		reset.findViewById(R.id.btngetyzm).performClick();
		waitToast("验证码证码已发送,请注意查收");
		type(reset, R.id.txtpwd, "new456");
		String code = backend.Backend.lastSmsCode(phone);
		type(reset, R.id.txtyzm, wrong(code));
		reset.findViewById(R.id.btn_sign_up).performClick();
		waitToast("验证码错误验证码不正确或已过期");
		type(reset, R.id.txtyzm, code);
		reset.findViewById(R.id.btn_sign_up).performClick();
		waitToast("修改密码成功");
		assertEquals(LoginActivity.class.getName(), shadowOf(reset).getNextStartedActivity().getComponent().getClassName());
		// Signing in with the new password shows the change reached the backend.
		assertNotNull(signinUserId(phone, "new456"));
	}

	@Test
	public void failedCodeRequestsLeaveTheCodeButtonUsable() throws Exception {
		ResetPwdAcitivity reset = Robolectric.buildActivity(ResetPwdAcitivity.class).setup().get();
		type(reset, R.id.txtsjh, "13800138000");
		// breakNext makes the backend answer the next request to this path with the given status.
		// The screen must show its failure toast and keep the button clickable.
		backend.Backend.breakNext("/action.php", 200);
		reset.findViewById(R.id.btngetyzm).performClick();
		waitToast("验证码获取失败");
		assertTrue(reset.findViewById(R.id.btngetyzm).isClickable());
		// Covers both YzmActivity modes. "findpwd" and the empty value use different code
		// endpoints, and breakNext below picks the one that matches.
		for (String findpwd : new String[] { "findpwd", "" }) {
			Intent in = new Intent().putExtra("mobile", "13800138000").putExtra("findpwd", findpwd);
			YzmActivity yzm = Robolectric.buildActivity(YzmActivity.class, in).setup().get();
			// Running the main looper 61 seconds ahead lets the screen's opening countdown run
			// out, so the resend click is accepted.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
			backend.Backend.breakNext(findpwd.isEmpty() ? "/getyzmforwjs.jhtml" : "/getyzmforwjspwd.jhtml", 502);
			// Cleared so that waitToast cannot match the toast left by the previous round.
			ShadowToast.reset();
			yzm.findViewById(R.id.bt_getyzm).performClick();
			waitToast("网络不给力");
			assertTrue(yzm.findViewById(R.id.bt_getyzm).isClickable());
		}
	}

	@Test
	public void modifyPasswordChecksOldPassword() throws Exception {
		String phone = newPhone();
		register(phone, "old123");
		// Stores the account locally as the current user that ModifyPwd works on.
		new UserInfo(phone, "old123").save();
		ModifyPwd modify = Robolectric.buildActivity(ModifyPwd.class).setup().get();
		modify.findViewById(R.id.bt_confirm).performClick();
		// An empty old password is refused on the spot, so the toast is read without waiting.
		assertEquals("请输入原密码", ShadowToast.getTextOfLatestToast());
		type(modify, R.id.opwd, "wrong1");
		type(modify, R.id.pwd1, "new456");
		modify.findViewById(R.id.bt_confirm).performClick();
		// A wrong old password is refused by the backend, so this waits for the toast.
		waitToast("修改密码失败");
		type(modify, R.id.opwd, "old123");
		modify.findViewById(R.id.bt_confirm).performClick();
		waitToast("修改密码成功");
		assertTrue(modify.isFinishing());
		assertNotNull(signinUserId(phone, "new456"));
	}

	@Test
	public void findPasswordSmsCodeCheckedLocallyResentAndOldRegistration() throws Exception {
		FindPwd find = Robolectric.buildActivity(FindPwd.class).setup().get();
		type(find, R.id.txtoldpwd, "123456");
		type(find, R.id.txtpwd1, "654321");
		type(find, R.id.txtpwd2, "654321");
		type(find, R.id.edit_uid, "13800138000");
		find.findViewById(R.id.btn_login).performClick();
		Intent toYzm = waitStarted(find);
		assertEquals(YzmActivity.class.getName(), toYzm.getComponent().getClassName());
		YzmActivity yzm = Robolectric.buildActivity(YzmActivity.class, toYzm).setup().get();
		// The prompt shows the number passed in the mobile extra.
		assertEquals("请输入13800138000收到的短信验证码", text(yzm, R.id.lblno));
		type(yzm, R.id.username, "0000000");
		yzm.findViewById(R.id.bt_confirm).performClick();
		// A wrong code is rejected locally and synchronously, so no wait is needed.
		assertEquals("验证码输入错误", ShadowToast.getTextOfLatestToast());

		// After 61 seconds the countdown is over and the resend button is enabled again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertTrue(yzm.findViewById(R.id.bt_getyzm).isEnabled());
		yzm.findViewById(R.id.bt_getyzm).performClick();
		waitToast("注册验证码已发送,请注意查收");
		// Types the backend's newest code for this number, which passes the local check and moves
		// on to the reset screen.
		type(yzm, R.id.username, backend.Backend.lastSmsCode("13800138000"));
		yzm.findViewById(R.id.bt_confirm).performClick();
		assertEquals(ResetPwdAcitivity.class.getName(), shadowOf(yzm).getNextStartedActivity().getComponent().getClassName());

		// the same screen without "findpwd" registers through saveByAndroid2.jhtml
		String phone = newPhone();
		// The same code goes in the yzm extra and into the field, so the local check passes and
		// the screen registers.
		Intent reg = new Intent().putExtra("mobile", phone).putExtra("yzm", "2468").putExtra("pwd", "abc123");
		YzmActivity yzmReg = Robolectric.buildActivity(YzmActivity.class, reg).setup().get();
		type(yzmReg, R.id.username, "2468");
		yzmReg.findViewById(R.id.bt_confirm).performClick();
		waitFor(userSaved());
		assertEquals(phone, DBUtils.getUserInfo().getUsername());
		assertNotNull(signinUserId(phone, "abc123"));
	}

	@Test
	public void chooserOpensLoginOrSignUp() {
		ShowCybLoginAndSignUp chooser = Robolectric.buildActivity(ShowCybLoginAndSignUp.class).setup().get();
		chooser.findViewById(R.id.txtlogin).performClick();
		// getNextStartedActivity removes the intent it returns, so the next call sees only the
		// sign-up start.
		assertEquals(LoginActivity.class.getName(), shadowOf(chooser).getNextStartedActivity().getComponent().getClassName());
		chooser.findViewById(R.id.txtreg).performClick();
		assertEquals(SignUpActivity.class.getName(), shadowOf(chooser).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void feedbackRefusesEmptyTextAndSendsTwo() throws Exception {
		FragmentActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View mine = mineTab(main);
		// The first message is empty, to hit the local refusal. The other two each go to the
		// backend from a fresh feedback screen opened on the mine tab.
		for (String msg : Arrays.asList("", "希望增加更多商家", "界面很好用")) {
			mine.findViewById(R.id.layodut_mine_wallet).performClick();
			Intent toFeedback = shadowOf(main).getNextStartedActivity();
			assertEquals(FeedBackActivity.class.getName(), toFeedback.getComponent().getClassName());
			FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class, toFeedback).setup().get();
			type(feedback, R.id.feedback_content, msg);
			// Reset before the click, so both the direct check and waitToast see only this click's
			// toast.
			ShadowToast.reset();
			feedback.findViewById(R.id.send_feedback).performClick();
			if (msg.isEmpty()) {
				assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
				// A refused screen stays open, and a sent one finishes.
				assertFalse(feedback.isFinishing());
			} else {
				waitToast("提交意见成功");
				assertTrue(feedback.isFinishing());
			}
		}
	}

	@Test
	public void profileLoadsEditsAndUploadsAvatarAlsoInlineOnMineTab() throws Exception {
		// A newly registered account saved locally, so the profile screen loads it from the
		// backend.
		String phone = loggedInNewUser();
		FragmentActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final View mine = mineTab(main);
		mine.findViewById(R.id.layout_mine_order).performClick();
		// The mine tab starts the profile for a result, so the ForResult accessor is the one that
		// returns it.
		ShadowActivity.IntentForResult toProfile = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(CybUserInfoAct.class.getName(), toProfile.intent.getComponent().getClassName());
		final CybUserInfoAct profile = Robolectric.buildActivity(CybUserInfoAct.class, toProfile.intent).setup().get();
		// The gender label turning to 保密 shows the profile has loaded.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(profile, R.id.txtgender).equals("保密");
			}
		});
		// The default nickname is 用户 plus the last four digits of the 11-digit phone; digits
		// ending 0042 give 用户0042.
		assertEquals("用户" + phone.substring(7), text(profile, R.id.edtnick));

		type(profile, R.id.edtnick, "");
		profile.findViewById(R.id.btn_login).performClick();
		assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
		type(profile, R.id.edtnick, "小红");
		profile.findViewById(R.id.layout_mine_gender).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
		assertEquals("女", text(profile, R.id.txtgender));
		profile.findViewById(R.id.layout_mine_order).performClick();
		Intent toPicker = shadowOf(profile).getNextStartedActivity();
		assertEquals(MainPhActivity.class.getName(), toPicker.getComponent().getClassName());
		// Feeds back a result shaped like MainPhActivity's, with code 9527 and a one-path list.
		shadowOf(profile).receiveResult(toPicker, 9527, photoResult(imageFile("a.png")));
		profile.findViewById(R.id.btn_login).performClick();
		waitToast("成功更新个人信息");
		// The profile reports success to its caller with code 8001.
		assertEquals(8001, shadowOf(profile).getResultCode());
		UserInfo user = DBUtils.getUserInfo();
		assertEquals("小红", user.getNickNname());
		// The backend gives back an image path under /uploads/, and it is stored on the local
		// user.
		assertTrue(user.getUserImg().startsWith("/uploads/"));

		// the mine tab uploads a picked avatar at once
		String before = user.getUserImg();
		// Reset so that the profile save's success toast, which has the same text, cannot satisfy
		// the next wait.
		ShadowToast.reset();
		mine.findViewById(R.id.imghead).performClick();
		Intent toPicker2 = shadowOf(main).getNextStartedActivity();
		shadowOf(main).receiveResult(toPicker2, 9527, photoResult(imageFile("b.png")));
		waitToast("成功更新个人信息");
		// The mine tab upload must replace the stored image path.
		assertFalse(before.equals(DBUtils.getUserInfo().getUserImg()));
	}

	@Test
	public void avatarUploadWithoutStorageShowsFailure() throws Exception {
		loggedInNewUser();
		// The image is written while external storage still points at the real directory.
		String picked = imageFile("c.png");
		CybUserInfoAct profile = Robolectric.buildActivity(CybUserInfoAct.class).setup().get();
		profile.findViewById(R.id.layout_mine_order).performClick();
		shadowOf(profile).receiveResult(shadowOf(profile).getNextStartedActivity(), 9527, photoResult(picked));
		FragmentActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View mine = mineTab(main);
		mine.findViewById(R.id.imghead).performClick();
		Intent toPicker = shadowOf(main).getNextStartedActivity();
		// Storage is pointed at a path that was never created only after both picks are in place.
		// The profile save and the mine tab's pick result then both show the failure toast right
		// away.
		ShadowEnvironment.setExternalStorageDirectory(new File(picked + ".missing").toPath());
		type(profile, R.id.edtnick, "小红");
		profile.findViewById(R.id.btn_login).performClick();
		assertEquals("更新信息失败，请重试", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		shadowOf(main).receiveResult(toPicker, 9527, photoResult(picked));
		assertEquals("更新信息失败，请重试", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void photoPickerListsDeviceImagesSelectsTwoAndTakesPhoto() throws Exception {
		final String a = imageFile("p1.png"), b = imageFile("p2.png");
		// Registers Images under the media store authority so the picker's query reaches it. rows
		// is read at query time, so it can be set after this.
		Robolectric.buildContentProvider(Images.class).create(MediaStore.AUTHORITY);
		// Images ignores the sort order, so row order becomes grid order: the marker, then a, then
		// b.
		Images.rows = new Object[][] { { 1, a, "Camera" }, { 2, b, "Download" } };
		MainPhActivity picker = Robolectric.buildActivity(MainPhActivity.class).setup().get();
		GridView grid = (GridView) picker.findViewById(R.id.id_gridView);
		// 3 is the marker plus two images.
		assertEquals(3, grid.getAdapter().getCount());
		assertEquals("hukewjs.jpg", grid.getAdapter().getItem(0));
		// The assertions expect each click to toggle: a on, b on, a off, a on. That leaves two
		// selected, in the order b then a.
		for (int i : new int[] { 1, 2, 1, 1 }) {
			// A null convertView makes the adapter inflate a fresh row bound to that position.
			grid.getAdapter().getView(i, null, grid).findViewById(R.id.id_item_image).performClick();
		}
		assertEquals("已选择2张", text(picker, R.id.txtyxz));
		picker.findViewById(R.id.btnqd).performClick();
		assertEquals(9527, shadowOf(picker).getResultCode());
		assertEquals(Arrays.asList(b, a), paths(shadowOf(picker).getResultIntent()));

		MainPhActivity camera = Robolectric.buildActivity(MainPhActivity.class).setup().get();
		GridView grid2 = (GridView) camera.findViewById(R.id.id_gridView);
		// Cell 0 is the take-photo marker, and clicking it must start the camera intent.
		grid2.getAdapter().getView(0, null, grid2).findViewById(R.id.id_item_image).performClick();
		Intent capture = shadowOf(camera).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		Bitmap shot = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		// The bitmap in the "data" extra is written to a JPEG, and its path is returned as the
		// only entry.
		shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("data", shot));
		List<String> taken = paths(shadowOf(camera).getResultIntent());
		assertEquals(1, taken.size());
		// A non-empty file shows the bitmap was really written.
		assertTrue(new File(taken.get(0)).length() > 0);
	}

	@Test
	public void settingsLinksAddressAndLogout() throws Exception {
		loggedInNewUser();
		FragmentActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View mine = mineTab(main);
		mine.findViewById(R.id.layout_mypalce).performClick();
		Intent toSetting = shadowOf(main).getNextStartedActivity();
		CybSetting setting = Robolectric.buildActivity(CybSetting.class, toSetting).setup().get();
		// The three rows start the borrow list, the lend list and the password reset screen in
		// turn.
		setting.findViewById(R.id.layout_mine_order).performClick();
		assertEquals(ShowBorrowList.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
		setting.findViewById(R.id.layout_mine_orderout).performClick();
		assertEquals(ShowLendList.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
		setting.findViewById(R.id.layout_mine_collects).performClick();
		assertEquals(ResetPwdAcitivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());

		setting.findViewById(R.id.layout_mine_wallet).performClick();
		Intent toLocation = shadowOf(setting).getNextStartedActivity();
		MyLocation location = Robolectric.buildActivity(MyLocation.class, toLocation).setup().get();
		type(location, R.id.etSuggestion, "深圳市南山区科技园1号");
		location.findViewById(R.id.bt_confirm).performClick();
		// The location screen's result code is handed to settings by hand through receiveResult,
		// with no data intent.
		shadowOf(setting).receiveResult(toLocation, shadowOf(location).getResultCode(), null);
		assertEquals("深圳市南山区科技园1号", text(setting, R.id.edtaddress));

		// The messages row logs out right away: it shows a toast, clears the local user and the
		// username, and starts MainActivity.
		setting.findViewById(R.id.layout_mine_messages).performClick();
		assertEquals("安全退出了", ShadowToast.getTextOfLatestToast());
		assertNull(DBUtils.getUserInfo());
		assertEquals("", IntelComInfo.username);
		assertEquals(MainActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void addressPickerRefusesEmptyAndSavesToUserAndLocation() throws Exception {
		// A saved user and a GPS row, so the address screen opens already filled with the saved
		// address.
		new UserInfo("13800138000", "123456").save();
		GpsInfo gps = new GpsInfo();
		gps.setJingdu("114.05");
		gps.setWeidu("22.54");
		gps.setUserAddress("深圳市福田区");
		gps.save();
		MyLocation location = Robolectric.buildActivity(MyLocation.class).setup().get();
		assertEquals("深圳市福田区", text(location, R.id.etSuggestion));
		type(location, R.id.etSuggestion, "");
		location.findViewById(R.id.bt_confirm).performClick();
		assertEquals("请输入地址", ShadowToast.getTextOfLatestToast());
		type(location, R.id.etSuggestion, "深圳市福田区福华路88号");
		location.findViewById(R.id.bt_confirm).performClick();
		// 30001 is the success result code the test expects.
		assertEquals(30001, shadowOf(location).getResultCode());
		assertEquals("深圳市福田区福华路88号", DBUtils.getUserInfo().getUserAddress());
		assertEquals("深圳市福田区福华路88号", DBUtils.getGpsInfo().getUserAddress());
		// The latest GPS row keeps the saved longitude while its address changes.
		assertEquals("114.05", DBUtils.getGpsInfo().getJingdu());
	}

	// ---- helpers ----

	/** The device's image store: rows of {_id, _data, bucket_display_name}. */
	public static class Images extends ContentProvider {
		/**
		 * Static and read on each query, so tests set the rows before building the picker.
		 */
		static Object[][] rows = new Object[0][];

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Columns come from the caller's projection and rows are added as given. Each row must
			// therefore list id, path and bucket in that order. Selection and sort are ignored.
			MatrixCursor c = new MatrixCursor(projection);
			for (Object[] row : rows) {
				c.addRow(row);
			}
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * Seeded from nanoTime, so separate runs start numbering from different points.
	 */
	private static String phoneCounter = String.valueOf(System.nanoTime() % 100000000L);

	private static String newPhone() {
		// Takes the next counter value and keeps it below 10^8. Counter 41 gives 136 followed by
		// 00000042, an 11-digit number.
		long n = Long.parseLong(phoneCounter) + 1;
		phoneCounter = String.valueOf(n % 100000000L);
		return "136" + String.format("%08d", n % 100000000L);
	}

	private static String wrong(String code) {
		// Any code other than "000000" maps to "000000", and "000000" maps to "111111", so the
		// result never equals the input.
		return code.equals("000000") ? "111111" : "000000";
	}

	/** Registers an account on the backend the way SignUpActivity does, outside the screens. */
	private static void register(String phone, String pwd) throws Exception {
		// Asks for a register code first, so that lastSmsCode has one to send with the
		// registration.
		post("https://www.store.example/action.php", "is_app=1&act=send_vcode&type=register&user_name=" + phone);
		JSONObject r = post("https://www.store.example/user.php", "is_app=1&act=ajax_register&username=" + phone
				+ "&password=" + pwd + "&smscode=" + backend.Backend.lastSmsCode(phone));
		// error 0 means the backend accepted the registration.
		assertEquals(0, r.getInt("error"));
	}

	private static String loggedInNewUser() throws Exception {
		// Registers a fresh phone, then saves it locally with the backend's user id as the
		// logged-in user.
		String phone = newPhone();
		register(phone, "abc123");
		UserInfo user = new UserInfo(phone, "abc123");
		user.setMyuserid(signinUserId(phone, "abc123"));
		user.save();
		return phone;
	}

	/** The user id the backend signs in with these credentials, or null. */
	private static String signinUserId(String phone, String pwd) throws Exception {
		JSONObject r = post("https://www.shop.example/action.php", "act=signin&username=" + phone + "&password=" + pwd);
		// error is the string "no" on success. Anything else gives null, so callers can assert
		// whether the credentials work.
		return r.getString("error").equals("no") ? r.getString("user_id") : null;
	}

	/**
	 * Sends the form as a url-encoded POST and parses the whole UTF-8 body as JSON. getInputStream
	 * throws on an error status, which fails the test.
	 */
	private static JSONObject post(String url, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = c.getOutputStream();
		out.write(form.getBytes("UTF-8"));
		out.close();
		InputStream in = c.getInputStream();
		String body = new String(in.readAllBytes(), "UTF-8");
		in.close();
		return new JSONObject(body);
	}

	private static String imageFile(String name) throws Exception {
		// Writes a 60x40 PNG into whatever external storage directory is current when called, and
		// returns its absolute path.
		File f = new File(Environment.getExternalStorageDirectory(), name);
		FileOutputStream out = new FileOutputStream(f);
		Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return f.getAbsolutePath();
	}

	private static Intent photoResult(String path) {
		// Builds the same shape as MainPhActivity.returnPaths: a bundle under photo_path that
		// holds an ArrayList under photo_path.
		android.os.Bundle bundle = new android.os.Bundle();
		bundle.putSerializable("photo_path", new ArrayList<String>(Arrays.asList(path)));
		return new Intent().putExtra("photo_path", bundle);
	}

	@SuppressWarnings("unchecked")
	private static List<String> paths(Intent result) {
		// Reads that same two-level shape back from a result intent.
		return (List<String>) result.getBundleExtra("photo_path").getSerializable("photo_path");
	}

	private static View mineTab(FragmentActivity main) {
		main.findViewById(R.id.linemine).performClick();
		// Idling commits the tab's fragment transaction, so MineFragment has a view before the
		// search.
		shadowOf(Looper.getMainLooper()).idle();
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof MineFragment) {
				return f.getView();
			}
		}
		throw new AssertionError("no mine tab");
	}

	private static AlertDialog dialogTitled(String title) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// Only a showing AlertDialog with exactly this title matches; dismissed dialogs stay
			// in the shown list but are skipped.
			if (d instanceof AlertDialog && d.isShowing()
					&& title.equals(String.valueOf(((ShadowAlertDialog) shadowOf(d)).getTitle()))) {
				return (AlertDialog) d;
			}
		}
		throw new AssertionError("no dialog " + title);
	}

	private static Callable<Boolean> userSaved() {
		return new Callable<Boolean>() {
			public Boolean call() {
				// Polls the local database until any user row exists.
				return DBUtils.getUserInfo() != null;
			}
		};
	}

	private static Intent waitStarted(final Activity activity) throws Exception {
		final Intent[] started = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// getNextStartedActivity removes the intent it returns, so the polled value is
				// kept in the array instead of being fetched again.
				started[0] = shadowOf(activity).getNextStartedActivity();
				return started[0] != null;
			}
		});
		return started[0];
	}

	private static void waitToast(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Only the latest toast is compared, so an earlier toast with the same text can
				// satisfy it. Tests reset ShadowToast where that matters.
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/**
	 * Throws ClassCastException if the id is not an EditText.
	 */
	private static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	private static void type(View v, int id, String s) {
		((EditText) v.findViewById(id)).setText(s);
	}

	private static String text(Activity a, int id) {
		// Reads a TextView's current text as a plain String.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
