/*
 * Shows a paged report for the logged-in user. It posts the stored user id and password, a date
 * range and an optional star filter to a server action, then fills a pull-to-refresh list with
 * rows parsed from the JSON reply and shows a company name, a count and an amount. initData resets
 * to page 1 and replaces the rows; it runs on start, on pull-down, after either date is picked and
 * after the star dialog is confirmed. loadMoreData moves to the next page and appends, and it runs
 * only on pull-up. Both work on the shared goodsList that GoodsListAdapter reads directly, so each
 * change is followed by notifyDataSetChanged. A tap opens a detail screen, and a long press asks
 * for confirmation before sending a delete request that removes the row on success.
 */
package com.net.sordy.activity.jdt;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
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
import android.widget.DatePicker;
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
import com.net.sordy.bean.UserInfo;
import com.net.sordy.utils.BitmapHelp;
import com.net.sordy.utils.DBUtils;
import com.net.sordy.utils.ToastUtils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import net.ralvevel.jdtshop.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Activity is its own click listener only for the back image, which setOnListener wires to
 * onClick.
 */
public class JDTBaobiaoListAct extends Activity implements View.OnClickListener {

	/**
	 * Configured in onCreate with an external-storage cache folder, placeholder images and RGB_565
	 * bitmaps before the adapter can use it.
	 */
	public BitmapUtils bitmapUtils;
	private CategoryItem item;
	/**
	 * Rows backing the adapter: initData clears and refills it, loadMoreData appends to it, and
	 * deleteCollection removes one entry by index.
	 */
	private ArrayList<GoodsInfo> goodsList = new ArrayList<GoodsInfo>();

	private ArrayList<GoodsInfo> pingpaiList = new ArrayList<GoodsInfo>();
	private ArrayList<String> pingpainame = new ArrayList<String>();
	private ArrayList<GoodsInfo> goodsListCopy = new ArrayList<GoodsInfo>();
	private boolean isGlobalMenuShow;
	private int menuSize, mLastFirstPosition;
	private View mLayoutGlobalMenu;
	private ImageView mImgGlobal, mImgGlobalList, mImgGlobalGrid;
	private ImageView mImgMenu, mImgMenuList, mImgMenuGrid;
	private ImageView mImgOverlay, mImgPrice, mImgPriceList, mImgPriceGrid;
	private TextView mTvPrice, mTvPriceList, mTvPriceGrid, txttiaoshu, txttt;
	private TextView mTvSaleVolume, mTvSaleVolumeList, mTvSaleVolumeGrid;
	private GoodsListAdapter mListAdapter;
	PullToRefreshListView mPullToRefreshListView;
	ImageView img_search;
	private boolean isGrid;
	private ListView mListView;

	private boolean isSortUp;
	private int durationRotate = 700, durationAlpha = 500;
	private ProgressBar mProgressBar;
	/**
	 * One-based page index sent to the server. initData resets it to 1, and loadMoreData raises it
	 * before sending and lowers it again on a server error or network failure. For example, it is
	 * 1 after a refresh, becomes 2 on pull-up, and returns to 1 if that request fails, so the next
	 * pull-up asks for page 2 again.
	 */
	private int page = 1;
	private int pagecount = 20;
	String selbrandname = "";
	String pingpairealid = "0";
	int pingpaiid;
	private EditText textView2;
	private TextView txt_pingpai, txt_brand, txt_star, txt_starttime,
			txt_endtime;
	/**
	 * Empty means no star filter and the parameter is left out of requests; otherwise it holds "3"
	 * to "6", set by the star dialog as the chosen index plus 3.
	 */
	String star = "";
	String str_search = "";
	ProgressDialog pd;
	/**
	 * Dates as yyyy-MM-dd strings sent as start_date and end_date; onCreate defaults them to the
	 * first of the current month and today.
	 */
	private String start_time, end_time;
	private Calendar calendar_start, calendar_end;
	private DatePickerDialog dialog_start, dialog_end;
	private String order_id;

