/*
 * Collects a delivery name, phone and address, then either places an order or saves the address on
 * a shop server. On create it prefills the three fields from the server. The goods string passed
 * in the launching intent decides which action the order button takes: if it is absent or empty,
 * the address is updated; otherwise an order is placed. All three requests follow the same
 * pattern: a shared progress dialog is shown first, then an xUtils POST is sent, and the dialog is
 * dismissed in whichever callback runs.
 */
package com.net.sordy.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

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

import org.json.JSONException;
import org.json.JSONObject;

public class ReceivInfoActivity extends Activity {
	Button btnOrder;
	/**
	 * Goods string from the "goodsinfo_to_detail" extra; null or empty switches the screen into
	 * address-update mode.
	 */
	String bugoodsinfo = null;
	/**
	 * Single dialog reused by all three requests, so its message is reset before each show.
	 */
	private ProgressDialog pd;
	private EditText edtxm,edttel,edtadrress;
	int pro_id;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bebetterreceivinfo);
		Intent intent = getIntent();
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// If the extra is missing or is not a String, the exception is swallowed and bugoodsinfo
		// stays null, which later selects the address update.
		try {
			bugoodsinfo = (String) intent.getSerializableExtra("goodsinfo_to_detail");
		} catch (Exception e) {
		}
		
	      edtxm = (EditText)findViewById(R.id.edtxm);
	      edttel = (EditText)findViewById(R.id.edttel);
	      edtadrress = (EditText)findViewById(R.id.edtaddress);
	      btnOrder = (Button)findViewById(R.id.btn_order);
	      pd =  new ProgressDialog(ReceivInfoActivity.this);
	      ImageView imgBack = (ImageView)findViewById(R.id.img_back);
	      imgBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				ReceivInfoActivity.this.finish();
			}
		 });
	      pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		  pd.setMessage("获取联系方式");
		  // The dialog must be showing before the load starts because both loadDeliveryInfo
		  // callbacks dismiss it.
		  pd.show();
	      loadDeliveryInfo("");
	      btnOrder.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Closes the soft keyboard before the fields are checked.
				View view= getWindow().peekDecorView();//隐藏键盘  
		         if(view!=null){  
		        	 InputMethodManager inputmanger = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);  
		             inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0); 
		         }
			     // Fields are checked in the order name, phone, address; the first empty one gets
			     // a toast and focus, and no request is sent.
			     if (edtxm.getText().toString() == null || edtxm.getText().toString().equals("")) {
						 ToastUtils.showToast(ReceivInfoActivity.this, "请输入姓名");
						 edtxm.requestFocus();
			     } else if (edttel.getText().toString() == null || edttel.getText().toString().equals("")) {
						 ToastUtils.showToast(ReceivInfoActivity.this, "请输入联系电话");
						 edttel.requestFocus();
			     } else if (edtadrress.getText().toString() == null  || edtadrress.getText().toString().equals("")) {
						 ToastUtils.showToast(ReceivInfoActivity.this, "请输入收货地址");
						edtadrress.requestFocus();
			     } else if (bugoodsinfo == null  || bugoodsinfo.equals("")) {
						btnOrder.setText("修改");
						 pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
						 pd.setMessage("正在更新收货地址");
						 pd.show();
				        updateaddress("");
			     } else {
					 pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					 pd.setMessage("系统正在下单");
					 pd.show();
			         placeOrder("");
				 }
			}
		});
	      
	}

	/**
	 * Fetches the saved contact for the current user and copies the server's xm, dh and dz values
	 * into the name, phone and address fields.
	 */
	public void loadDeliveryInfo(String txt) {
		RequestParams params = new RequestParams();
		// DBUtils.getUserInfo is called only when the static username is null or empty, and the
		// username is read right after it.
		if (IntelComInfo.username == null || IntelComInfo.username.equals("") || IntelComInfo.username.equals(null)) {
			DBUtils.getUserInfo();
		}
		// The same suffix is appended to the username in all three requests.
		params.addBodyParameter("username", IntelComInfo.username+"_14060");
		HttpUtils http = new HttpUtils();
		// 设置超时时间为60秒
		http.configTimeout(60000);
		http.send(HttpRequest.HttpMethod.POST, "https://www.shopserver.example/"
				+ "getbbmyinfo.jhtml", params, new RequestCallBack<String>() {

			@Override
			public void onStart() {

			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// Dismissing is wrapped so that a failure to dismiss does not stop the response
				// from being handled.
				try {
					pd.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
				JSONObject object = null;
				try {
					Log.v("httpservcie", responseInfo.result);
					object = new JSONObject(responseInfo.result);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				try {
					// A code of 0 means failure; any other value is treated as success. If a key
					// such as "dz" is missing, the fields already set stay filled and the
					// exception is only logged.
					int i = object.getInt("code");
					if (i== 0) {
						ToastUtils.showToast(ReceivInfoActivity.this, "获取用户信息失败");
					} else {
						edtxm.setText(object.getString("xm"));
						edttel.setText(object.getString("dh"));
						edtadrress.setText(object.getString("dz"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				try {
					pd.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// On a network failure the fields keep whatever the user has typed.
				ToastUtils.showToast(ReceivInfoActivity.this, "暂时无法获取个人信息，请重试");
			}
		});
	}
	
	
	/**
	 * Submits the typed contact details together with the goods string; on success it clears those
	 * goods from the local cart and returns to the caller.
	 */
	public void placeOrder(String txt) {
		RequestParams params = new RequestParams();
		if (IntelComInfo.username == null || IntelComInfo.username.equals("") || IntelComInfo.username.equals(null)) {
			DBUtils.getUserInfo();
		}
		params.addBodyParameter("username", IntelComInfo.username+"_14060");
		params.addBodyParameter("usertel", edttel.getText().toString());
		params.addBodyParameter("address", edtadrress.getText().toString());
		params.addBodyParameter("realname", edtxm.getText().toString());
		// The goods string is sent exactly as it was received in the intent.
		params.addBodyParameter("goodsinfo", bugoodsinfo);
		HttpUtils http = new HttpUtils();
		// 设置超时时间为60秒
		http.configTimeout(60000);
		http.send(HttpRequest.HttpMethod.POST, "https://www.shopserver.example/"
				+ "shopping/buyGoods.jhtml", params, new RequestCallBack<String>() {

			@Override
			public void onStart() {

			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					pd.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
				JSONObject object = null;
				try {
					Log.v("httpservcie", responseInfo.result);
					object = new JSONObject(responseInfo.result);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				try {
					int i = object.getInt("code");
					if (i== 0) {
						ToastUtils.showToast(ReceivInfoActivity.this, "下单失败，请重试");
					} else {
						ToastUtils.showToast(ReceivInfoActivity.this, "恭喜，成功下单，请等待配送");
						Intent intent = new Intent();
						// The caller gets back the same goods string under "goodsids".
						intent.putExtra("goodsids", bugoodsinfo);
						//delete from cart
						try {
							// Entries are comma-separated and the cart id is the part before the
							// first colon, so "12:3,15:1" deletes cart ids "12" and "15". Any
							// parse error stops the loop but does not block the result.
							String[] goodsinfo = bugoodsinfo.split(",");
							for (int m = 0;m<goodsinfo.length; m++) {
								DBUtils.deleteCartByid(goodsinfo[m].split(":")[0]);
							}
						} catch (Exception e) {
						}
						// The result is set before finish so the caller receives 20002 along with
						// the intent.
						setResult(20002, intent);
						ReceivInfoActivity.this.finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Reached when the response could not be read or lacks "code"; the screen
					// stays open so the user can retry.
					ToastUtils.showToast(ReceivInfoActivity.this, "提交失败，重新再试");
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				try {
					pd.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
				ToastUtils.showToast(ReceivInfoActivity.this, "提交失败，重新再试");
			}
		});
	}
	
	/**
	 * Sends the typed details to the server under its own keys (dh for phone, city for address, xm
	 * for name) and closes the screen only on a non-zero code.
	 */
	public void updateaddress(String txt) {
		RequestParams params = new RequestParams();
		if (IntelComInfo.username == null || IntelComInfo.username.equals("") || IntelComInfo.username.equals(null)) {
			DBUtils.getUserInfo();
		}
		params.addBodyParameter("username", IntelComInfo.username+"_14060");
		params.addBodyParameter("dh", edttel.getText().toString());
		params.addBodyParameter("city", edtadrress.getText().toString());
		params.addBodyParameter("xm", edtxm.getText().toString());
		HttpUtils http = new HttpUtils();
		// 设置超时时间为60秒
		http.configTimeout(60000);
		http.send(HttpRequest.HttpMethod.POST, "https://www.shopserver.example/"
				+ "updateaddress.jhtml", params, new RequestCallBack<String>() {

			@Override
			public void onStart() {

			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					pd.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
				JSONObject object = null;
				try {
					Log.v("httpservcie", responseInfo.result);
					object = new JSONObject(responseInfo.result);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				try {
					int i = object.getInt("code");
					if (i== 0) {
						// On a code of 0 the screen stays open with the user's input intact.
						ToastUtils.showToast(ReceivInfoActivity.this, "更新用户信息");
					} else {
						ToastUtils.showToast(ReceivInfoActivity.this, "更新成功");
						ReceivInfoActivity.this.finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtils.showToast(ReceivInfoActivity.this, "提交失败，重新再试");
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				try {
					pd.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// A network failure leaves the screen open and the button text changed, so a
				// repeat tap sends the update again.
				ToastUtils.showToast(ReceivInfoActivity.this, "提交失败，重新再试");
			}
		});
	}

	
}
