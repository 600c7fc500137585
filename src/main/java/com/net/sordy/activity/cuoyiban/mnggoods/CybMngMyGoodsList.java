/*
 * Lists the current user's own goods from the server in a pull-to-refresh list, one page of 20 at
 * a time. Pulling down runs initData(), which asks for page 1 and replaces the list; pulling up
 * runs loadMoreData(), which asks for the next page and appends it. Both write into goodsList, the
 * list the adapter draws from, and then notify the adapter. Tapping a row opens ModifyGoodsInfo
 * and tapping the image opens UploadGoodsInfo, both with request code 10001. When one of these
 * returns result 1000, onActivityResult reloads from page 1.
 */
package com.net.sordy.activity.cuoyiban.mnggoods;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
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
import com.net.sordy.activity.cuoyiban.mngorder.ShowLendList;
import com.net.sordy.adapter.GoodsListAdapter;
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

public class CybMngMyGoodsList extends Activity {

	private ListView mListView;
	private GoodsListAdapter mListAdapter;
	private boolean isGlobalMenuShow, isGrid, isSortUp;
	
	/**
	 * goodsList is the same list object the adapter was built with, so every clear or add here
	 * must be followed by notifyDataSetChanged() before the list view shows it.
	 */
	private ArrayList<GoodsInfo> goodsList = new ArrayList<GoodsInfo>();
	private ArrayList<GoodsInfo> goodsListCopy = new ArrayList<GoodsInfo>();
	
	private TextView mTvPrice, mTvPriceList,mTvPriceGrid;
	private TextView mTvSaleVolume,mTvSaleVolumeGrid,mTvSaleVolumeList;
	private ImageView mImgGlobal,mImgGlobalGrid,mImgGlobalList;
	private ImageView mImgPrice,mImgPriceGrid,mImgPriceList;
	private ImageView mImgOverlay;
	private ProgressBar mProgressBar;
	private ImageView mImgMenu,mImgMenuGrid,mImgMenuList;
	private View mLayoutGlobalMenu, mOverlayHeader;
	private int mLastFirstPosition;
	private EditText textView2;
	PullToRefreshListView mPullToRefreshListView;
	public BitmapUtils bitmapUtils;
	private int durationRotate = 700;
	private int durationAlpha = 500;
	private RelativeLayout relativeLayout_nologo;
	private RelativeLayout layout_category_topbar;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cybmngmygoodslist);
		// Images are cached on disk under the "sordygouwu" folder of external storage. RGB_565
		// uses 2 bytes per pixel instead of the 4 of ARGB_8888, which halves bitmap memory and
		// drops transparency.
		bitmapUtils = BitmapHelp.getBitmapUtils(getApplicationContext(), Environment.getExternalStorageDirectory() + "/sordygouwu/");
		bitmapUtils.configDefaultLoadingImage(R.drawable.load_logo);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.load_logo);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		bitmapUtils.configDiskCacheEnabled(true);
		fujina = (TextView) findViewById(R.id.fujina);
		fujina.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		TextView img_category_search_code = (TextView) findViewById(R.id.img_category_search_code);
		img_category_search_code.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(CybMngMyGoodsList.this, ShowLendList.class));
			}
		});
		ImageView imageView = (ImageView) findViewById(R.id.imageView);
		
		imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(CybMngMyGoodsList.this, UploadGoodsInfo.class), 10001);
			}
		});
		mPullToRefreshListView = (PullToRefreshListView) this.findViewById(R.id.listView1);  
        mListView = mPullToRefreshListView.getRefreshableView();  
		// BOTH turns on pull-down (reload) and pull-up (next page), the two callbacks set below.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH); 
		mListAdapter = new GoodsListAdapter(this, goodsList);
		// 绑定数据
		mListView.setAdapter(mListAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				try{
				//跳转
				GoodsInfo info = goodsList.get(position-1);
				Intent intent = new Intent(CybMngMyGoodsList.this,ModifyGoodsInfo.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("goodsinfo", info);
				intent.putExtras(bundle);
				startActivityForResult(intent, 10001);
				}catch(Exception e ){
				
				}
			}
		});
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				initData();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				loadMoreData();
			}  
        });  
        // getLoadingLayoutProxy(false, true) selects only the bottom loading layout, so these
        // labels apply to pull-up and the pull-down labels keep their defaults.
        mPullToRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多");
        mPullToRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("加载中");
        mPullToRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel("松开加载更多");
        initData();
	}
/**
 * The title view doubles as the back button and shows the total count after a reload.
 */
