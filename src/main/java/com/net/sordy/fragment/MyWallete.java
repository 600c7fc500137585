/*
 * Shows the user's wallet balance with links to account details, recharge and query screens, or
 * login and sign-up links when no user is stored. updateuserinfo POSTs the stored username and
 * writes the "info" field of the reply into txtmyaount; the updateing flag keeps a second call
 * from sending while one request is pending. The same check on DBUtils.getUserInfo() runs in
 * onCreateView, setUserVisibleHint and onActivityResult, showing either the no-login panel or the
 * top bar and scroll view. onCreateView caches the inflated layout and onDestroyView detaches it
 * from its parent so the same view can be attached again.
 */
package com.net.sordy.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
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
import com.net.sordy.activity.LoginActivity;
import com.net.sordy.activity.SignUpActivity;
import com.net.sordy.activity.cuoyiban.payactivity.CybAccountDetails;
import com.net.sordy.activity.cuoyiban.payactivity.CybChargeMoney;
import com.net.sordy.activity.cuoyiban.payactivity.CybQueryMoeny;
import com.net.sordy.activity.cuoyiban.setting.CybSetting;
import com.net.sordy.bean.IntelComInfo;
import com.net.sordy.bean.UserInfo;
import com.net.sordy.utils.DBUtils;
import com.net.sordy.utils.ToastUtils;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import net.ralvevel.jdtshop.R;

import org.json.JSONException;
import org.json.JSONObject;

public class MyWallete extends Fragment{
	
	File file2;
	
	private ImageView imghead;
	private TextView edtaddress;
	private View layout;
	private RelativeLayout layout_category_topbar;
	private RelativeLayout relativeLayout_nologo;
	private ScrollView scrollView_mine;
	TextView txtmyaount;
	ProgressDialog pd;
	
	
	Button personal_login_button;
	private View mViewLogined;
	private View mViewNotLogined;
	private ImageView mImgUserIcon;
	private TextView mTvUid;

	private String uid;
	private String icon;	
	private TextView tv_more;
	
	public static final String KEY_PHOTO_PATH="photo_path";
	
