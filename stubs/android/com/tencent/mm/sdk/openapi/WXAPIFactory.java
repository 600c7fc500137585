/*
 * Stand-in for the WeChat SDK's WXAPIFactory, written from this app's calls; not the real
 * library. The IWXAPI it makes plays the WeChat app for sign-in:
 * sendReq(SendAuth.Req) answers at once by starting <package>.wxapi.WXEntryActivity with an
 * intent that carries a successful SendAuth.Resp (errCode 0, a new auth code, the request's
 * state), and handleIntent(intent, handler) hands that answer to handler.onResp.
 */
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendAuth;

public final class WXAPIFactory {

	/** Intent extras of the answer sent to WXEntryActivity. */
	public static final String EXTRA_TYPE = "stand_in_wx_resp_type";
	public static final String EXTRA_ERR_CODE = "stand_in_wx_resp_err_code";
	public static final String EXTRA_CODE = "stand_in_wx_resp_code";
	public static final String EXTRA_STATE = "stand_in_wx_resp_state";

	private static int sCodeCount;

	private WXAPIFactory() {
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, false);
	}

	public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {

			@Override
			public boolean registerApp(String id) {
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				if (!(req instanceof SendAuth.Req)) {
					return false;
				}
				String code;
				synchronized (WXAPIFactory.class) {
					code = "stand-in-auth-code-" + (++sCodeCount);
				}
				Intent answer = new Intent();
				answer.setComponent(new ComponentName(context.getPackageName(),
						context.getPackageName() + ".wxapi.WXEntryActivity"));
				answer.putExtra(EXTRA_TYPE, req.getType());
				answer.putExtra(EXTRA_ERR_CODE, 0);
				answer.putExtra(EXTRA_CODE, code);
				answer.putExtra(EXTRA_STATE, ((SendAuth.Req) req).state);
				if (!(context instanceof Activity)) {
					answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				context.startActivity(answer);
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || intent.getIntExtra(EXTRA_TYPE, 0) != SendAuth.TYPE) {
					return false;
				}
				SendAuth.Resp resp = new SendAuth.Resp();
				resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, 0);
				resp.code = intent.getStringExtra(EXTRA_CODE);
				resp.state = intent.getStringExtra(EXTRA_STATE);
				handler.onResp(resp);
				return true;
			}
		};
	}
}
