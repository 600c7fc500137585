/*
 * Hosts the app's main screen: a four-page ViewPager driven by a bottom bar of icons and labels,
 * whose pages are the fragments held in list in a fixed index order. onCreate starts several
 * independent xUtils HTTP requests: a stored-credential check, a re-login that rewrites the saved
 * UserInfo, a splash-image fetch whose downloads run on a background thread, and an update check
 * that can open an upgrade dialog. Results returned by other screens, and login or logout
 * broadcasts caught by MyReceiver, are passed to fragments by their position in list, so that
 * order is shared by the adapter, onActivityResult and the receiver. Location fixes from the
 * Tencent SDK replace the stored GpsInfo record.
 */
package com.net.sordy.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.net.sordy.bean.GpsInfo;
import com.net.sordy.bean.IntelComInfo;
import com.net.sordy.bean.UserInfo;
import com.net.sordy.bean.VersionInfo;
import com.net.sordy.fragment.AmHomeFragement;
import com.net.sordy.fragment.AmSearchFragment;
import com.net.sordy.fragment.CartFragment;
import com.net.sordy.fragment.CategoryFragment;
import com.net.sordy.fragment.JDTJoin;
import com.net.sordy.fragment.MineFragment;
import com.net.sordy.utils.DBUtils;
import com.net.sordy.utils.MD5Util;
import com.net.sordy.utils.ToastUtils;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import net.ralvevel.jdtshop.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Main screen activity; it also acts as the Tencent location listener, so fixes requested in
 * startLocation arrive in onLocationChanged and status changes in onStatusUpdate.
 */
