/*
 * Opens a web page in a WebView and closes itself when the page calls back through a JavaScript
 * bridge. The page address is a fixed host followed by the "url" extra. onCreate sets up the
 * WebView, builds the Handler, registers the bridge and calls init() before the first loadurl(),
 * because the Handler's show and hide messages act on the ProgressDialog that init() creates.
 * loadurl() shows the dialog and sends the request, and the WebChromeClient hides the dialog when
 * progress reaches 100. When the page passes 1, the bridge returns result code 340 with the
 * starting Intent; any other value just finishes.
 */
package com.net.sordy.activity.cuoyiban.location;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;

import com.net.sordy.activity.SysApplication;

import net.ralvevel.jdtshop.R;

public class ZhiFuAct extends Activity {
	WebView weView = null;
	private String imgurl;
	private String price;
	private String jjhid;
	private String siteid;
	private String goodsname;
	ImageView txtTextView;
	WebView  wv;
	@SuppressLint("SetJavaScriptEnabled") 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.zhifuact);
		SysApplication.getInstance().addActivity(this);
		Button button1 = (Button) findViewById(R.id.button1);
		button1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		Intent intent = getIntent();
		Bundle dataBundle = intent.getExtras();
		price = dataBundle.getString("price");
		siteid = dataBundle.getString("siteid");
		jjhid = dataBundle.getString("jjhid");
		imgurl = dataBundle.getString("imgurl");
		goodsname = dataBundle.getString("goodsname");
		
		wv = (WebView) findViewById(R.id.news_content);
		wv.getSettings().setJavaScriptEnabled(true);
		wv.getSettings().setSupportZoom(true);
		wv.getSettings().setBuiltInZoomControls(true);
		wv.getSettings().setUseWideViewPort(true);
		wv.getSettings().setLoadWithOverviewMode(true);
		// Runs on the main thread: message 0 shows the loading dialog, message 1 hides it, and
		// other values do nothing.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				if (!Thread.currentThread().isInterrupted()) {
					switch (msg.what) {
					case 0:
						pd.show();
						break;
					case 1:
						pd.hide();
						break;
					}
				}
				super.handleMessage(msg);
			}
		};
		wv.getSettings().setJavaScriptEnabled(true);
		// Page scripts reach this object as window.demo. Its methods are called on a WebView
		// background thread, so the finish is posted to the Handler to run on the main thread.
		wv.addJavascriptInterface(new Object() {
			@android.webkit.JavascriptInterface
			public void clickOnAndroid(final int i) {
				handler.post(new Runnable() {
					public void run() {
						if(i==1){
						// Only an argument of 1 gives the caller result code 340 with the original
						// Intent; other values close the page without setting a result.
						setResult(340, getIntent());
						finish();
						}else{
							finish();
						}
					}
				});
			}
		}, "demo");
		init();

		String url = getIntent().getStringExtra("url");
		loadurl(wv, "https://www.shop.example" + url,null);
	}

	ProgressDialog pd;

	public void init() {
		
		wv.getSettings().setJavaScriptEnabled(true);
		wv.getSettings().setDomStorageEnabled(true);

		wv.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url,byte[] owen) {
                loadurl(view,url,owen);  
                return true;  
			}
		});
		wv.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				if (progress == 100) {
					handler.sendEmptyMessage(1);  
	                }
				 super.onProgressChanged(view, progress); 
			}

		});
		pd = new ProgressDialog(this);  
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);  
        pd.setMessage("数据载入中，请稍候！");
	}
	Handler handler;
	byte[] owen;
	/**
	 * 加载链接
	 * 
	 * @param view
	 * @param url
	 * @param datas
	 */
	public void loadurl(final WebView view, final String url,final byte[] datas) {
		// Posting to the view runs the dialog and the load on the UI thread, and the dialog is
		// shown before postUrl starts the request.
		view.post(new Runnable(){
			public void run() {
				handler.sendEmptyMessage(0);
				Log.v("支付宝URL", url);
				view.postUrl(url, datas);
				
			};
		});
		
	}

	public class JavascriptInterface {
		private Context context;

		public JavascriptInterface(Context context) {
			this.context = context;
		}

	}

}
