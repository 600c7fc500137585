/*
 * Shows the signed-in user's orders of one type in a pull-to-refresh list and runs per-order
 * actions against the shop server. newInstance stores the order type in the arguments, onCreate
 * copies it into orderType, and onCreateView builds the list once and starts the first load;
 * setUserVisibleHint also loads when the page becomes visible with an empty list. initData fetches
 * page 1 and replaces goodsList, while loadMoreData appends the next page; pulling down or up on
 * the list triggers each. The action methods post a request, show a spinner held in the shared pd
 * field, toast the outcome and, after a successful cancel or receipt confirmation, reload from
 * page 1.
 */
package com.net.sordy.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.net.sordy.activity.jdt.JDTOrderDetailsInfoAct;
import com.net.sordy.activity.jdt.JDTReChoosePayAct;
import com.net.sordy.adapter.LendGoodsListAdapter;
import com.net.sordy.bean.GoodsInfo;
import com.net.sordy.bean.IntelComInfo;
import com.net.sordy.bean.UserInfo;
import com.net.sordy.utils.BitmapHelp;
import com.net.sordy.utils.DBUtils;
import com.net.sordy.utils.ToastUtils;

import java.util.ArrayList;

import net.ralvevel.jdtshop.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps list state in fields, so while the fragment instance lives, returning to it reuses layout,
 * goodsList and page instead of starting over.
 */
public class MyLendListFragment extends Fragment {

	private ListView mListView;
	private ImageView mImgMenuList;
	private TextView mTvSaleVolumeList;
	private TextView mTvPriceList;
	private ImageView mImgPriceList;
	
	private ImageView mImgMenuGrid;
	private TextView mTvSaleVolumeGrid;
	private TextView mTvPriceGrid;
	private ImageView mImgPriceGrid;
	
	private ImageView mImgMenu;
	
	private View mLayoutGlobalMenu;
	
	private TextView mTvSaleVolume;
	private ImageView mImgGlobal;
	private ImageView mImgGlobalList;
	private ImageView mImgGlobalGrid;
	
	private TextView mTvPrice;
	private ImageView mImgPrice;
	private boolean isSortUp; 
	
	private ImageView mImgOverlay;
	private ProgressBar mProgressBar;
	private LendGoodsListAdapter mListAdapter;

	private int mLastFirstPosition;
	private boolean isGlobalMenuShow;
	/**
	 * Rows shown by the adapter; initData clears and refills it, and loadMoreData appends to it.
	 * Its size also decides whether setUserVisibleHint triggers a load.
	 */
	private ArrayList<GoodsInfo> goodsList = new ArrayList<GoodsInfo>();
	private ArrayList<GoodsInfo> goodsListCopy = new ArrayList<GoodsInfo>();

	private boolean isGrid;
	private int durationRotate = 700;
	private int durationAlpha = 500;

	private View mOverlayHeader;

	private EditText textView2;

	/**
	 * Inflated root kept across onCreateView calls; onDestroyView detaches it from its parent so
	 * the same view can be returned and attached again.
	 */
	private View layout; 

	private boolean isvisibel = false;
	
	private int menuSize;

	/**
	 * Sent as order_type with every list request; set from the fragment argument in onCreate or
	 * through setOrderType, and a change takes effect on the next initData or loadMoreData call.
	 */
	private String orderType = "";
	
	public String getOrderType() {
		return orderType;
	}

	public void setOrderType(String orderType) {
		this.orderType = orderType;
	}

	private static final String ARG = "arg";

	public BitmapUtils bitmapUtils;
	
	 /**
	  * One spinner field shared by all actions: each action assigns a new dialog here, and
	  * callbacks dismiss whatever dialog the field holds when they run.
	  */
	 ProgressDialog pd;
	 