private TextView fujina;
	
	/**
	 * This is the 1-based number of the last page merged into goodsList. initData() resets it to 1
	 * and loadMoreData() moves it forward.
	 */
	private int page = 1;
	private int pagecount = 20;
	private void initData() {
		RequestParams params = new RequestParams();
		// When no user name is held, DBUtils.getUserInfo() is called first, and the request then
		// reads IntelComInfo.username again.
		if (IntelComInfo.username==null||IntelComInfo.username.equals("")) {
			DBUtils.getUserInfo();
		}
		// The name is sent with the "_14060" suffix, so "amy" is posted as "amy_14060";
		// loadMoreData() sends the same value.
		params.addBodyParameter("username", IntelComInfo.username+"_14060");
		params.addBodyParameter("pageSize", "20");
		params.addBodyParameter("pageNo", "1");
		// Resetting here makes the next pull-up ask for page 2.
		page=1;
		HttpUtils http = new HttpUtils();
		// The timeout is 60000 ms, that is 60 seconds.
		http.configTimeout(60000);
		http.send(HttpRequest.HttpMethod.POST, "https://www.shop.example/cuoyiban/getMyOwnGoodsList.jhtml", params,
				new RequestCallBack<String>() {

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {

					}

					@Override
					public void onStart() {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							// The refresh indicator is closed 200 ms later rather than at once;
							// the same delay is used in every callback.
							mPullToRefreshListView.postDelayed(new Runnable() {
	
								@Override
								public void run() {
									mPullToRefreshListView.onRefreshComplete();
	
								}}, 200);
						} catch (Exception e) {
							e.printStackTrace();
						}
						// If the body is not valid JSON, object stays null, the getInt below
						// throws, and the catch at the end only refreshes the adapter, leaving the
						// old rows.
						JSONObject object = null;
						try {
							object = new JSONObject(responseInfo.result);
						} catch (JSONException e1) {

							e1.printStackTrace();
						}
						try {
							int i = object.getInt("code");
							
							// Code 0 means the server has no goods for this user, so the old rows
							// are cleared and a toast is shown.
							if (i == 0) {
								goodsList.clear();
								mListAdapter.notifyDataSetChanged();
								ToastUtils.showToast(CybMngMyGoodsList.this, "暂时没有数据");
							} else {
								goodsList.clear();
								JSONArray arr = object.getJSONArray("infos");
							
								mPullToRefreshListView
									.setMode(PullToRefreshBase.Mode.BOTH);
								for (int m = 0; m < arr.length(); m++) {
									JSONObject temp = (JSONObject) arr.get(m);
									GoodsInfo goodsInfo = new GoodsInfo();
									goodsInfo.setGoodsId(temp.getInt("id")+"");
									goodsInfo.setGoodsImg(temp.getString("goodsimg"));
									goodsInfo.setGoodsdayprice(temp.getString("goodsdayprice"));
									goodsInfo.setGoodsdeposit(temp.getString("goodsdeposit"));
									goodsInfo.setGoodsplace(temp.getString("goodsplace"));
									goodsInfo.setGoodsstate(temp.getInt("goodsstate"));
									goodsInfo.setGoodsdes(temp.getString("goodsdes"));
									goodsInfo.setTtcount(temp.getInt("ttcount"));
									goodsInfo.setCatename(temp.getString("catename"));
									goodsInfo.setCateid(temp.getInt("cateid"));
									goodsInfo.setGoodsName(temp.getString("goodsname"));
									goodsList.add(goodsInfo);
								}
								// Every item carries the total, and the first one is read. A total
								// of 35 shows "商品管理(35)". A non-zero code with an empty "infos"
								// array makes get(0) throw, and the catch still refreshes the
								// adapter.
								fujina.setText("商品管理("+goodsList.get(0).getTtcount()+")");
								mListAdapter.notifyDataSetChanged();
							}
						} catch (Exception e) {
							e.printStackTrace();
							mListAdapter.notifyDataSetChanged();
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						try {
							mPullToRefreshListView.postDelayed(new Runnable() {

								@Override
								public void run() {
									mPullToRefreshListView.onRefreshComplete();
								}}, 200);
						} catch (Exception e) {
							try {
								e.printStackTrace();
							} catch (Exception e2) {
								e2.printStackTrace();
							}
						}
						try {
							ToastUtils.showToast(CybMngMyGoodsList.this,"网络不给力"+ msg);
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				});
	}

	private void loadMoreData() {
		RequestParams params = new RequestParams();
		if (IntelComInfo.username==null||IntelComInfo.username.equals("")) {
			DBUtils.getUserInfo();
		}
		params.addBodyParameter("username", IntelComInfo.username+"_14060");
		
		params.addBodyParameter("pageSize", "20");
		// The page is moved forward before the request. A bad body, code 0 or a network failure
		// moves it back, so after a failure from page 3 the next pull asks for page 4 again.
		page=page+1;
		params.addBodyParameter("pageNo", page+"");
		
		HttpUtils http = new HttpUtils();
		http.configTimeout(60000);
		http.send(HttpRequest.HttpMethod.POST, "https://www.shop.example/cuoyiban/getMyOwnGoodsList.jhtml", params,
				new RequestCallBack<String>() {

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {

					}

					@Override
					public void onStart() {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							mPullToRefreshListView.postDelayed(new Runnable() {

								@Override
								public void run() {
									mPullToRefreshListView.onRefreshComplete();

								}
							}, 200);
						} catch (Exception e) {
							e.printStackTrace();
						}
						JSONObject object = null;
						try {
							object = new JSONObject(responseInfo.result);
						} catch (JSONException e1) {

							e1.printStackTrace();
							page=page-1;
						}
						try {
							int i = object.getInt("code");
							
							if (i == 0) {
								page=page-1;
								mListAdapter.notifyDataSetChanged();
								ToastUtils.showToast(CybMngMyGoodsList.this, "没有更多了");
							} else {
								JSONArray arr = object.getJSONArray("infos");
								// Mode is set to BOTH only when the count is a multiple of 20. A
								// page of 20 (or 0) sets it; a page of 7 leaves the mode as it
								// was.
								if(arr.length()%20==0){
								mPullToRefreshListView
											.setMode(PullToRefreshBase.Mode.BOTH);
								}
								// Rows are appended after the ones already loaded, with no check
								// for duplicates.
								for (int m = 0; m < arr.length(); m++) {
									JSONObject temp = (JSONObject) arr.get(m);
									GoodsInfo goodsInfo = new GoodsInfo();
									goodsInfo.setGoodsId(temp.getInt("id")+"");
									goodsInfo.setGoodsImg(temp.getString("goodsimg"));
									goodsInfo.setGoodsdayprice(temp.getString("goodsdayprice"));
									goodsInfo.setGoodsdeposit(temp.getString("goodsdeposit"));
									goodsInfo.setGoodsplace(temp.getString("goodsplace"));
									goodsInfo.setGoodsstate(temp.getInt("goodsstate"));
									goodsInfo.setGoodsdes(temp.getString("goodsdes"));
									goodsInfo.setTtcount(temp.getInt("ttcount"));
									goodsInfo.setGoodsName(temp.getString("goodsname"));
									goodsInfo.setCatename(temp.getString("catename"));
									goodsInfo.setCateid(temp.getInt("cateid"));
									goodsList.add(goodsInfo);
								}

								mListAdapter.notifyDataSetChanged();
							}
						} catch (Exception e) {
							e.printStackTrace();
							mListAdapter.notifyDataSetChanged();
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						page=page-1;
						try {
							mPullToRefreshListView.postDelayed(new Runnable() {

								@Override
								public void run() {
									mPullToRefreshListView.onRefreshComplete();
								}
							}, 200);
						} catch (Exception e) {
							try {
								e.printStackTrace();
							} catch (Exception e2) {
								e2.printStackTrace();
							}
						}
						try {
							ToastUtils.showToast(CybMngMyGoodsList.this, "网络不给力"+msg);
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				});
	}
	private int menuSize;
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result 54321 checks the stored user again and switches between the no-login layout and
		// the list. Any exception in the switch is ignored.
		if(resultCode==54321){
			try {
				UserInfo userInfo = DBUtils.getUserInfo();
				if(userInfo==null){
					relativeLayout_nologo.setVisibility(View.VISIBLE);
					layout_category_topbar.setVisibility(View.GONE);
					mPullToRefreshListView.setVisibility(View.GONE);
				}else{
					relativeLayout_nologo.setVisibility(View.GONE);
					layout_category_topbar.setVisibility(View.VISIBLE);
					mPullToRefreshListView.setVisibility(View.VISIBLE);
				}
			} catch (Exception e) {
			}
		}else if(requestCode==10001&&resultCode==1000){
			try {
				mPullToRefreshListView.onRefreshComplete();  
	            mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);  
	            mPullToRefreshListView.setRefreshing(true);  
				initData();
			} catch (Exception e) {
				
			}
		}
	}
}
