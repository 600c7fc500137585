/*
 * Shows a searchable, paged grid of nearby goods whose name matches the text in the search box,
 * and opens a detail screen when an item is tapped. onCreate wires the views, configures the
 * shared image loader and then calls initData, which posts the keyword, page 1, the user name and
 * any stored GPS position, and replaces goodsList with the parsed results. Pulling up calls
 * loadMoreData, which requests the next page and appends to the same goodsList. Both adapters read
 * goodsList directly, so every change to it is followed by notifyDataSetChanged on the UI
 * callback. The shared page counter ties the two loaders together.
 */
package com.net.sordy.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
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
import com.net.sordy.utils.BitmapHelp;
import com.net.sordy.utils.DBUtils;
import com.net.sordy.utils.NumberUtils;
import com.net.sordy.utils.ToastUtils;

import java.util.ArrayList;

import net.ralvevel.jdtshop.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @category 主要用于显示快速查询的物品列表
 */
public class SearchGoodsListActivity extends FragmentActivity implements View.OnClickListener {

    private boolean isSortUp = false;
    private int mLastFirstPosition;
    private boolean isGlobalMenuShow;

    private View mLayoutGlobalMenu;
    private ImageView mImgMenu;
    private View mOverlayHeader;

    private ImageView mImgMenuList;
    private ImageView mImgGlobalList;
    private ImageView mImgPriceList;
    private TextView mTvSaleVolumeList;
    private TextView mTvPriceList;

    private ImageView mImgMenuGrid;
    private TextView mTvSaleVolume;
    private ImageView mImgGlobalGrid;
    private TextView mTvSaleVolumeGrid;
    private ImageView mImgPriceGrid;
    private TextView mTvPriceGrid;

    private ImageView mImgOverlay;
    private ImageView mImgGlobal;
    private ImageView mImgPrice;
    private TextView mTvPrice;

    private ProgressBar mProgressBar;

    private boolean isGrid;
    private int menuSize;
    /**
     * Grid adapter installed by initListView; the HTTP callbacks notify it after each change to
     * goodsList.
     */
    private CategoryGridAdapter mListAdapter;
    /**
     * Backing list for both adapters, mutated only from the request callbacks and initGoods;
     * position indexes in the adapters and the item click handler index straight into it.
     */
    private ArrayList<GoodsInfo> goodsList = new ArrayList<GoodsInfo>();

    private int durationRotate = 700;
    private int durationAlpha = 500;
    /**
     * Number of the last page requested; initData resets it to 1, loadMoreData increments it
     * before sending and rolls it back when that page yields nothing.
     */
    private int page = 1;
    private int pagecount = 20;

    private CategoryItem item;

    /**
     * Assigned in initListView, so anything touching it must run after that call in onCreate.
     */
    PullToRefreshGridView mPullToRefreshGridView;
    private ArrayList<GoodsInfo> goodsListCopy = new ArrayList<GoodsInfo>();

    /**
     * Search box whose current text is sent as the goodsname parameter on every request.
     */
    private EditText textView2;
    ImageView img_search;