	PullToRefreshListView  mPullToRefreshListView;
	 /**
	  * Empty-state view, made visible when a list request yields no rows.
	  */
	 RelativeLayout relnodata;
	 
	 
	/**
	 * Asks the user to confirm cancelling the order, then posts the username and the order's
	 * number to the cancel endpoint; on code 1 it reloads page 1 via initData, otherwise it toasts
	 * the server's msg. Any exception while building the dialog is swallowed, and then no dialog
	 * appears.
	 */
	public void  delte(final GoodsInfo goodsinfo ) { 
		 //提示框  
       
		try{
		AlertDialog.Builder builder = new   AlertDialog.Builder(getActivity())  ; 
		builder.setTitle("取消订单")  ;  
		builder.setMessage("确定取消本订单")  ;  
		builder.setIcon(R.drawable.app_icon)  ;  
	
		builder.setPositiveButton("确定",  new   DialogInterface.OnClickListener() {  
	         
	        @Override  
	        public   void  onClick(DialogInterface dialog,  int  whichButton) {  
	         
	        RequestParams params = new  RequestParams();

        	 // The spinner is created inside the click handler, so it only appears after the user
        	 // confirms.
        	 pd = new ProgressDialog(getActivity());
			 pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			 pd.setMessage("正在玩命删除订单");
			 pd.show();
              
            // When no username is cached, DBUtils.getUserInfo() is called before the username is
            // read from IntelComInfo; its return value is not kept.
            if(IntelComInfo.username == null
					|| IntelComInfo.username.equals("")
					|| IntelComInfo.username.equals(null)) {
				 DBUtils.getUserInfo();
			}
             
				// The username goes out with a fixed suffix appended; if username is still null,
				// string concatenation sends the text null followed by that suffix.
				params.addBodyParameter("username", IntelComInfo.username+"_14060");
	            params.addBodyParameter("orderid", ""+goodsinfo.getOrderno());
	            
	              
	            HttpUtils http = new HttpUtils();
	    		// Timeout is 60000 ms, one minute.
	    		http.configTimeout(60000);
	    		//创建对象，配置超时
	    		http.send(HttpRequest.HttpMethod.POST, "https://www.shop.example/cuoyiban/appdelOrderOut.jhtml", params, new RequestCallBack<String>() {
	    			
	    			@Override
	    			public void onStart() {
	    			
	    			}
	    			@Override
	    			public void onLoading(long total, long current,
	    					boolean isUploading) {
	    				// Progress is only shown while uploading: with 512 of 2048 bytes sent, 100
	    				// * 512 / 2048 gives 25, shown as 25%. A zero total makes the division
	    				// throw, and the empty catch keeps the previous message.
	    				if (isUploading) {
	    					try {
								long cc = 100L * current / total;
								pd.setMessage("订单删除中"+cc +"%");
							} catch (Exception e) {
							}	
	    				}
	    			}
	    			
	    			@Override
	    			public void onSuccess(
	    					ResponseInfo<String> responseInfo) {
	    				// The spinner is dismissed first so it closes on every success path,
	    				// including replies that are not JSON.
	    				try {
							pd.dismiss();
						} catch (Exception e) {
							e.printStackTrace();
						}
	    			    
	    		        JSONObject object = null;
	    				try {
	    					// If the body is not JSON, object stays null and the getInt below
	    					// throws, which lands in the catch and shows the generic failure
	    					// toast.
	    					object = new JSONObject(responseInfo.result);
	    				} catch (JSONException e1) {
	    					e1.printStackTrace();
	    				}
	    				try {
							int i = object.getInt("code");
							// Only code 1 counts as success; any other code shows the server's msg
							// text, and a missing msg also falls to the catch.
							if(i==1){
								ToastUtils.showToast(
										getActivity(),
										"删除订单成功");
								// Reloads from page 1 so the list reflects the server's state
								// after the cancel.
								initData();
								
							}else{
								ToastUtils.showToast(
										getActivity(),
										object.getString("msg"));
							}
					 
						} catch (Exception e) {
							e.printStackTrace();
							ToastUtils.showToast(
									getActivity(),
									"订单删除失败，请重试");
						}
	    			}
	    	
	    			@Override
	    			public void onFailure(HttpException error,
	    					String msg) {
	    				try {
							pd.dismiss();
						} catch (Exception e) {
							e.printStackTrace();
						}
	    				// A network failure leaves the list untouched; only the spinner closes and
	    				// a toast appears.
	    				ToastUtils.showToast(
	    						getActivity(),
								"网络错误，订单删除失败，请重试");
	    			}
	    		});
						 
	        }  
	    })  ;    
	    // The cancel button's handler is empty; the dialog closes and no request is made.
	    builder.setNegativeButton("取消" ,  new   DialogInterface.OnClickListener() {  
	         
	        @Override  
	        public   void  onClick(DialogInterface dialog,  int  whichButton) {  
	         
	              
	        }  
	    })  ;  
	    builder.show(); //显示对话框 
		}catch(Exception e){
			
		}
	} 
	
