/*
 * Shows the user's account transactions in a pull-to-refresh list that loads 20 entries per page
 * from the server. Pulling down calls initData, which resets the page counter to 1 and replaces
 * the list. Pulling up calls loadMoreData, which moves to the next page and appends to the list.
 * Both share acountList, which backs the adapter, and the page field. Every response, good or
 * failed, stops the refresh spinner after a 200 ms delay.
 */
package com.net.sordy.activity.cuoyiban.payactivity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.net.sordy.adapter.AcountListAdapter;
import com.net.sordy.bean.AcountInfo;
import com.net.sordy.bean.GpsInfo;
import com.net.sordy.bean.IntelComInfo;
import com.net.sordy.utils.DBUtils;
import com.net.sordy.utils.ToastUtils;

import java.util.ArrayList;

import net.ralvevel.jdtshop.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账户明细
 */
public class CybAccountDetails extends Activity {

	/**
	 * List wrapper whose refresh listener handles both pull directions.
	 */
	PullToRefreshListView mPullToRefreshListView;
	private ListView mListView;
	private AcountListAdapter mListAdapter;
	/**
	 * The same list instance is handed to the adapter, so the callbacks change it in place and
	 * then call notifyDataSetChanged to redraw.
	 */
	private ArrayList<AcountInfo> acountList = new ArrayList<AcountInfo>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.cybaccountdetails);

		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.listView1);
		mListView = mPullToRefreshListView.getRefreshableView();
		// BOTH turns on pull-down to refresh and pull-up to load more, and the response handlers
		// set it to BOTH again.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);

		mListAdapter = new AcountListAdapter(this, acountList);
		mListView.setAdapter(mListAdapter);
		
		TextView tv_more =(TextView) findViewById(R.id.tv_more);
		tv_more.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});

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

		// The arguments (false, true) pick only the end (footer) layout, so these labels change
		// the pull-up texts while the header keeps its defaults.
		ILoadingLayout startLabels = mPullToRefreshListView
				.getLoadingLayoutProxy(false, true);
		startLabels.setPullLabel("上拉加载更多");
		startLabels.setRefreshingLabel("加载中");
		startLabels.setReleaseLabel("松开加载更多");

		// The first page is loaded at creation, just as a pull-down would load it.
		initData();

	}

	private void initData() {

		RequestParams params = new RequestParams();
		// When IntelComInfo holds no username, DBUtils.getUserInfo is called first, and the
		// parameter below is built from IntelComInfo.username after that call.
		if (IntelComInfo.username == null || IntelComInfo.username.equals("")) {
			DBUtils.getUserInfo();
		}
		params.addBodyParameter("username", IntelComInfo.username + "_14060");
		params.addBodyParameter("pageSize", "20");
		params.addBodyParameter("pageNo", "1");
		// Resetting to 1 makes the next loadMoreData ask for page 2.
		page = 1;
		HttpUtils http = new HttpUtils();
		http.configTimeout(60000);
		http.send(HttpRequest.HttpMethod.POST,
				"https://www.shop.example/cuoyiban/getAcountList.jhtml", params,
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
							// onRefreshComplete is posted with a 200 ms delay to end the spinner,
							// and the failure path does the same.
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
						}

						try {

							int i = object.getInt("code");
							// Code 0 means no records, so the list is emptied and a toast is
							// shown. Any other code replaces the list with the contents of
							// "infos".
							if (i == 0) {
								acountList.clear();
								mListAdapter.notifyDataSetChanged();

								ToastUtils.showToast(CybAccountDetails.this,
										"暂时没有数据");

							} else {
								acountList.clear();
								JSONArray arr = object.getJSONArray("infos");
								mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);

								// Each element becomes an AcountInfo built from four string
								// fields. getString throws when a key is missing, which the catch
								// below handles, and entries added before the bad one stay in the
								// list.
								for (int m = 0; m < arr.length(); m++) {
									JSONObject temp = (JSONObject) arr.get(m);
									AcountInfo acountInfo = new AcountInfo();
									acountInfo.setBalunce(temp
											.getString("balunce"));
									acountInfo.setDtime(temp.getString("dtime"));
									acountInfo.setAmount(temp
											.getString("amount"));
									acountInfo.setDes(temp.getString("des"));

									acountList.add(acountInfo);
								}
								mListAdapter.notifyDataSetChanged();
							}

						} catch (Exception e) {

							e.printStackTrace();
							// Redrawing here shows whatever was parsed before the exception.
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

								}
							}, 200);
						} catch (Exception e) {
							e.printStackTrace();
						}

						try {

							ToastUtils.showToast(CybAccountDetails.this,
									"网络不给力" + msg);
						} catch (Exception e) {

							e.printStackTrace();
						}

					}
				});
	}

	/**
	 * Number of the last page requested. loadMoreData raises it before sending and lowers it again
	 * when a page comes back empty or fails, so the next pull-up asks for the same page again.
	 */
	int page = 1;

	private void loadMoreData() {

		RequestParams params = new RequestParams();
		if (IntelComInfo.username == null || IntelComInfo.username.equals("")) {
			DBUtils.getUserInfo();
		}
		params.addBodyParameter("username", IntelComInfo.username + "_14060");
		params.addBodyParameter("pageSize", "20");
		// Trace: after initData page is 1, a pull-up sends pageNo 2, and a reply with code 0
		// brings page back to 1.
		page++;
		params.addBodyParameter("pageNo", page + "");
		// Only load-more requests send dstate and the location, and the location is added only
		// when DBUtils.getGpsInfo returns an object.
		params.addBodyParameter("dstate", "1");
		GpsInfo info = DBUtils.getGpsInfo();
		if (info != null) {
			params.addBodyParameter("jingdu", info.getJingdu());
			params.addBodyParameter("weidu", info.getWeidu());
			Log.v("jingdu and weidu", info.getJingdu()+"_________"+info.getWeidu());
		}

		HttpUtils http = new HttpUtils();
		http.configTimeout(60000);
		http.send(HttpRequest.HttpMethod.POST,
				"https://www.shop.example/cuoyiban/getAcountList.jhtml",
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
							page--;
						}

						try {

							int i = object.getInt("code");
							if (i == 0) {
								page--;
								mListAdapter.notifyDataSetChanged();
								ToastUtils.showToast(CybAccountDetails.this, "没有更多了");

							} else {
								JSONArray arr = object.getJSONArray("infos");
								// A length that is a multiple of the page size 20, such as exactly
								// 20 rows, counts as a full page, and pull-up stays enabled.
								if ((arr.length()) % 20 == 0) {
									mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
								}
								for (int m = 0; m < arr.length(); m++) {
									JSONObject temp = (JSONObject) arr.get(m);
									AcountInfo acountInfo = new AcountInfo();
									acountInfo.setBalunce(temp
											.getString("balunce"));
									acountInfo.setDtime(temp.getString("dtime"));
									acountInfo.setAmount(temp
											.getString("amount"));
									acountInfo.setDes(temp.getString("des"));

									// Rows are appended without clearing, so earlier pages remain
									// above them.
									acountList.add(acountInfo);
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
						// Failed requests undo the page increment.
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
							ToastUtils.showToast(CybAccountDetails.this, "网络不给力" + msg);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				});
	}
}
