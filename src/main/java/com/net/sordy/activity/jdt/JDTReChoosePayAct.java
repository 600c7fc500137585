/*
 * Pays an order without any request of its own: the pay button passes the values already in the
 * extra to BillingStandIn.pay. The amount shown is unit price times quantity, formatted to two
 * decimals under Locale.US so the separator is always a dot. For example, price "12.5" and number
 * "3" show "37.50". A non-numeric price or quantity throws in onCreate. Success broadcasts and
 * closes the screen; failure keeps it open for another try.
 */
package com.net.sordy.activity.jdt;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.Locale;

import billing.BillingStandIn;

import com.net.sordy.bean.GoodsInfo;
import com.net.sordy.utils.ToastUtils;

import net.ralvevel.jdtshop.R;

/**
 * Pays an existing order: the "info" extra carries the order id, unit price and quantity with the
 * Alipay and WeChat Pay values from order_payinfo; the amount shown is what the order costs. A
 * paid order is announced with the "payok" broadcast that the order list listens for.
 */
public class JDTReChoosePayAct extends Activity {
	private GoodsInfo info;
	private CheckBox ckbAlipay, ckbWx;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jdtrechooseaayact);
		info = (GoodsInfo) getIntent().getSerializableExtra("info");
		((TextView) findViewById(R.id.txtname)).setText(info.getGoodsName());
		((TextView) findViewById(R.id.txtprice)).setText("金额￥:" + String.format(Locale.US, "%.2f",
				Double.parseDouble(info.getPrice()) * Integer.parseInt(info.getGoods_number())));
		((TextView) findViewById(R.id.txt_orderno)).setText("订单编号:" + info.getOrder_id());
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
				boolean paid;
				// Neither box checked also falls to the "wxpay" branch, which uses the stored
				// prepay id.
				if (ckbAlipay.isChecked()) {
					paid = BillingStandIn.pay("alipay", info.getAlipay());
				} else {
					paid = BillingStandIn.pay("wxpay", info.getWxprepay_id());
				}
				if (paid) {
					ToastUtils.showToast(JDTReChoosePayAct.this, "支付成功");
					// Same action and extra as the first-purchase screen, so one receiver handles
					// both.
					Intent intent = new Intent("broadcast_intent_to_update_txt");
					intent.putExtra("broadcast_intent", "payok");
					sendBroadcast(intent);
					finish();
				} else {
					ToastUtils.showToast(JDTReChoosePayAct.this, "支付未完成，请重新支付");
				}
			}
		});
	}
}
