package com.net.sordy.activity.cuoyiban.payactivity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.net.sordy.bean.IntelComInfo;
import com.net.sordy.utils.DBUtils;
import com.net.sordy.utils.ToastUtils;

import billing.BillingStandIn;

import net.ralvevel.jdtshop.R;

import org.json.JSONObject;

/**
 * 账户充值：输入金额，支付成功后为账户充值
 */
public class CybChargeMoney extends Activity {

	private EditText edtmyaount;
	private ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cybchargemoney);
		edtmyaount = (EditText) findViewById(R.id.edtmyaount);
		findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.btn_pay).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String amount = edtmyaount.getText().toString().trim();
				if (amount.equals("")) {
					ToastUtils.showToast(CybChargeMoney.this, "请输入充值金额");
					return;
				}
				// 支付
				if (!BillingStandIn.pay("alipay", "充值" + amount)) {
					ToastUtils.showToast(CybChargeMoney.this, "支付未完成，充值失败");
					return;
				}
				charge(amount);
			}
		});
	}

	private void charge(String amount) {
		pd = new ProgressDialog(this);
		pd.setMessage("正在充值");
		pd.show();
		if (IntelComInfo.username == null || IntelComInfo.username.equals("")) {
			DBUtils.getUserInfo();
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("username", IntelComInfo.username + "_14060");
		params.addBodyParameter("amount", amount);
		HttpUtils http = new HttpUtils();
		http.configTimeout(60000);
		http.send(HttpRequest.HttpMethod.POST, "http://www.shop.example/cuoyiban/chargeMoney.jhtml", params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
					}

					@Override
					public void onLoading(long total, long current, boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						pd.dismiss();
						try {
							JSONObject object = new JSONObject(responseInfo.result);
							if (object.getInt("code") == 1) {
								ToastUtils.showToast(CybChargeMoney.this, "充值成功");
								finish();
							} else {
								ToastUtils.showToast(CybChargeMoney.this, object.optString("msg", "充值失败，请重试"));
							}
						} catch (Exception e) {
							ToastUtils.showToast(CybChargeMoney.this, "充值失败，请重试");
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						pd.dismiss();
						ToastUtils.showToast(CybChargeMoney.this, "网络错误，充值失败，请重试");
					}
				});
	}
}