	/**
	 * Loads page 1 for the current date range and star filter, then replaces the list contents
	 * when the reply carries no error.
	 */
	private void initData() {
		RequestParams params = new RequestParams();
		UserInfo userinfo = DBUtils.getUserInfo();
		// Resetting here means a later pull-up continues from page 2 whatever page was reached
		// before.
		page = 1;
		params.addBodyParameter("user_id", userinfo.getMyuserid());
		params.addBodyParameter("password", userinfo.getPwd());
		params.addBodyParameter("start_date", start_time);
		params.addBodyParameter("end_date", end_time);
		params.addBodyParameter("page", "" + page);
		params.addBodyParameter("size", "20");
		if (!star.equals("")) {
			params.addBodyParameter("star", star);
		}
		params.addBodyParameter("act", "hexiao_list");

		DBUtils.getGpsInfo();

		// 0.发送请求
		HttpUtils http = new HttpUtils();
		// Requests may take up to 60 seconds before onFailure is called.
		http.configTimeout(60 * 1000);
		http.send(HttpRequest.HttpMethod.POST, "https://www.shop.example/action.php", params,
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
							// The pull indicator is closed 200 ms later rather than at once; any
							// exception from scheduling it is only printed.
							mPullToRefreshListView.postDelayed(new Runnable() {
								@Override
								public void run() {
									mPullToRefreshListView
											.onRefreshComplete();
								}
							}, 200);// 在延时指定的毫秒数后执行run()运行代码
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						// If the body is not valid JSON, object stays null, so the getInt below
						// throws and the broad catch clears the list.
						JSONObject object = null;
						try {
							Log.v("logs", responseInfo.result);
							object = new JSONObject(responseInfo.result);
						} catch (JSONException e2) {
							e2.printStackTrace();
						}
						try {
							// An error value of 1 only shows the server's content text; the
							// current rows stay as they are.
							if (object.getInt("error") == 1) {
								ToastUtils.showToast(
										JDTBaobiaoListAct.this,
										object.getString("content"));
							} else {
								// hasMore 0 leaves only pull-down enabled, so loadMoreData cannot
								// be triggered; any other value enables pulling from both ends.
								int hasmore = object.getInt("hasMore");

								if (hasmore == 0) {
									mPullToRefreshListView
											.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
								} else {
									mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
								}
								// Cleared only after the reply passed the error check, so the
								// page-1 rows replace everything shown before.
								goodsList.clear();

								String company_name = object
										.getString("company_name");
								txt_pingpai.setText(company_name);

								// Count and amount are shown exactly as the server sends them,
								// with no number parsing.
								String count = object.getString("count");
								txttiaoshu.setText(count);

								String amount = object.getString("amount");
								txttt.setText(amount);

								JSONArray arr = object.getJSONArray("data");
								for (int m = 0; m < arr.length(); m++) {

									// Each element becomes one GoodsInfo: goods_name as the name,
									// goods_amount as the price, and order_time stored through
									// setTel, which the adapter shows in the third text view.
									JSONObject temp = (JSONObject) arr.get(m);

									GoodsInfo goodsInfo = new GoodsInfo();
									goodsInfo
											.setGoodsName(""
													+ temp.getString("goods_name"));

									goodsInfo.setGoods_number(temp
											.getString("goods_number"));
									goodsInfo.setPrice(temp
											.getString("goods_amount"));// 价格
									goodsInfo.setTel(temp
											.getString("order_time"));

									goodsList.add(goodsInfo);
								}

								mListAdapter.notifyDataSetChanged();
							}
						} catch (Exception e) {
							// Any failure while reading the reply, such as a missing key or a null
							// object, leaves an empty list.
							goodsList.clear();
							mListAdapter.notifyDataSetChanged();
							e.printStackTrace();
						}
					}

					// A network failure keeps the existing rows, closes the pull indicator and
					// shows a short network message.
					@Override
					public void onFailure(HttpException error, String msg) {
						try {
							mPullToRefreshListView.postDelayed(new Runnable() {
								@Override
								public void run() {
									mPullToRefreshListView
											.onRefreshComplete();
								}
							}, 200);// 在延时指定的毫秒数后执行run()运行代码
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						try {
							mListAdapter.notifyDataSetChanged();
						} catch (Exception e) {
							e.printStackTrace();
						}

						try {
							ToastUtils.showToast(JDTBaobiaoListAct.this,
									"网络不给力");
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				});

	}

	/**
	 * Fetches the next page with the same filters as initData and appends its rows to goodsList.
	 */
	private void loadMoreData() {
		RequestParams params = new RequestParams();
		// Raised before the parameters are built so the request asks for the following page; both
		// failure paths below undo this.
		page++;

		UserInfo userinfo = DBUtils.getUserInfo();

		params.addBodyParameter("user_id", userinfo.getMyuserid());
		params.addBodyParameter("password", userinfo.getPwd());
		params.addBodyParameter("start_date", start_time);
		params.addBodyParameter("end_date", end_time);
		params.addBodyParameter("page", "" + page);
		params.addBodyParameter("size", "20");
		if (!star.equals("")) {
			params.addBodyParameter("star", star);
		}
		params.addBodyParameter("act", "hexiao_list");

		// 0.发送请求
		HttpUtils http = new HttpUtils();
		http.configTimeout(60 * 1000);
		http.send(HttpRequest.HttpMethod.POST,
				"https://www.shop.example/action.php",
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
									mPullToRefreshListView
											.onRefreshComplete();
								}
							}, 200);// 在延时指定的毫秒数后执行run()运行代码
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						JSONObject object = null;
						try {
							Log.v("logs", responseInfo.result);
							object = new JSONObject(responseInfo.result);
						} catch (JSONException e2) {
							e2.printStackTrace();
						}
						try {
							if (object.getInt("error") == 1) {
								// A server error rolls the page back so the same page is requested
								// on the next pull-up.
								page--;
								ToastUtils.showToast(
										JDTBaobiaoListAct.this,
										object.getString("content"));
							} else {
								// Same rule as in initData: the mode decides whether another
								// pull-up and load is possible.
								int hasmore = object.getInt("hasMore");

								if (hasmore == 0) {
									mPullToRefreshListView
											.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
								} else {
									mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
								}

								String company_name = object
										.getString("company_name");
								txt_pingpai.setText(company_name);

								String count = object.getString("count");
								txttiaoshu.setText(count);

								String amount = object.getString("amount");
								txttt.setText(amount);

								JSONArray arr = object.getJSONArray("data");
								for (int m = 0; m < arr.length(); m++) {
									JSONObject temp = (JSONObject) arr.get(m);

									GoodsInfo goodsInfo = new GoodsInfo();
									goodsInfo
											.setGoodsName(""
													+ temp.getString("goods_name"));

									goodsInfo.setGoods_number(temp
											.getString("goods_number"));
									goodsInfo.setPrice(temp
											.getString("goods_amount"));// 价格
									goodsInfo.setTel(temp
											.getString("order_time"));

									// Rows are appended after those already shown, so the list
									// grows by one page per successful pull-up.
									goodsList.add(goodsInfo);
								}

								mListAdapter.notifyDataSetChanged();
							}
						} catch (Exception e) {
							// A parse failure here leaves the rows and the page number unchanged.
							mListAdapter.notifyDataSetChanged();
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {

						try {
							mPullToRefreshListView.postDelayed(new Runnable() {
								@Override
								public void run() {
									mPullToRefreshListView
											.onRefreshComplete();
								}
							}, 200);// 在延时指定的毫秒数后执行run()运行代码
						} catch (Exception e1) {
							e1.printStackTrace();
						}

						// Undoes the increment made at the start of loadMoreData.
						page--;
						try {
							// Unlike initData, this message also appends the library's failure
							// text.
							ToastUtils.showToast(JDTBaobiaoListAct.this,
									"网络不给力" + msg);
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				});

	}

