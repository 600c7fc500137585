/*
 * A screen on which a logged-in user checks a code and then redeems it, in two server steps. The
 * code is typed in or filled in from the scanner activity. A tap on the button runs checkCardSn,
 * which posts act=check_cardsn. If the server accepts the code, a dialog shows its reply, and
 * confirming it runs redeemCardSn, which posts act=hexiao with the same field. Both requests send
 * the stored user id and password, read txtcode when they are sent, and share the pd progress
 * dialog.
 */
package com.net.sordy.activity.jdt;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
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

public class JDTHxPwd extends Activity {
	/**
	 * Passed to startActivityForResult and matched in onActivityResult, so that the scanner's
	 * reply is routed to the code field.
	 */
	private static final int SCANNIN_GREQUEST_CODE = 1;
	private TextView txt_back;
	private EditText txtcode;
	private TextView txtcmpname;
	private Button btn_login;
	/**
	 * Holds the spinner for the latest request; each request replaces it with a new dialog, and
	 * its callbacks dismiss whatever pd refers to when they run.
	 */
	ProgressDialog pd;
	private ImageView imgsys;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jdthxpwd);
		txt_back=(TextView) findViewById(R.id.txt_back);
		txtcode=(EditText) findViewById(R.id.txtcode);
		txtcmpname=(TextView) findViewById(R.id.txtcmpname);
		btn_login=(Button) findViewById(R.id.btn_login);
		btn_login.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Only an empty field is rejected; a field of spaces still goes to the server.
				if(txtcode.getText().toString().length()==0){
					ToastUtils.showToast(JDTHxPwd.this, "请输入消费密码");
				}else{
					checkCardSn();
				}
			}
		});
		// If the stored user info cannot be read, the exception is swallowed and the name label
		// keeps its layout text.
		try{
			txtcmpname.setText(DBUtils.getUserInfo().getNickNname());
		}catch(Exception e){
		}
		imgsys=(ImageView) findViewById(R.id.imgsys);
		imgsys.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// 打开扫描界面扫描条形码或二维码
				Intent openCameraIntent = new Intent();
				openCameraIntent.setClass(JDTHxPwd.this, MipcaActivityCapture.class);
				// With FLAG_ACTIVITY_CLEAR_TOP, a scanner instance already in the task is brought
				// forward and the activities above it are cleared, instead of a second one being
				// stacked.
				openCameraIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(openCameraIntent, SCANNIN_GREQUEST_CODE);
			}
		});
		txt_back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case SCANNIN_GREQUEST_CODE:
			// This is the same view as txtcode, so a scan overwrites anything typed.
			TextView scanResult = (TextView) findViewById(R.id.txtcode);
			if (resultCode == RESULT_OK) {
				// On RESULT_OK the scanner must put the scanned text in the "result" extra. Any
				// result code other than OK or CANCELED is ignored.
				Bundle bundle = data.getExtras();
				scanResult.setText(bundle.getString("result"));
			} else if (resultCode == RESULT_CANCELED) {
				ToastUtils.showToast(this, "没有扫描出结果，请重试或者手动输入");
			}
			break;
		}
	}
	private void checkCardSn(){
		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage("正在验证密码");
		pd.show();
		TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);  
		String imei = tm.getDeviceId();
		 RequestParams params = new RequestParams();
		 UserInfo myinfo = DBUtils.getUserInfo();
		 // The act field chooses the server operation; the user id and password come from the
		 // local store on each call.
		 params.addBodyParameter("user_id", myinfo.getMyuserid());
		 params.addBodyParameter("password", myinfo.getPwd());
		 params.addBodyParameter("act", "check_cardsn");	
		 // The field is read when the request is built, so later edits do not change this request.
		 params.addBodyParameter("card_sn", txtcode.getText().toString());	
        HttpUtils http = new HttpUtils();
        // 60000 ms gives the request 60 seconds before it fails.
        http.configTimeout(60000);
    http.send(HttpRequest.HttpMethod.POST, "https://www.server.example/action.php", params, new RequestCallBack<String>() {

        @Override
        public void onStart() {
        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {
        }

        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
        	// Any exception from dismissing is only logged, so the reply is still handled.
        	try{
        	pd.dismiss();
        	}catch(Exception e){
        		e.printStackTrace();
        	}
        	JSONObject obj = null;
        	 try {
        	      obj = new JSONObject(responseInfo.result);
        	 }catch(JSONException e) {
        	      e.printStackTrace();
        	 }
        	 try{
				 // Only error equal to 1 counts as a rejection; any other value shows content as
				 // the confirmation text. A missing key throws, and the catch only logs it.
				 if(obj.getInt("error")==1){
					 ToastUtils.showToast(JDTHxPwd.this, "密码验证失败"+obj.getString("content"));
				 }else{
					 new AlertDialog.Builder(JDTHxPwd.this) 
					 .setTitle("确认消费") 
					 .setMessage(obj.getString("content")) 
					 .setIcon(R.drawable.app_icon) 
					 .setPositiveButton("确认消费", new DialogInterface.OnClickListener() { 
					 
					    public void onClick(DialogInterface dialog, int whichButton) { 
					    	// Redemption starts only from this button; the negative button simply
					    	// closes the dialog.
					    	redeemCardSn();
					    } 
					}) 
					 
					 .setNegativeButton("取消", new DialogInterface.OnClickListener() { 
					 
					     public void onClick(DialogInterface dialog, int whichButton) { 
					     } 
					 }) 
					 .show();
				 }
        	 }catch(Exception e){
        		 e.printStackTrace();
        	 }
        }

        @Override
        public void onFailure(HttpException error, String msg) {
          	try{
          	pd.dismiss();
        	}catch(Exception e){
        		e.printStackTrace();
        	}
            // Called on transport errors such as a timeout, not on a server rejection, which
            // arrives through onSuccess.
            ToastUtils.showToast(JDTHxPwd.this, "请检查网络");
        }
    });
	}
	/**
	 * Reads txtcode again when the user confirms, so the code that is redeemed is whatever the
	 * field holds at that moment.
	 */
	private void redeemCardSn(){
		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage("正在核销密码");
		pd.show();
		TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);  
		 RequestParams params = new RequestParams();
		 UserInfo myinfo = DBUtils.getUserInfo();
		 params.addBodyParameter("user_id", myinfo.getMyuserid());
		 params.addBodyParameter("password", myinfo.getPwd());
		 params.addBodyParameter("act", "hexiao");	
		 
		 //核销密码就是下面的内容（ txtcode.getText().toString() ）
		 params.addBodyParameter("card_sn", txtcode.getText().toString());	
      HttpUtils http = new HttpUtils();
      http.configTimeout(60000);
   http.send(HttpRequest.HttpMethod.POST, "https://www.server.example/action.php", params, new RequestCallBack<String>() {

       @Override
       public void onStart() {
       }

       @Override
       public void onLoading(long total, long current, boolean isUploading) {
       }

       @Override
       public void onSuccess(ResponseInfo<String> responseInfo) {
       	try{
       	pd.dismiss();
       	}catch(Exception e){
       		e.printStackTrace();
       	}
       	JSONObject obj = null;
       	 try {
       	      obj = new JSONObject(responseInfo.result);
       	 }catch(JSONException e) {
       	      e.printStackTrace();
       	 }
       	 try{
				 // The same error==1 rule as the check step decides between the failure and
				 // success toasts.
				 if(obj.getInt("error")==1){
					 ToastUtils.showToast(JDTHxPwd.this, "核销密码失败"+obj.getString("content"));
				 }else{
					 ToastUtils.showToast(JDTHxPwd.this, "核销密码成功"+obj.getString("content"));
					 // After a success the field is cleared and JDTBaobiaoListAct is opened on
					 // top; this screen stays in the back stack.
					 txtcode.setText("");						
					startActivity(new Intent(JDTHxPwd.this, 
							 JDTBaobiaoListAct.class));
				 }
       	 }catch(Exception e){
       		 e.printStackTrace();
       	 }
       }

       @Override
       public void onFailure(HttpException error, String msg) {
       	try{
       	// Dismissal is guarded here too, so the network message is always shown.
       	pd.dismiss();
       	}catch(Exception e){
       		e.printStackTrace();
       	}
           ToastUtils.showToast(JDTHxPwd.this, "请检查网络");
       }
   });
	}
}
