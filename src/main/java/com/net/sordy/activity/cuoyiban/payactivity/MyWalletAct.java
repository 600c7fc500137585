/*
 * Shows the user's account balance and offers links to the account details, CybChargeMoney and
 * CybQueryMoeny screens. onCreate wires up the click handlers and then calls updateuserinfo.
 * updateuserinfo posts the username and writes the returned "info" string into txtmyaount. The
 * updateing flag stops a second request from starting while one is in flight, and both callbacks
 * clear it.
 */
package com.net.sordy.activity.cuoyiban.payactivity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.net.sordy.bean.IntelComInfo;
import com.net.sordy.utils.DBUtils;
import com.net.sordy.utils.ToastUtils;

import java.io.File;

import net.ralvevel.jdtshop.R;

import org.json.JSONException;
import org.json.JSONObject;

public class MyWalletAct extends Activity {
	ProgressDialog pd;
	File file2;
	private RelativeLayout layout_category_topbar,relativeLayout_nologo;
	private ImageView imghead;
	private TextView tv_more;
	private TextView mTvUid;
	TextView txtmyaount;
	private ImageView mImgUserIcon;
	private View mViewNotLogined, mViewLogined;
	public static final String KEY_PHOTO_PATH = "photo_path";
	private ScrollView scrollView_mine;
    private TextView edtaddress;
	private String icon, uid;
	Button personal_login_button;

	/**
	 * Runs only when updateing is false and sets it to true before building the request.
	 */
	public void updateuserinfo() {
		if (updateing == false) {
			updateing = true;
			RequestParams params = new RequestParams();
			if (IntelComInfo.username == null
					|| IntelComInfo.username.equals("")
					|| IntelComInfo.username.equals(null)) {
				DBUtils.getUserInfo();
			}

			// The request is sent only when a non-empty username exists after the DBUtils lookup.
			if (IntelComInfo.username != null
					&& !IntelComInfo.username.equals("")
					&& !IntelComInfo.username.equals(null)) {
				params.addBodyParameter("username", IntelComInfo.username + "_14060");
				HttpUtils http = new HttpUtils();
				http.configTimeout(60000);
				http.send(HttpRequest.HttpMethod.POST,
						"https://www.shop.example/cuoyiban/getUserAmount.jhtml",
						params, new RequestCallBack<String>() {

							@Override
							public void onStart() {

							}

							@Override
							public void onLoading(long total, long current,
									boolean isUploading) {

							}

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								// Clearing the flag before parsing lets a later call fetch again
								// even if the body is not valid JSON.
								updateing = false;
								JSONObject object = null;
								try {
									object = new JSONObject(
											responseInfo.result);
								} catch (JSONException e) {

									e.printStackTrace();
								}

								try {
									// 获取客户账户余额信息
									String amount = object.getString("info");
									// The balance is shown exactly as the server's string, with no
									// formatting.
									txtmyaount.setText(amount);
								} catch (Exception e) {

									e.printStackTrace();
								}

							}

							@Override
							public void onFailure(HttpException error,
									String msg) {
								// Failure also clears the flag, so calling updateuserinfo again
								// will retry.
								updateing = false;
								try {
									pd.dismiss();
								} catch (Exception e) {
									e.printStackTrace();
								}

								ToastUtils.showToast(MyWalletAct.this,"网络错误，获取账号余额失败，请重试");
							}
						});
			}
		}

	}
	/**
	 * In-flight guard for updateuserinfo, shared with its callbacks.
	 */
	Boolean updateing=false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.cybmywalletact);
		txtmyaount = (TextView) findViewById(R.id.txtmyaount);

		TextView tv_mine = (TextView) findViewById(R.id.tv_mine);
		tv_mine.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

		LinearLayout layout_mypalced = (LinearLayout) findViewById(R.id.layout_mypalced);
		layout_mypalced.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Details opens on top of the wallet, so Back returns here.
				startActivity(new Intent(MyWalletAct.this, CybAccountDetails.class));
			}
		});
		LinearLayout layout_mypalcesa = (LinearLayout) findViewById(R.id.layout_mypalcesa);
		layout_mypalcesa.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Calling finish right after starting the next screen takes the wallet off the
				// back stack. The query link below does the same.
				startActivity(new Intent(MyWalletAct.this, CybChargeMoney.class));
				finish();
				
			}
		});
		
		LinearLayout layout_mypalce = (LinearLayout) findViewById(R.id.layout_mypalce);
		layout_mypalce.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MyWalletAct.this, CybQueryMoeny.class));
				finish();
			}
		});
		

        edtaddress = (TextView)findViewById(R.id.edtaddress);
		
		tv_more = (TextView) findViewById(R.id.tv_more);
		
		tv_more.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});


		// The balance is fetched once, at creation.
		updateuserinfo();

	}


}