	/**
	 * Creates the fragment with its order type stored under ARG in the arguments bundle, so the
	 * value comes back with the fragment; onCreate reads it into orderType.
	 */
	public static  MyLendListFragment  newInstance(String arg){
		MyLendListFragment fragment= new MyLendListFragment();
		Bundle bundle = new Bundle();
		bundle.putString(ARG, arg);
		fragment.setArguments(bundle);
		return fragment;
	}


	/**
	 * Posts the receipt confirmation right away, with no confirm dialog, using the same username
	 * and order-number parameters as delte; code 1 reloads page 1, and other codes toast msg or a
	 * fallback when msg is absent.
	 */
	public void   confirmReceipt(
			final GoodsInfo mGoodsInfo) {
		try{
		
	        
			   RequestParams params = new  RequestParams();

        	 pd = new ProgressDialog(getActivity());
			 pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			 pd.setMessage("正在确定收到货");
			 pd.show();
              
            if(IntelComInfo.username == null
					|| IntelComInfo.username.equals("")
					|| IntelComInfo.username.equals(null)) {
				 DBUtils.getUserInfo();
			}
             
				params.addBodyParameter("username", IntelComInfo.username+"_14060");
	            params.addBodyParameter("orderid", ""+mGoodsInfo.getOrderno());
	            
	              
	            HttpUtils http = new HttpUtils();
	    		http.configTimeout(60000);
	    		//创建对象，配置超时
	    		http.send(HttpRequest.HttpMethod.POST, "https://www.shop.example/cuoyiban/appConfirmOrderOut.jhtml", params, new RequestCallBack<String>() {
	    			
	    			@Override
	    			public void onStart() {
	    			
	    			}
	    			@Override
	    			public void onLoading(long total, long current,
	    					boolean isUploading) {
	    				// Same upload percentage as in delte, for example 25% at 512 of 2048
	    				// bytes.
	    				if (isUploading) {
	    					try {
								long cc = 100L * current / total;
								pd.setMessage("努力确定中"+cc +"%");
							} catch (Exception e) {
							}	
	    				}
	    			}
	    			
	    			@Override
	    			public void onSuccess(
	    					ResponseInfo<String> responseInfo) {
	    				try {
							pd.dismiss();
						} catch (Exception e) {
							e.printStackTrace();
						}
	    			    
	    		        JSONObject object = null;
	    				try {
	    					object = new JSONObject(responseInfo.result);
	    				} catch (JSONException e1) {
	    					e1.printStackTrace();
	    				}
	    				try {
							int i = object.getInt("code");
							if(i==1){
								ToastUtils.showToast(
										getActivity(),
										"确认收货成功");
								initData(); 
							}else{
								// The nested try keeps a missing msg from reaching the outer
								// catch, so this fallback text is shown instead.
								try{
									ToastUtils.showToast(
											getActivity(),
											object.getString("msg")); 
								}catch(Exception evv){
									ToastUtils.showToast(
											getActivity(),
											"商品确认收货失败，请刷新后重试");
								}
							}
					 
						} catch (Exception e) {
							e.printStackTrace();
							ToastUtils.showToast(
									getActivity(),
									"商品确定收货失败，请刷新后重试");
						}
	    			}
	    	
	    			@Override
	    			public void onFailure(HttpException error,
	    					String msg) {
	    				try {
							pd.dismiss();
						} catch (Exception e) {
							e.printStackTrace();
						}
	    				ToastUtils.showToast(
	    						getActivity(),
								"网络错误，确定商品收货失败，请重试");
	    			}
	    		});
						 
		}catch(Exception e){
			
		}
	
	
	 
	}

  

