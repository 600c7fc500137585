/*
 * Shows the signed-in user's collected companies in a pull-to-refresh list, opens a company's
 * detail screen on tap and deletes a collection entry after a long-press confirmation. onCreate
 * sets up the image loader, the list, the pull listeners and the star-choice dialog, then calls
 * initData, which posts the user's id, password and any stored GPS position and rebuilds goodsList
 * from the reply. goodsList is the one state shared by the network callbacks, the adapter and the
 * click handlers; list positions are shifted by one because of the refresh header. Pulling up
 * calls loadMoreData, which appends rows, and deleteCollection removes a row only after the server
 * confirms.
 */
package com.net.sordy.activity.jdt;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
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
import com.net.sordy.bean.CategoryItem;
import com.net.sordy.bean.GoodsInfo;
import com.net.sordy.bean.GpsInfo;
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

public class JDTShoucangAct extends Activity implements View.OnClickListener {
	private TextView txt_brand, txt_star, txt_pingpai;
	public BitmapUtils bitmapUtils;
	ImageView img_search;
	private boolean isGrid;// 是否是网格显示状态
	private boolean isGlobalMenuShow;// 全局分类菜单是否显示
	private View mLayoutGlobalMenu;
	private ListView mListView;
	private ImageView mImgMenu;
	private ImageView mImgMenuList;// 列表切换全局分类菜单
	private ImageView mImgMenuGrid;// 网格切换全局分类菜单

	private ImageView mImgGlobal;
	private ImageView mImgGlobalList;// 列表切换全局分类按钮
	private ImageView mImgGlobalGrid;// 网格切换全局分类按钮

	private ImageView mImgOverlay;
	private ProgressBar mProgressBar;

	private TextView mTvSaleVolume;// 列表销量排序
	private TextView mTvPrice;// 列表价格排序
	private ImageView mImgPrice;// 列表价格排序图标

	private TextView mTvSaleVolumeGrid;// 网格销量排序
	private TextView mTvPriceGrid;// 网格价格排序
	private ImageView mImgPriceGrid;// 网格价格排序图标

	private TextView mTvSaleVolumeList;// 列表销量排序--列表
	private TextView mTvPriceList;// 列表价格排序--列表
	private ImageView mImgPriceList;// 列表价格排序图标--列表

	private int mLastFirstPosition;

	private int menuSize;// 全局全部分类大小

	private boolean isSortUp;// 价格排序,true是升序,false是降序

	private ArrayList<GoodsInfo> goodsList = new ArrayList<GoodsInfo>();// 用于表示商品列表
	private ArrayList<GoodsInfo> pingpaiList = new ArrayList<GoodsInfo>();
	private ArrayList<String> pingpainame = new ArrayList<String>();

	private ArrayList<GoodsInfo> goodsListCopy = new ArrayList<GoodsInfo>();// 用于表示商品列表
	private GoodsListAdapter mListAdapter;
	private int durationRotate = 700;// 旋转动画时长
	private int durationAlpha = 500;// 透明度动画时长
	/**
	 * Page counter for loadMoreData, which advances it before each request, so the first pull-up
	 * asks for page 2.
	 */
	private int page = 1;
	private int pagecount = 20;
	String selbrandname = "", pingpairealid = "0";

	private CategoryItem item;// 分类对象
	/**
	 * star holds the chosen rating from the star dialog as "3" to "6"; it stays empty until a
	 * choice is made.
	 */
	String star = "", str_search = "";
	private EditText textView2;
	PullToRefreshListView mPullToRefreshListView;
	/**
	 * Progress dialog for a delete request; deleteCollection creates a new one on each call and
	 * both of its callbacks dismiss it.
	 */
	ProgressDialog pd;
	private String order_id;
	int pingpaiid;

