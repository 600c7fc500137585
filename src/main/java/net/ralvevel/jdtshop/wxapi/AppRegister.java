/*
 * Registers this app with WeChat each time the receiver gets a broadcast, whatever the intent's
 * action.
 */
package net.ralvevel.jdtshop.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // 将该app注册到微信
        final IWXAPI msgApi = WXAPIFactory.createWXAPI(context, "WX_APP_ID_PLACEHOLDER", true);
        // The id passed here matches the one used to create the API handle just above.
        msgApi.registerApp("WX_APP_ID_PLACEHOLDER");
    }
}
