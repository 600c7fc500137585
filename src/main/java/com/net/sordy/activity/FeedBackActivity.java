/*
 * Collects free-text feedback and posts it to the shop's action endpoint. onCreate wires the send
 * text, which calls addpinglun only when the input is non-empty, and the back image, which hides
 * the soft keyboard before finishing. addpinglun shows a spinner dialog and posts act=feedback
 * with the message, plus the stored user id when one exists. The xUtils callback then dismisses
 * the dialog and either closes the screen or shows a toast.
 */
package com.net.sordy.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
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

import net.ralvevel.jdtshop.R;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackActivity extends Activity{
	private EditText txtpinglun;
	private TextView send_feedback;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);// 添加到Activity栈中管理
		setContentView(R.layout.activity_feed_back);
		txtpinglun = (EditText)findViewById(R.id.feedback_content);
		
		send_feedback = (TextView)findViewById(R.id.send_feedback);
		send_feedback.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Only an empty field is rejected; whitespace counts, so a single space has length
				// 1, passes, and is sent as the message.
				if (!(txtpinglun.getText().toString().length()<1)) {
					addpinglun();
				}else {
					ToastUtils.showToast(FeedBackActivity.this, "请输入内容");
				}
			}
		});
		
		ImageView imgback = (ImageView) this.findViewById(R.id.img_back);
		imgback.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// peekDecorView returns null when the window has no decor yet, in which case there
				// is no window token to hide the keyboard from.
				View view = getWindow().peekDecorView();
				if (view != null) {
					InputMethodManager inputmanger = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
					inputmanger.hideSoftInputFromWindow(view.getWindowToken(),
							0);
				}
				finish();
			}
		});
	}
	
	/**
	 * 评论提交网络请求
	 */
	private void addpinglun() {
		// Declared final so both request callbacks can dismiss the same dialog.
		final ProgressDialog pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage("提交意见中");
		pd.show();
		RequestParams params = new RequestParams();
		UserInfo user = DBUtils.getUserInfo();
		// Without a stored user the request is still sent, just without the user_id field.
		if (user != null) {
			params.addBodyParameter("user_id", user.getMyuserid());
		}
		params.addBodyParameter("act", "feedback");
		params.addBodyParameter("msg_content", txtpinglun.getText().toString());
		HttpUtils http = new HttpUtils();
		// 1 * 60 * 1000 = 60000 ms, a one-minute timeout.
		http.configTimeout(1 * 60 * 1000);
		http.send(HttpRequest.HttpMethod.POST, "https://www.shop.example/action.php", params,
				new RequestCallBack<String>() {

				public void onStart() {

				}

				public void onLoading(long total, long current,
						boolean isUploading) {

				}

				public void onSuccess(ResponseInfo<String> arg0) {
					// Dismissal is guarded so an exception from the dialog cannot stop the
					// response handling below.
					try {
						pd.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
					JSONObject jsonObject = null;
					// A parse failure leaves jsonObject null, so the getInt below throws into the
					// outer catch, which only logs, and no toast appears.
					try {
						jsonObject = new JSONObject(arg0.result);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					try {
						// error == 0 closes the activity; any other value toasts the server's
						// content string, or 提交失败 when content is missing.
						if (jsonObject.getInt("error") == 0) {
							ToastUtils.showToast(FeedBackActivity.this, "提交意见成功");
							finish();
						} else {
							try {
								ToastUtils.showToast(FeedBackActivity.this, jsonObject.getString("content"));
							} catch (Exception e) {
								ToastUtils.showToast(FeedBackActivity.this, "提交失败");
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				public void onFailure(HttpException arg0, String arg1) {
					try {
						pd.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
					ToastUtils.showToast(FeedBackActivity.this, "网络错误，请重试");
				}
			});
	}
	
	
}
