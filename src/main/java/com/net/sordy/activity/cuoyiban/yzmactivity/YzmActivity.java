/*
 * Verifies an SMS code typed by the user, then either opens the password-reset screen or registers
 * the account. Intent extras supply the mobile number, the expected code, the password and an
 * optional "findpwd" flag, and saved state overrides the first three after recreation. The confirm
 * button compares the typed text with yzm locally, with no server check. The resend button posts
 * to one of two endpoints chosen by blfindpwd and replaces yzm with the returned code. TimeCount
 * controls when the button can be pressed again.
 */
package com.net.sordy.activity.cuoyiban.yzmactivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.net.sordy.activity.MainActivity;
import com.net.sordy.bean.IntelComInfo;
import com.net.sordy.bean.UserInfo;
import com.net.sordy.utils.DBUtils;
import com.net.sordy.utils.ToastUtils;

import net.ralvevel.jdtshop.R;

import org.json.JSONException;
import org.json.JSONObject;

public class YzmActivity extends Activity {
	Button btnyzm;
	/**
	 * Expected code. The confirm handler compares against it, and each successful resend
	 * overwrites it with the response's "code" value.
	 */
	private String yzm;
	private String mobile;
	/**
	 * Password from the calling screen, sent unchanged with the signup request and never read on
	 * the reset path.
	 */
	private String pwd;
	EditText txtyzm;
	private LinearLayout loadingbar;
	/**
	 * A single countdown shared by onCreate and both resend branches.
	 */
	private TimeCount time;
	/**
	 * True only when the "findpwd" extra equals "findpwd". It picks the reset branch on confirm
	 * and the reset endpoint on resend.
	 */
	boolean blfindpwd = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yzmactivity);
		loadingbar = (LinearLayout) findViewById(R.id.loadingbar);
		// 60000 ms total with 1000 ms ticks, so the resend button stays locked for about a minute.
		time = new TimeCount(60000, 1000);

		try {
			mobile = getIntent().getStringExtra("mobile");
			yzm = getIntent().getStringExtra("yzm");
			// A missing "findpwd" extra makes getStringExtra return null, so equals throws. The
			// empty catch then leaves blfindpwd false, which means signup mode, and mobile and yzm
			// are already assigned by then.
			if (getIntent().getStringExtra("findpwd").equals("findpwd")) {
				blfindpwd = true;
			}
		} catch (Exception e) {
		}
		try {
			mobile = getIntent().getStringExtra("mobile");
			yzm = getIntent().getStringExtra("yzm");
			pwd = getIntent().getStringExtra("pwd");
		} catch (Exception e) {
		}
		// After recreation the bundle values replace the intent values. blfindpwd is not saved, so
		// it always comes from the intent.
		if (savedInstanceState != null) {
			try {
				mobile = savedInstanceState.getString("mobile");
				yzm = savedInstanceState.getString("yzm");
				pwd = savedInstanceState.getString("pwd");
			} catch (Exception e) {
			}
		}
		TextView lblno = (TextView) findViewById(R.id.lblno);
		btnyzm = (Button) findViewById(R.id.bt_getyzm);
		btnyzm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getyzm();
			}
		});
		lblno.setText("请输入" + mobile + "收到的短信验证码");
		txtyzm = (EditText) findViewById(R.id.username);
		Button btnokButton = (Button) findViewById(R.id.bt_confirm);
		TextView btnback = (TextView) findViewById(R.id.img_back);
		btnback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		btnokButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Exact local comparison with no trimming, so a trailing space fails. If yzm is
				// null, any input fails because equals(null) is false.
				if (txtyzm.getText().toString().equals(yzm)) {
					// The reset path hands mobile and the code onward but leaves this screen open.
					// Signup finishes it only after success.
					if (blfindpwd) {
						Intent intent = new Intent(YzmActivity.this,
								ResetPwdAcitivity.class);
						intent.putExtra("mobile", mobile);
						intent.putExtra("yzm", yzm);
						intent.putExtra("findpwd", "findpwd");
						startActivity(intent);
					} else {
						signup();
					}
				} else {
					ToastUtils.showToast(YzmActivity.this, "验证码输入错误");
				}
			}
		});
		// The code is treated as already sent on arrival, so the button starts locked.
		// TimeCount.onFinish is what first makes resend possible.
		btnyzm.setClickable(false);
		time.start();
	}

	/**
	 * 注册
	 * 
	 */
	private void signup() {
		// 隐藏软键盘
		View v = getWindow().peekDecorView();
		// peekDecorView returns null before the window has a view, so the keyboard is hidden only
		// when one exists.
		if (null != v) {
			InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
		// Copied into finals because the anonymous callback runs later. The local pwd shadows the
		// field and holds the same value.
		final String userName = mobile;
		final String pwd = this.pwd;
		// 置为可见
		loadingbar.setVisibility(View.VISIBLE);

		RequestParams params = new RequestParams();// 创建请求参数
		// The account name is the mobile number plus "_14060", and the same "14060" goes in
		// companyId and in getyzm's vid.
		params.addBodyParameter("name", userName + "_14060");// 给参数赋值
		params.addBodyParameter("pwd", pwd);// 给参数赋值
		params.addBodyParameter("companyId", "14060");// 给参数赋值
		HttpUtils http = new HttpUtils();// 创建请求对象
		http.configTimeout(60 * 1000);// 给请求对象设需求超时
		http.send(HttpRequest.HttpMethod.POST,// 请求方式
				"https://www.shop.example/saveByAndroid2.jhtml", params, new RequestCallBack<String>() {

					@Override
					public void onStart() {
						// 请求开始时执行的方法
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						// 请求进度时执行的方法
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// 请求成功后执行的方法
						try {
							// 置为隐藏
							loadingbar.setVisibility(View.GONE);
						} catch (Exception e) {
							e.printStackTrace();
						}
						String result = responseInfo.result;
						JSONObject jsonObject = null;
						// If the body is not JSON, jsonObject stays null. The getInt below then
						// throws, the outer catch only prints it, and the user sees no toast.
						try {
							jsonObject = new JSONObject(result);
						} catch (JSONException e2) {
							e2.printStackTrace();
						}
						try {
							int code = jsonObject.getInt("code");
							// Success here is code 2, unlike getyzm's endpoints, which report
							// success as errcode 0.
							if (code == 2) {// 表示注册成功
								// The static username gets the bare mobile number, while the
								// server account name carries the suffix.
								IntelComInfo.username = userName;

								// 将用户名密码保存到userinfo
								UserInfo info = new UserInfo(userName, pwd);
								info.setUsername(userName);// 用户名
								info.setPwd(pwd);// 用户密码
								// 拆入数据之前先把之前数据删除
								DBUtils.deleteUserInfo();

								info.save();// 保存数据

								Intent intent = new Intent(YzmActivity.this,
										MainActivity.class);
								startActivity(intent);
								// 跳转到主页面
								// 注册成功后返回首页
								Intent intentc = new Intent();
								// Sent with action "broadcast_filter" and broadcast_intent="logok"
								// for any receiver on that action. finish() then removes this
								// screen so Back does not return to it.
								intentc.setAction("broadcast_filter");
								intentc.putExtra("broadcast_intent", "logok");
								sendBroadcast(intentc);// 该函数用于发送广播
								finish();
							} else if (code == 1) {// 表示改用户名重复
								ToastUtils.showToast(YzmActivity.this,
										"注册失败,用户名重复");
							} else {
								ToastUtils.showToast(YzmActivity.this, "注册失败");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					// No state changes on network failure, so the user can press confirm again to
					// retry the same request.
					@Override
					public void onFailure(HttpException error, String msg) {
						// 请求失败时执行的方法
						try {
							// 置为隐藏
							loadingbar.setVisibility(View.GONE);
						} catch (Exception e) {
							e.printStackTrace();
						}
						try {
							ToastUtils.showToast(YzmActivity.this, "网络不给力"
									+ msg);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * 获取验证码数据
	 */
	private void getyzm() {
		// The two branches differ only in endpoint path. Parameters, response handling and button
		// and timer updates are the same.
		if (blfindpwd) {
			// 点击获取
			btnyzm.setClickable(false);
			// 置为可见
			loadingbar.setVisibility(View.VISIBLE);
			// 隐藏软键盘
			View v = getWindow().peekDecorView();
			if (null != v) {
				InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				inputmanger.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}

			// 置为可见
			loadingbar.setVisibility(View.VISIBLE);

			RequestParams params = new RequestParams();// 创建请求参数
			params.addBodyParameter("mobile", mobile);// 给参数赋值
			params.addBodyParameter("vid", "14060");// 给参数赋值
			HttpUtils http = new HttpUtils();// 创建请求对象
			http.configTimeout(60 * 1000);// 给请求对象设需求超时
			http.send(
					HttpRequest.HttpMethod.POST,// 请求方式
					"https://www.shop.example/getyzmforwjspwd.jhtml", params,
					new RequestCallBack<String>() {

						@Override
						public void onStart() {
							// 请求开始时执行的方法
						}

						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {
							// 请求进度时执行的方法
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							// 请求成功后执行的方法
							try {
								// 置为隐藏
								loadingbar.setVisibility(View.GONE);
							} catch (Exception e) {
								e.printStackTrace();
							}
							String result = responseInfo.result;
							JSONObject jsonObject = null;
							try {
								jsonObject = new JSONObject(result);
							} catch (JSONException e2) {
								e2.printStackTrace();
							}
							try {
								// Status comes in "errcode", while the new verification value
								// comes in "code".
								int code = jsonObject.getInt("errcode");
								if (code == 0) {// 发送验证码正确
									ToastUtils.showToast(YzmActivity.this,
											"注册验证码已发送,请注意查收");
									// After this, the code from the earlier send no longer passes
									// the confirm check.
									yzm = jsonObject.getString("code");
									btnyzm.setClickable(false);
									// 置为隐藏
									loadingbar.setVisibility(View.GONE);
									time.start();
								} else if (code == -2) {// 改手机号已经注册过了
									ToastUtils.showToast(YzmActivity.this,
											"改手机号已经注册过了");
								} else {// 表示发送失败
									ToastUtils.showToast(YzmActivity.this,
											"验证码获取失败,请重新获取");
									// 回复默认可点击
									btnyzm.setClickable(true);
									// 置为隐藏
									loadingbar.setVisibility(View.GONE);
								}
							} catch (Exception e) {
								// Reached on a null jsonObject or a missing key. Unlike signup,
								// this path unlocks the button so the user can retry.
								e.printStackTrace();
								btnyzm.setClickable(true);
								ToastUtils.showToast(YzmActivity.this, "验证码获取失败,请重新获取");
							}
						}

						@Override
						public void onFailure(HttpException error, String arg1) {
							// 请求失败时执行的方法
							try {
								// 置为隐藏
								loadingbar.setVisibility(View.GONE);
								// 回复默认可点击
								btnyzm.setClickable(true);
							} catch (Exception e) {
								e.printStackTrace();
							}
							try {
								ToastUtils.showToast(YzmActivity.this, "网络不给力");
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
		} else {
			// 点击获取
			btnyzm.setClickable(false);
			// 置为可见
			loadingbar.setVisibility(View.VISIBLE);
			// 隐藏软键盘
			View v = getWindow().peekDecorView();
			if (null != v) {
				InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				inputmanger.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}

			// 置为可见
			loadingbar.setVisibility(View.VISIBLE);

			// Signup-mode request with the same mobile and vid parameters as the reset branch,
			// posted to the registration-code endpoint.
			RequestParams params = new RequestParams();// 创建请求参数
			params.addBodyParameter("mobile", mobile);// 给参数赋值
			params.addBodyParameter("vid", "14060");// 给参数赋值
			HttpUtils http = new HttpUtils();// 创建请求对象
			http.configTimeout(60 * 1000);// 给请求对象设需求超时
			http.send(
					HttpRequest.HttpMethod.POST,// 请求方式
					"https://www.shop.example/getyzmforwjs.jhtml", params,
					new RequestCallBack<String>() {

						@Override
						public void onStart() {
							// 请求开始时执行的方法
						}

						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {
							// 请求进度时执行的方法
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							// 请求成功后执行的方法
							try {
								// 置为隐藏
								loadingbar.setVisibility(View.GONE);
							} catch (Exception e) {
								e.printStackTrace();
							}
							String result = responseInfo.result;
							JSONObject jsonObject = null;
							try {
								jsonObject = new JSONObject(result);
							} catch (JSONException e2) {
								e2.printStackTrace();
							}
							try {
								int code = jsonObject.getInt("errcode");
								if (code == 0) {// 发送验证码正确
									ToastUtils.showToast(YzmActivity.this,
											"注册验证码已发送,请注意查收");
									// Same replacement as the reset branch: only the newest code
									// is accepted on confirm.
									yzm = jsonObject.getString("code");
									btnyzm.setClickable(false);
									// 置为隐藏
									loadingbar.setVisibility(View.GONE);
									time.start();
								} else if (code == -2) {// 改手机号已经注册过了
									ToastUtils.showToast(YzmActivity.this,
											"改手机号已经注册过了");
								} else {// 表示发送失败
									ToastUtils.showToast(YzmActivity.this,
											"验证码获取失败,请重新获取");
									// 回复默认可点击
									btnyzm.setClickable(true);
									// 置为隐藏
									loadingbar.setVisibility(View.GONE);
								}
							} catch (Exception e) {
								e.printStackTrace();
								btnyzm.setClickable(true);
								ToastUtils.showToast(YzmActivity.this, "验证码获取失败,请重新获取");
							}
						}

						@Override
						public void onFailure(HttpException e, String arg1) {
							// 请求失败时执行的方法
							try {
								// 置为隐藏
								loadingbar.setVisibility(View.GONE);
								// 回复默认可点击
								btnyzm.setClickable(true);
							} catch (Exception e2) {
								e2.printStackTrace();
							}
							try {
								ToastUtils.showToast(YzmActivity.this, "网络不给力");
							} catch (Exception e2) {
								e2.printStackTrace();
							}
						}
					});
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outInstanceState) {
		super.onSaveInstanceState(outInstanceState);
		// Saving yzm lets a code received from a resend survive recreation, and onCreate reads
		// these keys back over the intent values.
		outInstanceState.putString("yzm", yzm);
		outInstanceState.putString("mobile", mobile);
		outInstanceState.putString("pwd", pwd);
	}

	/**
	 * Ties the resend button to the countdown: locked and labelled with seconds while running,
	 * unlocked with a retry label at the end. It touches btnyzm, so the button must be bound
	 * before start(), as onCreate does.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			btnyzm.setText("重新验证");
			btnyzm.setClickable(true);
			// setEnabled(true) is also needed because onTick disables the view, and a disabled
			// view ignores clicks even when clickable.
			btnyzm.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			btnyzm.setClickable(false);
			btnyzm.setEnabled(false);
			// Integer division truncates, so 59,999 ms left shows "59秒" and 999 ms shows "0秒".
			btnyzm.setText(millisUntilFinished / 1000 + "秒");
		}
	}
}
