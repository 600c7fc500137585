/*
 * Shows the pickup screen for one goods record passed in the launching intent, filling labels with
 * its place, owner name, phone and goods name. The user can call the owner or confirm receipt.
 * Confirming posts the username and order number to the server while a spinner dialog is shown.
 * The asynchronous callback dismisses the dialog, toasts the server's result and closes the screen
 * when the reply's code is 1. The call button reaches the telephony service through reflection
 * instead of a public API.
 */
package com.net.sordy.activity.cuoyiban.payactivity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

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

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import net.ralvevel.jdtshop.R;

import org.json.JSONException;
import org.json.JSONObject;

public class PaySuccess extends Activity {
	/**
	 * Read once in onCreate from the "goodsinfo_to_detail" extra and used by both click handlers;
	 * if the extra is absent, the setText calls below throw NullPointerException.
	 */
	private GoodsInfo mGoodsInfo;
	private TextView txtadress,txtnickname,txtgoodsname;
	private Button btntel,btnqd;
	private ImageView imghead;
	/**
	 * Shared between confirmReceipt and its HTTP callbacks, which dismiss it; each confirmReceipt
	 * call replaces it with a new dialog.
	 */
	ProgressDialog pd;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.paysuccess);
		mGoodsInfo=(GoodsInfo) getIntent().getSerializableExtra("goodsinfo_to_detail");
		txtadress=(TextView) findViewById(R.id.textView9);
		txtnickname=(TextView) findViewById(R.id.textView25);
		txtgoodsname=(TextView) findViewById(R.id.textView16);
		btntel=(Button) findViewById(R.id.textView15);
		imghead=(ImageView) findViewById(R.id.imageView4);
		btnqd=(Button) findViewById(R.id.btnqush);
		btntel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dial(mGoodsInfo.getGoodsusertel());
			}
		});
		btnqd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				confirmReceipt();
			}
		});
		// Distance and place are joined with four spaces, e.g. "1.2km" and "North Gate" show as
		// "1.2km    North Gate".
		txtadress.setText(mGoodsInfo.getDistance()+"    "+mGoodsInfo.getGoodsplace());
		txtnickname.setText(mGoodsInfo.getGoodsusername());
		btntel.setText("联系TA  "+mGoodsInfo.getGoodsusertel());
		TextView img_back = (TextView) this.findViewById(R.id.img_back);
		txtgoodsname.setText("已经取到 "+mGoodsInfo.getGoodsName()+"?");
		img_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				PaySuccess.this.finish();
			}
		});
	}
	private void confirmReceipt() {
		RequestParams params = new RequestParams();
		pd=new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage("正在确定收到货");
		pd.show();
		// When the shared static username is null or empty, DBUtils.getUserInfo is called and its
		// return value is ignored, so only a side effect of that call on IntelComInfo.username can
		// change what is sent below.
		if (IntelComInfo.username==null||IntelComInfo.username.equals("")||IntelComInfo.username.equals(null)) {
			DBUtils.getUserInfo();
		}
		// String concatenation turns a null username into "null_14060".
		params.addBodyParameter("username", IntelComInfo.username+"_14060");
		params.addBodyParameter("orderid", ""+mGoodsInfo.getOrderno());
		HttpUtils http = new HttpUtils();
		// 60*1000 ms gives a one-minute timeout.
		http.configTimeout(60*1000);
		http.send(HttpRequest.HttpMethod.POST,"https://www.shop.example/cuoyiban/appConfirmOrderOut.jhtml",
				params, new RequestCallBack<String>() {

					@Override
					public void onStart() {
					}

					@Override
					public void onLoading(long total, long current, boolean isUploading) {
						// Progress is shown only while uploading: current 512 of total 2048 gives
						// cc 25 and the text "努力确定中25%". A total of 0 throws ArithmeticException,
						// which the empty catch swallows, leaving the message unchanged.
						if (isUploading) {
							try {long cc = (((current * 100) / total));
								pd.setMessage("努力确定中"+cc+"%");
							} catch (Exception e) {}
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// Kept in its own try so an exception from dismissing does not stop the
						// reply handling below.
						try {
							pd.dismiss();
						} catch (Exception e) {
							e.printStackTrace();
						}
						// If the body is not valid JSON, object stays null and getInt throws,
						// landing in the outer catch with its fixed failure toast.
						JSONObject object=null;
						try {
							object=new JSONObject(responseInfo.result);
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						try {
							// A code other than 1 shows the server's "msg", or a fixed retry text
							// if that key is missing; the screen stays open.
							if (object.getInt("code")==1) {
								ToastUtils.showToast(PaySuccess.this, "确认收货成功");
								finish();
							} else {
								try {
									ToastUtils.showToast(PaySuccess.this, object.getString("msg"));
								} catch (Exception e) {
									ToastUtils.showToast(PaySuccess.this, "商品确认收货失败，请重试");
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							ToastUtils.showToast(PaySuccess.this, "商品删除失败，请重试");
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// On network or HTTP failure the screen stays open, so the user can tap
						// confirm again.
						try {
							pd.dismiss();
						} catch (Exception e) {
							e.printStackTrace();
						}
						ToastUtils.showToast(PaySuccess.this, "网络错误，确定商品收货失败，请重试");
					}
				});
	
	}
	// 反射拨号
	private void dial(String number) {
		// Finds TelephonyManager's non-public getITelephony and makes it callable; if the lookup
		// fails, dial returns without calling.
		Method method = null;
		try {
			Class<TelephonyManager> c = TelephonyManager.class;
			method = c.getDeclaredMethod("getITelephony", (Class[]) null);
			method.setAccessible(true);
		} catch (SecurityException e) {
			e.printStackTrace();
			return;
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
			return;
		}
		try {
			TelephonyManager tManager = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
			// A null result ends quietly; otherwise dial(String) is looked up on the object's
			// runtime class and invoked with the number, and each reflective failure is only
			// logged.
			Object telephony = method.invoke(tManager, (Object[]) null);
			if (telephony == null) {
				return;
			}
			// 调用方法
			method = telephony.getClass().getDeclaredMethod("dial", String.class);
			method.invoke(telephony, number);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}
}