	/**
	 * Order matters: initListView must assign mPullToRefreshListView and mListAdapter before the
	 * refresh calls and before initData, whose callbacks use both.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jdtbaobiao);
		txt_pingpai = (TextView) findViewById(R.id.txt_pingpai);
		txt_brand = (TextView) findViewById(R.id.txtpic);
		txttt = (TextView) findViewById(R.id.txttt);
		txt_brand.setEnabled(false);
		txt_star = (TextView) findViewById(R.id.txtstar);

		txt_starttime = (TextView) findViewById(R.id.textView33);
		txt_endtime = (TextView) findViewById(R.id.textView35);
		// Pads month and day to two digits, so a picked month index of 2 becomes "03" after the +1
		// below and day 5 becomes "05".
		final DecimalFormat dff = new DecimalFormat("#00");// 每天时间制定格式为2位数
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date());// 当期日期
		// Moving to day 1 of the current month gives the default start date; for example, on the
		// 17th the start becomes the 1st of the same month.
		cal.set(Calendar.DATE, 1); // 设置为1号,当前日期既为本月第一天  

		System.out.println(new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime()));
		start_time = (new SimpleDateFormat("yyyy-MM-dd")).format(cal.getTime());

		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		// 设置日期格式
		end_time = df.format(new Date()); // new Date()为获取当前系统时间

		txt_starttime.setText(start_time);
		txt_endtime.setText(end_time);

		txt_starttime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 如果年月日不写的话，那么默认的就是当前的时间
				calendar_start = Calendar.getInstance();

				// The picker always opens at today's date rather than at start_time. monthOfYear
				// is zero-based, hence the +1: index 0 and day 5 give "-01-05". Picking a date
				// reloads page 1 at once.
				dialog_start = new DatePickerDialog(JDTBaobiaoListAct.this,
						new DatePickerDialog.OnDateSetListener() {

							@Override
							public void onDateSet(DatePicker view, int year,
									int monthOfYear, int dayOfMonth) {
								System.out.println("年-->" + year + "月-->"
										+ (monthOfYear) + "日-->" + dayOfMonth);
								start_time = year + "-" + dff.format(monthOfYear + 1) + "-"
										+ dff.format(dayOfMonth);
								txt_starttime.setText(start_time);

								initData();
							}
						}, calendar_start.get(Calendar.YEAR),
						calendar_start.get(Calendar.MONTH),
						calendar_start.get(Calendar.DAY_OF_MONTH));
				dialog_start.show();

			}
		});

		txt_endtime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 如果年月日不写的话，那么默认的就是当前的时间
				calendar_end = Calendar.getInstance();

				// Works like the start picker but sets end_time; the two dates are not checked
				// against each other.
				dialog_end = new DatePickerDialog(JDTBaobiaoListAct.this,
						new DatePickerDialog.OnDateSetListener() {

							@Override
							public void onDateSet(DatePicker view, int year,
									int monthOfYear, int dayOfMonth) {
								System.out.println("年-->" + year + "月-->"
										+ (monthOfYear) + "日-->" + dayOfMonth);
								end_time = year + "-" + dff.format(monthOfYear + 1) + "-"
										+ dff.format(dayOfMonth);
								txt_endtime.setText(end_time);

								initData();
							}
						}, calendar_end.get(Calendar.YEAR),
						calendar_end.get(Calendar.MONTH),
						calendar_end.get(Calendar.DAY_OF_MONTH));
				dialog_end.show();

			}
		});
		txttiaoshu = (TextView) findViewById(R.id.textView331);

		// Keeps the soft keyboard hidden when the screen opens.
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// 获取sd卡路径
		String path = Environment.getExternalStorageDirectory() + "/sordygouwu/";
		bitmapUtils = BitmapHelp.getBitmapUtils(getApplicationContext(), path);
		bitmapUtils.configDefaultLoadingImage(R.drawable.load_logo);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.load_logo);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		bitmapUtils.configDiskCacheEnabled(true);

		initView();
		setOnListener();
		initListView();

		UserInfo tmpinfo = DBUtils.getUserInfo();
		txt_pingpai.setText(tmpinfo.getUserAddress());

		// Closes any pending refresh, allows only pull-down until the first reply sets the mode
		// from hasMore, and shows the refreshing indicator for the first load.
		mPullToRefreshListView.onRefreshComplete();
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mPullToRefreshListView.setRefreshing(true);
		// OnRefreshListener2 separates the gestures: pull-down reloads page 1 and pull-up appends
		// the next page.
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
		// Passing false, true changes only the bottom (pull-up) loading layout, so the top keeps
		// the library's own labels.
		mPullToRefreshListView.getLoadingLayoutProxy(false, true)
				.setPullLabel("上拉加载更多");
		mPullToRefreshListView.getLoadingLayoutProxy(false, true)
				.setRefreshingLabel("加载中");
		mPullToRefreshListView.getLoadingLayoutProxy(false, true)
				.setReleaseLabel("松开加载更多");

		txt_star = (TextView) findViewById(R.id.txtstar);
		txt_star.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						JDTBaobiaoListAct.this); // 先得到构造器
				builder.setIcon(R.drawable.app_icon);

				builder.setTitle("请选择星级"); // 设置对话框的标题

				// 指定下拉列表的显示数据
				final String[] stars = { "三星", "四星", "五星", "超五星" };
				// 设置一个下拉的列表选择项
				builder.setSingleChoiceItems(stars, star.equals("") ? -1 : Integer.parseInt(star) - 3,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Picking an item updates star and the label at once; the list
								// reloads only when the positive button is pressed.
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

				// 设置菜单下的按钮
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Resets the pull state and restricts it to pull-down before
								// reloading page 1 with the new star value.
								mPullToRefreshListView.onRefreshComplete();
								mPullToRefreshListView
										.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
								mPullToRefreshListView.setRefreshing(true);
								initData();

							}
						});
				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						});

				builder.show();
			}
		});

		// 3.请求网络数据
		initData();
	}

	private void setOnListener() {

		// The back image is handled by this Activity's onClick, which finishes the screen.
		findViewById(R.id.img_back).setOnClickListener(this);

	}

	private void initView() {

	}

	/**
	 * Binds the adapter to the inner ListView of the pull-to-refresh widget and sets the tap and
	 * long-press handlers.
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
					// The position is shifted by one to match goodsList, treating the first list
					// position as the header; an out-of-range position or any other exception is
					// ignored.
					GoodsInfo info = goodsList.get(position - 1);
					// The image value is copied into the icon field before opening the detail
					// screen.
					info.setGoodsIcon(info.getGoodsImg());
					gotoDetail(info);
				} catch (Exception e) {

				}
			}

		});

		// 长按监听
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Uses the same offset by one as the tap handler; the index is captured now and
				// used after the dialog is confirmed.
				final int my = position - 1;
				new AlertDialog.Builder(JDTBaobiaoListAct.this)
						.setTitle("确定删除收藏").setMessage("确定删除收藏?")
						.setIcon(R.drawable.app_icon)
						.setPositiveButton("确定删除",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {

										// Sends the row's id and its index; the index is what gets
										// removed from goodsList when the server reports success.
										deleteCollection(goodsList.get(my).getGoodsId(),
												my);
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
									}
								}).show();

				// Returning true consumes the long press so a tap is not also delivered.
				return true;
			}
		});

	}

	/**
	 * Shows a spinner held in pd, posts delete_collection with the given id as company_id, and on
	 * an error value of 0 removes goodsList at postion and refreshes the adapter. Exceptions
	 * thrown while setting up the request are swallowed.
	 */
	public void deleteCollection(final String goodsid, final int postion) {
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

			// 0.发送请求
			HttpUtils http = new HttpUtils();
			http.configTimeout(60 * 1000);
			http.send(HttpRequest.HttpMethod.POST, "https://www.shop.example/action.php", params,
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
								// The spinner is dismissed first so it closes whatever the reply
								// contains.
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
								// Only 0 counts as success; any other value shows the server's
								// message, or a generic failure text if the message key is
								// missing.
								if (i == 0) {
									ToastUtils.showToast(
											JDTBaobiaoListAct.this, "删除收藏成功");
									goodsList.remove(postion);
									mListAdapter.notifyDataSetChanged();
								} else {
									try {
										ToastUtils.showToast(
												JDTBaobiaoListAct.this,
												object.getString("message"));
									} catch (Exception e) {
										ToastUtils.showToast(
												JDTBaobiaoListAct.this, "删除失败");
									}

								}

							} catch (Exception e) {
								// Reached when the body could not be parsed and object is null, or
								// when another step above throws.
								e.printStackTrace();
								ToastUtils.showToast(JDTBaobiaoListAct.this,
										"删除收藏失败");
							}

						}

