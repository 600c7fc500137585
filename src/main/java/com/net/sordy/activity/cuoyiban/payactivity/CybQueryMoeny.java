/*
 * Fetches the account balance once in onCreate by posting the static username, with a fixed suffix
 * appended, and shows the reply's "info" string as returned. A reply without that field is only
 * printed and leaves the text view as laid out. A network failure shows a toast.
 */
package com.net.sordy.activity.cuoyiban.payactivity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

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

import org.json.JSONObject;

/**
 * 余额查询：显示账户余额
 */
public class CybQueryMoeny extends Activity {

	private TextView txtmybanlunce;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cybquerymoney);
		txtmybanlunce = (TextView) findViewById(R.id.txtmybanlunce);
		findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// DBUtils.getUserInfo is called only while the static username is empty, and the request
		// below reads the static field after that call.
		if (IntelComInfo.username == null || IntelComInfo.username.equals("")) {
			DBUtils.getUserInfo();
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("username", IntelComInfo.username + "_14060");
		HttpUtils http = new HttpUtils();
		http.configTimeout(60000);
		http.send(HttpRequest.HttpMethod.POST, "https://www.shop.example/cuoyiban/getUserAmount.jhtml", params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
					}

					@Override
					public void onLoading(long total, long current, boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							// The value is displayed verbatim with no number formatting, so "12.5"
							// shows as "12.5".
							txtmybanlunce.setText(new JSONObject(responseInfo.result).getString("info"));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						ToastUtils.showToast(CybQueryMoeny.this, "网络错误，获取账号余额失败，请重试");
					}
				});
	}
}