    /**
     * Loads the first page for the current keyword and replaces the whole list; called on create,
     * on pull-down, on the search icon and on the Enter key.
     */
    private void initData() {
        RequestParams params = new RequestParams();
        // When the cached static user name is empty, DBUtils.getUserInfo is invoked and the field
        // is checked again below.
        if (IntelComInfo.username == null || IntelComInfo.username.equals("")) {
            DBUtils.getUserInfo();
        }

        // A non-empty user name gets the fixed suffix appended; otherwise the fixed numeric
        // literal with the same suffix is sent, so the parameter is never blank.
        if (IntelComInfo.username != null && !IntelComInfo.username.equals("")) {
            params.addBodyParameter("username", IntelComInfo.username + "_14060");
        } else {
            params.addBodyParameter("username", "123456789" + "_14060");
        }
        // The literal page size 20 must agree with the % 20 checks in both success handlers.
        params.addBodyParameter("pageSize", "20");
        params.addBodyParameter("pageNo", "1");
        GpsInfo info = DBUtils.getGpsInfo();
        // Position parameters are sent only when a GPS record exists; without them the request
        // carries just name, paging and keyword.
        if (info != null) {
            params.addBodyParameter("jingdu", info.getJingdu());
            params.addBodyParameter("weidu", info.getWeidu());
            Log.v("jingdu and weidu", info.getJingdu() + "_________" + info.getWeidu());
        }
        params.addBodyParameter("goodsname", textView2.getText().toString());
        // Resetting page here means a later pull-up asks for page 2 of this new search rather than
        // continuing an older one.
        page = 1;
        HttpUtils http = new HttpUtils();
        http.configTimeout(60000);
        http.send(HttpRequest.HttpMethod.POST, "https://www.rentshop.example/cuoyiban/getNearGoodsListByGoodsname.jhtml", params, new RequestCallBack<String>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    // The refresh indicator is closed after a short 200 ms delay and independently
                    // of whether parsing below succeeds.
                    mPullToRefreshGridView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mPullToRefreshGridView.onRefreshComplete();
                        }
                    }, 200);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // If parsing fails object stays null, so the getInt call in the next block throws
                // and control lands in its catch, which only refreshes the adapter.
                JSONObject object = null;
                try {
                    object = new JSONObject(responseInfo.result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    int i = object.getInt("code");
                    // A code of 0 means no results: the list is emptied, the grid redrawn and a
                    // toast shown.
                    if (i == 0) {
                        goodsList.clear();
                        mListAdapter.notifyDataSetChanged();
                        ToastUtils.showToast(SearchGoodsListActivity.this, "暂时没有数据");
                    } else {
                        // The list is cleared before the array is read, so a failure partway
                        // through the loop leaves only the items parsed so far.
                        goodsList.clear();
                        JSONArray arr = object.getJSONArray("infos");
                        // A short page means there is nothing more to load, so pull-up is turned
                        // off; for example 13 items gives 13 % 20 = 13 and PULL_FROM_START, while
                        // 20 items gives 0 and BOTH. An empty array also gives 0 and keeps BOTH.
                        if (arr.length() % 20 != 0) {
                            mPullToRefreshGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        } else {
                            mPullToRefreshGridView.setMode(PullToRefreshBase.Mode.BOTH);
                        }

                        for (int i1 = 0; i1 < arr.length(); i1++) {
                            JSONObject temp = (JSONObject) arr.get(i1);
                            GoodsInfo goodsInfo = new GoodsInfo();
                            goodsInfo.setGoodsId("" + temp.getInt("id"));

                            goodsInfo.setGoodsImg("" + temp.getString("goodsimg"));
                            goodsInfo.setGoodsdayprice(temp.getString("goodsdayprice"));
                            goodsInfo.setGoodsdeposit(temp.getString("goodsdeposit"));
                            goodsInfo.setGoodsplace(temp.getString("goodsplace"));
                            goodsInfo.setDistance(temp.getString("distance"));
                            goodsInfo.setGoodsstate(temp.getInt("goodsstate"));
                            goodsInfo.setGoodsdes(temp.getString("goodsdes"));
                            goodsInfo.setDistance(temp.getString("distance"));
                            goodsInfo.setGoodsusertel(temp.getString("goodsusertel"));
                            goodsInfo.setUserheadimg(temp.getString("userheadimg"));
                            goodsInfo.setOwndername(temp.getString("owndername"));
                            String lendnick = temp.getString("lendnickname");
                            // getString returns the text null for a JSON null value, and that text
                            // is shown as an empty nickname instead.
                            if(lendnick.equals("null")) {
                                goodsInfo.setLendnickname("");
                            } else {
                                goodsInfo.setLendnickname(lendnick);
                            }
                            goodsInfo.setGoodsName(temp.getString("goodsname"));
                            goodsInfo.setGoodsusername(temp.getString("goodsusername"));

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
                // On failure the old list is left untouched; only the indicator is closed and a
                // toast shows the message from the HTTP layer.
                try {
                    mPullToRefreshGridView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mPullToRefreshGridView.onRefreshComplete();
                        }
                    }, 200);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    ToastUtils.showToast(SearchGoodsListActivity.this, "网络不给力" + msg);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Requests the next page for the same keyword and appends its items to goodsList; triggered
     * only by the pull-up gesture.
     */
    private void loadMoreData() {
        RequestParams params = new RequestParams();
        if (IntelComInfo.username == null || IntelComInfo.username.equals("")) {
            DBUtils.getUserInfo();
        }
        if (IntelComInfo.username != null && !IntelComInfo.username.equals("")) {
            params.addBodyParameter("username", IntelComInfo.username + "_14060");
        } else {
            params.addBodyParameter("username", "123456789" + "_14060");
        }
        params.addBodyParameter("pageSize", "20");
        // The counter is advanced before sending, e.g. from 1 to 2, so pageNo is 2; every failure
        // path below undoes this with page--.
        page++;
        params.addBodyParameter("pageNo", page + "");
        GpsInfo info = DBUtils.getGpsInfo();
        if (info != null) {
            params.addBodyParameter("jingdu", info.getJingdu());
            params.addBodyParameter("weidu", info.getWeidu());
        }
        params.addBodyParameter("goodsname", textView2.getText().toString());

        HttpUtils http = new HttpUtils();
        http.configTimeout(60000);
        http.send(HttpRequest.HttpMethod.POST, "https://www.rentshop.example/cuoyiban/getNearGoodsListByGoodsname.jhtml", params, new RequestCallBack<String>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                //结束刷新
                try {
                    mPullToRefreshGridView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mPullToRefreshGridView.onRefreshComplete();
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
                    // Parse failure rolls the page back here; the resulting null object then
                    // throws in the next block, whose catch does not decrement again, so the
                    // counter drops by exactly one.
                    page--;
                }
                try {
                    int i = object.getInt("code");
                    // Code 0 means the requested page is empty: the page number is restored so the
                    // next pull-up retries the same page.
                    if (i == 0) {
                        page--;
                        mListAdapter.notifyDataSetChanged();
                        ToastUtils.showToast(SearchGoodsListActivity.this, "没有更多了");
                        try {
                            mPullToRefreshGridView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mPullToRefreshGridView.onRefreshComplete();
                                }
                            }, 200);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        JSONArray arr = object.getJSONArray("infos");
                        // Only a full page re-enables both directions; a short page leaves
                        // whatever mode initData last set, unlike initData which also switches to
                        // PULL_FROM_START.
                        if (arr.length() % 20 == 0) {
                            mPullToRefreshGridView.setMode(PullToRefreshBase.Mode.BOTH);
                        }

                        for (int i1 = 0; i1 < arr.length(); i1++) {
                            JSONObject temp = (JSONObject) arr.get(i1);
                            GoodsInfo goodsInfo = new GoodsInfo();
                            goodsInfo.setGoodsId("" + temp.getInt("id"));
                            goodsInfo.setGoodsImg("" + temp.getString("goodsimg"));
                            goodsInfo.setGoodsdayprice(temp.getString("goodsdayprice"));
                            goodsInfo.setGoodsdeposit(temp.getString("goodsdeposit"));
                            goodsInfo.setGoodsplace(temp.getString("goodsplace"));
                            goodsInfo.setDistance(temp.getString("distance"));
                            goodsInfo.setGoodsstate(temp.getInt("goodsstate"));
                            goodsInfo.setGoodsdes(temp.getString("goodsdes"));
                            goodsInfo.setDistance(temp.getString("distance"));
                            goodsInfo.setGoodsusertel(temp.getString("goodsusertel"));
                            goodsInfo.setUserheadimg(temp.getString("userheadimg"));
                            goodsInfo.setGoodsName(temp.getString("goodsname"));
                            String lendnick = temp.getString("lendnickname");
                            goodsInfo.setOwndername(temp.getString("owndername"));
                            if (lendnick.equals("null")) {
                                goodsInfo.setLendnickname("");
                            } else {
                                goodsInfo.setLendnickname(lendnick);
                            }

                            goodsInfo.setGoodsusername(temp.getString("goodsusername"));

                            // Items are appended after the existing ones, so positions of earlier
                            // items do not change.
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
                // Rolling back first keeps page equal to the last page that actually loaded, e.g.
                // 3 back to 2 so the retry asks for 3 again.
                page--;
                try {
                    mPullToRefreshGridView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mPullToRefreshGridView.onRefreshComplete();
                        }
                    }, 200);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    ToastUtils.showToast(SearchGoodsListActivity.this, "网络不给力" + msg);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_list);
        TextView txtPingpai=(TextView)findViewById(R.id.txt_pingpai);
        // The brand label in the shared layout is hidden for this search screen.
        txtPingpai.setVisibility(View.GONE);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        initGoods();
        // Images are cached on external storage under a fixed folder, using RGB_565 bitmaps and
        // the logo drawable both while loading and on failure.
        bitmapUtils = BitmapHelp.getBitmapUtils(getApplicationContext(), Environment.getExternalStorageDirectory() + "/sordygouwu/");
        bitmapUtils.configDefaultLoadingImage(R.drawable.load_logo);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.load_logo);
        bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
        bitmapUtils.configDiskCacheEnabled(true);
        initView();
        setOnListener();


        initListView();
        mPullToRefreshGridView.onRefreshComplete();
        mPullToRefreshGridView.setMode(PullToRefreshBase.Mode.BOTH);

        // The refresh listener is attached only further down, so this call shows the indicator and
        // the explicit initData call below performs the first load.
        mPullToRefreshGridView.setRefreshing(true);


        textView2.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (event != null)
                    Log.v("code", "" + event.getKeyCode());
                // Only an Enter key event starts a search; actions without a key event are
                // ignored, and returning false lets the default editor handling continue.
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    initData();
                }
                return false;
            }
        });

        // The keyword arrives under the same extra name used for detail screens and is cast to
        // String; any exception from the cast is swallowed and the box keeps its current text.
        try {
            String keyword = (String) getIntent().getSerializableExtra("goodsinfo_to_detail");
            textView2.setText(keyword);
        } catch (Exception e) {

        }
        initData();
        mPullToRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(com.handmark.pulltorefresh.library.PullToRefreshBase<GridView> refreshView) {
                Log.e("TAG", "onPullDownToRefresh");

                // Pull-down stamps the header with the current date and time before reloading page
                // 1.
                String label = DateUtils.formatDateTime(SearchGoodsListActivity.this, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                initData();


            }

            @Override
            public void onPullUpToRefresh(com.handmark.pulltorefresh.library.PullToRefreshBase<GridView> refreshView) {
                Log.e("TAG", "onPullUpToRefresh");

                loadMoreData();

            }
        });

        // The three labels apply only to the footer loading layout (start false, end true), so the
        // pull-down header keeps its default texts.
        mPullToRefreshGridView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多");
        mPullToRefreshGridView.getLoadingLayoutProxy(false, true).setRefreshingLabel("加载中");
        mPullToRefreshGridView.getLoadingLayoutProxy(false, true).setReleaseLabel("松开加载更多");

    }


    /**
     * Seeds goodsList with one fixed placeholder item so the grid has content before the first
     * response; initData clears it once a response parses.
     */
    private void initGoods() {
        goodsList.add(new GoodsInfo("20015", "", "", "", 57.8, "好评93%", 765, 0, 0));

        goodsListCopy.addAll(goodsList);

    }

    private void setOnListener() {
        findViewById(R.id.img_back).setOnClickListener(this);
    }

    private void initView() {
        mOverlayHeader = findViewById(R.id.overlayHeader);
        textView2 = (EditText) findViewById(R.id.textView2);
        //隐藏软键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard at startup using the search box's window token, alongside the
        // hidden-state soft input mode set in onCreate.
        imm.hideSoftInputFromWindow(textView2.getWindowToken(), 0);  //强制隐藏键盘

        img_search = (ImageView) findViewById(R.id.img_search);
        img_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The keyboard is hidden through the decor view's token, which is skipped if the
                // window has no decor view yet.
                View view = getWindow().peekDecorView();
                if (view != null) {
                    InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }

                // Any running refresh is finished before the indicator is restarted, then a fresh
                // first-page search runs for the current text.
                mPullToRefreshGridView.onRefreshComplete();
                mPullToRefreshGridView.setRefreshing();
                initData();
            }
        });
    }

    private void initListView() {
        mPullToRefreshGridView = (PullToRefreshGridView) findViewById(R.id.gridView1);
        mListAdapter = new CategoryGridAdapter();
        mPullToRefreshGridView.setAdapter(mListAdapter);
        mPullToRefreshGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {

                    Intent intent = new Intent(SearchGoodsListActivity.this, DetailActivity.class);
                    intent.putExtra("goodsinfo_to_detail", goodsList.get(position));

                    startActivity(intent);

                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * Opens DetailActivity with the given item under the same extra key used by the grid click
     * handler.
     */
    private void gotoDetail(GoodsInfo info) {
        Intent intent = new Intent(this, DetailActivity.class);
        intent.putExtra("goodsinfo_to_detail", info);
        startActivity(intent);
    }

    /**
     * Only the back icon is registered with this listener in setOnListener; it closes the screen.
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
     * Caches the row views of item_goods_list_list so recycled rows skip the findViewById lookups.
     */
    class ViewHolder {
        ImageView imgIcon;
        ImageView imgVip;
        TextView tvTitle;
        TextView tvPrice;
        TextView tvPercent;
        TextView tvNum;
    }

    /**
     * List-style adapter over goodsList showing name, formatted price, rating text, sale count and
     * a badge icon.
     */
    class GoodsListAdapter extends BaseAdapter {


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Views are inflated and looked up once per new row; recycled rows recover them from
            // the tag.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_goods_list_list, null);
                holder = new ViewHolder();
                holder.imgIcon = (ImageView) convertView.findViewById(R.id.img_icon);
                holder.imgVip = (ImageView) convertView.findViewById(R.id.img_icon_vip);
                holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
                holder.tvPrice = (TextView) convertView.findViewById(R.id.tv_price);
                holder.tvPercent = (TextView) convertView.findViewById(R.id.tv_percent);
                holder.tvNum = (TextView) convertView.findViewById(R.id.tv_num);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            GoodsInfo goodsInfo = goodsList.get(position);
            holder.tvTitle.setText(goodsInfo.getGoodsName());
            holder.tvPrice.setText(NumberUtils.formatPrice(goodsInfo.getGoodsPrice()));
            holder.tvPercent.setText(goodsInfo.getGoodsPercent());
            holder.tvNum.setText(goodsInfo.getSalecount() + "人");
            // Image paths from the server are relative and are joined to a fixed host prefix.
            bitmapUtils.display(holder.imgIcon, "http://www.rentshop.example" + goodsInfo.getGoodsImg());
            // The badge is shown only when isPhone equals 1; INVISIBLE rather than GONE keeps the
            // row layout stable.
            if (goodsInfo.getIsPhone() == 1) {
                holder.imgVip.setVisibility(View.VISIBLE);
            } else {
                holder.imgVip.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }

        @Override
        public int getCount() {
            return goodsList.size();
        }

        /**
         * Returns null and 0 regardless of position; callers read goodsList directly instead.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }
    }

    /**
     * Shared image loader created and configured in onCreate and used by both adapters' getView.
     */
    public BitmapUtils bitmapUtils;

    /**
     * Caches the views of item_category_grid; textView3 is bound to the view with id textView4.
     */
    class GridViewHolder {
        ImageView imgCategoryGrid;
        TextView tvCategoryGrid;
        TextView textView, textView3, textView5;

    }

    /**
     * Grid adapter that is actually installed on the pull-to-refresh grid, showing image, name,
     * distance, daily price and deposit for each entry of goodsList.
     */
    class CategoryGridAdapter extends BaseAdapter {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GridViewHolder holder;
            if (convertView == null) {
                holder = new GridViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.item_category_grid, null);
                holder.imgCategoryGrid = (ImageView) convertView.findViewById(R.id.img_category_grid);
                holder.tvCategoryGrid = (TextView) convertView.findViewById(R.id.tv_category_grid);

                holder.textView = (TextView) convertView.findViewById(R.id.textView);
                holder.textView3 = (TextView) convertView.findViewById(R.id.textView4);
                holder.textView5 = (TextView) convertView.findViewById(R.id.textView5);

                convertView.setTag(holder);
            } else {
                holder = (GridViewHolder) convertView.getTag();
            }

            // All fields are read from goodsList at the same position, so the list must not change
            // between notifyDataSetChanged and the redraw.
            holder.tvCategoryGrid.setText(goodsList.get(position).getGoodsName());
            holder.textView.setText(goodsList.get(position).getDistance());
            // Daily price and deposit are shown as the server strings with a yuan sign prefixed,
            // without reformatting.
            holder.textView3.setText("￥" + goodsList.get(position).getGoodsdayprice());
            holder.textView5.setText("￥" + goodsList.get(position).getGoodsdeposit());

            // Same relative-path handling as the list adapter: the fixed host prefix is joined to
            // the item's image path.
            bitmapUtils.display(holder.imgCategoryGrid, "http://www.rentshop.example" + goodsList.get(position).getGoodsImg());
            return convertView;
        }

        @Override
        public int getCount() {
            return goodsList.size();
        }

        /**
         * getItem and getItemId return placeholders; the item click handler looks up goodsList by
         * position instead.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

    }




}