						@Override
						public void onFailure(HttpException error, String msg) {

							try {
								// A network failure dismisses the spinner and leaves the list
								// untouched.
								pd.dismiss();
							} catch (Exception e) {
								e.printStackTrace();
							}
							ToastUtils.showToast(JDTBaobiaoListAct.this,
									"网络错误，收藏失败，请重试");

						}
					});

		} catch (Exception e) {
		}

	}

	/**
	 * Opens JDTOneDetailsAct, passing the row's goods id as the company_id extra.
	 */
	private void gotoDetail(GoodsInfo info) {
		Intent ccintent = new Intent();
		ccintent.setClass(JDTBaobiaoListAct.this, JDTOneDetailsAct.class);
		ccintent.putExtra("company_id", info.getGoodsId());
		startActivity(ccintent);
	}

	/**
	 * Row count comes straight from goodsList; getView indexes that list with the adapter
	 * position, without the offset used by the click handlers.
	 */
	class GoodsListAdapter extends BaseAdapter {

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
			View view;
			ViewHolder holder;
			// New views are inflated only when no recycled view is given; the ViewHolder stored as
			// the tag avoids repeated findViewById calls.
			if (convertView == null) {
				view = getLayoutInflater().inflate(R.layout.item_hexiao, null);
				holder = new ViewHolder();
				holder.tvTitle = (TextView) view.findViewById(R.id.tv_title);
				holder.tvPrice = (TextView) view.findViewById(R.id.txths);
				holder.tvNum = (TextView) view.findViewById(R.id.tv_price);
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			}
			GoodsInfo goodsInfo = goodsList.get(position);

			// Name goes to tv_title, the amount to txths, and the order time to the view with id
			// tv_price.
			holder.tvTitle.setText(goodsInfo.getGoodsName());
			holder.tvPrice.setText(goodsInfo.getPrice());
			holder.tvNum.setText(goodsInfo.getTel());

			bitmapUtils.display(holder.imgIcon, goodsInfo.getGoodsImg());
			return view;
		}
	}

	/**
	 * Only the back image reaches this handler; it finishes the Activity.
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

	/**
	 * Cached view references for one row, kept in the row view's tag by getView.
	 */
	class ViewHolder {
		TextView tvTitle, tvPrice, tvNum, tvPercent;
		ImageView imgVip;
		ImageView imgIcon;
	}

}
