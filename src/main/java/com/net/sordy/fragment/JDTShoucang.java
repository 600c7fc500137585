/*
 * Shows a pull-to-refresh list of companies fetched by POST and drawn by the inner adapter.
 * onCreateView inflates the layout once and caches it, then calls initListView before any request,
 * because the network callbacks use mPullToRefreshListView and mListAdapter. initData replaces the
 * shared goodsList with the "company" entries of the response, sending lng, lat and city when
 * stored GPS info exists. loadMoreData bumps page and appends the "infos" entries of a second
 * endpoint to the same list. Each network callback ends the refresh indicator after a 200 ms delay
 * and then tells the adapter to redraw.
 */
package com.net.sordy.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.net.sordy.bean.GoodsInfo;
import com.net.sordy.bean.GpsInfo;
import com.net.sordy.bean.IntelComInfo;
import com.net.sordy.utils.BitmapHelp;
import com.net.sordy.utils.DBUtils;
import com.net.sordy.utils.ToastUtils;

import java.util.ArrayList;

import net.ralvevel.jdtshop.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JDTShoucang extends Fragment{
	
	private View layout;
	public BitmapUtils bitmapUtils;
	PullToRefreshListView mPullToRefreshListView;
	private ListView mListView;
	
	GoodsListAdapter mListAdapter;
	/**
	 * Page counter for loadMoreData, which increments it before sending, so the first load-more
	 * asks for pageNo 2.
	 */
	int page=1;
	/**
	 * Shared by both loaders, the adapter and the click handler; initData clears it, loadMoreData
	 * only appends.
	 */
	private ArrayList<GoodsInfo> goodsList = new ArrayList<GoodsInfo>();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// A re-created view gets the cached layout with its existing list and adapter, and no new
		// request is sent.
		if(layout!=null)
		{
			return layout;
		}
		
		// Images are cached on disk under a folder on external storage; RGB_565 uses 2 bytes per
		// pixel instead of 4 for ARGB_8888, halving bitmap memory.
		bitmapUtils = BitmapHelp.getBitmapUtils(getActivity(), Environment.getExternalStorageDirectory() + "/sordygouwu/");
		bitmapUtils.configDefaultLoadingImage(R.drawable.load_logo);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.load_logo);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);  // 图片压缩
		bitmapUtils.configDiskCacheEnabled(true);
		layout=inflater.inflate(R.layout.jtdshoucang, container, false);
		
		// Must run before the lines below, since it assigns mPullToRefreshListView and
		// mListAdapter.
		initListView();
		mPullToRefreshListView.onRefreshComplete();
		
		// Only pull-down is enabled at first; loadMoreData switches to BOTH when a page's item
		// count is a multiple of 20.
		mPullToRefreshListView.setMode(Mode.PULL_FROM_START);
		// Shows the refresh indicator for the first load; the request callbacks close it with
		// onRefreshComplete.
		mPullToRefreshListView.setRefreshing(true);
		mPullToRefreshListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				initData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadMoreData();
			}
		});

		// getLoadingLayoutProxy(false, true) selects only the end (pull-up) loading layout, so
		// these labels apply to load-more, not to pull-down.
		ILoadingLayout loading = mPullToRefreshListView
				.getLoadingLayoutProxy(false, true);
		loading.setPullLabel("上拉加载更多");
		loading.setRefreshingLabel("加载中");
		loading.setReleaseLabel("松开加载更多");

		initData();
		return layout;
	}
	// 初始化数据
		private void initData() {
			RequestParams params = new RequestParams();
			// Location is optional; without stored GPS info the request carries only "act".
			GpsInfo mgpsinfo=DBUtils.getGpsInfo();
			if(mgpsinfo!=null)
			{
				// The empty catch leaves whatever was already added: if getUserAddress() returns
				// null, replace throws after lng and lat were set, so the request goes out with
				// those two and no city.
				try{
					params.addBodyParameter("lng", mgpsinfo.getJingdu());
					params.addBodyParameter("lat", mgpsinfo.getWeidu());
					// Removes every "市" from the address, so "北京市" is sent as "北京".
					params.addBodyParameter("city", mgpsinfo.getUserAddress().replace("市",""));
					Log.v("衬衫了", mgpsinfo.getUserAddress());
				}catch(Exception e)
				{
					
				}
			}
			
			params.addBodyParameter("act","companylist");
	
			HttpUtils http = new HttpUtils();
			// 60000 ms, a 60 second timeout.
			http.configTimeout(60000);
			http.send(HttpRequest.HttpMethod.POST,
					"https://www.shop.example/action.php", params,
					new RequestCallBack<String>(){

				@Override
				public void onStart() {

				}

				@Override
				public void onLoading(long total, long current,
						boolean isUploading) {
				}
				
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					try{
						// The indicator is closed after 200 ms on the list's own view thread.
						mPullToRefreshListView.postDelayed(new Runnable() {
							@Override
							public void run() {
								mPullToRefreshListView.onRefreshComplete();
							}
						}, 200);
					}catch(Exception e)
					{
						e.printStackTrace();
					}
					// If parsing fails json stays null and getJSONArray below throws, which is
					// caught and leaves the list empty.
					JSONObject json = null;
					try {
						Log.v("logs", responseInfo.result);
						json = new JSONObject(responseInfo.result);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					try {
						// Clearing before parsing makes each refresh replace the list rather than
						// append to it.
						goodsList.clear();
						ArrayList<GoodsInfo> goodsInfos=new ArrayList<GoodsInfo>();
						JSONArray jsons=json.getJSONArray("company");
						for(int i=0;i<jsons.length();i++){
							JSONObject goodsjson=(JSONObject) jsons.get(i);
							GoodsInfo mgoodsinfo=new GoodsInfo();
							// Company fields are stored in GoodsInfo slots: "brand" goes to
							// catename and "juli" to distance, which the adapter shows in tvNum
							// and tvPercent.
							mgoodsinfo.setGoodsId(""+goodsjson.getString("company_id"));
							mgoodsinfo.setGoodsImg(goodsjson.getString("pic"));
							mgoodsinfo.setAddress(goodsjson.getString("address"));
							mgoodsinfo.setTel(goodsjson.getString("phone"));
							mgoodsinfo.setCatename(goodsjson.getString("brand"));
							mgoodsinfo.setDistance(goodsjson.getString("juli"));
							mgoodsinfo.setGoodsName(goodsjson.getString("company_name"));
							goodsList.add(mgoodsinfo);
						}
						mListAdapter.notifyDataSetChanged();
					} catch (Exception e) {
						goodsList.clear();
						mListAdapter.notifyDataSetChanged();
						e.printStackTrace();
					}
				}
				
				@Override
				public void onFailure(HttpException error, String msg) {
					try{
						mPullToRefreshListView.postDelayed(new Runnable() {
							@Override
							public void run() {
								mPullToRefreshListView.onRefreshComplete();
							}
						}, 200);
					}catch(Exception e)
					{
						e.printStackTrace();
					}
					try{
					// On failure the current list is kept and only redrawn.
					mListAdapter.notifyDataSetChanged();
				}catch(Exception e2)
				{
						e2.printStackTrace();
				}
					try {
						
						// getActivity() can be null once the fragment is detached; the catch keeps
						// that from crashing the callback.
						ToastUtils.showToast(getActivity(), "网络不给力");
					} catch (Exception e) {
						e.printStackTrace();
					}
				
				}
				
			});
			
			
		}
		
		private void loadMoreData() {
			RequestParams params = new RequestParams();
			// DBUtils.getUserInfo() is called so IntelComInfo.username can be rechecked right
			// after.
			if(IntelComInfo.username==null||IntelComInfo.username.equals(""))
			{
				DBUtils.getUserInfo();
			}
			if(IntelComInfo.username!=null&&!IntelComInfo.username.equals(""))
			{
				// The server name is the stored username with "_14060" appended; without a user a
				// fixed placeholder name is sent.
				params.addBodyParameter("username",IntelComInfo.username+"_14060");
			}else
			{
				params.addBodyParameter("username","123456789_14060");
			}
			params.addBodyParameter("pageSize","20");
			// Incremented before the request whatever its outcome, so after two load-more calls
			// pageNo is 3.
			page++;
			params.addBodyParameter("pageNo",page+"");
			HttpUtils http = new HttpUtils();
			http.configTimeout(60000);
			http.send(HttpRequest.HttpMethod.POST,
					"https://www.shop.example/shopping/getGoodsListByCategoryId.jhtml", params,
					new RequestCallBack<String>(){

				@Override
				public void onStart() {
					
				}

				@Override
				public void onLoading(long total, long current,
						boolean isUploading) {
				}
				
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
			
					try{
						mPullToRefreshListView.postDelayed(new Runnable() {
							@Override
							public void run() {
								mPullToRefreshListView.onRefreshComplete();
							}
						}, 200);
					}catch(Exception e)
					{
						e.printStackTrace();
					}
					JSONObject json = null;
					try {
						json = new JSONObject(responseInfo.result);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					try {
						// A code of 0 means no more items; the list stays as it is and a toast
						// says so.
						if(json.getInt("code")==0)
						{
							mListAdapter.notifyDataSetChanged();
							ToastUtils.showToast(getActivity(), "没有更多了");
						}else{
							JSONArray jsons=json.getJSONArray("infos");
							// A page whose size is a multiple of 20 keeps pull-up enabled: 20
							// items set mode BOTH, 13 items leave the mode unchanged.
							if((jsons.length()%20)==0)
							{
								mPullToRefreshListView.setMode(Mode.BOTH);
							}
							for(int i=0;i<jsons.length();i++){
								JSONObject goodsjson=(JSONObject) jsons.get(i);
								GoodsInfo mgoodsinfo=new GoodsInfo();
								// The numeric id is turned into a string to fit GoodsInfo's id
								// field.
								mgoodsinfo.setGoodsId(""+goodsjson.getInt("id"));
								mgoodsinfo.setGoodsImg(goodsjson.getString("img"));
								mgoodsinfo.setSalecount(goodsjson.getInt("salecount"));
								mgoodsinfo.setGoodsPrice(goodsjson.getDouble("price"));
								mgoodsinfo.setGoodsName(goodsjson.getString("title"));
								goodsList.add(mgoodsinfo);
							}
							mListAdapter.notifyDataSetChanged();
						}

					} catch (Exception e) {
						
						e.printStackTrace();
					}
					
				}
				
				@Override
				public void onFailure(HttpException error, String msg) {
					try{
						mPullToRefreshListView.postDelayed(new Runnable() {
						@Override
						public void run() {
							mPullToRefreshListView.onRefreshComplete();
						}
					}, 200);
					}catch(Exception e)
					{
						e.printStackTrace();
					}
					try {
						
						ToastUtils.showToast(getActivity(), "网络不给力"+msg);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			
			
		}
		 private  void initListView(){
		        mPullToRefreshListView=(PullToRefreshListView) layout.findViewById(R.id.listView1);
		        mListView=mPullToRefreshListView.getRefreshableView();
		        mListAdapter=new GoodsListAdapter();
		        mListView.setAdapter(mListAdapter);
		        mListView.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						try{
							// position is offset by one for the header row the pull-to-refresh
							// list puts at position 0; tapping that header gives index -1, and the
							// exception is swallowed.
							GoodsInfo goodsinofs=goodsList.get(position-1);
							// Copies the image URL into the icon field of the tapped item; nothing
							// else happens on click.
							goodsinofs.setGoodsIcon(goodsinofs.getGoodsImg());
						}catch(Exception e)
						{
							
						}

					}
				});
		    }
		 
		 /**
		  * Reads goodsList directly, so every change to the list must be followed by
		  * notifyDataSetChanged on the UI thread.
		  */
		 class GoodsListAdapter extends BaseAdapter{
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View mView;
				ViewHolder mViewHolder;
				
				// Rows are recycled: a new row is inflated and its views cached in a ViewHolder
				// tag only when convertView is null.
				if (convertView==null) {
					mView=View.inflate(getActivity(), R.layout.item_goods_list_list, null);
					mViewHolder = new ViewHolder();
					mViewHolder.imgIcon = (ImageView) mView.findViewById(R.id.img_icon);
					mViewHolder.tvTitle = (TextView) mView.findViewById(R.id.tv_title);
					mViewHolder.tvPrice = (TextView) mView.findViewById(R.id.tv_price);
					mViewHolder.tvPercent = (TextView) mView.findViewById(R.id.tv_percent);
					mViewHolder.tvNum = (TextView) mView.findViewById(R.id.txths);
				    mView.setTag(mViewHolder);
				}else{
				    mView = convertView;
				    mViewHolder = (ViewHolder) mView.getTag();
				}
				GoodsInfo goodsinfo=goodsList.get(position);
				mViewHolder.tvTitle.setText(goodsinfo.getGoodsName());
				// tvPrice shows the company address, not a price.
				mViewHolder.tvPrice.setText(goodsinfo.getAddress());
				mViewHolder.tvPercent.setText(goodsinfo.getDistance());
				mViewHolder.tvNum.setText(goodsinfo.getCatename());
				
				// Loads the image asynchronously, showing the configured loading image until it
				// arrives or fails.
				bitmapUtils.display(mViewHolder.imgIcon, goodsinfo.getGoodsImg());

				return mView;
			}
			@Override
			public int getCount() {
				return goodsList.size();
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}
		 }
		 class ViewHolder {
		        ImageView imgIcon;
		        ImageView imgVip;
		        TextView tvTitle;
		        TextView tvPrice;
		        TextView tvPercent;
		        TextView tvNum;
		    }
}
