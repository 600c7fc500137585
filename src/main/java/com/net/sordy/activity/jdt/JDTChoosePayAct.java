/*
 * The "info" GoodsInfo extra fills the name and price, and the two row taps keep the two
 * checkboxes mutually exclusive. The pay button calls submitOrder, which posts act=order_payinfo
 * for one unit with the stored user id and password. On error 0, it hands either the "alipay"
 * string or the "wxpay" prepay_id to BillingStandIn.pay, depending on which box is checked. A paid
 * order broadcasts and closes the screen; an unpaid one keeps it open.
 */
package com.net.sordy.activity.jdt;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import billing.BillingStandIn;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.net.sordy.bean.GoodsInfo;
import com.net.sordy.bean.UserInfo;
import com.net.sordy.utils.DBUtils;
import com.net.sordy.utils.ToastUtils;

import net.ralvevel.jdtshop.R;

import org.json.JSONObject;

/**
 * Buys the voucher in the "info" extra: order_payinfo makes the order and returns its payment
 * values, then the chosen method pays it. A paid order is announced with the "payok" broadcast
 * that the order list listens for.
 */
public class JDTChoosePayAct extends Activity {
	private GoodsInfo info;
	private CheckBox ckbAlipay, ckbWx;
	ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jdtchooseaayact);
		info = (GoodsInfo) getIntent().getSerializableExtra("info");
		((TextView) findViewById(R.id.txtname)).setText(info.getGoodsName());
		((TextView) findViewById(R.id.txtprice)).setText("金额￥:" + info.getPrice());
		// ckb_cashier_pay_check1 goes with the "alipay" branch and ckb_cashier_pay_check with the
		// other; each row listener sets one box and clears the other.
		ckbAlipay = (CheckBox) findViewById(R.id.ckb_cashier_pay_check1);
		ckbWx = (CheckBox) findViewById(R.id.ckb_cashier_pay_check);
		findViewById(R.id.layout_cashier_pay_item1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ckbAlipay.setChecked(true);
				ckbWx.setChecked(false);
			}
		});
		findViewById(R.id.layout_cashier_pay_item).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ckbAlipay.setChecked(false);
				ckbWx.setChecked(true);
			}
		});
		findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Button btnPay = (Button) findViewById(R.id.btn_login);
		btnPay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitOrder();
			}
		});
	}

	/** Makes the order for one voucher and pays it once its payment values arrive. */
	private void submitOrder() {
		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage("正在请求支付信息");
		pd.show();
		// Assumes a stored user, because the id and password are read without a null check.
		UserInfo user = DBUtils.getUserInfo();
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", user.getMyuserid());
		params.addBodyParameter("password", user.getPwd());
		params.addBodyParameter("act", "order_payinfo");
		// Every order made here is for one unit, with submit_type 0.
		params.addBodyParameter("num", "1");
		params.addBodyParameter("submit_type", "0");
		params.addBodyParameter("goods_id", info.getGoodsId());
		HttpUtils http = new HttpUtils();
		http.configTimeout(60000);
		http.send(HttpRequest.HttpMethod.POST, "https://www.shop.example/action.php", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						pd.dismiss();
						try {
							JSONObject object = new JSONObject(responseInfo.result);
							// A non-zero error stops here, showing the server's content text or a
							// default.
							if (object.getInt("error") != 0) {
								ToastUtils.showToast(JDTChoosePayAct.this,
										object.optString("content", "订单生成失败"));
								return;
							}
							boolean paid;
							// Any state with the first box unchecked, including neither box
							// checked, takes the "wxpay" branch, which reads prepay_id inside the
							// wxpay object.
							if (ckbAlipay.isChecked()) {
								paid = BillingStandIn.pay("alipay", object.getString("alipay"));
							} else {
								paid = BillingStandIn.pay("wxpay", object.getJSONObject("wxpay")
										.getString("prepay_id"));
							}
							if (paid) {
								ToastUtils.showToast(JDTChoosePayAct.this, "支付成功");
								// The action and the "payok" extra must match what the order
								// list's receiver filters on, or that list will not refresh.
								Intent intent = new Intent("broadcast_intent_to_update_txt");
								intent.putExtra("broadcast_intent", "payok");
								sendBroadcast(intent);
								finish();
							} else {
								ToastUtils.showToast(JDTChoosePayAct.this,
										"订单已生成，未支付，可在我的订单中继续支付");
							}
						} catch (Exception e) {
							e.printStackTrace();
							ToastUtils.showToast(JDTChoosePayAct.this, "订单生成失败");
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						pd.dismiss();
						ToastUtils.showToast(JDTChoosePayAct.this, "网络错误，订单失败，请重试");
					}
				});
	}
}
