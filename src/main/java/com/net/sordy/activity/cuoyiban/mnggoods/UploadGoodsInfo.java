/*
 * Publishes a new goods item in two requests. onCreate starts getcategray, which fetches the
 * category list and adds one selectable TextView per category, using the category id as the view
 * id; tapping a label stores that id in cateid. Save requires a chosen category, a name and a day
 * price. Then upload posts the category, the five trimmed fields and, when a GPS record is stored,
 * its two coordinates. A reply code of 1 closes the screen with result 1000; any other reply keeps
 * it open.
 */
package com.net.sordy.activity.cuoyiban.mnggoods;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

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

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 发布新商品：分类、名称、日租金、押金、地点、描述，成功后返回1000
 */
public class UploadGoodsInfo extends Activity {

	private EditText edtgoodsname, edtdayprice, edtallprice, edtaddress, editgoodsinfo;
	private ProgressDialog pd;
	private LinearLayout mRadioGroup_content;
	/** 选中的分类，0为未选 */
	private int cateid = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.uploadgoodsinfo);
		edtgoodsname = (EditText) findViewById(R.id.edtgoodsname);
		edtdayprice = (EditText) findViewById(R.id.edtdayprice);
		edtallprice = (EditText) findViewById(R.id.edtallprice);
		edtaddress = (EditText) findViewById(R.id.edtaddress);
		editgoodsinfo = (EditText) findViewById(R.id.editgoodsinfo);
		mRadioGroup_content = (LinearLayout) findViewById(R.id.mRadioGroup_content);
		findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// cateid stays 0 until a category label is tapped, so this also blocks saving
				// while the list is still loading or failed to load.
				if (cateid == 0) {
					ToastUtils.showToast(UploadGoodsInfo.this, "请选择分类");
					return;
				}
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
		getcategray();
	}

	/**
	 * 加载分类，每个分类一个标签，点击选中
	 */
	private void getcategray() {
		// Same username step as upload: a lookup happens only when the static name is empty, and
		// that name is then sent with a fixed suffix.
		if (IntelComInfo.username == null || IntelComInfo.username.equals("")) {
			DBUtils.getUserInfo();
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("username", IntelComInfo.username + "_14060");
		HttpUtils http = new HttpUtils();
		http.configTimeout(60000);
		http.send(HttpRequest.HttpMethod.POST, "https://www.shop.example/cuoyiban/getCategory.jhtml", params,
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
							// Expects an "infos" array of objects with "id" and "cname". A parse
							// error stops the loop but keeps the labels already added, and is only
							// printed.
							JSONArray infos = new JSONObject(responseInfo.result).getJSONArray("infos");
							for (int i = 0; i < infos.length(); i++) {
								JSONObject info = infos.getJSONObject(i);
								TextView columnTextView = new TextView(UploadGoodsInfo.this);
								columnTextView.setBackgroundResource(R.drawable.radio_buttong_bg);
								columnTextView.setTextColor(getResources().getColorStateList(R.drawable.textselector));
								columnTextView.setTextSize(16);
								columnTextView.setGravity(Gravity.CENTER);
								// Padding is in raw pixels: 20 on the left and right, 5 on the top
								// and bottom.
								columnTextView.setPadding(20, 5, 20, 5);
								// The category id doubles as the view id, which is how the click
								// handler recovers it without a separate map.
								columnTextView.setId(info.getInt("id"));
								columnTextView.setText(info.getString("cname"));
								columnTextView.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										// Selection is exclusive: every child is deselected except
										// the tapped one, so the labels act as a radio group. For
										// example, tapping the second of three labels leaves only
										// that one selected.
										for (int m = 0; m < mRadioGroup_content.getChildCount(); m++) {
											mRadioGroup_content.getChildAt(m).setSelected(mRadioGroup_content.getChildAt(m) == v);
										}
										cateid = v.getId();
									}
								});
								mRadioGroup_content.addView(columnTextView);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// A failed category load leaves the row empty, so save keeps asking for a
						// category.
						ToastUtils.showToast(UploadGoodsInfo.this, "网络不给力");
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
		params.addBodyParameter("cateid", "" + cateid);
		params.addBodyParameter("goodsname", edtgoodsname.getText().toString().trim());
		params.addBodyParameter("goodsdayprice", edtdayprice.getText().toString().trim());
		params.addBodyParameter("goodsdeposit", edtallprice.getText().toString().trim());
		params.addBodyParameter("goodsplace", edtaddress.getText().toString().trim());
		params.addBodyParameter("goodsdes", editgoodsinfo.getText().toString().trim());
		// Coordinates are added only when a GPS record is stored; otherwise the request has no
		// jingdu or weidu fields.
		GpsInfo gpsinfo = DBUtils.getGpsInfo();
		if (gpsinfo != null) {
			params.addBodyParameter("jingdu", gpsinfo.getJingdu());
			params.addBodyParameter("weidu", gpsinfo.getWeidu());
		}
		HttpUtils http = new HttpUtils();
		http.configTimeout(60000);
		http.send(HttpRequest.HttpMethod.POST, "https://www.shop.example/cuoyiban/uploadGoods.jhtml", params,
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
							// Code 1 means published and returns 1000. Any other code shows msg or
							// a default, and text that cannot be parsed falls to the catch.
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