	/**
	 * Opens the order details screen for the row, passing its order_id and a seeorder marker
	 * extra; a failure to start it is only logged.
	 */
	public  void showOrderDetails(GoodsInfo mGoodsInfo) {
  	try {
      
  		Intent intent = new Intent(getActivity(), JDTOrderDetailsInfoAct.class); 
		intent.putExtra("orderid", mGoodsInfo.getOrder_id());
		intent.putExtra("seeorder", "seeorder");  
		startActivity(intent);
  		
		} catch (Exception ex) {
			ex.printStackTrace();
		} 
		
	}

	/**
	 * Requests payment data for an order with the stored user id and password and act
	 * order_payinfo, then opens the pay-method screen. Success here is error 0, unlike the code 1
	 * checks in delte and confirmReceipt.
	 */
	public  void requestPayInfo(final String order_id, final GoodsInfo goodsInfo) {
		try{
			RequestParams params = new  RequestParams();

        	 pd = new ProgressDialog(getActivity());
			 pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			 pd.setMessage("正在请求支付信息");
			 pd.show();
              
             UserInfo info = DBUtils.getUserInfo();
				params.addBodyParameter("user_id", info.getMyuserid());
	            params.addBodyParameter("password", info.getPwd()); 
	            
	            // num and submit_type are sent as fixed values of 1.
	            params.addBodyParameter("act", "order_payinfo"); 
	            params.addBodyParameter("num", "1");
	            params.addBodyParameter("submit_type", "1");
	            params.addBodyParameter("order_id", order_id); 
	            
	              
	            HttpUtils http = new HttpUtils();
	    		http.configTimeout(60000);
	    		//创建对象，配置超时
	    		http.send(HttpRequest.HttpMethod.POST, "https://www.shop.example/action.php", params, new RequestCallBack<String>() {   
	    			
	    			@Override
	    			public void onStart() {
	    			
	    			}
	    			
	    			@Override
	    			public void onLoading(long total, long current,
	    					boolean isUploading) {
	    				if (isUploading) {
	    					try {
								long cc = 100L * current / total;
								pd.setMessage("努力提交中"+cc +"%");
							} catch (Exception e) {
							}	
	    				}
	    			}
	    			
	    			@Override
	    			public void onSuccess(
	    					ResponseInfo<String> responseInfo) {
	    				try {
							pd.dismiss();
						} catch (Exception e) {
							e.printStackTrace();
						}
	    			    
	    		        JSONObject object = null;
	    				try {
	    					object = new JSONObject(responseInfo.result);
	    				} catch (JSONException e1) {
	    					e1.printStackTrace();
	    				}
	    				try {
							int i = object.getInt("error");
							if(i==0){ 
								ToastUtils.showToast(
										getActivity(),
										"订单已生成，请支付订单");
								
					  
								String alipay  = object.getString("alipay");
								
								// mgoodsinfo is the same object as the caller's goodsInfo, so the
								// order_id, alipay and wxpay fields set below also change that
								// object.
								GoodsInfo mgoodsinfo = goodsInfo;
								mgoodsinfo.setOrder_id(order_id);
								mgoodsinfo.setAlipay(alipay);
								
								// The wxpay object must carry appid, mch_id, nonce_str, prepay_id,
								// sign and timestamp; any missing key throws before the screen
								// opens and gives the failure toast.
								JSONObject tmp = object.getJSONObject("wxpay");
								mgoodsinfo.setWxappid(tmp.getString("appid")); 
								mgoodsinfo.setWxmch_id(tmp.getString("mch_id")); 
								mgoodsinfo.setWxnonce_str(tmp.getString("nonce_str")); 
								mgoodsinfo.setWxprepay_id(tmp.getString("prepay_id")); 
								mgoodsinfo.setWxsign(tmp.getString("sign")); 
								mgoodsinfo.setWxtimestamp(tmp.getString("timestamp"));
								
								Intent ccintent = new Intent(getActivity(),JDTReChoosePayAct.class);
								// putExtra with an object requires GoodsInfo to be Serializable or
								// Parcelable; the pay screen receives it under the key info.
								ccintent.putExtra("info", mgoodsinfo);
								startActivity(ccintent); 
								
								
							}else{
								// On a non-zero error the server's content text is shown, or a
								// generic message when content is missing.
								try{
									ToastUtils.showToast(
											getActivity(),
											object.getString("content"));
								}catch(Exception vvv){
									ToastUtils.showToast(
											getActivity(),
											"订单生成失败");
								} 
							}
					 
						} catch (Exception e) {
							e.printStackTrace();
							ToastUtils.showToast(
									getActivity(),
									"订单生成失败");
						}
	    			}
	    			
	    			@Override
	    			public void onFailure(HttpException error,
	    					String msg) {
	    				try {
							pd.dismiss();
						} catch (Exception e) {
							e.printStackTrace();
						}
	    				ToastUtils.showToast(
	    						getActivity(),
								"网络错误，订单失败，请重试");
	    			}
	    		});
						 
		}catch(Exception e){
			
		} 
	
	} 
	/**
	 * Starts payment for a row by passing the row's own order_id and the row object to
	 * requestPayInfo.
	 */
	public  void gotopay(GoodsInfo mGoodsInfo) {
		try { 
			requestPayInfo(mGoodsInfo.getOrder_id(),mGoodsInfo);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
	}

	/**
	 * Loads the first page when the page becomes visible and holds no rows. Before onCreateView
	 * has run, mListAdapter is null, so initData returns without a request and the load happens in
	 * onCreateView instead.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		try{
		if (isVisibleToUser) {
			isvisibel =true; 
			
			if(goodsList.size()==0){
				initData();
			}
			 
		} else {
			isvisibel = false;
		
		}}catch(Exception e){
			
		}
	}

	@Override
	public void onCreate(Bundle state) {
		super.onCreate(state);
		try{
		Bundle bundle = getArguments();
		if (bundle != null) {
			// orderType keeps its empty default when no arguments were set.
			orderType = bundle.getString(ARG);
		} }catch(Exception e ){
			 
		}
	}

	/**
	 * Configures the image loader on every call: a disk cache under a folder on external storage,
	 * loading and failure placeholders, and RGB_565 bitmaps.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		bitmapUtils = BitmapHelp.getBitmapUtils(getActivity()
				.getApplicationContext(), Environment
				.getExternalStorageDirectory() + "/sordygouwu/");
	    bitmapUtils.configDefaultLoadingImage(R.drawable.load_logo);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.load_logo);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);//设置图片的质量
		bitmapUtils.configDiskCacheEnabled(true);
  
		// Returning the cached layout skips listener setup and the initial load, so the existing
		// rows are reused as they are.
		if (layout != null) {
		 return layout;
		} else {
			layout = inflater.inflate(R.layout.cybmyborrowedlistfragment, container, false);
		}

  
		relnodata = (RelativeLayout) layout
				.findViewById(R.id.relnodata);
		
		
		//商品列表
		
		mPullToRefreshListView = (PullToRefreshListView) layout.findViewById(R.id.listView1);
		// The pull-to-refresh widget wraps a ListView; the adapter and click listener go on that
		// inner view.
		mListView = mPullToRefreshListView.getRefreshableView();
		// BOTH enables pull-down refresh and pull-up paging; initData narrows this to pull-down
		// only when the server reports no more pages.
		mPullToRefreshListView.setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.BOTH);
		// The adapter receives this fragment and goodsList; the list code below mutates goodsList
		// and then calls notifyDataSetChanged.
		mListAdapter = new LendGoodsListAdapter(this, goodsList);
		mListView.setAdapter(mListAdapter); 
		// Row taps do nothing here.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
		
			}
		});
		  DBUtils.getUserInfo();
		  
		// 获取商品列表
		mPullToRefreshListView
				.setOnRefreshListener(new com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2<ListView>() {

					// Pull down reloads from page 1; pull up fetches the next page.
					@Override
					public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
						initData();
						 
					}

					@Override
					public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
 	                   loadMoreData();
					}
				});

		// The labels go on the pull-up end only, because getLoadingLayoutProxy(false, true)
		// excludes the start.
		mPullToRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel(
				"上拉加载更多");
		mPullToRefreshListView.getLoadingLayoutProxy(false, true)
				.setRefreshingLabel("加载中");
		mPullToRefreshListView.getLoadingLayoutProxy(false, true)
		.setReleaseLabel("松开加载更多");
		 
		
		
		// First load; initData proceeds because mListAdapter is now set.
		initData();
		return layout;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Detaches the kept layout from its old container so onCreateView can return it for a new
		// one.
		ViewGroup parent = (ViewGroup) layout.getParent();
		parent.removeView(layout);
	}
 
	//第一次请求
	private int page = 1;
	private int pagecount = 20;

	/**
	 * Set while an initData request is in flight and cleared in both callbacks, so repeated pulls
	 * or visibility changes do not start a second page-1 load.
	 */
	boolean  haswork = false;

   
	//获取商品列表
public void  initData(){ 
	// Fetches page 1 of the order list and replaces goodsList with it. The request is skipped
	// while another initData is in flight or before the adapter exists; page is reset to 1 so a
	// following loadMoreData asks for page 2.
	if(haswork==false && mListAdapter!=null){
		haswork = true;
	RequestParams params = new RequestParams();

	UserInfo info = DBUtils.getUserInfo();
	
		params.addBodyParameter("user_id", info.getMyuserid());
        params.addBodyParameter("password", info.getPwd());
        // Page size is fixed at 20 and the page number at 1, whatever the page field holds.
        params.addBodyParameter("size", "20");
        params.addBodyParameter("page", 1+"");
        params.addBodyParameter("order_type", orderType);
        Log.v("mytyoe===========", orderType+"=====================");
        params.addBodyParameter("act", "order_list"); 
        page = 1; 
          
        HttpUtils http = new HttpUtils();
		http.configTimeout(60000);
		//创建对象，配置超时
		http.send(HttpRequest.HttpMethod.POST, "https://www.shop.example/action.php", params, new RequestCallBack<String>() {
			
			@Override
			public void onStart() {
			}
			@Override
			public void onLoading(long total, long current,
					boolean isUploading) {
			}
			
			@Override
			public void onSuccess(
					ResponseInfo<String> responseInfo) {
				try{
					haswork = false;
					// The flag is cleared first so a new refresh can start, then onRefreshComplete
					// is posted 200 ms later to end the pull animation.
					mPullToRefreshListView.postDelayed(new Runnable() {
						@Override
						public void run() {
								mPullToRefreshListView.onRefreshComplete();
						}
					}, 200);
					
				 
				}catch(Exception e){
					e.printStackTrace();
				}
				
		        JSONObject object = null;
				try {
					object = new JSONObject(responseInfo.result);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				
				try {
					
					// Any non-zero error clears the rows and shows the empty view; both totalPage
					// branches do the same, and a missing totalPage falls to the catch with the
					// same outcome.
					int i = object.getInt("error");
					if (i != 0) {
						int totalPage = object.getInt("totalPage");
						if(totalPage!=0){
							goodsList.clear();
							mListAdapter.notifyDataSetChanged();
							relnodata.setVisibility(View.VISIBLE);   
						}else{
						    goodsList.clear();
						    mListAdapter.notifyDataSetChanged();
							relnodata.setVisibility(View.VISIBLE); 
						}
					} else{ 
						
						int totalPage = object.getInt("totalPage");
						// With error 0, a totalPage of 0 means there are no orders, so the empty
						// view is shown.
						if(totalPage==0){
							goodsList.clear();
							mListAdapter.notifyDataSetChanged();
							relnodata.setVisibility(View.VISIBLE);

						}else{
							// Rows are cleared before parsing and the adapter is notified only
							// after the loop; a parse error part-way is handled by the catch
							// clearing the list again.
							goodsList.clear();
							 
							relnodata.setVisibility(View.GONE);
							JSONArray arr = object.getJSONArray("data"); 
							
							// hasMore 1 keeps pull-up paging; any other value allows pull-down
							// only, so the user cannot request pages past the end.
							int hasMore = object.getInt("hasMore");
							if(hasMore==1){
								mPullToRefreshListView.setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.BOTH);	  
							}else{
								mPullToRefreshListView.setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.PULL_FROM_START);	 
							}
							
							
							
							for(int m =0;m<arr.length();m++){
								JSONObject temp = (JSONObject) arr.get(m);
								 
								GoodsInfo goodsInfo = new GoodsInfo();
								
								// order_id arrives as an integer and is stored as text.
								goodsInfo.setOrder_id(temp
										.getInt("order_id")+"");
								
								goodsInfo.setOrder_sn(temp
										.getString("order_sn"));				//订单号
								
								goodsInfo.setGoodsName(temp
										.getString("goods_name"));
								
								goodsInfo.setGoods_number(temp
										.getString("goods_number"));		 	//商品数量 
								
								goodsInfo.setPrice(temp
										.getString("goods_price"));
								
								// order_status is optional here: when absent, the row is still
								// added without setOrder_status being called.
								try{
								goodsInfo.setOrder_status(temp
										.getString("order_status"));
								
								}catch(Exception e){
									
								}
								goodsInfo.setGoodsImg(temp
										.getString("goods_pic"));
								goodsInfo.setStatus_code(temp
										.getString("status_code"));
								
								goodsList.add(goodsInfo);
							}
								
							mListAdapter.notifyDataSetChanged();		
						}
		

					}
			 
				} catch (Exception e) {
					// Any parse or key error leaves an empty list with the empty view shown.
					goodsList.clear();
					 
				  
					mListAdapter.notifyDataSetChanged();
					 
				  
					relnodata.setVisibility(View.VISIBLE);
					e.printStackTrace(); 
				}
			}
	
			@Override
			public void onFailure(HttpException error,
					String msg) {
				
				try{
					haswork = false;
					mPullToRefreshListView.postDelayed(new Runnable() {
						@Override
						public void run() {
								mPullToRefreshListView.onRefreshComplete();
						}
					}, 200);
					
				 
					
				}catch(Exception e){
					e.printStackTrace();
				}
				try{
			 
				// On network failure the message from xUtils is appended to the toast; the list is
				// cleared and the empty view hidden, so neither rows nor the empty state show.
				ToastUtils.showToast(
						getActivity(),
						"网络不给力"+msg);
				 
				 
			    
			    goodsList.clear();
				mListAdapter.notifyDataSetChanged();
				relnodata.setVisibility(View.GONE);
			    
			    
				}catch(Exception e){
					e.printStackTrace();
				}
					
			}
		});
  
	}

         } 
	
	
	/**
	 * Appends the next page. page is increased before the request and decreased again on a server
	 * error or network failure, so the next pull asks for the same page: after initData page is 1,
	 * a pull asks for 2, a failure returns it to 1, and the next pull asks for 2 again. Unlike
	 * initData, haswork is not consulted.
	 */
	private void loadMoreData(){
		 
	
		RequestParams params = new RequestParams();

		UserInfo info = DBUtils.getUserInfo();
		
			params.addBodyParameter("user_id", info.getMyuserid());
	        params.addBodyParameter("password", info.getPwd());
	        params.addBodyParameter("size", "20");
	    	page++;
	        params.addBodyParameter("page", page+"");
	        params.addBodyParameter("order_type", orderType);
	        params.addBodyParameter("act", "order_list"); 
	          
	        HttpUtils http = new HttpUtils();
			http.configTimeout(60000);
			//创建对象，配置超时
			http.send(HttpRequest.HttpMethod.POST, "https://www.shop.example/action.php", params, new RequestCallBack<String>() {
				
				@Override
				public void onStart() {
				}
				@Override
				public void onLoading(long total, long current,
						boolean isUploading) {
				}
				
				@Override
				public void onSuccess(
						ResponseInfo<String> responseInfo) {
					try{
						 
						// The pull animation ends 300 ms after a reply.
						mPullToRefreshListView.postDelayed(new Runnable() {
							@Override
							public void run() {
									mPullToRefreshListView.onRefreshComplete();
							}
						}, 300);
					}catch(Exception e){
						e.printStackTrace();
					}
			        JSONObject object = null;
					try {
						object = new JSONObject(responseInfo.result);
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					
					try {
						
						int i = object.getInt("error");
						if (i != 0) {
							// On error the page step is undone; with a non-zero totalPage the
							// existing rows stay, otherwise the list is emptied and the empty view
							// shown.
							page--;
							int totalPage = object.getInt("totalPage");
							if(totalPage!=0){
								mListAdapter.notifyDataSetChanged();
							}else{
							    goodsList.clear();
							    mListAdapter.notifyDataSetChanged();
								relnodata.setVisibility(View.VISIBLE);
							}
						} else{ 
							
							int totalPage = object.getInt("totalPage");
							if(totalPage==0){
								goodsList.clear();
								mListAdapter.notifyDataSetChanged();
								relnodata.setVisibility(View.VISIBLE);

							}else{
 
								// Unlike initData, rows are appended without clearing, and hasMore
								// is not read, so the pull mode set by the last initData stays.
								relnodata.setVisibility(View.GONE);
								JSONArray arr = object.getJSONArray("data"); 
								for(int m =0;m<arr.length();m++){
									JSONObject temp = (JSONObject) arr.get(m);
									 
									GoodsInfo goodsInfo = new GoodsInfo();
									
									goodsInfo.setOrder_id(temp
											.getInt("order_id")+"");
									
									goodsInfo.setOrder_sn(temp
											.getString("order_sn"));				//订单号
									
									goodsInfo.setGoodsName(temp
											.getString("goods_name"));
									
									goodsInfo.setGoods_number(temp
											.getString("goods_number"));		 	//商品数量 
									
									goodsInfo.setPrice(temp
											.getString("goods_price"));
									
									// order_status is read without its own try here: if absent,
									// the outer catch ends the loop and only logs.
									goodsInfo.setOrder_status(temp
											.getString("order_status"));		 	//订单状态
									
									
									goodsInfo.setStatus_code(temp
											.getString("status_code"));		 	//订单状态code
									
									goodsInfo.setGoodsImg(temp
											.getString("goods_pic"));
									goodsList.add(goodsInfo);
								}
									
								mListAdapter.notifyDataSetChanged();		
							}
			

						}
				 
					} catch (Exception e) {
						e.printStackTrace(); 
					}
				}
		
				@Override
				public void onFailure(HttpException error,
						String msg) {
					try{
						mPullToRefreshListView.postDelayed(new Runnable() {
							@Override
							public void run() {
									mPullToRefreshListView.onRefreshComplete();
							}
						}, 200);
					}catch(Exception e){
						e.printStackTrace();
					}
					// A failed fetch undoes the page step so the same page is requested next time;
					// the existing rows are kept.
					page--;
					try{
					ToastUtils.showToast(
							getActivity(),
							"网络不给力"+msg);
					
					
					}catch(Exception e){
						e.printStackTrace();
					}
						
				}
			});
	              
	}
		 
 
	
	
}
