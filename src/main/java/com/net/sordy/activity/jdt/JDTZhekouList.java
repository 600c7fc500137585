/*
 * Shows a pull-to-refresh list of companies fetched from a server and lets the user filter it by
 * brand, star level and a search keyword passed in the launching intent. onCreate wires the views
 * and the star menu, then calls initPing to load brand names and initData to load the company
 * list. The filter fields selbrandname, star and str_search are shared state: popup menus and
 * dialogs set them, then trigger initData, which sends them with the request and replaces
 * goodsList. GoodsListAdapter draws goodsList, and tapping a row opens JDTOneDetailsAct with that
 * row's company_id. Pulling up calls loadMoreData, which posts to a separate endpoint and appends
 * its rows to the same goodsList.
 */
package com.net.sordy.activity.jdt;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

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
import com.net.sordy.myview.MenuHelper;
import com.net.sordy.myview.OnMenuClick;
import com.net.sordy.utils.BitmapHelp;
import com.net.sordy.utils.DBUtils;
import com.net.sordy.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import net.ralvevel.jdtshop.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JDTZhekouList extends Activity implements View.OnClickListener {
	PullToRefreshListView mPullToRefreshListView;
	private TextView txt_brand;
	private TextView txt_star;
	private TextView txt_pingpai;
	private boolean isGlobalMenuShow;
	private View mLayoutGlobalMenu;
	private ImageView mImgMenu,mImgMenuList,mImgMenuGrid;
	private ImageView mImgGlobal,mImgGlobalList,mImgGlobalGrid;
	private ImageView mImgOverlay;
	private TextView mTvSaleVolume,mTvSaleVolumeList,mTvSaleVolumeGrid;
	private TextView mTvPrice,mTvPriceList,mTvPriceGrid;
	private ImageView mImgPrice,mImgPriceList,mImgPriceGrid;
	private ProgressBar mProgressBar;
	private boolean isSortUp;
	private ListView mListView;
	private GoodsListAdapter mListAdapter;
	private boolean isGrid;
	private int mLastFirstPosition;// 上一次listview的第一行行号

	/**
	 * Backing list for GoodsListAdapter: initData clears and refills it, loadMoreData appends to
	 * it, and the row-click handler reads from it.
	 */
	private ArrayList<GoodsInfo> goodsList = new ArrayList<GoodsInfo>();
	private ArrayList<GoodsInfo> pingpaiList = new ArrayList<GoodsInfo>();
	/**
	 * Brand names from initPing. Their indexes are the positions used by the brand popup menu, the
	 * brand dialog and pingpaiid.
	 */
	private List<String> pingpainame = new ArrayList<String>();
	/**
	 * The four star labels for the star popup menu. Adding 3 to an index gives the star value sent
	 * to the server.
	 */
	private List<String> strxjs = new ArrayList<String>();
	private ArrayList<GoodsInfo> goodsListCopy = new ArrayList<GoodsInfo>();
	private CategoryItem item;
	
	private int durationRotate = 700;
	private int durationAlpha = 500;
	/**
	 * Page counter for loadMoreData. initData does not change it.
	 */
	private int page=1;
	private int pagecount=20;
	/**
	 * Empty means no brand filter; initData sends it as "brand" only when it is non-empty.
	 */
	String selbrandname="";
	private ToggleButton togpp,togxj;
	private EditText textView2;
	FrameLayout llmain;
	public BitmapUtils bitmapUtils;
	int pingpaiid=-1;//品牌选中的那个的位置
	/**
	 * Only read in loadMoreData, where it is sent as "brandid".
	 */
	String pingpairealid="0";
	private MenuHelper mMenuHelper,mMenuHelper2;
	private OnMenuClick menu1;
	private int menuSize;
	/**
	 * Empty means no star filter; otherwise it holds "3" to "6", built from a menu or dialog
	 * position plus 3.
	 */
	String star="";
	ImageView img_search;
	/**
	 * Filled from the intent extra "search" in onCreate. It can become null when the extra is
	 * absent, so every use checks for null first.
	 */
	String str_search="";

	/**
	 * 加载数据
	 */
	private void initData() {
		// Builds a POST with act=companylist plus location and any active filters, and replaces
		// goodsList with the "company" array of the reply.
		RequestParams params = new RequestParams();
		GpsInfo gpsInfo = DBUtils.getGpsInfo();
		// Location fields are added only when saved GPS info exists. An exception inside skips the
		// rest of the location fields, but the request is still sent.
		if (gpsInfo != null) {
			try {
				params.addBodyParameter("lng", gpsInfo.getJingdu());
				params.addBodyParameter("lat", gpsInfo.getWeidu());
				// The city suffix "市" is stripped, so an address value of "杭州市" is sent as "杭州".
				params.addBodyParameter("city", gpsInfo.getUserAddress()
						.replace("市", ""));
				Log.v("衬衫了", gpsInfo.getUserAddress());
			} catch (Exception e) {

			}

		}

		if (str_search!=null&&!str_search.equals("")) {
			params.addBodyParameter("keyword", str_search);
		}
		if (!selbrandname.equals("")) {
			params.addBodyParameter("brand",  selbrandname);
		}
		if (!star.equals("")) {
			params.addBodyParameter("star",  star);
		}
		params.addBodyParameter("act", "companylist");
		HttpUtils http = new HttpUtils();
		http.configTimeout(60 * 1000);

		http.send(HttpRequest.HttpMethod.POST,
				"https://www.shop.example/action.php", params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {

					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						try {
							// The refresh header is closed 200 ms later through a post on the list
							// view, not right away.
							mPullToRefreshListView.postDelayed(new Runnable() {
								@Override
								public void run() {
									mPullToRefreshListView.onRefreshComplete();
								}
							}, 200);
						} catch (Exception e) {
							e.printStackTrace();
						}

						// If parsing fails, obj stays null. getJSONArray then throws in the next
						// block, whose catch leaves goodsList empty.
						JSONObject obj = null;
						try {
							Log.v("logs", arg0.result);
							obj = new JSONObject(arg0.result);
						} catch (JSONException e3) {
							e3.printStackTrace();
						}

						try {
							// Clearing first makes each successful reply replace the list. Any
							// error later in this block also ends with an empty list.
							goodsList.clear();
							ArrayList<GoodsInfo> temp = new ArrayList<GoodsInfo>();
							// Each object maps as company_id→goods id, pic→image, address,
							// phone→tel, brand→catename, juli→distance and company_name→name; a
							// missing key throws and empties the list.
							JSONArray arr = obj.getJSONArray("company");
							for (int m = 0; m < arr.length(); m++) {
								JSONObject temp2 = (JSONObject) arr.get(m);
								GoodsInfo f = new GoodsInfo();
								f.setGoodsId(""
										+ temp2.getString( "company_id"));
								f.setGoodsImg(temp2.getString( "pic"));
								f.setAddress(temp2.getString("address"));
								f.setTel(temp2.getString( "phone"));
								f.setCatename(temp2.getString( "brand"));
								f.setDistance(temp2.getString("juli"));
								f.setGoodsName(temp2.getString("company_name"));
								goodsList.add(f);
							}
							mListAdapter.notifyDataSetChanged();
						} catch (Exception e) {
							goodsList.clear();
							mListAdapter.notifyDataSetChanged();
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// On a network failure the refresh header is closed, the unchanged list is
						// redrawn and a toast is shown.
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
							mListAdapter.notifyDataSetChanged();
						} catch (Exception e) {
							try {
								e.printStackTrace();
							} catch (Exception e2) {
								e2.printStackTrace();
							}
						}
						try {
							ToastUtils.showToast(JDTZhekouList.this, "网络不给力");
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}
				});

	}

	/**
	 * Requests act=brandlist. The reply must be a top-level JSON array of objects with
	 * "brand_name". On success it builds the brand popup menu and enables the brand controls.
	 */
	private void initPing() {
		RequestParams params = new RequestParams();
		GpsInfo gpsInfo = DBUtils.getGpsInfo();

		params.addBodyParameter("act", "brandlist");
		HttpUtils http = new HttpUtils();
		http.configTimeout(60 * 1000);

		http.send(HttpRequest.HttpMethod.POST,
				"https://www.shop.example/action.php", params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {

					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						try {
							// Clearing keeps a repeated call from duplicating names.
							pingpainame.clear();
							JSONArray arr = new JSONArray(arg0.result);
							for (int m = 0; m < arr.length(); m++) {
								JSONObject temp = (JSONObject) arr.get(m);
								pingpainame.add(temp.getString("brand_name"));
							}

							if (llmain == null)

							{
								Log.v("shit", "shishit");
								llmain = (FrameLayout) findViewById(R.id.llmain);
							}
							
							// mMenuHelper exists only after this line. The togpp listener
							// dereferences it, which is why togpp stays disabled until the enable
							// call below.
							mMenuHelper = new MenuHelper(JDTZhekouList.this,
									togpp, new OnMenuClick() {
										@Override
										public void onPopupMenuClick(
												int position) {
											// A menu pick stores the index and name and updates
											// both labels. Unchecking togpp fires its listener,
											// which calls mMenuHelper.shut() before the list
											// reloads.
											pingpaiid=position;
											selbrandname=pingpainame.get(position);
											txt_brand.setText(selbrandname);
											togpp.setText(selbrandname);
											togpp.setChecked(false);
											initData();
										}
									}, pingpainame, llmain,togpp);

							// Enabled only here, after the menu exists. If parsing throws first,
							// both brand controls stay disabled.
							togpp.setEnabled(true);
								txt_brand.setEnabled(true);
								txt_brand.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View arg0) {

									 AlertDialog.Builder builder = new AlertDialog.Builder(JDTZhekouList.this);
								        builder.setIcon(R.drawable.app_icon);
								        builder.setTitle("请选择品牌");
								         
								        // 第一个参数指的是，所有 items，第二个参数是默认值(对应 items 中的 index)
								        // 第三个参数是 一个 内部接口的实例，只会触发 onClick 方法，
								        // 你可以根据传入的第二个参数 判断你选择的是哪个
								         String [] brands = pingpainame.toArray(new String[pingpainame.size()]);
								        // pingpaiid preselects the current brand; -1 means no row
								        // is checked.
								        builder.setSingleChoiceItems(brands, pingpaiid, new DialogInterface.OnClickListener() {
								          @Override
								          public void onClick(DialogInterface dialog, int which) {
								        	  	// Tapping a row only records the choice and label;
								        	  	// the query runs when the positive button is
								        	  	// pressed.
								        	  	pingpaiid=which;
												selbrandname=pingpainame.get(which);
												txt_brand.setText(selbrandname);
												
								           
								          }
								        });
								        builder.setPositiveButton("确定",
								            new DialogInterface.OnClickListener() {
								              @Override
								              public void onClick(DialogInterface dialog, int which) {
								        	
													// Closes any running refresh, restricts pulling to
													// the top and shows the spinner before initData
													// reloads.
													mPullToRefreshListView.onRefreshComplete();
										            mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
										            mPullToRefreshListView.setRefreshing(true);
													initData();
								           
								              }
								            });
								        // Cancel does nothing, so a brand tapped before cancelling
								        // stays in selbrandname and txt_brand and is used by the
								        // next load.
								        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
								          @Override
								          public void onClick(DialogInterface dialog, int which) {
								           
								          }
								        });
								        builder.show();
										
									}
								});



						} catch (Exception e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// Same failure handling as initData: close the header, redraw and show a
						// toast.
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
							mListAdapter.notifyDataSetChanged();
						} catch (Exception e) {
							try {
								e.printStackTrace();
							} catch (Exception e2) {
								e2.printStackTrace();
							}
						}
						try {
							ToastUtils.showToast(JDTZhekouList.this, "网络不给力");
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}
				});
	}

	/**
	 * Posts to the category goods endpoint with user, page size 20, page number, category id,
	 * query text and brand id, and appends the returned "infos" rows to goodsList.
	 */
	private void loadMoreData() {
		RequestParams params = new RequestParams();
		// Reloads user info from the database when the name is empty. If it is still empty, a
		// fixed username is sent.
		if(IntelComInfo.username==null||IntelComInfo.username.equals("")){
			DBUtils.getUserInfo();
		}
		if(IntelComInfo.username!=null&&!IntelComInfo.username.equals(""))
		{
			// The suffix "_14060" is appended to the stored username.
			params.addBodyParameter("username",IntelComInfo.username+"_14060");
		}
		else
		{
			params.addBodyParameter("username","123456789_14060");
		}
		params.addBodyParameter("pageSize", "20");
		// The page counter is raised before the request, so the first load-more asks for pageNo 2.
		// It is stepped back if that request fails or there are no further rows.
		page++;
		params.addBodyParameter("pageNo", ""+page);
		params.addBodyParameter("id", "" + item.getId());
		params.addBodyParameter("qname", textView2.getText().toString());
		params.addBodyParameter("brandid", pingpairealid);
		HttpUtils http = new HttpUtils();
		http.configTimeout(60 * 1000);

		http.send(HttpRequest.HttpMethod.POST,
				"https://www.shop.example/shopping/getGoodsListByCategoryId.jhtml",
				params, new RequestCallBack<String>() {

					@Override
					public void onStart() {

					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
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

						JSONObject obj = null;
						try {
							
							obj = new JSONObject(arg0.result);
						} catch (JSONException e3) {
							e3.printStackTrace();
						}

						try {
							// Code 0 means there are no further rows: page is stepped back, the
							// list is redrawn and a toast is shown.
							int code = obj.getInt("code");
							if (code==0) {
								page--;
								mListAdapter.notifyDataSetChanged();
								ToastUtils.showToast(JDTZhekouList.this, "没有更多了");
								return;
							}
							
							JSONArray arr = obj.getJSONArray("infos");
							// The pull mode is switched to BOTH only when the row count is a
							// multiple of 20. For example, 20 rows keep pull-up open, while 7 rows
							// leave the mode as it was.
							if(arr.length()%20==0)
							{
							mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
							}
							for (int m = 0; m < arr.length(); m++) {
								JSONObject temp2 = (JSONObject) arr.get(m);
								GoodsInfo f = new GoodsInfo();
								// These rows use id, img, salecount, price and title. They are
								// appended, not replacing the list.
								f.setGoodsId(""
										+ temp2.getInt("id"));
								f.setGoodsImg(temp2.getString("img"));
								f.setSalecount(temp2.getInt("salecount"));
								f.setGoodsPrice(temp2.getDouble("price"));
								f.setGoodsName(temp2.getString("title"));
								goodsList.add(f);

							}
							mListAdapter.notifyDataSetChanged();
						} catch (Exception e) {

							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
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
						// Stepping back means the next pull asks for the same page again.
						page--;
						try {
							// The library's error message is appended to the toast text.
							ToastUtils.showToast(JDTZhekouList.this, "网络不给力"+arg1);
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}
				});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jdtzhekoulist);
		txt_pingpai = (TextView) findViewById(R.id.txt_pingpai);
		llmain=(FrameLayout) findViewById(R.id.llmain);
		togpp=(ToggleButton) findViewById(R.id.togpp);
		togxj=(ToggleButton) findViewById(R.id.togxj);
		// Disabled until initPing creates mMenuHelper, which its checked listener needs.
		togpp.setEnabled(false);
		strxjs.add("三星");
		strxjs.add("四星");
		strxjs.add("五星");
		strxjs.add("超五星");
		mMenuHelper2 = new MenuHelper(JDTZhekouList.this,
				togxj, new OnMenuClick() {
					@Override
					public void onPopupMenuClick(
							int position) {
						// Position 0 gives "3" (三星) and position 3 gives "6" (超五星).
						star=""+(position+3);
						 if (position==0) {
							togxj.setText("三星");
						} else if(position==1)
						{
							togxj.setText("四星");
						}else if(position==2)
						{
							togxj.setText("五星");
						}
						else if(position==3)
						{
							togxj.setText("超五星");
						}
						
						// Same restart sequence as the dialog's confirm button: close, pull from
						// the top only, show the spinner, reload.
						mPullToRefreshListView.onRefreshComplete();
						mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				        mPullToRefreshListView.setRefreshing(true);
						initData();
					}
				}, strxjs, llmain,togxj);
		// Checking a toggle opens its popup menu and unchecking closes it, so the menu's
		// visibility follows the toggle state.
		togpp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
				if (isChecked) {

					mMenuHelper.showMenu();

				} else {
					mMenuHelper.shut();

				}

			}
		});
		
		togxj.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
				if (isChecked) {

					mMenuHelper2.showMenu();

				} else {
					mMenuHelper2.shut();

				}

			}
		});
		txt_brand = (TextView) findViewById(R.id.txtpic);
		// Kept disabled until initPing has loaded the brand names its dialog lists.
		txt_brand.setEnabled(false);
		txt_star = (TextView) findViewById(R.id.txtstar);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// Images are cached on disk under "sordygouwu" in external storage and decoded as RGB_565.
		// The load_logo image is shown while loading and on failure.
		bitmapUtils = BitmapHelp.getBitmapUtils(getApplicationContext(),
				Environment.getExternalStorageDirectory()
						+ "/sordygouwu/");
		bitmapUtils.configDefaultLoadingImage(R.drawable.load_logo);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.load_logo);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		bitmapUtils.configDiskCacheEnabled(true);

		// initListView must run before the refresh calls below, since it assigns
		// mPullToRefreshListView.
		initView();
		setOnListener();

		initListView();

		// This only puts the list into a refreshing state. The data request itself is the initData
		// call at the end of onCreate.
		mPullToRefreshListView.onRefreshComplete();
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mPullToRefreshListView.setRefreshing(true);

		// Pull down reloads through initData. Pull up, available only while the mode includes
		// pulling from the end, calls loadMoreData.
		mPullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					// 下拉刷新
					@Override
					public void onPullDownToRefresh(
							final PullToRefreshBase<ListView> refreshView) {

						initData();
					}

					// 上拉加载更多
					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						loadMoreData();
					}

				});
		// These labels apply to the footer (end) loading layout only.
		mPullToRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel(
				"上拉加载更多");
		mPullToRefreshListView.getLoadingLayoutProxy(false, true)
				.setRefreshingLabel("加载中");
		mPullToRefreshListView.getLoadingLayoutProxy(false, true)
				.setReleaseLabel("松开加载更多");

		txt_star=(TextView) findViewById(R.id.txtstar);
		txt_star.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				 AlertDialog.Builder builder = new AlertDialog.Builder(JDTZhekouList.this);
			        builder.setIcon(R.drawable.app_icon);
			        builder.setTitle("请选择星级");
			         
			           String[] stars = new String[]{"三星","四星", "五星","超五星"};
			         
			        // 第一个参数指的是，所有 items，第二个参数是默认值(对应 items 中的 index)
			        // 第三个参数是 一个 内部接口的实例，只会触发 onClick 方法，
			        // 你可以根据传入的第二个参数 判断你选择的是哪个
			        builder.setSingleChoiceItems(stars, star.equals("") ? -1 : Integer.parseInt(star) - 3, new DialogInterface.OnClickListener() {
			          @Override
			          public void onClick(DialogInterface dialog, int which) {
			        	  // Same position+3 mapping as the popup menu, but here it updates
			        	  // txt_star instead of togxj.
			        	  star=""+(which+3);
							 if (which==0) {
								txt_star.setText("三星");
							} else if(which==1)
							{
								txt_star.setText("四星");
							}else if(which==2)
							{
								txt_star.setText("五星");
							}
							else if(which==3)
							{
								txt_star.setText("超五星");
							}
			           
			          }
			        });
			        builder.setPositiveButton("确定",
			            new DialogInterface.OnClickListener() {
			              @Override
			              public void onClick(DialogInterface dialog, int which) {
			            	  mPullToRefreshListView.onRefreshComplete();
							  mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					          mPullToRefreshListView.setRefreshing(true);
							  initData();
			           
			              }
			            });
			        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			          @Override
			          public void onClick(DialogInterface dialog, int which) {
			           
			          }
			        });
			        builder.show();
				
			}
		});

		// initPing runs before str_search is read. initData runs after it, so the first load
		// already carries the keyword.
		initPing();
		try {
			// getStringExtra returns null when no "search" extra was passed.
			str_search=getIntent().getStringExtra("search");
		} catch (Exception e) {
		}
		if (str_search!=null&&!str_search.equals("")) {
			txt_pingpai.setText(str_search);
		}
		
		initData();

	}

	// 初始化商品
	private void initGoods() {
		// Appends one fixed GoodsInfo to goodsList and copies the whole list into goodsListCopy.
		goodsList.add(new GoodsInfo("", "", "", "", 57.8, "好评93%", 765, 0, 0));
		goodsListCopy.addAll(goodsList);
	}
	

	/**
	 * Only the back image is wired here; onClick finishes the activity for it.
	 */
	private void setOnListener() {
		findViewById(R.id.img_back).setOnClickListener(this);
		
	}

	private void initView() {

	}

	private void initListView() {
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.listView1);

		// getRefreshableView returns the inner ListView that holds the adapter.
		mListView = mPullToRefreshListView.getRefreshableView();
		mListAdapter = new GoodsListAdapter();
		mListView.setAdapter(mListAdapter);
		mListView
				.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						try {
							// 列表带下拉头部，位置需减一
							GoodsInfo goodsInfo = goodsList.get(arg2 - 1);
							// The image URL is copied into the icon field before the item is
							// passed on.
							goodsInfo.setGoodsIcon(goodsInfo.getGoodsImg());
							gotoDetail(goodsInfo);
						} catch (Exception e) {
						}
					}
				});
	}

	private void gotoDetail(GoodsInfo goodsInfo) {
		// Only company_id is passed to the detail screen.
		Intent ccaction = new Intent(this, JDTOneDetailsAct.class);
		ccaction.putExtra("company_id", goodsInfo.getGoodsId());

		startActivity(ccaction);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.img_back:
			this.finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Reads goodsList directly, so each change to that list must be followed by
	 * notifyDataSetChanged. getItem and getItemId return placeholders; clicks look rows up in
	 * goodsList instead.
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			View contentView;
			final ViewHolder holder;

			// Recycled row views keep their ViewHolder in the view tag, so findViewById runs only
			// when a row is first inflated.
			if (convertView == null) {
				contentView = getLayoutInflater().inflate(
						R.layout.item_goods_list_list, null);
				holder = new ViewHolder();
				holder.imgIcon = (ImageView) contentView
						.findViewById(R.id.img_icon);
				holder.tvTitle = (TextView) contentView
						.findViewById(R.id.tv_title);
				holder.tvPrice = (TextView) contentView
						.findViewById(R.id.tv_price);
				holder.tvPercent = (TextView) contentView
						.findViewById(R.id.tv_percent);
				holder.tvNum = (TextView) contentView.findViewById(R.id.txths);
				contentView.setTag(holder);
			} else {
				contentView = convertView;
				holder = (ViewHolder) contentView.getTag();
			}

			final GoodsInfo data = goodsList.get(position);

			holder.tvTitle.setText(data.getGoodsName());
			// The company fields reuse these views: address shows in tv_price, distance in
			// tv_percent and brand in txths.
			holder.tvPrice.setText(data.getAddress());
			holder.tvPercent.setText(data.getDistance());
			holder.tvNum.setText(data.getCatename());
			bitmapUtils.display(holder.imgIcon, data.getGoodsImg());

			return contentView;
		}
	}

	/**
	 * imgVip is never assigned in getView; only the other five fields are filled.
	 */
	class ViewHolder {
		TextView tvTitle, tvPrice, tvPercent, tvNum;
		ImageView imgIcon, imgVip;
	}

}
