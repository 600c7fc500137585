/*
 * Shows a paged, pull-to-refresh list of orders fetched by POST from a shopping endpoint, and
 * opens a detail screen when a row is tapped. onCreate wires the list and adapter, then initData
 * loads page one and replaces goodsList, while a pull-up triggers loadMoreData, which appends the
 * next page. Both requests share the page counter and goodsList with the adapter. After each
 * response the list mode is switched so pull-up is offered only when the last batch was a full
 * page. The inner holder and adapter bind goods rows, with images loaded through bitmapUtils.
 */
package com.net.sordy.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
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
import com.net.sordy.adapter.CustomAdapter;
import com.net.sordy.bean.CategoryItem;
import com.net.sordy.bean.GoodsInfo;
import com.net.sordy.bean.IntelComInfo;
import com.net.sordy.utils.BitmapHelp;
import com.net.sordy.utils.DBUtils;
import com.net.sordy.utils.NumberUtils;
import com.net.sordy.utils.ToastUtils;

import java.util.ArrayList;

import net.ralvevel.jdtshop.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderListActivity extends FragmentActivity implements View.OnClickListener {
	private ImageView mImgOverlay;
	private ImageView mImgGlobal;
	private View mLayoutGlobalMenu;
	private TextView mTvSaleVolume, mTvSaleVolumeList, mTvSaleVolumeGrid;
	private TextView mTvPrice,mTvPriceList,mTvPriceGrid;
	private ImageView mImgPrice,mImgPriceList,mImgPriceGrid;
	private ListView mListView;
	private ImageView mImgMenu,mImgMenuList,mImgMenuGrid;
	private ImageView mImgGlobalList,mImgGlobalGrid;
	private ProgressBar mProgressBar;
	private int mLastFirstPosition;
	private View mOverlayHeader;
	private boolean isSortUp;
	private boolean isGrid;
	private boolean isGlobalMenuShow;
	/**
	 * Backs mListAdapter; both requests change it in place and then call notifyDataSetChanged so
	 * the list redraws.
	 */
	private ArrayList<GoodsInfo> goodsList = new ArrayList<GoodsInfo>();
	/**
	 * Holds a snapshot of goodsList as it was right after initGoods.
	 */
	private ArrayList<GoodsInfo> goodsListCopy = new ArrayList<GoodsInfo>();
	private CustomAdapter mListAdapter;
	private int durationRotate = 700;
	private int durationAlpha = 500;
	private int menuSize;
	PullToRefreshListView mPullToRefreshListView;
	public BitmapUtils bitmapUtils;
	/**
	 * Last page number requested: initData resets it to 1, and loadMoreData raises it before
	 * sending and lowers it again when that page brings nothing back.
	 */
	private int page = 1;
	/**
	 * Sent as pageSize, and also used to judge whether a further page may exist.
	 */
	private int pagecount = 20;
	private CategoryItem item;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_list);
		item = (CategoryItem) getIntent().getSerializableExtra("category_menu");
		// Runs before initListView, so the adapter starts with one placeholder row until the first
		// successful response clears the list.
		initGoods();
		// Images are cached on disk in a folder on external storage and decoded as RGB_565, which
		// takes two bytes per pixel instead of four.
		bitmapUtils = BitmapHelp.getBitmapUtils(this.getApplicationContext(),
				Environment.getExternalStorageDirectory()
						+ "/sordygouwu/");
		bitmapUtils.configDefaultLoadingImage(R.drawable.load_logo);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.load_logo);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		bitmapUtils.configDiskCacheEnabled(true);
		initView();
		setOnListener();
		// initListView assigns mPullToRefreshListView, so it must run before any of the calls
		// below that use that field.
		initListView();
		// 上拉，下拉刷新
		mPullToRefreshListView.onRefreshComplete();
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		// Shows the refresh indicator at once; initData does the real first load, and the delayed
		// onRefreshComplete in its callbacks hides the indicator.
		mPullToRefreshListView.setRefreshing(true);
		initData();
		mPullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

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
		// 加载更多类型
		mPullToRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel(
				"上拉加载更多");
		mPullToRefreshListView.getLoadingLayoutProxy(false, true)
				.setRefreshingLabel("加载中");
		mPullToRefreshListView.getLoadingLayoutProxy(false, true)
				.setReleaseLabel("松开加载更多");
	}

	private void initData() {
		RequestParams params = new RequestParams();
		// An empty static username is reloaded from the local database once and then checked
		// again; if it is still empty a fixed fallback account string is sent, and both branches
		// append the same "_14060" suffix.
		if (IntelComInfo.username == null || IntelComInfo.username.equals("")) {
			DBUtils.getUserInfo();
		}
		if (IntelComInfo.username == null || IntelComInfo.username.equals("")) {
			params.addBodyParameter("username", "123456789" + "_"
					+ "14060");
		} else {
			params.addBodyParameter("username", IntelComInfo.username + "_"
					+ "14060");
		}
		params.addBodyParameter("pageSize", "" + pagecount);
		params.addBodyParameter("pageNo", "1");//每次进页面都是从第一页开始显示
		// Resetting page to 1 here makes the next pull-up ask for page 2.
		page = 1;
		HttpUtils http = new HttpUtils();
		http.configTimeout(60000);
		http.send(HttpRequest.HttpMethod.POST, "https://www.store.example/shopping/getOrderListByCategoryId.jhtml",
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
						try {
							// onRefreshComplete is posted 200 ms later instead of being called
							// directly, and it is wrapped so that a failure here cannot stop the
							// response from being parsed.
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
						// If the body is not valid JSON, object stays null and the getInt below
						// throws, which lands in the catch that only refreshes the adapter.
						try {
							object = new JSONObject(responseInfo.result);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						try {
							int code = object.getInt("code");
							// A code of 0 is taken as no results: the list is emptied and a toast
							// reports that there is no data.
							if (code == 0) {
								goodsList.clear();
								mListAdapter.notifyDataSetChanged();
								ToastUtils.showToast(OrderListActivity.this,
										"暂时没有数据");
							} else {
								goodsList.clear();
								JSONArray arr = object.getJSONArray("infos");
								// A batch that is not a multiple of pagecount is treated as the
								// last page. With pagecount 20, 13 rows give 13 % 20 = 13, so only
								// pull-down stays on; 20 rows give 0, so both directions stay on.
								// An empty array also gives 0.
								if (arr.length() % pagecount != 0) {
									mPullToRefreshListView
											.setMode(PullToRefreshBase.Mode.PULL_FROM_START);// 只支持下拉刷新
								} else {
									mPullToRefreshListView
											.setMode(PullToRefreshBase.Mode.BOTH);
								}
								// A missing key in any row throws and ends the loop, leaving the
								// rows added so far in the list. The catch then still notifies the
								// adapter. The price is kept both as a double and as its original
								// string, and the order number is stored with a label prefixed.
								for (int i = 0; i < arr.length(); i++) {
									JSONObject temp = (JSONObject) arr.get(i);
									GoodsInfo goodsInfo = new GoodsInfo();
									goodsInfo.setGoodsId(temp.getInt("id") + "");
									goodsInfo.setGoodsImg(temp
											.getString("img"));
									goodsInfo.setGoodsPrice(temp
											.getDouble("price"));
									goodsInfo.setPrice(temp.getString("price"));
									goodsInfo.setGoodsName(temp
											.getString("title"));
									goodsInfo.setCount(temp.getInt("count"));
									goodsInfo.setDstate(temp.getInt("dstate"));
									goodsInfo.setContent(temp.getString("title"));
									goodsInfo.setOrderid(temp.getInt("orderid"));
									goodsInfo.setOrderno("订单号"+temp.getString("orderno"));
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
						// On failure the list is left as it was, and the toast appends the
						// library's message text.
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
						try {
							ToastUtils
									.showToast(OrderListActivity.this, "网络不给力"
											+ msg);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	private void loadMoreData() {// ---上拉
		RequestParams params = new RequestParams();
		if (IntelComInfo.username == null || IntelComInfo.username.equals("")) {
			DBUtils.getUserInfo();
		}
		if (IntelComInfo.username == null || IntelComInfo.username.equals("")) {
			params.addBodyParameter("username", "123456789" + "_"
					+ "14060");
		} else {
			params.addBodyParameter("username", IntelComInfo.username + "_"
					+ "14060");
		}
		params.addBodyParameter("pageSize", "" + pagecount);
		// Every outcome that returns no page undoes this increment, so the next pull-up asks for
		// the same number again. For example, page 2 is requested, the network fails, page drops
		// back to 1, and the next pull-up asks for 2 again.
		page++;
		params.addBodyParameter("pageNo", "" + page);
		HttpUtils http = new HttpUtils();
		http.configTimeout(60000);
		http.send(HttpRequest.HttpMethod.POST, "https://www.store.example/shopping/getOrderListByCategoryId.jhtml",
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
						} catch (JSONException e) {
							e.printStackTrace();
							// The parse failure lowers page here; the null object then throws at
							// getInt, which skips the code == 0 branch, so page is not lowered
							// twice.
							page--;
						}
						try {
							int code = object.getInt("code");
							// Code 0 means there are no more pages: page is rolled back and
							// pull-up is turned off.
							if (code == 0) {
								page--;
								mListAdapter.notifyDataSetChanged();
								ToastUtils.showToast(OrderListActivity.this,
										"没有更多了");
								mPullToRefreshListView
										.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							} else {
								JSONArray arr = object.getJSONArray("infos");
								if (arr.length() % pagecount != 0) {
									mPullToRefreshListView
											.setMode(PullToRefreshBase.Mode.PULL_FROM_START);// 只支持下拉刷新
								} else {
									mPullToRefreshListView
											.setMode(PullToRefreshBase.Mode.BOTH);
								}
								// Rows are appended to the existing list, unlike initData, which
								// clears it first.
								for (int i = 0; i < arr.length(); i++) {
									JSONObject temp = (JSONObject) arr.get(i);
									GoodsInfo goodsInfo = new GoodsInfo();
									goodsInfo.setGoodsId(temp.getInt("id")
											+ "");
									goodsInfo.setGoodsImg(temp
											.getString("img"));
									goodsInfo.setGoodsPrice(temp
											.getDouble("price"));
									goodsInfo.setPrice(temp.getString("price"));
									goodsInfo.setGoodsName(temp
											.getString("title"));
									goodsInfo.setCount(temp.getInt("count"));
									goodsInfo.setDstate(temp.getInt("dstate"));
									goodsInfo.setContent(temp.getString("title"));
									goodsInfo.setOrderid(temp.getInt("orderid"));
									goodsInfo.setOrderno("订单号"+temp.getString("orderno"));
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
						// A network failure rolls page back before the indicator is hidden.
						page--;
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
						try {
							ToastUtils
									.showToast(OrderListActivity.this, "网络不给力"
											+ msg);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Adds a single placeholder entry and copies the list into goodsListCopy.
	 */
	private void initGoods() {
		goodsList.add(new GoodsInfo("20015", "", "",
				"", 57.8, "好评93%", 765, 0, 0));
		goodsListCopy.addAll(goodsList);
	}

	private void setOnListener() {
		findViewById(R.id.img_back).setOnClickListener(this);
	}

	private void initView() {
		mOverlayHeader = findViewById(R.id.overlayHeader);
	}

	private void initListView() {
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.listView1);
		mListView = mPullToRefreshListView.getRefreshableView();
		// The adapter receives the same goodsList instance, so changes made by the requests appear
		// after notifyDataSetChanged.
		mListAdapter = new CustomAdapter(getApplication(),goodsList);
		mListView.setAdapter(mListAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					// The refresh list counts its header row as position 0, so the data index is
					// position - 1. A tap that maps to index -1 throws, and the empty catch
					// ignores that failure along with any other.
					GoodsInfo info = goodsList.get(position-1);
					// The image path is copied into the icon field before the item is handed to
					// the detail screen.
					info.setGoodsIcon(info.getGoodsImg());
					gotoDetail(info);
				} catch (Exception e) {
				}
			}
		});
	}
	/**
	 * Sends the whole GoodsInfo as an extra under "goodsinfo_to_detail".
	 */
	private void gotoDetail(GoodsInfo info){
		Intent intent = new Intent(this, DetailActivity.class);
		intent.putExtra("goodsinfo_to_detail", info);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		// Only the back image is registered with this listener, and it closes the screen.
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		}
	}
	
	/**
	 * Caches a row's child views in the row's tag, so recycled rows skip findViewById.
	 */
	class ViewHolder{
		ImageView imgIcon, imgVip;
		TextView tvTitle,tvPrice,tvPercent,tvNum;
	}
	
	/**
	 * Binds goodsList into item_goods_list_list rows, reading the same list that the requests
	 * fill.
	 */
	class GoodsListAdapter extends BaseAdapter{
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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			ViewHolder holder = null;
			// A new row is inflated only when no recycled view is passed in; otherwise the holder
			// is taken back from the view's tag.
			if (convertView == null) {
				view = getLayoutInflater().inflate(R.layout.item_goods_list_list, null);
				holder = new ViewHolder();
				holder.imgIcon = (ImageView) view.findViewById(R.id.img_icon);
				holder.imgVip = (ImageView) view.findViewById(R.id.img_icon_vip);
				holder.tvTitle = (TextView) view.findViewById(R.id.tv_title);
				holder.tvPrice = (TextView) view.findViewById(R.id.tv_price);
				holder.tvPercent = (TextView) view.findViewById(R.id.tv_percent);
				holder.tvNum = (TextView) view.findViewById(R.id.tv_num);
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			}
			GoodsInfo goodsInfo = goodsList.get(position);
			holder.tvTitle.setText(goodsInfo.getGoodsName());
			holder.tvPrice.setText(NumberUtils.formatPrice(goodsInfo.getGoodsPrice()));
			holder.tvPercent.setText(goodsInfo.getGoodsPercent());
			holder.tvNum.setText(goodsInfo.getGoodsComment()+"人");
			// The goods image is a relative path joined to the site host; bitmapUtils shows
			// load_logo while loading and when the load fails.
			bitmapUtils.display(holder.imgIcon, "http://www.store.example"+goodsInfo.getGoodsImg());
			// The badge is visible only when isPhone equals 1; INVISIBLE keeps its space, so the
			// row layout does not shift.
			if (goodsInfo.getIsPhone()==1)
				holder.imgVip.setVisibility(View.VISIBLE);
			else
				holder.imgVip.setVisibility(View.INVISIBLE);
			return view;
		}
	}
}
