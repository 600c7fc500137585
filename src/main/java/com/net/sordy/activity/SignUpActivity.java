/*
 * Drives phone-number registration in three network steps. The code button calls getyzm, which
 * asks the server to send a verification code and, when the send succeeds, starts TimeCount so
 * that button stays disabled for 60 seconds. The sign-up button calls checkyzm, which posts the
 * typed code and calls signup only when the server answers with error 0. A shared TextWatcher
 * keeps the sign-up button enabled only while setSignable accepts the form. Each request shows
 * loadingbar and hides it in its callback, and a successful registration saves the server's
 * user_name and user_id locally before opening MainActivity.
 */
package com.net.sordy.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.net.sordy.bean.UserInfo;
import com.net.sordy.utils.DBUtils;
import com.net.sordy.utils.ToastUtils;

import net.ralvevel.jdtshop.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册界面
 */
public class SignUpActivity extends Activity implements View.OnClickListener {

	private Button mBtnSignUp;
	private EditText mEditNickname;
	/**
	 * Progress overlay made visible when a request starts and hidden again in the success and
	 * failure callbacks.
	 */
	private LinearLayout loadingbar;
	private EditText txtsjh;
	Button btnyzm;
	private EditText txtpwd;
	private EditText txtyzm;
	/**
	 * Created once in onCreate and started by getyzm after each successful send; while it runs,
	 * its callbacks control btnyzm.
	 */
	private TimeCount time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_up);
		loadingbar = (LinearLayout) findViewById(R.id.loadingbar);
		mBtnSignUp = (Button) findViewById(R.id.btn_sign_up);

		txtsjh = (EditText) findViewById(R.id.txtsjh);
		btnyzm = (Button) findViewById(R.id.btngetyzm);
		txtpwd = (EditText) findViewById(R.id.txtpwd);
		txtyzm = (EditText) findViewById(R.id.txtyzm);
		// One watcher is shared by all three inputs, so any edit re-runs setSignable and the
		// sign-up button follows the whole form.
		TextWatcher watcher = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				setSignable();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		};
		txtsjh.addTextChangedListener(watcher);
		txtpwd.addTextChangedListener(watcher);
		txtyzm.addTextChangedListener(watcher);
		mBtnSignUp.setOnClickListener(this);
		findViewById(R.id.img_back).setOnClickListener(this);
		// 60000 ms total with 1000 ms ticks, so the code button counts down once per second for
		// one minute.
		time = new TimeCount(60000, 1000);
		btnyzm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getyzm();
			}
		});
	}

	String yzm = "";

	private void getyzm() {
		// Blocks further taps while the send is pending; the error branch, the exception catch and
		// onFailure make the button clickable again, while the success branch leaves that to
		// TimeCount.
		btnyzm.setClickable(false);
		loadingbar.setVisibility(View.VISIBLE);
		// peekDecorView returns null until the window's decor exists, so the keyboard is hidden
		// only when there is a window token to use.
		View view = this.getWindow().peekDecorView();
		if (view != null) {
			InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
		loadingbar.setVisibility(View.VISIBLE);
		RequestParams params = new RequestParams();
		String strsjh = txtsjh.getText().toString();
		loadingbar.setVisibility(View.VISIBLE);
		params.addBodyParameter("is_app", "1");
		params.addBodyParameter("act", "send_vcode");
		params.addBodyParameter("type", "register");
		// The raw phone text goes out as user_name with type register.
		params.addBodyParameter("user_name", strsjh);
		HttpUtils http = new HttpUtils();
		// configTimeout takes milliseconds, so requests give up after 60 seconds.
		http.configTimeout(60000);
		http.send(HttpRequest.HttpMethod.POST,
				"https://www.store.example/action.php", params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
					}

					@Override
					public void onLoading(long total, long current,
										  boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {// 成功时
						try {
							loadingbar.setVisibility(View.GONE);
						} catch (Exception e) {
							e.printStackTrace();
						}
						// If the body is not JSON, object stays null, getInt throws, and the outer
						// catch re-enables the button and shows the generic failure toast.
						JSONObject object = null;
						try {
							object = new JSONObject(responseInfo.result);
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						int i;
						try {
							i = object.getInt("error");
							// The server reports success with error 0; any other value comes with
							// a message in content that is appended to the toast.
							if (i == 0) {
								ToastUtils.showToast(SignUpActivity.this,
										"验证码证码已发送,请注意查收");
								btnyzm.setClickable(false);
								loadingbar.setVisibility(View.GONE);
								// From here TimeCount keeps btnyzm disabled and turns it back on
								// after 60 seconds.
								time.start();
							} else {
								ToastUtils.showToast(SignUpActivity.this,
										"验证码获取失败" + object.getString("content"));
								btnyzm.setClickable(true);
								loadingbar.setVisibility(View.GONE);
							}
						} catch (Exception e) {
							e.printStackTrace();
							btnyzm.setClickable(true);
							ToastUtils.showToast(SignUpActivity.this, "验证码获取失败");
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {// 失败时
						try {
							loadingbar.setVisibility(View.GONE);
							btnyzm.setClickable(false);
						} catch (Exception e1) {
							try {
								e1.printStackTrace();
							} catch (Exception e) {
								e.printStackTrace();
								return;
							}
						}
						try {
							ToastUtils.showToast(SignUpActivity.this,
									"网络不给力");
							// After a network failure the button is usable again so the user can
							// retry at once.
							btnyzm.setClickable(true);
							loadingbar.setVisibility(View.GONE);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Sign-up is enabled only when the phone field holds exactly 11 characters and the password
	 * and code fields are each non-empty; for example, a 10-character number keeps it disabled
	 * whatever the other fields hold.
	 */
	private void setSignable() {
		if (txtsjh.getText().toString().length() == 11
				&& txtpwd.getText().toString().length() >= 1
				&& txtyzm.getText().toString().length() >= 1) {
			mBtnSignUp.setEnabled(true);
		} else {
			mBtnSignUp.setEnabled(false);
		}
	}

	/**
	 * 验证验证码
	 */
	private void checkyzm() {
		View view = this.getWindow().peekDecorView();
		if (view != null) {
			InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
		// Phone number and code are read at click time, so edits made after this point do not
		// affect the request.
		final String userName = txtsjh.getText().toString();
		String yzm = txtyzm.getText().toString();
		loadingbar.setVisibility(View.VISIBLE);
		RequestParams params = new RequestParams();
		params.addBodyParameter("is_app", "1");
		// check_smscode only verifies the code; the account is created later by signup, which runs
		// only from the error-0 branch below.
		params.addBodyParameter("act", "check_smscode");
		params.addBodyParameter("smscode", yzm);
		params.addBodyParameter("user_name", userName);
		HttpUtils http = new HttpUtils();
		http.configTimeout(60000);
		http.send(HttpRequest.HttpMethod.POST,
				"https://www.store.example/action.php", params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
					}

					@Override
					public void onLoading(long total, long current,
										  boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {// 成功时
						try {
							loadingbar.setVisibility(View.GONE);
						} catch (Exception e) {
							e.printStackTrace();
						}
						JSONObject object = null;
						try {
							object = new JSONObject(responseInfo.result);
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						int i;
						try {
							i = object.getInt("error");
							if (i == 0) {// 验证码正确后注册
								signup();
							} else {
								ToastUtils.showToast(SignUpActivity.this,
										"验证码错误" + object.getString("content"));
							}
						} catch (Exception e) {
							// A body without an error field, or one that failed to parse, is only
							// logged here, so the user sees no toast.
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {// 失败时
						try {
							// Only the progress bar is reset; nothing else on the form changes, so
							// the user can tap sign-up again.
							loadingbar.setVisibility(View.GONE);
						} catch (Exception e1) {
							try {
								e1.printStackTrace();
							} catch (Exception e) {
								e.printStackTrace();
								return;
							}
						}
						try {
							ToastUtils
									.showToast(SignUpActivity.this, "网络不给力");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**注册**/
	private void signup() {
		View view = this.getWindow().peekDecorView();
		if (view != null) {
			InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
		final String userName = txtsjh.getText().toString();
		String pwd = txtpwd.getText().toString();
		String yzm = txtyzm.getText().toString();
		loadingbar.setVisibility(View.VISIBLE);
		RequestParams params = new RequestParams();
		params.addBodyParameter("password", pwd);
		params.addBodyParameter("is_app", "1");
		params.addBodyParameter("act", "ajax_register");
		// The same code is sent again with the password, and this request names the phone field
		// username rather than user_name.
		params.addBodyParameter("smscode", yzm);
		params.addBodyParameter("username", userName);
		HttpUtils http = new HttpUtils();
		http.configTimeout(60000);
		http.send(HttpRequest.HttpMethod.POST,
				"https://www.store.example/user.php", params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
					}

					@Override
					public void onLoading(long total, long current,
										  boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {// 成功时
						try {
							loadingbar.setVisibility(View.GONE);
						} catch (Exception e) {
							e.printStackTrace();
						}
						JSONObject object = null;
						try {
							object = new JSONObject(responseInfo.result);
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						int i;
						try {
							i = object.getInt("error");
							if (i == 0) {
								ToastUtils.showToast(SignUpActivity.this, "注册成功");
								// DBUtils.deleteUserInfo runs first; the new record is built from
								// user_name and user_id in the response, not from the typed
								// fields.
								DBUtils.deleteUserInfo();
								UserInfo info = new UserInfo();
								info.setUsername(object.getString("user_name"));
								info.setMyuserid(object.getString("user_id"));
								info.save();
								// This activity is not finished here, so Back from MainActivity
								// returns to the filled-in form.
								startActivity(new Intent(SignUpActivity.this, MainActivity.class));
							} else {
								ToastUtils.showToast(SignUpActivity.this, "注册失败" + object.getString("content"));
							}
						} catch (Exception e) {
							// A missing user_name or user_id is only logged, and by then the
							// success toast may already have been shown.
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {// 失败时
						try {
							loadingbar.setVisibility(View.GONE);
						} catch (Exception e1) {
							try {
								e1.printStackTrace();
							} catch (Exception e) {
								e.printStackTrace();
								return;
							}
						}
						try {
							ToastUtils
									.showToast(SignUpActivity.this, "网络不给力");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		// img_back closes the screen; btn_sign_up starts the verify-then-register chain at
		// checkyzm.
		switch (v.getId()) {
			case R.id.img_back:
				finish();
				break;
			case R.id.btn_sign_up:
				checkyzm();
				break;
		}
	}

	/**
	 * An inner class, so its callbacks can reach btnyzm; each tick keeps the button disabled, and
	 * onFinish re-enables it with a retry label.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			btnyzm.setText("重新获取验证码");
			btnyzm.setClickable(true);
			btnyzm.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			btnyzm.setClickable(false);
			btnyzm.setEnabled(false);
			// Integer division shows whole seconds left; for example, 45500 ms shows 45.
			btnyzm.setText(millisUntilFinished / 1000 + "秒后重新获取");
		}
	}
}
