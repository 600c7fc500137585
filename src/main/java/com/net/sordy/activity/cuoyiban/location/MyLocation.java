/*
 * Edits one address, prefilled from the stored user or else from the stored GPS record. On
 * confirm, the trimmed text is written into whichever of the two records exist, and result code
 * 30001 is reported to the caller.
 */
package com.net.sordy.activity.cuoyiban.location;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.net.sordy.bean.GpsInfo;
import com.net.sordy.bean.UserInfo;
import com.net.sordy.utils.DBUtils;
import com.net.sordy.utils.ToastUtils;

import net.ralvevel.jdtshop.R;

/**
 * 我的地址：保存到当前用户和定位信息，返回 30001
 */
public class MyLocation extends Activity {
	private EditText etSuggestion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mylocation);
		etSuggestion = (EditText) findViewById(R.id.etSuggestion);
		UserInfo info = DBUtils.getUserInfo();
		GpsInfo gpsInfo = DBUtils.getGpsInfo();
		// The user's address takes priority over the GPS one; if neither exists, the field keeps
		// what the layout gives it.
		if (info != null && info.getUserAddress() != null) {
			etSuggestion.setText(info.getUserAddress());
		} else if (gpsInfo != null && gpsInfo.getUserAddress() != null) {
			etSuggestion.setText(gpsInfo.getUserAddress());
		}
		findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Button btconfirm = (Button) findViewById(R.id.bt_confirm);
		btconfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String address = etSuggestion.getText().toString().trim();
				if (address.equals("")) {
					ToastUtils.showToast(MyLocation.this, "请输入地址");
					return;
				}
				// Both records are read again at confirm time instead of being reused from
				// onCreate, and each is saved only if it exists. With neither stored, only the
				// toast and the result follow.
				UserInfo info = DBUtils.getUserInfo();
				if (info != null) {
					info.setUserAddress(address);
					info.save();
				}
				GpsInfo gpsInfo = DBUtils.getGpsInfo();
				if (gpsInfo != null) {
					gpsInfo.setUserAddress(address);
					gpsInfo.save();
				}
				ToastUtils.showToast(MyLocation.this, "地址已保存");
				setResult(30001);
				finish();
			}
		});
	}
}
