/*
 * Login screen that posts a username and password to a shop endpoint and, on success, stores a
 * UserInfo record, broadcasts the login and opens MainActivity. onCreate binds the views in initUI
 * before setOnListener attaches watchers and click handlers, because those listeners read the
 * fields initUI assigns. The two text watchers keep the login button enabled only while both
 * fields hold text, and the toggle switches password masking on and off. A separate text view
 * starts WeChat authorization through IWXAPI and SendAuth. Other clicks close the screen or open
 * the sign-up and password-reset screens.
 */
package com.net.sordy.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.net.sordy.activity.cuoyiban.yzmactivity.ResetPwdAcitivity;
import com.net.sordy.bean.UserInfo;
import com.net.sordy.utils.DBUtils;
import com.net.sordy.utils.MD5Util;
import com.net.sordy.utils.ToastUtils;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import net.ralvevel.jdtshop.R;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	private static final String TAG = "weibosdk";

	private Button mBtnLogin;
	private EditText mEditUid, mEditPsw;
	private ToggleButton mTgBtnShowPsw;

	private final int LOG_BY_BMOB = 0x01;

	/**
	 * Sent as the state of the WeChat authorization request, while WEIXIN_SCOPE asks for user
	 * info.
	 */
	private static final String WEIXIN_STATE = "login_state";
	private static final String WEIXIN_SCOPE = "snsapi_userinfo";
	private IWXAPI wxApi;
	private SendAuth.Req req;

	private TextView txtwx;// 微信登陆

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		initUI();
		setOnListener();
		txtwx = (TextView) findViewById(R.id.txtwx);
		txtwx.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The API object is built and registered on every tap, so sendAuth, which reads
				// wxApi, always runs after it has been assigned.
				wxApi = WXAPIFactory.createWXAPI(LoginActivity.this, "YOUR_WX_APP_ID", true);
				wxApi.registerApp("YOUR_WX_APP_ID");
				sendAuth();
			}
		});
	}

	/**
	 * Builds a fresh authorization request with the user-info scope and the fixed state, keeps it
	 * in req, and hands it to wxApi; wxApi must already exist, which the txtwx click handler
	 * ensures.
	 */
	private void sendAuth() {
		req = new SendAuth.Req();
		req.scope = WEIXIN_SCOPE;
		req.state = WEIXIN_STATE;
		wxApi.sendReq(req);

	}

	/**
	 * Must run after initUI, since every watcher and listener set up here reads the view fields
	 * assigned there.
	 */
	private void setOnListener() {
		mEditUid.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {

				// Enabled only when both fields are non-empty: typing "a" with an empty password
				// leaves the button disabled until the password also has text.
				if (mEditUid.getText().toString().length() > 0) {
					if (mEditPsw.getText().toString().length() > 0) {
						mBtnLogin.setEnabled(true);
					} else {
						mBtnLogin.setEnabled(false);
					}
				} else {
					mBtnLogin.setEnabled(false);
				}
			}

			@Override
			public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

			}

			@Override
			public void afterTextChanged(final Editable s) {

			}
		});

		mEditPsw.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {

				// Mirrors the uid watcher, so whichever field changes last, the button state
				// reflects both fields.
				if (mEditPsw.getText().toString().length() > 0) {
					if (mEditUid.getText().toString().length() > 0) {
						mBtnLogin.setEnabled(true);
					} else {
						mBtnLogin.setEnabled(false);
					}
				} else {
					mBtnLogin.setEnabled(false);
				}
			}

			@Override
			public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

			}

			@Override
			public void afterTextChanged(final Editable s) {

			}
		});

		// Clicks on these views go to onClick below, and the toggle goes to onCheckedChanged.
		mBtnLogin.setOnClickListener(this);
		mTgBtnShowPsw.setOnCheckedChangeListener(this);
		findViewById(R.id.img_back).setOnClickListener(this);
		findViewById(R.id.btn_login_wb).setOnClickListener(this);
		findViewById(R.id.tv_find_back_psw).setOnClickListener(this);
		findViewById(R.id.txtsignup).setOnClickListener(this);
	}

	/**
	 * Looks up the views from activity_login; loadingbar is the progress view shown while the
	 * login request is in flight.
	 */
	private void initUI() {
		mBtnLogin = (Button) findViewById(R.id.btn_login);

		mEditUid = (EditText) findViewById(R.id.edit_uid);

		mEditPsw = (EditText) findViewById(R.id.edit_psw);

		mTgBtnShowPsw = (ToggleButton) findViewById(R.id.tgbtn_show_psw);
		loadingbar = (LinearLayout) findViewById(R.id.loadingbar);
	}

	private LinearLayout loadingbar;

	/**
	 * Dispatches on the view id; the sign-up and reset-password cases open new screens on top of
	 * this one without finishing it.
	 */
	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		case R.id.btn_login_wb:
			loginWB();
			break;
		case R.id.img_login_clear_uid:
			clearText(mEditUid);
			break;
		case R.id.img_login_clear_psw:
			clearText(mEditPsw);
			break;
		case R.id.btn_login:
			login();
			break;
		case R.id.txtsignup:
			Intent zhuce = new Intent(LoginActivity.this, SignUpActivity.class);
			startActivity(zhuce);

			break;
		case R.id.tv_find_back_psw:
			Intent resetPwd = new Intent(LoginActivity.this, ResetPwdAcitivity.class);
			startActivity(resetPwd);
			break;
		default:
			break;
		}
	}

	private void loginWB() {
	}

	protected void getUserData() {

	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void clearText(final EditText edit) {
		edit.setText("");
	}

	/**
	 * Stores the given type under the key login_type in a private preferences file of the same
	 * name; commit writes synchronously.
	 */
	private void setSP(final int type) {
		SharedPreferences sp = getSharedPreferences("login_type", MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putInt("login_type", type);
		edit.commit();
	}

	/**
	 * Hides the keyboard, shows loadingbar, and POSTs the credentials with act=signin; the
	 * callback hides loadingbar on both success and failure.
	 */
	private void login() {
		// 隐藏软键盘
		View view = getWindow().peekDecorView();
		if (view != null) {
			InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}

		// Read once here and captured as finals, so the callback saves exactly the values that
		// were submitted.
		final String userName = mEditUid.getText().toString();
		final String pwd = mEditPsw.getText().toString();
		loadingbar.setVisibility(View.VISIBLE);
		//通过网络发送登录判断
		RequestParams params = new RequestParams();
		params.addBodyParameter("username", userName);
		params.addBodyParameter("password", pwd);
		params.addBodyParameter("act", "signin");
		HttpUtils http = new HttpUtils();
		// Timeout in milliseconds, 60000 ms being one minute.
		http.configTimeout(60000);
		http.send(HttpRequest.HttpMethod.POST, "https://www.shop.example/action.php",
				params, new RequestCallBack<String>() {
					@Override
					public void onStart() {

					}

					@Override
					public void onLoading(long total, long current, boolean isUploading) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.v("登录返回string", responseInfo.result);
						try {
							loadingbar.setVisibility(View.GONE);
						} catch (Exception e) {
							e.printStackTrace();
						}
						// If the body is not valid JSON, object stays null and the lookups below
						// throw; the outer catch logs that, so no toast is shown.
						JSONObject object = null;
						try {
							object = new JSONObject(responseInfo.result);
						} catch (JSONException e1) {
							e1.printStackTrace();
						}

						try {
							// An error field equal to "no", in any letter case, marks success; any
							// other value appends the server's content field to the failure toast.
							if(object.getString("error").equalsIgnoreCase("no")){
								//保存用户名和密封
								final UserInfo info = new UserInfo(userName, pwd);
								info.setUsername(userName);
								//pass MD5
								String ec_salt = object.getString("ec_salt");
								if(ec_salt != null && !ec_salt.equals("null") && !ec_salt.equals("")){
									info.setPwd(MD5Util.MD5(MD5Util.MD5(pwd) + ec_salt));
								}else {
									info.setPwd(MD5Util.MD5(pwd));
								}

								info.setPlainPwd(pwd);
								info.setMyuserid(object.getString("user_id"));
								info.setCompnay_id(object.getInt("company_id"));
								// company_name is optional here: a missing key only skips the
								// nickname, whereas a missing user_id or company_id aborts the
								// save through the outer catch.
								try {
									info.setNickNname(object.getString("company_name"));
								}catch (Exception e){

								}
								// Prior user info is removed through DBUtils before the new record
								// is saved.
								DBUtils.deleteUserInfo();
								info.save();
								Intent intent = new Intent();
								intent.putExtra("uid", userName);
								// Result code 20001 with the uid goes back to a caller that
								// started this screen for a result; finish only schedules closing,
								// so the broadcast and the MainActivity start below still run from
								// this context.
								setResult(20001, intent);
								finish();
								Intent intentc = new Intent();
								// Receivers registered for the action broadcast_filter get the
								// extra broadcast_intent set to logok.
								intentc.setAction("broadcast_filter");
								intentc.putExtra("broadcast_intent" ,"logok");
								sendBroadcast(intentc);
								startActivity(new Intent(LoginActivity.this, MainActivity.class));
							}else{
								ToastUtils.showToast(LoginActivity.this, "登录失败"+object.getString("content"));
							}

						} catch (Exception e) {
							e.printStackTrace();
						}

					}


					// Hides loadingbar and shows a network toast with the library's message; each
					// step has its own try, so a failure in one does not stop the other.
					@Override
					public void onFailure(HttpException error, String msg) {
						try {
							loadingbar.setVisibility(View.GONE);
						} catch (Exception e) {
							try{e.printStackTrace();}catch(Exception e2){e2.printStackTrace();}
						}
						try{ToastUtils.showToast(LoginActivity.this, "网络不给力"+msg);}catch(Exception e3){e3.printStackTrace();}
					}
				});

	}

	/**
	 * Checked shows the password as plain text; unchecked masks it again.
	 */
	@Override
	public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
		if (isChecked) {
			mEditPsw.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		} else {
			mEditPsw.setTransformationMethod(PasswordTransformationMethod.getInstance());
		}
	}

}
