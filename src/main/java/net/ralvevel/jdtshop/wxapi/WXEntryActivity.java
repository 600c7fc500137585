/*
 * Finishes a WeChat login after WeChat returns to the app. handleIntent sends the result to
 * onResp, and a successful auth code goes to getResult, which trades it for an openid and access
 * token. The handler then passes those to getUID, which fetches the nickname and unionid. A second
 * handler message broadcasts the login, opens MainActivity and closes this screen. Both requests
 * share the pd field as their progress dialog, and each response is handed back through the same
 * handler.
 */
package net.ralvevel.jdtshop.wxapi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.net.sordy.activity.MainActivity;
import com.net.sordy.utils.ToastUtils;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import net.ralvevel.jdtshop.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信登录的步骤：<br>
 * 1：拿到code 2：拿到access_token open_id 3：用token 和id获取用户的uid name<br>
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	private static final String TAG = "WXEntryActivity";

	private static final String WEIXIN_SCOPE = "snsapi_userinfo";

	private static final String WEIXIN_STATE = "login_state";

	/**
	 * Created in onCreate before any intent is handled, so onNewIntent can rely on it being set.
	 */
	private IWXAPI api;
	/**
	 * 等待对话框
	 */
	ProgressDialog pd;
	private SendAuth.Req req;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_result);

		api = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER");
		// Makes the SDK call onReq or onResp on this activity for the intent that launched it.
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.i(TAG, "onNewIntent");

		// Updates getIntent so it returns the newest intent instead of the one that first created
		// the activity.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	// 微信发送请求到第三方应用时，会回调到该方法
	@Override
	public void onReq(BaseReq req) {
		Log.i(TAG, "onReq");
	}

	// 用code向微信换取access_token和openid
	public void getResult(String code) {
		// Any exception while building or sending the request is caught and dropped, so no toast
		// is shown for it.
		try {

			RequestParams params = new RequestParams();
			String APP_ID = "WX_APP_ID_PLACEHOLDER";
			String APP_SECRET = "WX_APP_SECRET_PLACEHOLDER";
			// Replaces whatever dialog pd held before; the callbacks below dismiss the one stored
			// here.
			pd = new ProgressDialog(WXEntryActivity.this);
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.setMessage("授权中");
			pd.show();
			String grant_type = "authorization_code";
			HttpUtils http = new HttpUtils();
			// The timeout is 1000 * 60 = 60000 ms, that is, one minute.
			http.configTimeout(1000 * 60);
			params.addBodyParameter("appid", APP_ID);
			params.addBodyParameter("secret", APP_SECRET);
			params.addBodyParameter("code", code);
			params.addBodyParameter("authorization_code", grant_type);

			// Every value travels in the query string of a GET request.
			String path = "https://api.weixin.qq.com/sns/oauth2/access_token?appid="
					+ APP_ID
					+ "&secret="
					+ APP_SECRET
					+ "&code="
					+ code
					+ "&grant_type=authorization_code";
			// 发送联网登录的请求
			http.send(HttpRequest.HttpMethod.GET, path, null,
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

							// Dismissing comes first and sits in its own try, so a failed dismiss
							// does not stop the response from being parsed.
							try {

								pd.dismiss();

							} catch (Exception e2) {
								e2.printStackTrace();
							}
							// If the body is not valid JSON, jo stays null. The next block then
							// throws, and its catch shows the failure toast.
							JSONObject jo = null;
							try {
								jo = new JSONObject(responseInfo.result);
							} catch (JSONException e1) {
								e1.printStackTrace();
							}

							try {
								// getString throws when the key is missing. An error reply without
								// "openid" therefore ends in the toast rather than in a handler
								// message.
								String openid = jo.getString("openid")
										.toString().trim();
								String access_token = jo.getString(
										"access_token").toString().trim();
								Log.i(TAG, "openid = " + openid);
								// 通过handler更新UI
								Message msg = handler.obtainMessage();
								msg.what = RETURN_OPENID_ACCESSTOKEN;
								Bundle bundle = new Bundle();
								bundle.putString("openid", openid);
								bundle.putString("access_token", access_token);
								msg.obj = bundle;
								handler.sendMessage(msg);

							} catch (Exception e) {
								e.printStackTrace();
								ToastUtils.showToast(WXEntryActivity.this,
										"授权失败" + e.toString());
							}

						}

						@Override
						public void onFailure(HttpException error, String msg) {
							try {
								pd.dismiss();
							} catch (Exception e) {
								e.printStackTrace();
							}
							ToastUtils.showToast(WXEntryActivity.this,
									"网络错误，授权失败，请重试");
						}
					});
		} catch (Exception e) {
		}

	}

	// 第三方应用发送到微信的请求处理后的响应结果，会回调到该方法
	@Override
	public void onResp(BaseResp resp) {
		Log.i(TAG, "onResp");
		switch (resp.getType()) {
		// Only auth responses are handled; any other response type falls through the switch and is
		// ignored.
		case 1: // 授权登录的响应
			SendAuth.Resp sendAuthResp = (SendAuth.Resp) resp;
			String code = sendAuthResp.code;
			// An errCode of 0 means the user granted access. Any other code is shown together with
			// errStr.
			if (resp.errCode == 0) {
				getResult(code);
			} else {
				ToastUtils.showToast(WXEntryActivity.this,"授权失败" + resp.errStr + resp.errCode);
			}
			break;
		}
	}

	/**
	 * These values tell the handler which of the two login steps has just finished.
	 */
	protected static final int RETURN_OPENID_ACCESSTOKEN = 0;
	protected static final int RETURN_NICKNAME_UID = 1;

	/**
	 * 收到openid和accessToken后去获取用户信息；收到用户信息后通知登录成功并跳转到MainActivity。
	 */
	private Handler handler = new Handler() {

		// Moves the login forward one step per message, using the Bundle that the matching
		// onSuccess stored in msg.obj.
		@Override
		public void handleMessage(Message msg) {

			Bundle bundle = null;
			switch (msg.what) {
			case RETURN_OPENID_ACCESSTOKEN:
				bundle = (Bundle) msg.obj;
				String openID = bundle.getString("openid");
				String accessToken = bundle.getString("access_token");
				// Starts the second request; that request posts RETURN_NICKNAME_UID when it
				// succeeds.
				getUID(openID, accessToken);
				break;

			case RETURN_NICKNAME_UID:
				bundle = (Bundle) msg.obj;
				String nickname = bundle.getString("nickname");
				String uid = bundle.getString("unionid");

				Log.v("uid", uid);
				Log.v("昵称", nickname);
				ToastUtils.showToast(WXEntryActivity.this, "成功"+nickname+"-----------"+uid);
				Intent intentc =new Intent();
				// Tells any receiver registered for this action that the login succeeded, with the
				// extra set to "logok".
				intentc.setAction("broadcast_filter");
				intentc.putExtra("broadcast_intent", "logok");
				sendBroadcast(intentc);
				startActivity(new Intent(WXEntryActivity.this, MainActivity.class));
				// Finishing removes this callback screen, so Back from MainActivity does not
				// return to it.
				finish();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * 访问微信的接口来获取用户的信息
	 */
	private void getUID(final String openID, final String accessToken) {

		try {

			RequestParams params = new RequestParams();
			// Creates a new dialog for this step; the dialog from the first step was dismissed in
			// its onSuccess.
			pd = new ProgressDialog(WXEntryActivity.this);
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.setMessage("正在完成最后操作");
			pd.show();
			HttpUtils http = new HttpUtils();
			http.configTimeout(1000 * 60);
			params.addBodyParameter("access_token", accessToken);
			params.addBodyParameter("openid", openID);

			String path = "https://api.weixin.qq.com/sns/userinfo?access_token="
					+ accessToken + "&openid=" + openID;
			// 发送联网登录的请求
			http.send(HttpRequest.HttpMethod.GET, path, null,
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

							try {

								pd.dismiss();

							} catch (Exception e2) {
								e2.printStackTrace();
							}
							JSONObject jo = null;
							try {
								jo = new JSONObject(responseInfo.result);
							} catch (JSONException e1) {
								e1.printStackTrace();
							}

							try {
								// Both keys are required. If either is missing, getString throws
								// and the failure toast appears instead of the login completing.
								String nickname = jo.getString("nickname");
								String unionid = jo.getString("unionid");
								Log.i(TAG, "nickname = " + nickname);
								Log.i(TAG, "unionid = " + unionid);
								// 通过handler更新UI

								Message msg = handler.obtainMessage();
								msg.what = RETURN_NICKNAME_UID;
								Bundle bundle = new Bundle();
								bundle.putString("nickname", nickname);
								bundle.putString("unionid", unionid);
								msg.obj = bundle;
								handler.sendMessage(msg);

							} catch (Exception e) {
								e.printStackTrace();
								ToastUtils.showToast(WXEntryActivity.this,
										"授权失败" + e.toString());
							}

						}

						@Override
						public void onFailure(HttpException error, String msg) {
							try {
								// Dismissing is guarded, so the error toast still shows if the
								// dialog cannot be dismissed.
								pd.dismiss();
							} catch (Exception e) {
								e.printStackTrace();
							}
							ToastUtils.showToast(WXEntryActivity.this,
									"网络错误，授权失败，请重试");
						}
					});
		} catch (Exception e) {
		}
	}

}
