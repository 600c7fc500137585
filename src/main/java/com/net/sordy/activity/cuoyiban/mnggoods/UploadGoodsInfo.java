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
import com.net.sordy.bean.GpsInfo;
import com.net.sordy.bean.IntelComInfo;
import com.net.sordy.utils.DBUtils;
import com.net.sordy.utils.ToastUtils;

import net.ralvevel.jdtshop.R;

import org.json.JSONObject;

/**
 * 发布新商品：名称、日租金、押金、地点、描述，成功后返回1000
 */
public class UploadGoodsInfo extends Activity {

	private EditText edtgoodsname, edtdayprice, edtallprice, edtaddress, editgoodsinfo;
	private ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.uploadgoodsinfo);
		edtgoodsname = (EditText) findViewById(R.id.edtgoodsname);
		edtdayprice = (EditText) findViewById(R.id.edtdayprice);
		edtallprice = (EditText) findViewById(R.id.edtallprice);
		edtaddress = (EditText) findViewById(R.id.edtaddress);
		editgoodsinfo = (EditText) findViewById(R.id.editgoodsinfo);
		findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (edtgoodsname.getText().toString().trim().equals("")) {
					ToastUtils.showToast(UploadGoodsInfo.this, "请输入商品名称");
					return;
				}
				if (edtdayprice.getText().toString().trim().equals("")) {
					ToastUtils.showToast(UploadGoodsInfo.this, "请输入日租金");
					return;
				}
				upload();
			}
		});
	}

	private void upload() {
		pd = new ProgressDialog(this);
		pd.setMessage("正在发布商品");
		pd.show();
		if (IntelComInfo.username == null || IntelComInfo.username.equals("")) {
			DBUtils.getUserInfo();
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("username", IntelComInfo.username + "_14060");
		params.addBodyParameter("goodsname", edtgoodsname.getText().toString().trim());
		params.addBodyParameter("goodsdayprice", edtdayprice.getText().toString().trim());
		params.addBodyParameter("goodsdeposit", edtallprice.getText().toString().trim());
		params.addBodyParameter("goodsplace", edtaddress.getText().toString().trim());
		params.addBodyParameter("goodsdes", editgoodsinfo.getText().toString().trim());
		GpsInfo gpsinfo = DBUtils.getGpsInfo();
		if (gpsinfo != null) {
			params.addBodyParameter("jingdu", gpsinfo.getJingdu());
			params.addBodyParameter("weidu", gpsinfo.getWeidu());
		}
		HttpUtils http = new HttpUtils();
		http.configTimeout(60000);
		http.send(HttpRequest.HttpMethod.POST, "http://www.shop.example/cuoyiban/uploadGoodsInfo.jhtml", params,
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
								ToastUtils.showToast(UploadGoodsInfo.this, "发布成功");
								setResult(1000);
								finish();
							} else {
								ToastUtils.showToast(UploadGoodsInfo.this, object.optString("msg", "发布失败，请重试"));
							}
						} catch (Exception e) {
							ToastUtils.showToast(UploadGoodsInfo.this, "发布失败，请重试");
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						pd.dismiss();
						ToastUtils.showToast(UploadGoodsInfo.this, "网络错误，发布失败，请重试");
					}
				});
	}
}
