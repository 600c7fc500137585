/*
 * Shows the user's lent-out orders in a pull-to-refresh list and lets them cancel an order or
 * confirm that lent goods were returned. Each list load is an HTTP POST whose JSON "infos" array
 * is parsed into GoodsInfo objects in goodsList. The adapter shares goodsList, so every edit is
 * followed by notifyDataSetChanged. initData reloads page 1 and replaces the list, and
 * loadMoreData appends the next page, so the page counter must move with the requests that
 * succeed. After a reload or a visibility change, a broadcast carries the order count so another
 * component can update its text.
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
import com.net.sordy.activity.DetailActivity;
import com.net.sordy.activity.cuoyiban.payactivity.PaySuccess;
import com.net.sordy.adapter.LendGoodsAndDeliverListAdapter;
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

public class MyLendOutListFragment extends Fragment {

	private ListView mListView;
	private ProgressBar mProgressBar;
	private LendGoodsAndDeliverListAdapter mListAdapter;
	public BitmapUtils bitmapUtils;
	/**
	 * Backing list shared with the adapter: initData clears and refills it, loadMoreData appends
	 * to it, and row clicks read from it.
	 */
	private ArrayList<GoodsInfo> goodsList = new ArrayList<GoodsInfo>();
	private ArrayList<GoodsInfo> goodsListCopy = new ArrayList<GoodsInfo>();
	private boolean isGrid;
	private int menuSize;
	private View layout;
	private View mLayoutGlobalMenu;
	private ImageView mImgOverlay;

	private View mOverlayHeader;
	private TextView mTvSaleVolume, mTvPrice;
	private TextView mTvSaleVolumeList, mTvPriceList;
	private TextView mTvSaleVolumeGrid, mTvPriceGrid;
	private ImageView mImgPrice;
	private ImageView mImgPriceList;
	private ImageView mImgPriceGrid;

	private ImageView mImgMenu, mImgGlobal, mImgMenuList, mImgGlobalList,
			mImgGlobalGrid, mImgMenuGrid;

	private int mLastFirstPosition;
	private boolean isSortUp, isGlobalMenuShow;

	private int durationRotate = 700;
	private int durationAlpha = 500;
	private EditText textView2;// 输入框

	/**
	 * loadMoreData raises it before each request and lowers it again when nothing is added.
	 * initData sets it back to 1.
	 */
	private int page = 1;// 页数
	private int pagecount = 20;// 每页多少条
	/**
	 * Updated by setUserVisibleHint. initData checks it so the "no data" toast appears only when
	 * this page is on screen.
	 */
	private boolean isvisibel = false;// 是否可见
	/**
	 * Wraps mListView. Every load callback calls onRefreshComplete on it to stop the refresh or
	 * load-more indicator.
	 */
	PullToRefreshListView mPullToRefreshListView;

	/**
	 * 取消订单弹出框
	 * 
	 * @param goodsinfo
	 */
	public void delte(final GoodsInfo goodsinfo) {
		// Any exception while building or showing the dialog is swallowed, and then no dialog
		// appears.
		try {
			new AlertDialog.Builder(getActivity())
					.setTitle("取消订单")
					// 弹出框的标题
					.setMessage("确定取消本订单")
					// 弹出框的消息
					.setIcon(R.drawable.app_icon)
					// 弹出框的图标
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int whichButton) {
									// 点击了”确定“按钮进行的相关操作
									RequestParams params = new RequestParams();
									// pd is a single shared field. Each confirm replaces it, and
									// the callbacks dismiss whatever dialog pd holds when they
									// run.
									pd = new ProgressDialog(getActivity());
									pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
									pd.setMessage("正在玩命删除订单");
									pd.show();
									// Reloads the cached user from the database when no username
									// is set. The third test can only be reached with a non-null
									// string.
									if (IntelComInfo.username == null
											|| IntelComInfo.username.equals("")
											|| IntelComInfo.username
													.equals(null)) {
										DBUtils.getUserInfo();
									}
									// The server receives the username with a fixed suffix
									// appended, the same way as in every request in this class.
									params.addBodyParameter("username",
											IntelComInfo.username
													+ "_14060");
									// Concatenating with an empty string turns the order number
									// into text, so a null order number is sent as "null".
									params.addBodyParameter(
											"orderid",
											""
													+ goodsinfo
															.getOrderno());
									HttpUtils http = new HttpUtils();
									http.configTimeout(60000);
									http.send(HttpRequest.HttpMethod.POST,
											"https://www.shop.example/cuoyiban/appdelOrderOut.jhtml",
											params, new RequestCallBack<String>() {

												@Override
												public void onStart() {

												}

												@Override
												public void onLoading(
														long total,
														long current,
														boolean isUploading) {
													// Only upload progress updates the message. The
													// percentage is current*100/total, so 512 of 2048
													// bytes shows 25. A total of zero throws
													// ArithmeticException, which is ignored.
													if (isUploading) {
														try {
															long cc = (current * 100 / total);
															pd.setMessage("订单删除中"
																	+ cc + "%");
														} catch (Exception e) {
														}
													}
												}

												@Override
												public void onSuccess(
														ResponseInfo<String> responseInfo) {
													// Dismissing is wrapped so that a failure here
													// cannot stop the response from being handled.
													try {
														pd.dismiss();
													} catch (Exception e2) {
														e2.printStackTrace();
													}
													// If the body is not valid JSON, object stays null.
													// The getInt below then throws, and the outer catch
													// shows the generic failure toast.
													JSONObject object = null;
													try {
														object = new JSONObject(
																responseInfo.result);
													} catch (JSONException e1) {
														e1.printStackTrace();
													}
													try {
														int i = object
																.getInt("code");
														// A code of 1 counts as success, and initData then
														// reloads page 1 so the removed order leaves the
														// list. Any other code shows the server's "msg"
														// text.
														if (i == 1) {
															ToastUtils
																	.showToast(
																			getActivity(),
																			"删除订单成功");
															initData();
														} else {
															ToastUtils
																	.showToast(
																			getActivity(),
																			object.getString("msg"));
														}

													} catch (Exception e) {
														// Reached when code or msg is missing, or when
														// object is null.
														e.printStackTrace();
														ToastUtils
																.showToast(
																		getActivity(),
																		"订单删除失败，请重试");
													}

												}

												@Override
												public void onFailure(
														HttpException error,
														String msg) {
													try {
														pd.dismiss();
													} catch (Exception e) {
														e.printStackTrace();
													}
													// On a network failure the user only sees a toast.
													// The list is not reloaded.
													ToastUtils
															.showToast(
																	getActivity(),
																	"网络错误，订单删除失败，请重试");
												}
											});
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								// Does nothing itself. AlertDialog closes the dialog after a
								// button click.
								public void onClick(
										DialogInterface dialog,
										int whichButton) {
								}
							}).show();// 在按键响应事件中显示此对话框
		} catch (Exception e1) {
		}
	}

	/**
	 * 确认归还
	 */
	public void confirmReceipt(final GoodsInfo mGoodsInfo) {
		try {
			new AlertDialog.Builder(getActivity())
					.setTitle("确认归还")
					// 弹出框的标题
					.setMessage("确认收到归还商品，租借计时结束？")
					// 弹出框的消息
					.setIcon(R.drawable.app_icon)
					// 弹出框的图标
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Unlike delte, the whole confirm action sits inside a try. An
									// exception while creating the progress dialog or the request
									// is dropped and no request is sent.
									try {
										// 点击了”确定“按钮进行的相关操作
										RequestParams params = new RequestParams();
										pd = new ProgressDialog(getActivity());
										pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
										pd.setMessage("正在确定商品归还");
										pd.show();
										if (IntelComInfo.username == null
												|| IntelComInfo.username
														.equals("")
												|| IntelComInfo.username
														.equals(null)) {
											DBUtils.getUserInfo();
										}
										params.addBodyParameter("username",
												IntelComInfo.username
														+ "_14060");
										params.addBodyParameter(
												"orderid",
												""
														+ mGoodsInfo
																.getOrderno());
										HttpUtils http = new HttpUtils();
										http.configTimeout(60000);
										http.send(
												HttpRequest.HttpMethod.POST,
												"https://www.shop.example/cuoyiban/appConfirmBackup.jhtml",
												params,
												new RequestCallBack<String>() {

													@Override
													public void onStart() {

													}

													@Override
													public void onLoading(
															long total,
															long current,
															boolean isUploading) {
														if (isUploading) {
															try {
																long cc = (current * 100 / total);
																pd.setMessage("努力确定中"
																		+ cc
																		+ "%");
															} catch (Exception e) {
															}
														}
													}

													@Override
													public void onSuccess(
															ResponseInfo<String> responseInfo) {
														try {
															pd.dismiss();
														} catch (Exception e2) {
															e2.printStackTrace();
														}
														JSONObject object = null;
														try {
															object = new JSONObject(
																	responseInfo.result);
														} catch (JSONException e1) {
															e1.printStackTrace();
														}
														try {
															int i = object
																	.getInt("code");
															// Success reloads the list through initData. The
															// inner try falls back to a fixed message when the
															// response has no "msg" key.
															if (i == 1) {
																ToastUtils
																		.showToast(
																				getActivity(),
																				"确认归还成功");
																initData();
															} else {
																try {
																	ToastUtils
																			.showToast(
																					getActivity(),
																					object.getString("msg"));
																} catch (Exception e) {
																	ToastUtils.showToast(getActivity(), "商品确认归还失败，请刷新后重试");
																}
															}

														} catch (Exception e) {
															// Covers a missing "code" key or a null object left
															// by a parse failure.
															e.printStackTrace();
															ToastUtils
																	.showToast(
																			getActivity(),
																			"商品确定归还失败，请刷新后重试");
														}

													}

													@Override
													public void onFailure(
															HttpException error,
															String msg) {
														try {
															pd.dismiss();
														} catch (Exception e) {
															e.printStackTrace();
														}
														ToastUtils
																.showToast(
																		getActivity(),
																		"网络错误，确定商品归还失败，请重试");
													}
												});
									} catch (Exception e) {
									}
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int whichButton) {
								}
							}).show();// 在按键响应事件中显示此对话框
		} catch (Exception e1) {
		}
	}

	// 联系买家交易

	public void lxmaijia(GoodsInfo mGoodsInfo) {
		// Opens PaySuccess with the order object and a "seeorder" flag. putExtra accepts the
		// GoodsInfo only because it is Serializable or Parcelable. A failure to start the activity
		// is only logged.
		try {
			// 显示联系信息
			Intent intent1 = new Intent(getActivity(),
					PaySuccess.class);
			intent1.putExtra(
					"goodsinfo_to_detail", mGoodsInfo);
			intent1.putExtra("seeorder", "seeorder");
			startActivity(intent1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// Paging containers can call this before the view or activity exists. A null getActivity
		// would then throw, and the catch ignores it.
		super.setUserVisibleHint(isVisibleToUser);// 获取视图是否可见！！！很重要
		try {
			if (isVisibleToUser) {
				isvisibel = true;

				// The count comes from ttcount of the first loaded item. An empty list sends "0",
				// so listeners always receive a value when this page becomes visible.
				if (goodsList != null && goodsList.size() > 0) {

					Intent intent = new Intent();
					intent.setAction("broadcast_intent_to_update_txt");
					intent.putExtra("updatetxt", "updatetxt");
					intent.putExtra("ldoutcount", "" + goodsList.get(0).getTtcount());
					getActivity().sendBroadcast(intent);

				} else {
					Intent intent = new Intent();
					intent.setAction("broadcast_intent_to_update_txt");
					intent.putExtra("updatetxt", "updatetxt");
					intent.putExtra("ldoutcount", "0");
					getActivity().sendBroadcast(intent);
				}
			} else {
				isvisibel = false;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * The progress dialog shared by the cancel and return actions.
	 */
	ProgressDialog pd;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The image loader is set up again on every call, even when the cached layout is returned
		// below. It caches to disk in a folder on external storage. RGB_565 uses 2 bytes per pixel
		// instead of 4 for ARGB_8888.
		bitmapUtils = BitmapHelp.getBitmapUtils(getActivity()
				.getApplicationContext(),
				Environment.getExternalStorageDirectory() + "/sordygouwu/");
		bitmapUtils.configDefaultLoadingImage(R.drawable.load_logo);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.load_logo);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		bitmapUtils.configDiskCacheEnabled(true);

		// The inflated view is kept across view recreation, so the list, scroll state and data
		// survive without a new fetch.
		if (layout != null) {
			return layout;
		}
		layout = inflater.inflate(R.layout.cybmyborrowedlistfragment, container,
				false);

		// 下拉刷新-----start-----

		mPullToRefreshListView = (PullToRefreshListView) layout
				.findViewById(R.id.listView1);

		// Mode.BOTH turns on both pull-down refresh from the start and pull-up loading from the
		// end.
		mListView = mPullToRefreshListView.getRefreshableView();
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		// The adapter receives this fragment and the same goodsList instance, so changes to
		// goodsList show after notifyDataSetChanged.
		mListAdapter = new LendGoodsAndDeliverListAdapter(MyLendOutListFragment.this, goodsList);
		mListView.setAdapter(mListAdapter);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					// The header takes position 0, so tapping the first data row gives position 1
					// and index 0. Tapping the header gives index -1, which throws and is only
					// logged.
					Intent intent = new Intent(getActivity(),
							DetailActivity.class);
					// 列表头部占一个位置
					intent.putExtra("goodsinfo_to_detail",
							goodsList.get(position - 1));
					intent.putExtra("order", "order");
					getActivity().startActivity(intent);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});

		// Loads the stored user before the first request so the username below is available.
		DBUtils.getUserInfo();

		// Set a listener to be invoked when the list should be refreshed.
		mPullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Pulling down reloads from page 1.
						initData();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Pulling up asks for the next page.
						loadMoreData();
					}

				});
		// The proxy with (false, true) changes only the end (pull-up) loading layout, so these
		// labels apply to load-more. The pull-down labels keep their defaults.
		mPullToRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel(
				"上拉加载更多");// 没有拉动注意文字
		mPullToRefreshListView.getLoadingLayoutProxy(false, true)
				.setRefreshingLabel("加载中");// 刷新时
		mPullToRefreshListView.getLoadingLayoutProxy(false, true)
				.setReleaseLabel("松开加载更多"); // 下来达到一定距离时，显示的提示

		// 下拉刷新-----end-----

		initData();
		return layout;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Detaches the cached layout from its old container. Otherwise adding it to a new
		// container in onCreateView would throw IllegalStateException because the view already has
		// a parent.
		ViewGroup parent = (ViewGroup) layout.getParent();
		parent.removeView(layout);

	}

	/**
	 * Fetches the first page of lent-out orders and replaces goodsList with it.
	 */
	private void initData() {
		RequestParams params = new RequestParams();
		if (IntelComInfo.username == null || IntelComInfo.username.equals("")) {
			DBUtils.getUserInfo();
		}
		params.addBodyParameter("username",
				IntelComInfo.username + "_14060");
		// The page size matches the 20 that loadMoreData checks when deciding whether a page was
		// full.
		params.addBodyParameter("pageSize", "20");
		params.addBodyParameter("pageNo", "1");
		params.addBodyParameter("dstate", "2");// dstate==2即为出租中的
		// Coordinates are sent only when a stored location exists. Without one, the request has no
		// jingdu or weidu fields.
		GpsInfo info = DBUtils.getGpsInfo();
		if (info != null) {
			params.addBodyParameter("jingdu", info.getJingdu());
			params.addBodyParameter("weidu", info.getWeidu());
			Log.v("jingdu and weidu", info.getJingdu() + "_________"
					+ info.getWeidu());
		}

		// Reset before the request returns, so the next pull-up asks for page 2 even if this
		// reload fails.
		page = 1;
		HttpUtils http = new HttpUtils();
		http.configTimeout(60000);
		http.send(HttpRequest.HttpMethod.POST,
				"https://www.shop.example/cuoyiban/getLendGoodsListByType.jhtml", params,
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
							// Hides the refresh indicator 200 ms later through the view's message
							// queue.
							mPullToRefreshListView.postDelayed(new Runnable() {
								@Override
								public void run() {
									mPullToRefreshListView.onRefreshComplete();
								}
							}, 200);
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						JSONObject object = null;
						try {
							object = new JSONObject(responseInfo.result);
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						try {
							int i = object.getInt("code");
							// A code of 0 counts as an empty result: the list is cleared and
							// redrawn, and a count of "0" is broadcast.
							if (i == 0) {

								goodsList.clear();
								mListAdapter.notifyDataSetChanged();
								if (isvisibel) {
									ToastUtils.showToast(getActivity(), "暂时没有数据");
								}
								
								Intent intent = new Intent();
								intent.setAction("broadcast_intent_to_update_txt");
								intent.putExtra("updatetxt", "updatetxt");
								intent.putExtra("ldoutcount", "0");
								getActivity().sendBroadcast(intent);
							} else {
								// The list is cleared before parsing. If a required key is missing
								// partway through, the items parsed so far stay, and the catch
								// redraws them without sending a broadcast.
								goodsList.clear();
								JSONArray arr = object.getJSONArray("infos");
								// Restores both pull directions on every reload that returns data.
								mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
								for (int m = 0; m < arr.length(); m++) {
									JSONObject temp = (JSONObject) arr.get(m);
									GoodsInfo goodsInfo = new GoodsInfo();
									goodsInfo.setGoodsId("" + temp.getInt("id"));
									goodsInfo.setGoodsImg(temp
											.getString("goodsimg"));
									goodsInfo.setGoodsdayprice(temp
											.getString("goodsdayprice"));
									goodsInfo.setGoodsdeposit(temp
											.getString("goodsdeposit"));
									goodsInfo.setGoodsplace(temp
											.getString("goodsplace"));
									goodsInfo.setGoodsstate(temp
											.getInt("goodsstate"));
									goodsInfo.setDistance(temp
											.getString("distance"));
									goodsInfo.setGoodsdes(temp
											.getString("goodsdes"));
									goodsInfo.setTtcount(temp.getInt("ttcount"));
									goodsInfo.setOrderno(temp
											.getString("orderno"));
									goodsInfo.setGoodsusertel(temp
											.getString("goodsusertel"));
									goodsInfo.setGoodsName(temp
											.getString("goodsname"));
									goodsInfo.setUserheadimg(temp
											.getString("userheadimg"));
									goodsInfo.setGoodsusername(temp
											.getString("goodsusername"));
									// usedays and useamount are optional. A missing key is caught
									// here so the item is still added with those fields unset.
									try {
										goodsInfo.setUsedays(temp
												.getInt("usedays"));
										goodsInfo.setUseamount(temp
												.getString("useamount"));
									} catch (Exception e) {
										e.printStackTrace();
									}
									goodsList.add(goodsInfo);
								}

								mListAdapter.notifyDataSetChanged();
								// 发送广播
								Intent intent = new Intent();
								intent.setAction("broadcast_intent_to_update_txt");
								intent.putExtra("updatetxt", "updatetxt");
								// If a non-zero code comes with an empty array, get(0) throws. The
								// catch redraws the list but sends no count broadcast.
								intent.putExtra("ldoutcount", ""+goodsList.get(0).getTtcount());
								getActivity().sendBroadcast(intent);
							}

						} catch (Exception e) {
							e.printStackTrace();
							mListAdapter.notifyDataSetChanged();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// The indicator is stopped on failure too, and the library's error message
						// is added to the toast.
						try {
							mPullToRefreshListView.postDelayed(new Runnable() {
								@Override
								public void run() {
									mPullToRefreshListView.onRefreshComplete();
								}
							}, 200);
						} catch (Exception e1) {
							try {
								e1.printStackTrace();
							} catch (Exception e) {
								e.printStackTrace();
								return;
							}
						}

						try {
							ToastUtils.showToast(getActivity(), "网络不给力"
									+ msg);
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				});
	}

	/**
	 * Requests the next page and appends its orders to goodsList.
	 */
	private void loadMoreData() {

		RequestParams params = new RequestParams();
		if (IntelComInfo.username == null || IntelComInfo.username.equals("")) {
			DBUtils.getUserInfo();
		}
		params.addBodyParameter("username", IntelComInfo.username
				+ "_14060");
		params.addBodyParameter("pageSize", "20");
		// Raised before sending. After initData sets page to 1, the first pull-up asks for page 2.
		page++;
		params.addBodyParameter("pageNo", "" + page);
		params.addBodyParameter("dstate", "2");// dstate==2即为出租中的
		GpsInfo info = DBUtils.getGpsInfo();
		if (info != null) {
			params.addBodyParameter("jingdu", info.getJingdu());
			params.addBodyParameter("weidu", info.getWeidu());
			Log.v("jingdu and weidu", info.getJingdu() + "_________"
					+ info.getWeidu());
		}
		HttpUtils http = new HttpUtils();
		http.configTimeout(60000);
		http.send(HttpRequest.HttpMethod.POST,
				"https://www.shop.example/cuoyiban/getLendGoodsListByType.jhtml", params,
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
							mPullToRefreshListView.postDelayed(new Runnable() {
								@Override
								public void run() {
									mPullToRefreshListView.onRefreshComplete();
								}
							}, 200);
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						JSONObject object = null;
						try {
							object = new JSONObject(responseInfo.result);
						} catch (JSONException e1) {
							e1.printStackTrace();
							// Rolls the page back when the body cannot be parsed. The later getInt
							// on the null object throws into the outer catch, which does not lower
							// it a second time.
							page--;
						}
						try {
							int i = object.getInt("code");
							if (i == 0) {

								// No more data: the page is lowered so the next pull-up asks for
								// the same page again. For example, an empty page 3 sets page back
								// to 2, and the next pull-up asks for 3 again.
								page--;
								mListAdapter.notifyDataSetChanged();
								ToastUtils.showToast(getActivity(), "没有更多了");
							} else {
								JSONArray arr = object.getJSONArray("infos");
								// Sets both directions only when the count is a multiple of 20,
								// such as a full page of 20 or an empty array. A shorter page
								// leaves the mode unchanged.
								if (arr.length()%20 == 0) {
									mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
								}
								for (int m = 0; m < arr.length(); m++) {
									JSONObject temp = (JSONObject) arr.get(m);
									GoodsInfo goodsInfo = new GoodsInfo();
									goodsInfo.setGoodsId("" + temp.getInt("id"));
									goodsInfo.setGoodsImg(temp
											.getString("goodsimg"));
									goodsInfo.setGoodsdayprice(temp
											.getString("goodsdayprice"));
									goodsInfo.setGoodsdeposit(temp
											.getString("goodsdeposit"));
									goodsInfo.setGoodsplace(temp
											.getString("goodsplace"));
									goodsInfo.setGoodsstate(temp
											.getInt("goodsstate"));
									goodsInfo.setDistance(temp
											.getString("distance"));
									goodsInfo.setGoodsdes(temp
											.getString("goodsdes"));
									goodsInfo.setTtcount(temp.getInt("ttcount"));
									goodsInfo.setOrderno(temp
											.getString("orderno"));
									goodsInfo.setGoodsusertel(temp
											.getString("goodsusertel"));
									goodsInfo.setGoodsusername(temp
											.getString("goodsusername"));
									goodsInfo.setGoodsName(temp
											.getString("goodsname"));
									goodsInfo.setUserheadimg(temp
											.getString("userheadimg"));
									try {
										goodsInfo.setUsedays(temp
												.getInt("usedays"));
										goodsInfo.setUseamount(temp
												.getString("useamount"));
									} catch (Exception e) {
										e.printStackTrace();
									}
									// Items are appended. A parse error partway through keeps the
									// earlier items of the page and does not roll the page back.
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
						// Rolls the page back so that a retry asks for the same page.
						page--;
						try {
							mPullToRefreshListView.postDelayed(new Runnable() {
								@Override
								public void run() {
									mPullToRefreshListView.onRefreshComplete();
								}
							}, 200);
						} catch (Exception e1) {
							try {
								e1.printStackTrace();
							} catch (Exception e) {
								e.printStackTrace();
								return;
							}
						}

						try {
							ToastUtils.showToast(getActivity(), "网络不给力"
									+ msg);
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				});
	}

}