	/**
	 * Replaces the whole list with the user's collection: sends user_id, password and
	 * act=collection_list, plus lng/lat only when a GPS record is stored, then parses the "data"
	 * array into goodsList.
	 */
	private void initData() {
		RequestParams params = new RequestParams();
		UserInfo userinfo = DBUtils.getUserInfo();
		params.addBodyParameter("user_id", userinfo.getMyuserid());
		params.addBodyParameter("password", userinfo.getPwd());
		params.addBodyParameter("act", "collection_list");
		GpsInfo info = DBUtils.getGpsInfo();
		if (info != null) {
			params.addBodyParameter("lng", info.getJingdu());
			params.addBodyParameter("lat", info.getWeidu());
		}

		HttpUtils http = new HttpUtils();
		http.configTimeout(60 * 1000);// 设置连接时间
		http.send(HttpRequest.HttpMethod.POST,
				"https://www.shopserver.example/action.php", params,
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
						try {

							// Ends the pull indicator 200 ms later, before the reply is parsed, so
							// the spinner stops whatever the parse outcome.
							mPullToRefreshListView.postDelayed(
									new Runnable() {
										@Override
										public void run() {
											mPullToRefreshListView
													.onRefreshComplete();
										}
									}, 200);

						} catch (Exception e) {
							e.printStackTrace();
						}
						org.json.JSONObject object = null;
						try {
							Log.v("logs", responseInfo.result);
							object = new org.json.JSONObject(responseInfo.result);
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						try {
							// error == 1 shows the server's "content" text and leaves the current
							// rows alone; any other value rebuilds the list.
							int st = object.getInt("error");
							if (st == 1) {
								ToastUtils.showToast(
										JDTShoucangAct.this,
										object.getString("content"));
							} else {
								// Cleared before the loop so a refresh replaces rows instead of
								// appending duplicates.
								goodsList.clear();
								JSONArray arr = null;
								ArrayList<GoodsInfo> infos = new ArrayList<GoodsInfo>();
								arr = object.getJSONArray("data");
								for (int m = 0; m < arr.length(); m++) {
									JSONObject temp = (JSONObject) arr.get(m);
									GoodsInfo goodsInfo = new GoodsInfo();
									// company_id becomes the row's id; gotoDetail and
									// deleteCollection send this value back to the server.
									goodsInfo.setGoodsId(temp
											.getString("company_id") + "");
									goodsInfo.setGoodsImg(temp
											.getString("pic"));
									goodsInfo.setAddress(temp
											.getString("address"));
									goodsInfo
											.setTel(temp.getString("phone"));
									goodsInfo.setCatename(temp
											.getString("brand"));
									goodsInfo.setDistance(temp
											.getString("juli"));
									goodsInfo.setGoodsName(temp
											.getString("company_name"));
									goodsList.add(goodsInfo);
								}

								mListAdapter.notifyDataSetChanged();
							}

						} catch (Exception e) {
							// Any parse failure (missing key, wrong type, non-JSON body) empties
							// the list rather than leaving it half filled.
							goodsList.clear();
							mListAdapter.notifyDataSetChanged();
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {

						try {

							mPullToRefreshListView.postDelayed(
									new Runnable() {
										@Override
										public void run() {
											mPullToRefreshListView
													.onRefreshComplete();
										}
									}, 200);

						} catch (Exception e) {
							e.printStackTrace();
						}
						try {
							// Redraws with the current rows unchanged; only the toast tells the
							// user the request failed.
							mListAdapter.notifyDataSetChanged();

						} catch (Exception e) {
							try {
								e.printStackTrace();

							} catch (Exception ee) {
								ee.printStackTrace();
								return;
							}
						}

						try {
							ToastUtils.showToast(
									JDTShoucangAct.this, "网络不给力");

						} catch (Exception ee) {
							ee.printStackTrace();
						}
					}
				});
	}

	/**
	 * Appends the next page to goodsList: builds the username, pageSize 20, the advanced page
	 * number, the category id, the search text and the brand id, then adds each returned row.
	 */
	private void loadMoreData() {
		RequestParams params = new RequestParams();
		// The username is checked again after reading the user record; if it is still empty a
		// fixed fallback name is sent, and either name gets the same suffix after an underscore.
		if (IntelComInfo.username == null || IntelComInfo.username.equals("")) {
			DBUtils.getUserInfo();
		}
		if (IntelComInfo.username == null || IntelComInfo.username.equals("")) {
			params.addBodyParameter("username", "123456789" + "_" + 14060);
		} else {
			params.addBodyParameter("username", IntelComInfo.username + "_"
					+ 14060);
		}
		params.addBodyParameter("pageSize", "20");
		page++;
		params.addBodyParameter("pageNo", "" + page);
		params.addBodyParameter("id", item.getId() + "");
		params.addBodyParameter("qname", textView2.getText().toString());
		params.addBodyParameter("brandid", pingpairealid);
		HttpUtils http = new HttpUtils();
		http.configTimeout(60 * 1000);// 设置连接时间
		http.send(HttpRequest.HttpMethod.POST,
				"https://www.shopserver.example" + "/shopping/"
						+ "getGoodsListByCategoryId.jhtml", params,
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
						try {

							mPullToRefreshListView.postDelayed(
									new Runnable() {
										@Override
										public void run() {
											mPullToRefreshListView
													.onRefreshComplete();
										}
									}, 200);

						} catch (Exception e) {
							e.printStackTrace();
						}
						org.json.JSONObject object = null;
						try {
							object = new org.json.JSONObject(responseInfo.result);
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						try {
							// code 0 means no further rows: the list stays as is and a "no more"
							// toast is shown.
							int st = object.getInt("code");
							if (st == 0) {
								mListAdapter.notifyDataSetChanged();
								ToastUtils
										.showToast(JDTShoucangAct.this, "没有更多了");
							} else {

								JSONArray arr = null;
								arr = object.getJSONArray("infos");
								// Only a reply whose length is a multiple of 20 turns on both pull
								// directions, e.g. 20 rows gives Mode.BOTH, 13 rows leaves the
								// mode as it was.
								if (arr.length() % 20 == 0)
									mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
								for (int m = 0; m < arr.length(); m++) {
									JSONObject temp = (JSONObject) arr.get(m);
									GoodsInfo goodsInfo = new GoodsInfo();
									// This reply uses id, img, salecount, price and title, unlike
									// the collection fields read by initData.
									goodsInfo.setGoodsId(temp.getInt("id") + "");
									goodsInfo
											.setGoodsImg(temp.getString("img"));
									goodsInfo.setSalecount(temp
											.getInt("salecount"));
									goodsInfo.setGoodsPrice(temp
											.getDouble("price"));
									goodsInfo.setGoodsName(temp
											.getString("title"));
									goodsList.add(goodsInfo);
								}
								mListAdapter.notifyDataSetChanged();
							}

						} catch (Exception e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						try {

							mPullToRefreshListView.postDelayed(
									new Runnable() {
										@Override
										public void run() {
											mPullToRefreshListView
													.onRefreshComplete();
										}
									}, 200);

						} catch (Exception e) {
							try {
								e.printStackTrace();

							} catch (Exception ee) {
								ee.printStackTrace();
								return;
							}
						}
						try {
							ToastUtils.showToast(
									JDTShoucangAct.this,
									"网络不给力" + msg);

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Order matters: the image loader must exist before the adapter draws rows, and initListView
	 * must run before the pull-to-refresh view is configured.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jdtshoucangact);
		txt_pingpai = (TextView) findViewById(R.id.txt_pingpai);
		txt_brand = (TextView) findViewById(R.id.txtpic);
		// The brand text view is disabled so taps on it do nothing.
		txt_brand.setEnabled(false);
		txt_star = (TextView) findViewById(R.id.txtstar);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		// Images are cached on external storage; RGB_565 stores 2 bytes per pixel instead of 4,
		// halving bitmap memory at the cost of transparency.
		bitmapUtils = BitmapHelp.getBitmapUtils(getApplicationContext(),
				Environment.getExternalStorageDirectory() + "/sordygouwu/");
		bitmapUtils.configDefaultLoadingImage(R.drawable.load_logo);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.load_logo);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		bitmapUtils.configDiskCacheEnabled(true);

		initView();
		setOnListener();
		initListView();
		// Clears any refresh state, allows only pull-down and shows the refreshing header while
		// the first load runs.
		mPullToRefreshListView.onRefreshComplete();

		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mPullToRefreshListView.setRefreshing(true);

		// Pull-down reloads the whole list through initData; pull-up appends through loadMoreData.
		mPullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						JDTShoucangAct.this.initData();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						loadMoreData();
					}

				});
		// These labels apply only to the bottom (end) loading layout, not to the pull-down header.
		mPullToRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel(
				"上拉加载更多");// 刚上拉时，显示的提示
		mPullToRefreshListView.getLoadingLayoutProxy(false, true)
				.setRefreshingLabel("加载中");// 刷新时
		mPullToRefreshListView.getLoadingLayoutProxy(false, true)
				.setReleaseLabel("松开加载更多");// 上拉达到一定距离时，显示的提示

		txt_star = (TextView) findViewById(R.id.txtstar);

		// Opens a single-choice dialog of four ratings; choosing sets star and the label at once,
		// and confirming triggers a full reload.
		txt_star.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(JDTShoucangAct.this);

				builder.setIcon(R.drawable.app_icon);

				builder.setTitle("请选择星级");
				final String[] stars = { "三星", "四星", "五星", "超五星" };

				// 第二个参数：默认选项，此处设置为0

				builder.setSingleChoiceItems(stars, 0,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

								// Maps the choice index to a rating number, e.g. index 0 (三星)
								// gives "3" and index 3 (超五星) gives "6".
								star = "" + (which + 3);

								if (which == 0) {
									txt_star.setText("三星");
								} else if (which == 1) {
									txt_star.setText("四星");

								} else if (which == 2) {
									txt_star.setText("五星");

								} else if (which == 3) {
									txt_star.setText("超五星");

								}
							}

						});

				// Resets the header to pull-down mode and shows the spinner before initData,
				// matching the state used at startup.
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								mPullToRefreshListView.onRefreshComplete();

								mPullToRefreshListView
										.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
								mPullToRefreshListView.setRefreshing(true);
								initData();

							}
						});

				// Cancel leaves star and the label as last chosen, since the choice listener
				// already set them.
				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {

							}
						});
				builder.show();
			}

		});

		// Starts the first load once all listeners are in place.
		initData();

	}

	private void setOnListener() {
		findViewById(R.id.img_back).setOnClickListener(this);
	}

	private void initView() {
	}

	/**
	 * Wraps the inner ListView of the pull-to-refresh view and binds the adapter over goodsList.
	 */
	private void initListView() {
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.listView1);
		mListView = mPullToRefreshListView.getRefreshableView();
		mListAdapter = new GoodsListAdapter();
		mListView.setAdapter(mListAdapter);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {

					// 列表第一项是下拉刷新头，所以位置减一
					GoodsInfo info = goodsList.get(position - 1);
					info.setGoodsIcon(info.getGoodsImg());
					gotoDetail(info);
				} catch (Exception e) {

				}

			}
		});

		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position converted to a goodsList index at long-press time and reused when the
				// user confirms.
				final int my = position - 1;
				new AlertDialog.Builder(JDTShoucangAct.this)
						.setTitle("确定删除收藏")
						.setMessage("确定删除收藏?")
						.setIcon(R.drawable.app_icon)
						.setPositiveButton("确定删除",
								new DialogInterface.OnClickListener() {
									public void onClick(
											final DialogInterface dialog,
											int whichButton) {

										deleteCollection(goodsList.get(my).getGoodsId(),
												my);
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(
											final DialogInterface dialog,
											int whichButton) {
									}
								}).show();

				// Returning true consumes the long-press so the normal item click does not also
				// fire.
				return true;

			}
		});

	}

	/**
	 * Sends act=delete_collection with the company id and, on success, removes the row at postion
	 * from goodsList; postion must be the goodsList index, not the list-view position.
	 */
	public void deleteCollection(String goodsid, final int postion) {

		try {
			RequestParams params = new RequestParams();
			pd = new ProgressDialog(this);

			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.setMessage("正在删除收藏");
			pd.show();
			UserInfo info = DBUtils.getUserInfo();

			params.addBodyParameter("user_id", info.getMyuserid());
			params.addBodyParameter("password", info.getPwd());
			params.addBodyParameter("act", "delete_collection");

			params.addBodyParameter("company_id", goodsid);

			HttpUtils http = new HttpUtils();
			http.configTimeout(60 * 1000);// 设置连接时间
			http.send(HttpRequest.HttpMethod.POST,
					"https://www.shopserver.example/action.php", params,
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
							try {

								pd.dismiss();
							} catch (Exception e) {
								e.printStackTrace();
							}
							org.json.JSONObject object = null;
							try {
								object = new org.json.JSONObject(
										responseInfo.result);
							} catch (JSONException e1) {

								e1.printStackTrace();
							}
							try {

								// error == 0 is success here, the opposite sense of initData's
								// check, where 1 signals a failure message.
								int st = object.getInt("error");
								if (st == 0) {

									ToastUtils.showToast(
											JDTShoucangAct.this, "删除收藏成功");

									goodsList.remove(postion);

									mListAdapter.notifyDataSetChanged();
								} else {

									// The failure text is read from "message"; if that key is
									// missing the generic "删除失败" toast is shown instead.
									try {
										ToastUtils
												.showToast(
														JDTShoucangAct.this,
														object.getString(
																"message"));
									} catch (Exception e) {
										ToastUtils.showToast(
												JDTShoucangAct.this, "删除失败");
									}

								}
							} catch (Exception e) {
								// Reached when the body is not JSON or has no "error" key; the
								// list is left unchanged.
								e.printStackTrace();
								ToastUtils.showToast(
										JDTShoucangAct.this, "删除收藏失败");
							}

						}

						@Override
						public void onFailure(HttpException error, String msg) {

							try {

								pd.dismiss();
							} catch (Exception e) {
								e.printStackTrace();
							}

							ToastUtils.showToast(JDTShoucangAct.this,
									"网络错误，收藏失败，请重试");

						}
					});

		} catch (Exception e) {

		}
	}

	/**
	 * Only the company id is passed; the detail screen has to load everything else itself.
	 */
	private void gotoDetail(GoodsInfo info) {
		Intent ccintent = new Intent(JDTShoucangAct.this,
				JDTOneDetailsAct.class);
		ccintent.putExtra("company_id", info.getGoodsId());
		startActivity(ccintent);

	}

	/**
	 * Draws goodsList rows; the fields are reused across slots: address in the price view,
	 * distance in the percent view and brand in the count view.
	 */
	class GoodsListAdapter extends BaseAdapter {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View inflate;
			ViewHolder holder;
			// Inflates and caches child views only for new rows; recycled rows reuse the holder
			// stored in the tag, skipping findViewById.
			if (convertView == null) {
				inflate = JDTShoucangAct.this.getLayoutInflater().inflate(
						R.layout.item_goods_list_list, null);
				holder = new ViewHolder();
				holder.imgIcon = (ImageView) inflate
						.findViewById(R.id.img_icon);

				holder.tvTitle = (TextView) inflate.findViewById(R.id.tv_title);
				holder.tvPrice = (TextView) inflate.findViewById(R.id.tv_price);
				holder.tvPercent = (TextView) inflate.findViewById(R.id.tv_percent);
				holder.tvNum = (TextView) inflate.findViewById(R.id.txths);
				inflate.setTag(holder);
			} else {
				inflate = convertView;
				holder = (ViewHolder) inflate.getTag();
			}

			GoodsInfo goodsInfo = goodsList.get(position);
			holder.tvTitle.setText(goodsInfo.getGoodsName());
			holder.tvPrice.setText(goodsInfo.getAddress());
			holder.tvPercent.setText(goodsInfo.getDistance());
			holder.tvNum.setText(goodsInfo.getCatename());
			// The image loader fills the icon asynchronously, showing load_logo while loading and
			// on failure.
			bitmapUtils.display(holder.imgIcon, goodsInfo.getGoodsImg());

			return inflate;
		}

		@Override
		public int getCount() {
			return goodsList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null; the click handlers read goodsList directly instead of calling getItem.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
	}

	/**
	 * Holds a row's child views, attached to the row view by setTag in getView.
	 */
	class ViewHolder {
		ImageView imgIcon;
		TextView tvTitle;
		TextView tvPrice;
		TextView tvNum;
		TextView tvPercent;
		ImageView imgVip;
	}

	/**
	 * Only the back image is registered as a click source, in setOnListener, and it closes this
	 * screen.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		default:
			break;
		}
	}
}
