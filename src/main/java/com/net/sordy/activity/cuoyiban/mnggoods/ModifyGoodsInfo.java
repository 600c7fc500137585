/*
 * Edits an existing goods item. The serialized GoodsInfo under "goodsinfo" prefills five editors;
 * save checks that the name and day price are not blank, then modify posts all five trimmed values
 * with the item id. A progress dialog covers the request and is dismissed in both the success and
 * failure callbacks. Only a JSON reply with code 1 counts as success. Otherwise its msg, or a
 * default text, is toasted and the screen stays open for another try.
 */
package com.net.sordy.activity.cuoyiban.mnggoods;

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
import com.net.sordy.bean.GoodsInfo;
import com.net.sordy.bean.IntelComInfo;
import com.net.sordy.utils.DBUtils;
import com.net.sordy.utils.ToastUtils;

import net.ralvevel.jdtshop.R;

import org.json.JSONObject;

/**
 * 修改我的商品（goodsinfo）：名称、日租金、押金、地点、描述，成功后返回1000
 */
public class ModifyGoodsInfo extends Activity {

	private GoodsInfo mGoodsInfo;
	private EditText edtgoodsname, edtdayprice, edtallprice, edtaddress, editgoodsinfo;
	private ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cybmodifygoodsinfo);
		// The extra is required, since its getters fill the editors without a null check.
		mGoodsInfo = (GoodsInfo) getIntent().getSerializableExtra("goodsinfo");
		edtgoodsname = (EditText) findViewById(R.id.edtgoodsname);
		edtdayprice = (EditText) findViewById(R.id.edtdayprice);
		edtallprice = (EditText) findViewById(R.id.edtallprice);
		edtaddress = (EditText) findViewById(R.id.edtaddress);
		editgoodsinfo = (EditText) findViewById(R.id.editgoodsinfo);
		edtgoodsname.setText(mGoodsInfo.getGoodsName());
		edtdayprice.setText(mGoodsInfo.getGoodsdayprice());
		edtallprice.setText(mGoodsInfo.getGoodsdeposit());
		edtaddress.setText(mGoodsInfo.getGoodsplace());
		editgoodsinfo.setText(mGoodsInfo.getGoodsdes());
		findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only name and day price are required; an empty deposit, place or description is
				// sent as an empty string.
				if (edtgoodsname.getText().toString().trim().equals("")) {
					ToastUtils.showToast(ModifyGoodsInfo.this, "请输入商品名称");
					return;
				}
				if (edtdayprice.getText().toString().trim().equals("")) {
					ToastUtils.showToast(ModifyGoodsInfo.this, "请输入日租金");
					return;
				}
				modify();
			}
		});
	}

	private void modify() {
		pd = new ProgressDialog(this);
		pd.setMessage("正在修改商品");
		pd.show();
		// DBUtils.getUserInfo is called only while the static username is empty. The request then
		// sends that static value with a fixed suffix appended.
		if (IntelComInfo.username == null || IntelComInfo.username.equals("")) {
			DBUtils.getUserInfo();
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("username", IntelComInfo.username + "_14060");
		params.addBodyParameter("id", mGoodsInfo.getGoodsId());
		params.addBodyParameter("goodsname", edtgoodsname.getText().toString().trim());
		params.addBodyParameter("goodsdayprice", edtdayprice.getText().toString().trim());
		params.addBodyParameter("goodsdeposit", edtallprice.getText().toString().trim());
		params.addBodyParameter("goodsplace", edtaddress.getText().toString().trim());
		params.addBodyParameter("goodsdes", editgoodsinfo.getText().toString().trim());
		HttpUtils http = new HttpUtils();
		// Timeout of 60000 ms, that is, one minute.
		http.configTimeout(60000);
		http.send(HttpRequest.HttpMethod.POST, "https://www.shop.example/cuoyiban/modifyGoods.jhtml", params,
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
							// The code field must be present and equal 1. A reply without a
							// numeric code throws into the catch, which shows the default failure
							// text.
							if (object.getInt("code") == 1) {
								ToastUtils.showToast(ModifyGoodsInfo.this, "修改成功");
								// Result 1000 tells the caller that the item changed.
								setResult(1000);
								finish();
							} else {
								ToastUtils.showToast(ModifyGoodsInfo.this, object.optString("msg", "修改失败，请重试"));
							}
						} catch (Exception e) {
							ToastUtils.showToast(ModifyGoodsInfo.this, "修改失败，请重试");
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						pd.dismiss();
						ToastUtils.showToast(ModifyGoodsInfo.this, "网络错误，修改失败，请重试");
					}
				});
	}
}
