/*
 * Requests a verification code for password recovery and hands it to YzmActivity. The confirm
 * button runs validate(), then getyzm() only when validation passes. getyzm shows the loading bar
 * and posts the entered mobile number. On errcode 0 it hides the keyboard and opens YzmActivity
 * with the number, the returned code and a findpwd marker. Other result codes, network errors and
 * input checks end in a toast, and a TextWatcher toggles the confirm button from the password
 * fields.
 */
package com.net.sordy.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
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
import com.net.sordy.activity.cuoyiban.yzmactivity.YzmActivity;
import com.net.sordy.bean.IntelComInfo;
import com.net.sordy.utils.DBUtils;
import com.net.sordy.utils.ToastUtils;

import net.ralvevel.jdtshop.R;

import org.json.JSONException;
import org.json.JSONObject;

public class FindPwd extends Activity {

	private EditText opwd;
	private Button cancelButton = null;
	private Button btnokButton = null;
	private EditText userEdit, pwd1, pwd2;
	/**
	 * Shown while the code request is in flight; both callbacks hide it again.
	 */
	LinearLayout loadingbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);// 添加到Activity栈中管理
		setContentView(R.layout.activity_find_pwd);
		loadingbar = (LinearLayout) findViewById(R.id.loadingbar);
		btnokButton = (Button) findViewById(R.id.btn_login);
		TextView btnback = (TextView) this.findViewById(R.id.img_back);
		btnback.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});
		btnokButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if (validate()) {
					getyzm();
				}
			}
		});
		opwd = (EditText) findViewById(R.id.txtoldpwd);
		pwd1 = (EditText) findViewById(R.id.txtpwd1);
		pwd2 = (EditText) findViewById(R.id.txtpwd2);
		userEdit = (EditText) findViewById(R.id.edit_uid);
		TextWatcher textWatcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				// Enabled only when all three password fields hold text; with opwd "a", pwd1 "b"
				// and pwd2 empty, the button is disabled.
				if (pwd1.getText().toString().length() < 1
						|| pwd2.getText().toString().length() < 1
						|| opwd.getText().toString().length() < 1) {
					btnokButton.setEnabled(false);
				} else {
					btnokButton.setEnabled(true);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {

			}
		};
		// The watcher is attached to userEdit alone, so the enable check runs only when that field
		// changes, reading the password fields as they stand then.
		userEdit.addTextChangedListener(textWatcher);
	}

	private void getyzm() {
		loadingbar.setVisibility(View.VISIBLE);
		RequestParams params = new RequestParams();
		if (IntelComInfo.username == null || IntelComInfo.username.equals("")
				|| IntelComInfo.username.equals(null)) {
			DBUtils.getUserInfo();
		}
		// The mobile value is the typed number, an underscore and a fixed suffix; for input "123"
		// the server receives "123_14060".
		params.addBodyParameter("mobile", userEdit.getText().toString() + "_" + 14060);

		HttpUtils http = new HttpUtils();
		http.configTimeout(1*60 * 1000);
		http.send(HttpRequest.HttpMethod.POST, "https://www.shop.example/getyzmforwjspwd.jhtml", params,
				new RequestCallBack<String>() {

					public void onStart() {

					}

					public void onLoading(long total, long current,
							boolean isUploading) {

					}
					@Override
					public void onSuccess(ResponseInfo<String> paramResponseInfo) {
						try{
							// Hidden inside a try so a view exception cannot skip parsing the
							// response.
							loadingbar.setVisibility(View.GONE);
						}catch(Exception ee){
							ee.printStackTrace();
						}
						JSONObject jsonObject = null;
						try {
							Log.v("httpservcie",paramResponseInfo.result);
							// If parsing fails, jsonObject stays null and getInt below throws into
							// the catch that only logs, leaving the user with no toast.
							jsonObject = new JSONObject(paramResponseInfo.result);
						} catch (JSONException e) {
							e.printStackTrace();
						}

						try {
							// 0 means the code was sent, -1 means the number is unregistered, and
							// any other value is a generic send failure.
							int resultcode = jsonObject.getInt("errcode");
							if (resultcode == 0) {
								View view = getWindow().peekDecorView();
								if (view != null) {
									InputMethodManager inputmanger = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
									inputmanger.hideSoftInputFromWindow(
											view.getWindowToken(), 0);
								}
								ToastUtils.showToast(FindPwd.this,
										"验证码已发送，请注意查收");
								// The server's code goes to YzmActivity as extra "yzm", together
								// with "mobile" and the "findpwd" marker.
								String yzm = jsonObject.getString("code");
								Intent intent = new Intent(FindPwd.this,
										YzmActivity.class);
								intent.putExtra("mobile", userEdit
										.getText().toString());
								intent.putExtra("yzm", yzm);
								intent.putExtra("findpwd", "findpwd");
								// finish() only marks this activity for closing, so the following
								// startActivity still launches YzmActivity from it.
								finish();
								startActivity(intent); 
								finish();
							} else if (resultcode == -1) {
								ToastUtils.showToast(FindPwd.this,
										"用户未注册");
							} else {
								ToastUtils.showToast(FindPwd.this,
										"发送验证码失败，请稍后重试");
							}

						} catch (Exception e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(HttpException paramHttpException,
							String paramString) {
						try{
							loadingbar.setVisibility(View.GONE);
						}catch(Exception ee){
							ee.printStackTrace();
						}
						ToastUtils.showToast(FindPwd.this, "网络错误，请重试");
					}
				});
	}
	
	/**
	 * Checks run in order and only the first failure shows a toast. The old password is compared
	 * untrimmed, so spaces pass. The new ones must be non-blank after trimming but are compared
	 * untrimmed: pwd1 "abc" and pwd2 "abc " give 新密码不一致.
	 */
	public boolean validate() {
		boolean valid = true;

		userEdit.getText().toString();
		if (opwd.getText().toString().equals("")) {
			valid = false;
			ToastUtils.showToast(this, "请输入原密码");
		} else if (pwd1.getText().toString().trim().length() == 0) {
			valid = false;
			ToastUtils.showToast(this, "请输入新密码");
		} else if (pwd2.getText().toString().trim().length() == 0) {
			valid = false;
			ToastUtils.showToast(this, "请输入确认新密码");
		} else if (!pwd2.getText().toString().equals(pwd1.getText().toString())) {
			valid = false;
			ToastUtils.showToast(this, "新密码不一致");
		}
		return valid;
	}
}
