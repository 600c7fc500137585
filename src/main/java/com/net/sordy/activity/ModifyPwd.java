/*
 * Password-change screen that posts the old and new password for the current user and closes
 * itself when the server reports success. The confirm button runs validate first and only on true
 * calls modifyPwd, which shows loadingbar until the request callback hides it. The username is
 * taken from the static IntelComInfo.username rather than from this screen. The back image simply
 * finishes the activity.
 */
package com.net.sordy.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.net.sordy.bean.IntelComInfo;
import com.net.sordy.utils.DBUtils;
import com.net.sordy.utils.ToastUtils;

import net.ralvevel.jdtshop.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPwd extends Activity {
	LinearLayout loadingbar;
	private EditText opwd, pwd1, pwd2;
	private Button btnokButton = null;
	private int flag = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_modify_pwd);

		loadingbar = (LinearLayout) findViewById(R.id.loadingbar);
		opwd = (EditText) findViewById(R.id.opwd);
		pwd1 = (EditText) findViewById(R.id.pwd1);
		// Sets the keyboard's action key to Done for the new-password field.
		pwd1.setImeOptions(EditorInfo.IME_ACTION_DONE);
		btnokButton = (Button) findViewById(R.id.bt_confirm);
		ImageView btnback = (ImageView) findViewById(R.id.img_back);

		btnback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		btnokButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (validate()) {
					modifyPwd();
				}

			}
		});

	}

	/**
	 * Sends mobile and username both as the stored username with the suffix _14060, plus password
	 * (the old one) and newPass; for a username u both fields read u_14060.
	 */
	private void modifyPwd() {
		loadingbar.setVisibility(View.VISIBLE);

		//发送修改密码
		loadingbar.setVisibility(View.VISIBLE);
		RequestParams params = new RequestParams();
		// When the static username is null or empty, DBUtils.getUserInfo() is called before the
		// value is read for the request.
		if(IntelComInfo.username==null||IntelComInfo.username.equals("")||IntelComInfo.username.equals(null)){
			DBUtils.getUserInfo();
		}
		params.addBodyParameter("mobile", IntelComInfo.username+"_14060");
		params.addBodyParameter("username", IntelComInfo.username+"_14060");
		params.addBodyParameter("password", opwd.getText().toString());
		params.addBodyParameter("newPass", pwd1.getText().toString());
		HttpUtils http = new HttpUtils();
		http.configTimeout(60000);
		http.send(HttpRequest.HttpMethod.POST, "https://www.shop.example" + "/updatePassword.jhtml",
				params, new RequestCallBack<String>() {
					@Override
					public void onStart() {

					}

					@Override
					public void onLoading(long total, long current, boolean isUploading) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							loadingbar.setVisibility(View.GONE);
						} catch (Exception e) {
							e.printStackTrace();
						}

						JSONObject object = null;
						try {
							Log.v("httpservcie", responseInfo.result);
							object = new JSONObject(responseInfo.result);
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						try {
							// Code 1 shows a success toast and closes the screen, code 0 shows a
							// failure toast, and any other code or an unparsable body shows
							// nothing and leaves the screen open.
							int i = object.getInt("code");
							if(i==1){
								ToastUtils.showToast(ModifyPwd.this, "修改密码成功");
								finish();
							}else if(i==0){
								ToastUtils.showToast(ModifyPwd.this, "修改密码失败");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}

					// A network failure hides loadingbar and shows a retry toast; the screen stays
					// open for another attempt.
					@Override
					public void onFailure(HttpException error, String msg) {
						try {
							loadingbar.setVisibility(View.GONE);
						} catch (Exception e) {
							e.printStackTrace();
						}
						ToastUtils.showToast(ModifyPwd.this, "网络错误，请重试");
					}
				});

	}

	/**
	 * Returns true only when both the old-password and new-password fields are non-empty, showing
	 * a toast for the first empty one; whitespace counts as text.
	 */
	public boolean validate() {
		if (opwd.getText().toString().equals("")) {
			ToastUtils.showToast(this, "请输入原密码");
			return false;
		} else if (pwd1.getText().toString().equals("")) {
			ToastUtils.showToast(this, "请输入新密码");
			return false;
		} else {
			return true;
		}

	}

}
