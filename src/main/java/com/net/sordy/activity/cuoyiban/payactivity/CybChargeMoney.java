/*
 * Recharges the account in two steps. recharge posts the trimmed amount with the stored user id
 * and password as act=recharge. On a reply whose error is 0, it shows the returned order number
 * and passes the returned "alipay" value to BillingStandIn.pay. Without a stored user, it stops
 * with a login prompt before any dialog or request.
 */
package com.net.sordy.activity.cuoyiban.payactivity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.net.sordy.bean.UserInfo;
import com.net.sordy.utils.DBUtils;
import com.net.sordy.utils.ToastUtils;

import billing.BillingStandIn;

import net.ralvevel.jdtshop.R;

import org.json.JSONObject;

/**
 * 账户充值：输入金额，生成充值单后支付，到账以支付平台的通知为准
 */
public class CybChargeMoney extends Activity {

	private EditText edtmyaount;
	private TextView txt_orderno;
	private ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cybchargemoney);
		edtmyaount = (EditText) findViewById(R.id.edtmyaount);
		txt_orderno = (TextView) findViewById(R.id.txt_orderno);
		findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.btn_pay).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only blankness is checked here; the amount is sent as typed text after trimming,
				// so " 50 " becomes "50".
				if (edtmyaount.getText().toString().trim().equals("")) {
					ToastUtils.showToast(CybChargeMoney.this, "请输入充值金额");
					return;
				}
				recharge(edtmyaount.getText().toString().trim());
			}
		});
	}

	private void recharge(String amount) {
		UserInfo user = DBUtils.getUserInfo();
		// Checked before the dialog is created, so this early return leaves nothing to dismiss.
		if (user == null) {
			ToastUtils.showToast(this, "请先登录");
			return;
		}
		pd = new ProgressDialog(this);
		pd.setMessage("正在生成充值单");
		pd.show();
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", user.getMyuserid());
		params.addBodyParameter("password", user.getPwd());
		params.addBodyParameter("act", "recharge");
		params.addBodyParameter("amount", amount);
		HttpUtils http = new HttpUtils();
		http.configTimeout(60000);
		http.send(HttpRequest.HttpMethod.POST, "https://www.shop.example/action.php", params,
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
							// A non-zero error is a refusal, and the server's content text is
							// shown if present. A missing error field throws into the catch.
							if (object.getInt("error") != 0) {
								ToastUtils.showToast(CybChargeMoney.this, object.optString("content", "充值失败，请重试"));
								return;
							}
							// The order number is shown before paying, so it stays visible whether
							// or not the payment completes.
							txt_orderno.setText("充值单号：" + object.getString("order_sn"));
							// 支付
							if (BillingStandIn.pay("alipay", object.getString("alipay"))) {
								ToastUtils.showToast(CybChargeMoney.this, "支付成功，充值将很快到账");
							} else {
								ToastUtils.showToast(CybChargeMoney.this, "支付未完成，充值失败");
							}
						} catch (Exception e) {
							e.printStackTrace();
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