public class MainActivity extends FragmentActivity implements
		TencentLocationListener {
	private TencentLocationManager mLocationManager;
	private ImageView imghome, imgsearch, imgmine, imgjion;
	private TextView txthome, txtsearch, txtmine, txtjoin;
	private LinearLayout linehome, linesearch, linejoin, linemine;
	private RadioButton secondBtn, thirdBtn, firstBtn, fouthBtn;
	private RadioGroup rg;
	private float currentX;
	private float preX;

	/**
	 * Replaced on each update check; the network callback and the dialog buttons read whatever
	 * instance this field holds when they run.
	 */
	private VersionInfo versionInfo = new VersionInfo();
	private String uid;
	private String icon;
	/**
	 * Static so other classes can read it; initImagePath sets it to the full path of the written
	 * image, or to null when writing fails.
	 */
	public static String TEST_IMAGE;
	private static final String FILE_NAME = "/wjs.jpg";
	/**
	 * Becomes true on the first back press; from then on back presses go to the default handling.
	 */
	private boolean isBack;
	private MyReceiver receiver;
	public static final String SHOW_OF_FIRST_TAG = "first";
	public static final String SHOW_OF_SECOND_TAG = "second";
	public static final String SHOW_OF_THIRD_TAG = "third";
	public static final String SHOW_OF_FOUTH_TAG = "fouth";
	/**
	 * Screen width in pixels, read once in onCreate and used to size the top indicator.
	 */
	private int SCREEN_WIDTH;
	private boolean isLogined;
	private boolean isFromFavor;
	private boolean isFromDetail;
	private String mRequestParams;
	private FragmentTabHost mTabHost;
	/**
	 * mFragments, mTabSelectors and mTabSpecs are read together by index in addTab, so all three
	 * must keep the same length and the same order.
	 */
	private Class mFragments[] = new Class[] { CategoryFragment.class,
			CartFragment.class, MineFragment.class };
	private int mTabSelectors[] = new int[] { R.drawable.main_bottom_tab_category,
			R.drawable.main_bottom_tab_cart, R.drawable.main_bottom_tab_mine };
	private String mTabSpecs[] = new String[] { "category", "cart", "mine" };

	/**
	 * The count label inside the second tab indicator (index 1), captured while addTab inflates
	 * the tabs.
	 */
	private TextView mTvNumInCart;
	// 顶部滑动导航的指针图标
	private ImageView mRedlineIV;
	// 底部的viewpager和对应的fragment
	private ViewPager mViewPager;
	/**
	 * Page order is fixed by onCreate as 0 home, 1 search, 2 mine, 3 join; the adapter, the bottom
	 * bar, onActivityResult and MyReceiver all address fragments by these indexes, so reordering
	 * the adds changes where results and broadcasts go.
	 */
	private List<Fragment> list = new ArrayList<Fragment>();

	/**
	 * Both branches end with a newly encoded copy of the app icon at the chosen path; an existing
	 * file is deleted and recreated rather than kept.
	 */
	private void initImagePath() {
		// 判断外部存储卡是否可用，存储照片文件
		try {
			// External storage is used only when it is mounted and its root directory exists;
			// otherwise the file goes under the app's private files directory.
			if (android.os.Environment.MEDIA_MOUNTED.equals(Environment
					.getExternalStorageState())
					&& Environment.getExternalStorageDirectory().exists()) {
				TEST_IMAGE = Environment.getExternalStorageDirectory()
						.getAbsolutePath() + FILE_NAME;
			} else {
				TEST_IMAGE = getApplication().getFilesDir().getAbsolutePath()
						+ FILE_NAME;
			}
			File file = new File(TEST_IMAGE);
			if (!file.exists()) {
				file.createNewFile();
				Bitmap pic = BitmapFactory.decodeResource(getResources(),
						R.drawable.app_icon);
				FileOutputStream fos = new FileOutputStream(file);
				pic.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
				fos.close();
			} else {
				file.delete();
				file.createNewFile();
				Bitmap pic = BitmapFactory.decodeResource(getResources(),
						R.drawable.app_icon);
				FileOutputStream fos = new FileOutputStream(file);
				pic.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
				fos.close();
			}
		} catch (Throwable t) {
			t.printStackTrace();
			TEST_IMAGE = null;
		}
	}

	/**
	 * Re-authenticates with the credentials saved in the local database. With no saved user
	 * nothing is sent; with no plain password the stale record is dropped and the user is asked to
	 * sign in again. Otherwise the reply decides whether a fresh UserInfo replaces the old one or
	 * the record is deleted.
	 */
	private void login() {

		// 收回键盘
		View view = getWindow().peekDecorView();
		if (view != null) {
			InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}

		UserInfo info = DBUtils.getUserInfo();
		if (info != null) {

			if (info.getPlainPwd() == null) {
				ToastUtils.showToast(MainActivity.this,
						"账号登录失效，请重新登录");
				DBUtils.deleteUserInfo();
			} else {
			String userName = info.getUsername();
			String pwd = info.getPlainPwd();
			
			RequestParams params = new RequestParams();
			params.addBodyParameter("username", userName);
			params.addBodyParameter("password", pwd);
			params.addBodyParameter("act", "signin");
			HttpUtils http = new HttpUtils();
			http.configTimeout(60000);
			// The request runs asynchronously; the callback is the only place that changes the
			// stored user, and onCreate continues without waiting for it.
			http.send(HttpRequest.HttpMethod.POST,
					"https://www.shop.example/action.php", params,
					new RequestCallBack<String>() {

						@Override
						public void onStart() {

						}

						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {

						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {

							Log.v("登录返回destring", responseInfo.result);
							JSONObject object = null;
							try {
								object = new JSONObject(responseInfo.result);
							} catch (JSONException e1) {

								e1.printStackTrace();
							}
							try {

								// Success is the string "no" in the error field, compared without
								// case; anything else takes the failure branch.
								if (object.getString("error")
										.equalsIgnoreCase("no")) {

									// A fresh record is built from the credentials captured before
									// the request, not from the object that was read from the
									// database.
									UserInfo info = new UserInfo(userName, pwd);
									info.setUsername(userName);
									String ec_salt = object.getString("ec_salt");
									
									// org.json returns the text "null" for a JSON null, so that
									// text, a blank value and a Java null all count as no salt.
									// Example: password "abc" with salt "s1" is stored as
									// MD5(MD5("abc") + "s1"); with no salt it is stored as
									// MD5("abc").
									if(ec_salt==null||ec_salt.equals("null")||ec_salt.equals("")){
										info.setPwd(MD5Util.MD5(pwd));
									}else{
										info.setPwd(MD5Util.MD5(MD5Util.MD5(pwd)+ec_salt));
										
										Log.v("hh",ec_salt+"+++++++++++++++");
									}
									info.setMyuserid(object.getString("user_id"));
									info.setCompnay_id(object.getInt("company_id"));
									
									// The company name is optional; a missing key leaves the
									// nickname unset without failing the login.
									try{
										info.setNickNname(object.getString("company_name"));
									}catch(Exception w){
										
									}
									
									// The old record is deleted before the new one is saved, so
									// only the fresh login remains stored.
									DBUtils.deleteUserInfo();
									info.save();
								} else {

									// The server's content text is appended to the message, and
									// the saved credentials are removed so the next start does not
									// retry them.
									ToastUtils.showToast(
											MainActivity.this,
											"登录失败,请重新登录"
													+ object.getString("content"));
									DBUtils.deleteUserInfo();
								}

							} catch (Exception e) {
								e.printStackTrace();
							}

						}

						@Override
						public void onFailure(HttpException error, String msg) {

						}
					});
			
			}
		}

	}

	/**
	 * 检测服务器是否有客服端的新版本程序。
	 */
	public void StarThreadToCheckUpdate() {
		// A fresh VersionInfo carries the installed version, taken from the version string
		// resource, as the value sent to the server.
		versionInfo = new VersionInfo();
		versionInfo.setCurversionString(getResources().getString(R.string.version));
		// The return value is discarded; only the static IntelComInfo.username is read again in
		// the next check.
		if (IntelComInfo.username == null || IntelComInfo.username.equals("")) {
			DBUtils.getUserInfo();
		}

		RequestParams params = new RequestParams();
		params.addBodyParameter("iworldAppVersion",
				versionInfo.getCurversionString());
		// Without a known user a fixed placeholder name is sent; otherwise the static username
		// with the same fixed suffix that the other requests use.
		if (IntelComInfo.username == null || IntelComInfo.username.equals("")) {
			params.addBodyParameter("username",
					"123456789_14060");
		} else {
			params.addBodyParameter("username", IntelComInfo.username
					+ "_14060");
		}
		HttpUtils http = new HttpUtils();
		http.configTimeout(60000);
		http.send(HttpRequest.HttpMethod.POST, "https://www.shop.example/"
				+ "versionCodedzb.jhtml", params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {

					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						JSONObject object = null;
						try {
							// Update details are read from the nested "code" object of the reply.
							object = new JSONObject(responseInfo.result)
									.getJSONObject("code");
						} catch (JSONException e1) {

							e1.printStackTrace();
						}
						try {
							Log.v("升级信息", object.toString());
							// All four fields must be present; a missing one throws, is caught
							// below, and the dialog is not shown.
							versionInfo.setUpdatevesrionString(object
									.getString("iworldAppVersion"));
							versionInfo.setUpdateMd5codeString(object
									.getString("hashCode"));
							versionInfo.setUpdateString(object
									.getString("versionDes"));
							versionInfo.setDownloadpathString(object
									.getString("path"));

							// The title joins the app name with the installed version; the message
							// is the description sent by the server.
							new AlertDialog.Builder(MainActivity.this)
									.setTitle(
											getResources().getString(
													R.string.app_name)
													+ versionInfo
															.getCurversionString())
									.setMessage(versionInfo.getUpdateString())
									.setIcon(R.drawable.app_icon)

									// 设置一个PositiveButton
									.setPositiveButton(
											"确定升级",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int whichButton) {
													// The download address travels to UpdateService as
													// the "url" extra; the service is started through
													// the application context so it does not depend on
													// this activity.
													Intent service = new Intent(
															getApplicationContext(),
															UpdateService.class);
													service.putExtra(
															"url",
															versionInfo
																	.getDownloadpathString());
													getApplication()
															.startService(
																	service);
												}
											})

									.setNegativeButton(
											"取消",
											new DialogInterface.OnClickListener() {
												// Cancel only closes the dialog; nothing is
												// recorded.
												public void onClick(
														DialogInterface dialog,
														int whichButton) {

												}
											}).show();

						} catch (Exception e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {

						Log.v("出现错误", msg);
					}
				});

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Steps run in this order: screen metrics, registration with SysApplication, layout, then
		// the credential check, splash fetch and re-login, all of which return at once because
		// their requests are asynchronous.
		super.onCreate(savedInstanceState);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		SCREEN_WIDTH = dm.widthPixels;



		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_main);
		checkname();
		loadImage();
		// 启动的时候进行登录
		login();

		
		// The receiver is registered once for the "broadcast_filter" action and unregistered in
		// onDestroy.
		if (receiver == null) {
			receiver = new MyReceiver();
			IntentFilter filter = new IntentFilter("broadcast_filter");
			registerReceiver(receiver, filter);
		}

		StarThreadToCheckUpdate();
		// 顶部滑动导航初始化
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mRedlineIV = (ImageView) findViewById(R.id.tab_menu_red_line);
		// The indicator is a quarter of the screen wide to match the four pages; on a 1080-pixel
		// screen that is 270 pixels.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				SCREEN_WIDTH / 4, LinearLayout.LayoutParams.WRAP_CONTENT);
		mRedlineIV.setLayoutParams(lp);
		mRedlineIV.setImageResource(R.drawable.ic_launcher);

		// Fragments are created once here and held in list for the life of the activity.
		AmHomeFragement fragment1 = new AmHomeFragement();
		AmSearchFragment fragment2 = new AmSearchFragment();
		MineFragment fragment3 = new MineFragment();
		JDTJoin fragment4 = new JDTJoin();

		list.add(fragment1);
		list.add(fragment2);
		list.add(fragment3);
		list.add(fragment4);


		// The listener only recolors the bottom bar; it is attached before the adapter so the
		// first selection change is seen.
		mViewPager.setOnPageChangeListener(new ViewPagerListener());

		/********************* 底部导航 **********************/

		txthome = (TextView) findViewById(R.id.txthome);
		txtsearch = (TextView) findViewById(R.id.txtsearch);
		txtmine = (TextView) findViewById(R.id.txtmine);
		txtjoin = (TextView) findViewById(R.id.txtjoin);

		imgmine = (ImageView) findViewById(R.id.imgmine);
		imghome = (ImageView) findViewById(R.id.imghome);
		imgjion = (ImageView) findViewById(R.id.imgjoin);
		imgsearch = (ImageView) findViewById(R.id.imgsearch);

		// Each bottom icon and its surrounding layout map to the same page index as the fragments
		// in list.
		imgmine.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				mViewPager.setCurrentItem(2);
			}
		});
		imghome.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				mViewPager.setCurrentItem(0);
			}
		});

		imgsearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				mViewPager.setCurrentItem(1);
			}
		});
		imgjion.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				mViewPager.setCurrentItem(3);

			}
		});

		// 定位初始化设置
		mLocationManager = TencentLocationManager.getInstance(this);
		// 设置坐标系为gcj-02, 缺省坐标为gps
		mLocationManager.setCoordinateType(TencentLocationManager.COORDINATE_TYPE_GCJ02);
		
		/** 底部4个线性布局 **/
		linehome = (LinearLayout) findViewById(R.id.linehome);
		linesearch = (LinearLayout) findViewById(R.id.linesearch);
		linejoin = (LinearLayout) findViewById(R.id.linejoin);
		linemine = (LinearLayout) findViewById(R.id.linemine);

		linehome.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mViewPager.setCurrentItem(0);
			}
		});

		linesearch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mViewPager.setCurrentItem(1);
			}

		});

		linemine.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mViewPager.setCurrentItem(2);
			}
		});
		linejoin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mViewPager.setCurrentItem(3);
			}
		});

		// 设置viewpager缓存的fragment数量
		mViewPager.setOffscreenPageLimit(3);
		// The adapter is set last, once every view and listener it relies on has been bound.
		mViewPager.setAdapter(new MenuAdapter(getSupportFragmentManager()));

		/********************* 底部导航 **********************/
	}

	// 设置viewpage的跳转
	public void setsearch() {
		// Jumps to the search page with animation; any exception, such as a call made before the
		// pager exists, is swallowed.
		try {
			mViewPager.setCurrentItem(1, true);
		} catch (Exception e) {

		}
	}

	@Override
	public void onLocationChanged(TencentLocation location, int error,
			String reason) {
		// A good fix replaces the stored position: the old record is deleted, longitude, latitude
		// and address are saved as strings, and updates stop, so one fix is taken per request. Any
		// error only shows a toast asking for location permission.
		if (error == TencentLocation.ERROR_OK) {
			// 定位成功
			DBUtils.deleteGpsInfo();
			GpsInfo info=new GpsInfo();
			info.setJingdu(location.getLongitude()+"");
			info.setWeidu(location.getLatitude()+"");
			info.setUserAddress(location.getAddress());
		long id=info.save();
		Log.v("hhh我的id", id+"w d 地点------");
			stopLocation();
			Log.v("当前地址哈哈","哈哈哈"+info.getJingdu()+"__________"+info.getWeidu());
		} else {
			// 定位失败
			ToastUtils.showToast(MainActivity.this,"请允许设备进行定位,否则可能无法正常使用该APP");
		}
	}

	@Override
	public void onStatusUpdate(String name, int status, String desc) {
		Log.v("腾讯地位的哈哈", desc);
	}

	private void startLocation() {
		// 创建定位请求
		TencentLocationRequest request = TencentLocationRequest.create();
		// Request level 1 and no cache ask the SDK for a fresh fix that includes more than bare
		// coordinates.
		request.setRequestLevel(1);
		request.setAllowCache(false);

		// 开始定位
		int error = mLocationManager.requestLocationUpdates(request, this);
		// The SDK returns 0 when the request was accepted; any other code means location could not
		// start and the user is prompted.
		if (error == 0) {
			Log.v("shitqq", "正在定位中，请稍候！");
		} else {
			ToastUtils.showToast(MainActivity.this, "请允许设备进行定位,否则可能无法正常使用该APP");
			Log.v("shitmyqq", "定位失败" + error);
		}

		// Kept only so the request settings and coordinate type can be logged.
		mRequestParams = request.toString() + ", 坐标系="
				+ mLocationManager.getCoordinateType();
		Log.i("tengxe", mRequestParams);
	}

	private void stopLocation() {

		// Detaches this activity so no further callbacks arrive.
		mLocationManager.removeUpdates(this);
	}

	@Override
	protected void onStart() {

		super.onStart();
		Log.v("start", "start");
	}

	
	@Override
	protected void onResume() {
		Log.v("MAIN回来了","MAIN回来了");
		super.onResume();
	}

	@Override
	protected void onDestroy() {

		// The receiver registered in onCreate is removed before the activity is torn down.
		unregisterReceiver(receiver);
		super.onDestroy();
		Log.v("注销广播了","注销广播了");
	}

	/**
	 * 添加Tab，切换Fragment
	 */
	private void addTab() {
		// Builds one tab per entry of the parallel arrays; the indicator of index 1 also exposes
		// its count label through mTvNumInCart.
		for (int i = 0; i < 3; i++) {
			View tabIndicator = getLayoutInflater().inflate(
					R.layout.tab_indicator, null);
			ImageView imageView = (ImageView) tabIndicator
					.findViewById(R.id.imageView1);
			imageView.setImageResource(mTabSelectors[i]);

			if (i == 1) {
				mTvNumInCart = (TextView) tabIndicator
						.findViewById(R.id.textView1);
			}
			mTabHost.addTab(
					mTabHost.newTabSpec(mTabSpecs[i]).setIndicator(
							tabIndicator), mFragments[i], null);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Result code 30001 is checked first and goes to pages 0 and 2 whatever the request code
		// was. Otherwise 9527 goes to page 1, request 1 with RESULT_OK to page 2, and the pairs
		// 10001/1000 and 8000/8001 to page 1. Anything else is dropped, and exceptions from a
		// fragment are swallowed so a failing handler does not crash this screen.
		if (resultCode == 30001) {


			try {
				Fragment f1 = list.get(0);
				f1.onActivityResult(requestCode, 30001, data);
				Fragment f = list.get(2);
				f.onActivityResult(requestCode, resultCode, data);
			} catch (Exception e) {
			}
		} else {

			try {
				if (resultCode == 9527) {

					Fragment ff = list.get(1);
					ff.onActivityResult(requestCode, resultCode, data);
					Log.v("选择了图片", "选择了图片");
				} else if (requestCode == 1 && resultCode == RESULT_OK) {
					Fragment f = list.get(2);
					f.onActivityResult(requestCode, resultCode, data);
				} else if (requestCode == 10001
						&& resultCode == 1000) {

					Fragment ff = list.get(1);
					ff.onActivityResult(requestCode, resultCode, data);
				} else if (resultCode == 8001 && requestCode == 8000) {
					Fragment ff = list.get(1);
					ff.onActivityResult(requestCode, resultCode, data);
				}
			} catch (Exception e) {

			}
		}

	}

	public void activeCategory() {
		// Selects the first tab of the tab host, which addTab fills with the category tab.
		mTabHost.setCurrentTab(0);
	}

	/**
	 * Reacts to the "broadcast_intent" string extra of "broadcast_filter" broadcasts by changing
	 * login flags and telling fragments to refresh.
	 */
	class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			String str = intent.getStringExtra("broadcast_intent");
			if (str.equals("from_favor")) {
				// Only records that the broadcast came from the favorites flow.
				isFromFavor = true;
			} else if(str.equals("logout")){
				isLogined = false;
				try{
					// Pages 2, 3 and 1 get the fixed code pair 12345/54321 with no data as a
					// refresh signal; errors are swallowed.
					Fragment fragment = list.get(2);
					fragment.onActivityResult(12345, 54321, null);
					
					Fragment fragment4 = list.get(3);
					fragment4.onActivityResult(12345, 54321, null);
					
					Fragment fragment2 = list.get(1);
					fragment2.onActivityResult(12345, 54321, null);
					
				}catch(Exception e){
					
				}
				
			} else if (str.equals("logok") || str.equals("logout")) {
				// Marks that a login arrived and sends the same refresh signal to pages 2, 3 and
				// 1, here without a guard, so a failing fragment throws out of onReceive.
				isFromDetail = true;
				Log.v("收到了广播了", "收到了广播了");
				Fragment fragment = list.get(2);
				fragment.onActivityResult(12345, 54321, null);
				
				Fragment fragment4 = list.get(3);
				fragment4.onActivityResult(12345, 54321, null);
				
				Fragment fragment2 = list.get(1);
				fragment2.onActivityResult(12345, 54321, null);
				
			} else if (str.equals("logout")) {
				isLogined = false;
			}
		}
	}

	/**
	 * 按键事件处理
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The first back press shows a hint and returns false without calling super, so the
		// activity stays; every later press goes to super, which finishes it.
		boolean res = false;
		switch (keyCode) {

		case KeyEvent.KEYCODE_BACK:// 返回桌面
			if (!isBack) {
				isBack = true;
				Toast.makeText(this, "再按一次返回键回到桌面", Toast.LENGTH_SHORT)
						.show();

			} else {
				res = super.onKeyDown(keyCode, event);
			}
			break;

		default:
			res = super.onKeyDown(keyCode, event);
			break;
		}

		return res;
	}

	public void setIsLogined(boolean isLogined, String uid, String icon) {
		// Fragments report login state here, and the getters below hand the values back to other
		// fragments.
		this.isLogined = isLogined;
		this.uid = uid;
		this.icon = icon;
	}

	public boolean getLogined() {

		return isLogined;
	}

	public String getUid() {

		return uid;
	}

	public String getIcon() {

		return icon;
	}

	/**
	 * 适配器
	 */
	class MenuAdapter extends FragmentPagerAdapter {

		/**
		 * Pages come from the shared list, so the adapter holds no fragments of its own.
		 */
		public MenuAdapter(FragmentManager fm) {

			super(fm);
		}

		@Override
		public android.support.v4.app.Fragment getItem(int arg0) {
			// Position maps straight to list, so page n is list.get(n).
			return list.get(arg0);
		}

		@Override
		public int getCount() {
			// Page count follows list, which onCreate fills with four fragments.
			return list.size();
		}

	}

	/**
	 * 通过反射设置菜单是否显示图标
	 */
	private void setIconEnable(Menu menu, boolean enable) {
		// Reaches the hidden MenuBuilder method setOptionalIconsVisible through reflection; any
		// failure, such as a missing class or a different Menu implementation, is only printed and
		// the menu stays as it was.
		try {
			Class<?> clazz = Class
					.forName("com.android.internal.view.menu.MenuBuilder");
			Method m = clazz.getDeclaredMethod("setOptionalIconsVisible",
					Boolean.TYPE);
			m.setAccessible(true);
			// MenuBuilder实现Menu接口，创建菜单时，传进来的menu其实就是MenuBuilder对象(java的多态特征)
			m.invoke(menu, enable);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取闪屏图片地址并下载
	 */
	public void loadImage() {
		// Sends the saved user's name with the fixed suffix, or the placeholder name when none is
		// stored. The reply's "infos" array lists up to three splash image paths, downloaded on a
		// worker thread into a tem directory and then copied over the live images.
		RequestParams params = new RequestParams();
		UserInfo u = DBUtils.getUserInfo();
		if(u!=null){
			params.addBodyParameter("username",
					u.getUsername() + "_14060");
		}else{
			params.addBodyParameter("username","123456789_14060");
		}
		
		HttpUtils http = new HttpUtils();
		http.configTimeout(60000);
		http.send(HttpRequest.HttpMethod.POST, "https://www.shop.example/"
				+ "AdroidFlashScreen.jhtml", params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {

					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						String result = responseInfo.result;
						JSONObject obj;
						try {
							obj = new JSONObject(result);

							JSONArray arr = obj.getJSONArray("infos");
							// The tem directory under the package folder on external storage holds
							// the downloads; mkdirs does nothing if it already exists.
							new File(Environment.getExternalStorageDirectory() + "/" + getPackageName() + "/tem").mkdirs();
							// Slots fill in array order and any unused slot stays null, which the
							// checks below skip along with blank and "null" entries.
							final String[] flaStrings = new String[3];
							for (int i = 0; i < arr.length(); i++) {
								flaStrings[i] = arr.get(i).toString();
							}
							// 下载是网络操作，不能在主线程上做
							new Thread(new Runnable() {
								@Override
								public void run() {
									if (flaStrings[0] != null
											&& !flaStrings[0].equals("")
											&& !flaStrings[0].equals("null")) {
										File f3 = new File(
												Environment.getExternalStorageDirectory()
														+ "/" + getPackageName()
														+ "/tem/1.jpg");
										if (flaStrings[0].indexOf("http://") > -1) {
											down(f3, flaStrings[0]);
										} else {
											down(f3, "http://www.shop.example"
													+ flaStrings[0]);
										}
									}

									// Second slot goes to tem/2.jpg via down2, with the same
									// address rule.
									if (flaStrings[1] != null
											&& !flaStrings[1].equals("")
											&& !flaStrings[1].equals("null")) {
										File f3 = new File(
												Environment.getExternalStorageDirectory()
														+ "/" + getPackageName()
														+ "/tem/2.jpg");
										if (flaStrings[1].indexOf("http://") > -1) {
											down2(f3, flaStrings[1]);
										} else {
											down2(f3, "http://www.shop.example"
													+ flaStrings[1]);
										}
									}

									// Third slot goes to tem/3.jpg via down3, with the same
									// address rule.
									if (flaStrings[2] != null
											&& !flaStrings[2].equals("")
											&& !flaStrings[2].equals("null")) {
										File f3 = new File(
												Environment.getExternalStorageDirectory()
														+ "/" + getPackageName()
														+ "/tem/3.jpg");
										if (flaStrings[2].indexOf("http://") > -1) {
											down3(f3, flaStrings[2]);
										} else {
											down3(f3, "http://www.shop.example"
													+ flaStrings[2]);
										}
									}
								}
							}).start();

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Log.v("出现错误", msg);
					}
				});

	}

	/**
	 * Copies in 5 KB chunks until read returns -1; the finally block closes both streams whether
	 * or not the copy succeeds, and any IOException passes to the caller.
	 */
	public void copyFile(File sourceFile, File targetFile) throws IOException {
		BufferedInputStream inBuff = null;
		BufferedOutputStream outBuff = null;
		try {
			// 新建文件输入流并对它进行缓冲
			inBuff = new BufferedInputStream(new FileInputStream(sourceFile));

			// 新建文件输出流并对它进行缓冲
			outBuff = new BufferedOutputStream(new FileOutputStream(targetFile));

			// 缓冲数组
			byte[] b = new byte[1024 * 5];
			int len;
			while ((len = inBuff.read(b)) != -1) {
				outBuff.write(b, 0, len);
			}
			// 刷新此缓冲的输出流
			outBuff.flush();
		} finally {
			// 关闭流
			if (inBuff != null)
				inBuff.close();
			if (outBuff != null)
				outBuff.close();
		}
	}
	
	/**
	 * Downloads imgUrl into f, the temporary tem/1.jpg, and only after that copies it over the
	 * live 1.jpg. A bad address returns before anything is written, and a failed download deletes
	 * the partial file, so the old 1.jpg stays in place.
	 */
	public void down(File f ,String imgUrl) {

		Log.v("玉树下载","玉树下载");
		/* 下载文件 */
		byte buffer[] = new byte[8192];

		/* 连接服务器获取文件输入流 */
		URLConnection connection;
		try {
			java.net.URL u = new java.net.URL(imgUrl);
			connection = u.openConnection();
		} catch (Exception e) {
			System.out.println("ERR:" + imgUrl);
			return;
		}

		/* 设置读取超时 */
		connection.setReadTimeout(100000);

		InputStream is = null;
		FileOutputStream fos = null;
		try {
			/* 创建文件 */
			f.createNewFile();
			/* 获得输入流 */
			is = connection.getInputStream();
			/* 文件输出流 */
			fos = new FileOutputStream(f);
			/* 读取字节 */
			int len = 0;
			while ((len = is.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
			}
		} catch (Exception e) {
			Log.v("下载优优错误","下载优优错误");
			e.printStackTrace();

			// Deleting the partial file makes the exists check below fail, so no broken image is
			// copied.
			f.delete();
		} finally {

			/* 释放文件输出流 */
			if (fos != null && f.exists() && f.length() > 0) {
				try {
					fos.close();
					Log.v("下载第一个文件成功","下载第一个文件成功");
					File f3 = new File(
							Environment.getExternalStorageDirectory() + "/"
									+ getPackageName() + "/1.jpg");
					if (f3.exists()) {
						f3.delete();
						Log.v("更新闪频删除第一个文件","更新闪频删除第一个文件");
					}
					copyFile(f, f3);

				} catch (IOException e) {
					Log.v("更新闪频错误","更新闪频错误");
					e.printStackTrace();
				}
			}

			/* 释放输入流 */
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
	}
	
	/**
	 * Same flow as down, writing to tem/2.jpg and replacing the live 2.jpg; copy errors are
	 * ignored without logging.
	 */
	public void down2(File f ,String imgUrl) {
		
		Log.v("玉树下载","玉树下载");
		/* 下载文件 */
		byte buffer[] = new byte[8192];

		/* 连接服务器获取文件输入流 */
		URLConnection connection;
		try {
			java.net.URL u = new java.net.URL(imgUrl);
			connection = u.openConnection();
		} catch (Exception e) {
			System.out.println("ERR:" + imgUrl);
			return;
		}

		/* 设置读取超时 */
		connection.setReadTimeout(100000);

		InputStream is = null;
		FileOutputStream fos = null;
		try {
			/* 创建文件 */
			f.createNewFile();
			/* 获得输入流 */
			is = connection.getInputStream();
			/* 文件输出流 */
			fos = new FileOutputStream(f);
			/* 读取字节 */
			int len = 0;
			while ((len = is.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
			}
		} catch (Exception e) {

			e.printStackTrace();

			// Removes the partial file so the copy step below is skipped.
			f.delete();
		} finally {

			/* 释放文件输出流 */
			if (fos != null && f.exists() && f.length() > 0) {
				try {
					fos.close();
					File f3 = new File(
							Environment.getExternalStorageDirectory() + "/"
									+ getPackageName() + "/2.jpg");
					if (f3.exists()) {
						f3.delete();
					}
					copyFile(f, f3);

				} catch (IOException e) {
				}
			}

			/* 释放输入流 */
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
	}
	
	/**
	 * Same flow as down, for tem/3.jpg and the live 3.jpg.
	 */
	public void down3(File f ,String imgUrl) {
		
		/* 下载文件 */
		byte buffer[] = new byte[8192];
		
		/* 连接服务器获取文件输入流 */
		URLConnection connection;
		try {
			java.net.URL u = new java.net.URL(imgUrl);
			connection = u.openConnection();
		} catch (Exception e) {
			System.out.println("ERR:" + imgUrl);
			return;
		}
		
		/* 设置读取超时 */
		connection.setReadTimeout(100000);
		
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			/* 创建文件 */
			f.createNewFile();
			/* 获得输入流 */
			is = connection.getInputStream();
			/* 文件输出流 */
			fos = new FileOutputStream(f);
			/* 读取字节 */
			int len = 0;
			while ((len = is.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
			}
		} catch (Exception e) {
			
			e.printStackTrace();
			
			f.delete();
		} finally {
			
			/* 释放文件输出流 */
			if (fos != null && f.exists() && f.length() > 0) {
				try {
					fos.close();
					File f3 = new File(
							Environment.getExternalStorageDirectory() + "/"
									+ getPackageName() + "/3.jpg");
					if (f3.exists()) {
						f3.delete();
					}
					copyFile(f, f3);
					
				} catch (IOException e) {
				}
			}
			
			/* 释放输入流 */
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
	}

	private void checkname() {
		try{
		// Checks the saved credentials against the OAuth endpoint, sending the suffixed name and
		// the stored hashed password. Code -29 in "info" means the account is disabled; the static
		// username and the saved record are then cleared.
		UserInfo u = DBUtils.getUserInfo();
		if (u != null) {
			RequestParams params = new RequestParams();
			params.addBodyParameter("name", u.getUsername() + "_14060");
			params.addBodyParameter("pwd", u.getPwd());
			params.addBodyParameter("grant_type", "password");
			HttpUtils http = new HttpUtils();
			http.configTimeout(60000);
			http.send(HttpRequest.HttpMethod.POST, "https://www.shop.example/"
					+ "OAuth3.jhtml", params, new RequestCallBack<String>() {

				@Override
				public void onStart() {

				}

				@Override
				public void onLoading(long total, long current,
						boolean isUploading) {

				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {

					JSONObject object = null;
					try {
						object = new JSONObject(responseInfo.result);
					} catch (JSONException e1) {

						e1.printStackTrace();
					}
					try {
						Log.v("升级信息", object.toString());
						if (object.getInt("info") == -29) {
							ToastUtils.showToast(
									MainActivity.this,
									"账号被禁用了，请联系管理员");
							IntelComInfo.username = null;
							DBUtils.deleteUserInfo();
						} else {
							// org.json getString throws when the key is absent, so a reply without
							// accessToken usually lands in the catch below rather than in this
							// branch.
							if (object.getString("accessToken") == null) {

								ToastUtils.showToast(
										MainActivity.this,
										"账号被修改了，请重新登录");
								IntelComInfo.username = null;
								DBUtils.deleteUserInfo();
							}
						}

					} catch (Exception e) {
						try {
							// Fallback for replies without "info" or "accessToken": a code of 0
							// also clears the saved account.
							if (object.getInt("code") == 0) {
								ToastUtils.showToast(
										MainActivity.this,
										"账号被修改了，请重新登录");
								IntelComInfo.username = null;
								DBUtils.deleteUserInfo();
							}
						} catch (Exception f) {

						}

						e.printStackTrace();
					}

				}

				@Override
				public void onFailure(HttpException error, String msg) {

					Log.v("出现错误", msg);
				}
			});
		}
		}catch(Exception e){
			
		}
	}

	/**
	 * Keeps the bottom bar in step with the pager; scroll events are not used.
	 */
	class ViewPagerListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int index) {

			// The page at the given index gets its selected icon and red label (#da251d); the
			// other three get normal icons and blue labels (#0093dd). Indexes match list: 0 home,
			// 1 search, 2 mine, 3 join.
			if (index == 0) {
				imghome.setImageResource(R.drawable.ic_home_found_selected);
				imgjion.setImageResource(R.drawable.fjoin);
				imgmine.setImageResource(R.drawable.ic_home_mine_normal);
				imgsearch.setImageResource(R.drawable.fsearch);

				txthome.setTextColor(Color.parseColor("#da251d"));
				txtjoin.setTextColor(Color.parseColor("#0093dd"));
				txtmine.setTextColor(Color.parseColor("#0093dd"));
				txtsearch.setTextColor(Color.parseColor("#0093dd"));

			} else if (index == 1) {

				imghome.setImageResource(R.drawable.fhomenormal);
				imgjion.setImageResource(R.drawable.fjoin);
				imgmine.setImageResource(R.drawable.ic_home_mine_normal);
				imgsearch.setImageResource(R.drawable.fsearchd);

				txtsearch.setTextColor(Color.parseColor("#da251d"));
				txtjoin.setTextColor(Color.parseColor("#0093dd"));
				txtmine.setTextColor(Color.parseColor("#0093dd"));
				txthome.setTextColor(Color.parseColor("#0093dd"));

			} else if (index == 2) {

				imghome.setImageResource(R.drawable.fhomenormal);
				imgjion.setImageResource(R.drawable.fjoin);
				imgmine.setImageResource(R.drawable.myed);
				imgsearch.setImageResource(R.drawable.fsearch);

				txtmine.setTextColor(Color.parseColor("#da251d"));
				txtjoin.setTextColor(Color.parseColor("#0093dd"));
				txthome.setTextColor(Color.parseColor("#0093dd"));
				txtsearch.setTextColor(Color.parseColor("#0093dd"));

			} else if (index == 3) {

				imghome.setImageResource(R.drawable.fhomenormal);
				imgjion.setImageResource(R.drawable.fjoind);
				imgmine.setImageResource(R.drawable.ic_home_mine_normal);
				imgsearch.setImageResource(R.drawable.fsearch);

				txtjoin.setTextColor(Color.parseColor("#da251d"));
				txtmine.setTextColor(Color.parseColor("#0093dd"));
				txthome.setTextColor(Color.parseColor("#0093dd"));
				txtsearch.setTextColor(Color.parseColor("#0093dd"));

			}

		}

	}

}