	/**
	 * Set true before a request and back to false in both callbacks and when no username is found,
	 * so each call sends at most one request.
	 */
	Boolean updateing=false;
	public  void updateuserinfo()
	{
		 if(!updateing)
		 {
			 updateing=true;
			 RequestParams params = new RequestParams();
				if(IntelComInfo.username==null||IntelComInfo.username.equals("")||IntelComInfo.username.equals(null))
				{
					// Called so IntelComInfo.username can be rechecked on the next line.
					DBUtils.getUserInfo();
				}
				if(IntelComInfo.username!=null&&!IntelComInfo.username.equals("")&&!IntelComInfo.username.equals(null))
				{
					// The server name is the stored username with "_14060" appended.
					params.addBodyParameter("username",IntelComInfo.username+"_14060");
				
					HttpUtils http = new HttpUtils();
					http.configTimeout(60000);
					http.send(HttpRequest.HttpMethod.POST,
							"https://www.shop.example/cuoyiban/getUserAmount.jhtml", params,
							new RequestCallBack<String>() {
			
								@Override
								public void onStart() {
			
								}
			
								@Override
								public void onLoading(long total, long current,
										boolean isUploading) {
								}
			
								@Override
								public void onSuccess(ResponseInfo<String> responseInfo) {
									// Cleared first, so a later call can fetch again even if
									// parsing below fails.
									updateing=false;
									JSONObject json = null;
									try {
										json = new JSONObject(responseInfo.result);
									} catch (JSONException e) {
										e.printStackTrace();
									}
									
									try {
										// If the response was not valid JSON, json is null, the
										// call throws and the catch shows the failure toast.
										String amount=json.getString("info");
										txtmyaount.setText(amount);
									} catch (Exception e) {
										e.printStackTrace();
										ToastUtils.showToast(getActivity(), "获取账号余额失败，请重试");
										
									}
			
								}
			
								@Override
								public void onFailure(HttpException error, String msg) {
									updateing=false;
									try{
										// Dismissing is wrapped so the error toast still shows if
										// the dialog call throws.
										pd.dismiss();
										
									}catch(Exception e)
									{
										e.printStackTrace();
									}
									ToastUtils.showToast(getActivity(),  "网络错误，获取账号余额失败，请重试");
			
								}
							});
				}else
				{
					// not logged in: no request is sent, so allow a later retry
					updateing=false;
				}
		 }
		
		
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Reuses the cached layout; onDestroyView removes it from its old parent so it can be
		// returned here again.
		if(layout!=null)
		{
			return layout;
		}
		layout=inflater.inflate(R.layout.mywallete, container, false);
		
		// Must be assigned before updateuserinfo runs at the end of this method, because the
		// success callback writes the balance here.
		txtmyaount=(TextView)layout.findViewById(R.id.txtmyaount);
		
		TextView txtlogin=(TextView)layout.findViewById(R.id.txtlogin);
		TextView txtreg=(TextView)layout.findViewById(R.id.txtreg);
		txtlogin.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent inl=new Intent(getActivity(),LoginActivity.class);
				startActivity(inl);
			}
		});
		txtreg.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent inl=new Intent(getActivity(),SignUpActivity.class);
				startActivity(inl);
			}
		});

		 relativeLayout_nologo=(RelativeLayout)layout.findViewById(R.id.relativeLayout_nologo);
		 layout_category_topbar=(RelativeLayout)layout.findViewById(R.id.layout_category_topbar);
		 scrollView_mine=(ScrollView)layout.findViewById(R.id.scrollView_mine);
		//绑定事件
		 LinearLayout layout_mypalced=(LinearLayout)layout.findViewById(R.id.layout_mypalced);
		 layout_mypalced.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Intent intentTemp = new Intent(getActivity(), CybAccountDetails.class);	
					startActivity(intentTemp);
				}
			});
		 	LinearLayout layout_mypalcesa=(LinearLayout)layout.findViewById(R.id.layout_mypalcesa);
		 	layout_mypalcesa.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intentTemp = new Intent(getActivity(), CybChargeMoney.class);	
				startActivity(intentTemp);
			}
		});
		 	LinearLayout layout_mypalce=(LinearLayout)layout.findViewById(R.id.layout_mypalce);
		 	layout_mypalce.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intentTemp = new Intent(getActivity(), CybQueryMoeny.class);	
				startActivity(intentTemp);
			}
		});
			edtaddress=(TextView)layout.findViewById(R.id.edtaddress);
			tv_more=(TextView)layout.findViewById(R.id.tv_more);
			// A null user means nobody is logged in, so the login/sign-up panel is shown and the
			// wallet views hidden.
			UserInfo userinfo=DBUtils.getUserInfo();
			if(userinfo==null)
			 {
				relativeLayout_nologo.setVisibility(View.VISIBLE);
				layout_category_topbar.setVisibility(View.GONE);
				scrollView_mine.setVisibility(View.GONE);
			 }else{
				 relativeLayout_nologo.setVisibility(View.GONE);
				 layout_category_topbar.setVisibility(View.VISIBLE);
				 scrollView_mine.setVisibility(View.VISIBLE);
			 }
			// Sends a balance request on each fresh creation; with no stored username nothing is
			// sent.
			updateuserinfo();
		return layout;
	}
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// This can run before onCreateView has set the views; the catch swallows the resulting
		// exception.
		try{
		if (isVisibleToUser) {
			UserInfo userinfo=DBUtils.getUserInfo();		 
			// The balance is requested before the panels are toggled, so a null view in the
			// toggling does not stop the request.
			updateuserinfo();
			if(userinfo==null)
			 {
				relativeLayout_nologo.setVisibility(View.VISIBLE);
				layout_category_topbar.setVisibility(View.GONE);
				scrollView_mine.setVisibility(View.GONE);
			 }else{
				 relativeLayout_nologo.setVisibility(View.GONE);
				 layout_category_topbar.setVisibility(View.VISIBLE);
				 scrollView_mine.setVisibility(View.VISIBLE);
			 }
		}
		}catch(Exception e)
		{
			
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both checks below are independent: a result with request code 8001 and result code 54321
		// refreshes the panels twice.
		if(requestCode==8001)
		{
			try{
				UserInfo userinfo=DBUtils.getUserInfo();
				 
				if(userinfo==null)
				 {
					relativeLayout_nologo.setVisibility(View.VISIBLE);
					layout_category_topbar.setVisibility(View.GONE);
					scrollView_mine.setVisibility(View.GONE);
				 }else{
					 relativeLayout_nologo.setVisibility(View.GONE);
					 layout_category_topbar.setVisibility(View.VISIBLE);
					 scrollView_mine.setVisibility(View.VISIBLE);
				 }
				
			}catch(Exception e)
			{
				
			}
		}
		// Matches on the result code alone, whatever request produced it.
		if(resultCode==54321)
		{
			try{
				UserInfo userinfo=DBUtils.getUserInfo();
				if(userinfo==null)
				 {
					relativeLayout_nologo.setVisibility(View.VISIBLE);
					layout_category_topbar.setVisibility(View.GONE);
					scrollView_mine.setVisibility(View.GONE);
				 }else{
					 relativeLayout_nologo.setVisibility(View.GONE);
					 layout_category_topbar.setVisibility(View.VISIBLE);
					 scrollView_mine.setVisibility(View.VISIBLE);
				 }
				
			}catch(Exception e)
			{
				
			}
		}
		
		
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		 
		// 处理切换界面时，移除已存在的View。
		ViewGroup parent = (ViewGroup) layout.getParent();
		// A view can have only one parent, so detaching here lets onCreateView hand the same
		// layout to a new container.
		parent.removeView(layout);
	}

	private void updatelocation()
	{
		Intent intent=new Intent(getActivity(), CybSetting.class);
		// Starts the settings screen for a result with request code 30000; onActivityResult acts
		// on it only if it returns result code 54321.
		startActivityForResult(intent, 30000);
	}
	private void dial(String number){  
		
        // Reaches TelephonyManager's hidden getITelephony method by reflection and makes it
        // accessible.
        Class<TelephonyManager> c = TelephonyManager.class;  
        Method getITelephonyMethod =null;  
        try {  
            getITelephonyMethod = c.getDeclaredMethod("getITelephony",(Class[])null);  
            getITelephonyMethod.setAccessible(true);  

        } catch (SecurityException e) {  
            e.printStackTrace();  
        } catch (NoSuchMethodException e) {  
            e.printStackTrace();  
        }              
        try {  
            TelephonyManager tManager = (TelephonyManager) getActivity().getSystemService(getActivity().TELEPHONY_SERVICE);  
            Object iTelephony = null;  
            // Invokes getITelephony on the system telephony service, then looks up dial(String) on
            // the returned object and calls it with the number; each checked exception is only
            // printed.
            iTelephony = getITelephonyMethod.invoke(tManager,(Object[])null);  
            Method dial = iTelephony.getClass()  
                         .getDeclaredMethod("dial", String.class);  
            dial.invoke(iTelephony,number);  
            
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
