/*
 * Shows the goods list fetched for the current user name, in pages of 20, in a pull-to-refresh
 * list, and opens screens to view lent orders, upload goods or edit a tapped goods item. Pulling
 * down calls initData, which resets page to 1 and replaces goodsList. Pulling up calls
 * loadMoreData, which asks for the next page and appends to the same list. goodsList is shared
 * with the adapter, so each change is followed by notifyDataSetChanged. A stored user record
 * decides whether the list or the not-logged-in layout is shown, and a return from a screen opened
 * with request code 10001 and result 1000 reloads page one.
 */
package com.net.sordy.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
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
import com.net.sordy.activity.LoginActivity;
import com.net.sordy.activity.SignUpActivity;
import com.net.sordy.activity.cuoyiban.mnggoods.ModifyGoodsInfo;
import com.net.sordy.activity.cuoyiban.mnggoods.UploadGoodsInfo;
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

/**
 * The root view is kept in a field and reused, so state built in onCreateView survives the view
 * being destroyed and recreated.
 */
public class CartFragment extends Fragment {


    private boolean isSortUp, isGlobalMenuShow;

    private int mLastFirstPosition;

    private ImageView mImgMenu, mImgMenuList, mImgMenuGrid;
    private RelativeLayout layout_category_topbar;
    private ImageView mImgOverlay;
    private ImageView mImgPriceList, mImgPriceGrid;

    private TextView fujina;

    private View mOverlayHeader;
    private View mLayoutGlobalMenu;

    PullToRefreshListView mPullToRefreshListView;

    private ImageView mImgGlobal, mImgPrice;

    private TextView mTvPrice, mTvPriceList, mTvPriceGrid;
    private TextView mTvSaleVolume, mTvSaleVolumeList, mTvSaleVolumeGrid;
    private ImageView mImgGlobalList, mImgGlobalGrid;

    private ListView mListView;
    /**
     * Rows backing the adapter; this one list object is cleared and refilled in place, never
     * replaced, so the adapter keeps seeing it.
     */
    private ArrayList<GoodsInfo> goodsList = new ArrayList<GoodsInfo>();
    private ArrayList<GoodsInfo> goodsListCopy = new ArrayList<>();

    private EditText textView2;
    private ProgressBar mProgressBar;
    private boolean isGrid;
    public BitmapUtils bitmapUtils;
    private GoodsListAdapter mListAdapter;
    // 动画播放的duration
    private int durationRotate = 700;
    private int durationAlpha = 500;
    private int menuSize;

    /**
     * Inflated once; onCreateView returns it again while it is non-null, and onDestroyView
     * detaches it from its parent.
     */
    private View layout;
    private RelativeLayout relativeLayout_nologo;
    /**
     * Last page number asked for; initData sets it to 1, loadMoreData raises it before sending and
     * lowers it again on failure or on a code 0 reply.
     */
    private int page = 1;
    /**
     * Page size used to test whether a loaded batch was full; the request itself sends the literal
     * "20".
     */
    private int pagecount = 20;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Image loading is set up before the cached-layout check, so it is redone on every
        // onCreateView; images are cached on disk under the sordygouwu folder of external storage.
        bitmapUtils = BitmapHelp.getBitmapUtils(getActivity().getApplicationContext(), Environment.getExternalStorageDirectory() + "/sordygouwu/");
        bitmapUtils.configDefaultLoadingImage(R.drawable.load_logo);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.load_logo);
        bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
        bitmapUtils.configDiskCacheEnabled(true);
        // Returning the cached layout skips all listener setup and the first initData, so those
        // run only on the first call.
        if (layout != null)
            return layout;
        layout = inflater.inflate(R.layout.fragment_share, container, false);
        TextView txtlogin = (TextView) layout.findViewById(R.id.txtlogin);
        TextView txtreg = (TextView) layout.findViewById(R.id.txtreg);
        fujina = (TextView) layout.findViewById(R.id.fujina);
        TextView img_category_search_code = (TextView) layout.findViewById(R.id.img_category_search_code);
        img_category_search_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 跳转
                startActivity(new Intent(getActivity(), ShowLendList.class));
            }
        });
        ImageView imageView = (ImageView) layout.findViewById(R.id.imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 10001 is the one onActivityResult checks before reloading the list.
                startActivityForResult(new Intent(getActivity(), UploadGoodsInfo.class), 10001);
            }
        });
        txtlogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 跳转
                startActivity(new Intent(getActivity(), LoginActivity.class));
            }
        });
        txtreg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 跳转
                startActivity(new Intent(getActivity(), SignUpActivity.class));
            }
        });

        mPullToRefreshListView = (PullToRefreshListView) layout
                .findViewById(R.id.listView1);
        mListView = mPullToRefreshListView.getRefreshableView();
        // BOTH enables pull-down and pull-up, which the refresh listener below maps to initData
        // and loadMoreData.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);

        relativeLayout_nologo = (RelativeLayout) layout.findViewById(R.id.relativeLayout_nologo);
        layout_category_topbar = (RelativeLayout) layout.findViewById(R.id.layout_category_topbar);

        // The adapter gets the goodsList reference itself, which is why the loaders clear and add
        // rather than assign a new list.
        mListAdapter = new GoodsListAdapter(getActivity(), goodsList);
        mListView.setAdapter(mListAdapter);

        // 设置 item 点击监听事件
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                 try {
                     // The click position counts the refresh header row that the pull-to-refresh
                     // list places first, so position 1 maps to goodsList index 0; a header tap
                     // gives index -1, which throws and is swallowed by the empty catch.
                     GoodsInfo info = goodsList.get(i-1);
                     Intent intent = new Intent(getActivity(), ModifyGoodsInfo.class);
                     Bundle bundle = new Bundle();
                     bundle.putSerializable("goodsinfo", info);
                     intent.putExtras(bundle);
                      // The edit screen is opened with the same request code as upload, so either
                      // one finishing with result 1000 reloads the list.
                      startActivityForResult(intent, 10001);
                } catch (Exception uu) {
                }
            }
        });

        // No stored user record shows only the not-logged-in layout; otherwise the top bar and
        // list are shown. onActivityResult repeats this check.
        UserInfo  userInfo = DBUtils.getUserInfo();
        if (userInfo == null) {
            relativeLayout_nologo.setVisibility(View.VISIBLE);
            layout_category_topbar.setVisibility(View.GONE);
            mPullToRefreshListView.setVisibility(View.GONE);
        } else {
            relativeLayout_nologo.setVisibility(View.GONE);
            layout_category_topbar.setVisibility(View.VISIBLE);
            mPullToRefreshListView.setVisibility(View.VISIBLE);
        }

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

        // getLoadingLayoutProxy(false, true) picks only the end loading layout, so these labels
        // apply to pull-up; pull-down keeps the library defaults.
        mPullToRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel(
                "上拉加载更多");
        mPullToRefreshListView.getLoadingLayoutProxy(false, true)
                .setRefreshingLabel("加载中");
        mPullToRefreshListView.getLoadingLayoutProxy(false, true)
                .setReleaseLabel("松开加载更多");


        // First load of page one.
        initData();

        return layout;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A view that still has a parent cannot be added to a new container, so the cached layout
        // is detached here to let the next onCreateView return it.
        ViewGroup parent = (ViewGroup) layout.getParent();
        parent.removeView(layout);

    }


    /**
     * Requests page 1 of 20 and, on a non-zero code, replaces goodsList with the returned rows and
     * shows the total in the header.
     */
    private void initData() {
        RequestParams params = new RequestParams();
        if (IntelComInfo.username == null || IntelComInfo.username.equals("")) {
            DBUtils.getUserInfo();
        }
        // The name is sent with "_14060" appended, e.g. "abc" becomes "abc_14060"; a null name
        // becomes "null_14060".
        params.addBodyParameter("username", IntelComInfo.username + "_14060");
        params.addBodyParameter("pageSize", "20");
        params.addBodyParameter("pageNo", "1");
        page = 1;
        HttpUtils http = new HttpUtils();
        // Timeout is in milliseconds, so 60000 is 60 seconds.
        http.configTimeout(60000);
        http.send(HttpRequest.HttpMethod.POST, "https://www.shop.example/cuoyiban/getMyOwnGoodsList.jhtml", params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    // Ending the refresh is posted 200 ms ahead, before parsing, so the indicator
                    // stops even when parsing below throws.
                    mPullToRefreshListView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mPullToRefreshListView.onRefreshComplete();

                        }
                    }, 200);
                } catch (Exception tt) {
                    tt.printStackTrace();
                }
                JSONObject object = null;
                try {
                    // If the body is not valid JSON, object stays null and the getInt below
                    // throws, which the outer catch absorbs, leaving the list as it was.
                    object = new JSONObject(responseInfo.result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    int i = object.getInt("code");
                    // Code 0 is treated as no data: the list is emptied and the adapter told, so
                    // old rows do not remain.
                    if (i == 0) {
                        goodsList.clear();
                        mListAdapter.notifyDataSetChanged();
                        ToastUtils.showToast(getActivity(), "暂时没有数据");
                    } else {
                        goodsList.clear();
                        JSONArray arr = object.getJSONArray("infos");
                        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                        for (int m = 0; m < arr.length(); m++) {
                            JSONObject temp = (JSONObject) arr.get(m);
                            GoodsInfo goodsInfo = new GoodsInfo();
                            goodsInfo.setGoodsId(temp.getInt("id") + "");
                            goodsInfo.setGoodsImg(temp.getString("goodsimg"));
                            goodsInfo.setGoodsdayprice(temp.getString("goodsdayprice"));
                            goodsInfo.setGoodsdeposit(temp.getString("goodsdeposit"));
                            goodsInfo.setGoodsplace(temp.getString("goodsplace"));
                            goodsInfo.setGoodsstate(temp.getInt("goodsstate"));
                            goodsInfo.setGoodsdes(temp.getString("goodsdes"));
                            // Each row carries the total count, and the header text reads it from
                            // the first row only.
                            goodsInfo.setTtcount(temp.getInt("ttcount"));
                            goodsInfo.setGoodsName(temp.getString("goodsname"));

                            goodsList.add(goodsInfo);
                        }
                        // With an empty infos array, get(0) throws; the catch below absorbs it and
                        // the notify after it is skipped.
                        fujina.setText("商品管理("+goodsList.get(0).getTtcount()+")");
                        mListAdapter.notifyDataSetChanged();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            // No page rollback here, since initData has already set page to 1.
            @Override
            public void onFailure(HttpException error, String msg) {
                try {
                    mPullToRefreshListView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mPullToRefreshListView.onRefreshComplete();
                        }
                    }, 200);
                } catch (Exception g) {
                    try {
                        g.printStackTrace();
                    } catch (Exception tt) {
                        tt.printStackTrace();
                        return;
                    }
                }
                try {
                    ToastUtils.showToast(getActivity(), "网络不给力" + msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Asks for page+1, appends the rows to goodsList and keeps page in step with the last page
     * loaded successfully.
     */
    private void loadMoreData() {
        RequestParams params = new RequestParams();
        if (IntelComInfo.username == null || IntelComInfo.username.equals("")) {
            DBUtils.getUserInfo();
        }
        if (IntelComInfo.username == null || IntelComInfo.username.equals("")) {
            // When no name is known even after reading the stored user, a fixed literal name is
            // sent instead of an empty one.
            params.addBodyParameter("username", "123456789" + "_14060");
        } else {
            params.addBodyParameter("username", IntelComInfo.username + "_14060");
        }
        params.addBodyParameter("pageSize", "20");

        // The page moves forward before the reply arrives; e.g. after initData page is 1, so the
        // first pull-up sends pageNo 2, and a failure sets it back to 1 so the next pull-up asks
        // for 2 again.
        page = page + 1;
        params.addBodyParameter("pageNo", page + "");
        HttpUtils http = new HttpUtils();
        http.configTimeout(60000);
        http.send(HttpRequest.HttpMethod.POST, "https://www.shop.example/cuoyiban/getMyOwnGoodsList.jhtml", params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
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
                } catch (Exception tt) {
                    tt.printStackTrace();
                }
                JSONObject object = null;
                try {
                    object = new JSONObject(responseInfo.result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    int i = object.getInt("code");
                    if (i == 0) {
                        // Code 0 means no further page, so the counter goes back to the last page
                        // that held rows.
                        page = page - 1;
                        mListAdapter.notifyDataSetChanged();
                        ToastUtils.showToast(getActivity(), "没有更多了");
                    } else {
                        JSONArray arr = object.getJSONArray("infos");
                        // A batch whose size is a multiple of 20 resets the mode to BOTH; e.g. 20
                        // rows passes and 7 rows leaves the mode as it is.
                        if (arr.length() % pagecount == 0) {
                            mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                        }
                        for (int m = 0; m < arr.length(); m++) {
                            JSONObject temp = (JSONObject) arr.get(m);
                            GoodsInfo goodsInfo = new GoodsInfo();

                            goodsInfo.setGoodsId(temp.getInt("id") + "");
                            goodsInfo.setGoodsImg(temp.getString("goodsimg"));
                            goodsInfo.setGoodsdayprice(temp.getString("goodsdayprice"));
                            goodsInfo.setGoodsdeposit(temp.getString("goodsdeposit"));
                            goodsInfo.setGoodsplace(temp.getString("goodsplace"));
                            goodsInfo.setGoodsstate(temp.getInt("goodsstate"));
                            goodsInfo.setGoodsdes(temp.getString("goodsdes"));
                            goodsInfo.setTtcount(temp.getInt("ttcount"));
                            goodsInfo.setGoodsName(temp.getString("goodsname"));
                            // Rows are appended after those already loaded, keeping server order
                            // across pages.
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
                // Rolled back before anything else, so even if the code below throws, the failed
                // page will be asked for again.
                page = page - 1;
                try {
                    mPullToRefreshListView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mPullToRefreshListView.onRefreshComplete();
                        }
                    }, 200);
                } catch (Exception g) {
                    try {
                        g.printStackTrace();
                    } catch (Exception tt) {
                        tt.printStackTrace();
                        return;
                    }
                }
                try {
                    ToastUtils.showToast(getActivity(), "网络不给力" + msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 54321 is handled for any request code and only redoes the login visibility check,
        // as in onCreateView.
        if (resultCode == 54321) {
            try {
                UserInfo  userinfo = DBUtils.getUserInfo();
                if (userinfo == null) {
                    relativeLayout_nologo.setVisibility(View.VISIBLE);
                    layout_category_topbar.setVisibility(View.GONE);
                    mPullToRefreshListView.setVisibility(View.GONE);
                } else {
                    relativeLayout_nologo.setVisibility(View.GONE);
                    layout_category_topbar.setVisibility(View.VISIBLE);
                    mPullToRefreshListView.setVisibility(View.VISIBLE);
                }
            } catch (Exception tyy) {
            }
        } else if (requestCode == 10001 && resultCode == 1000) {
            try {
                // Any refresh still running is ended first, then the mode is set to BOTH and the
                // indicator shown, and initData reloads page one from scratch.
                mPullToRefreshListView.onRefreshComplete();
                mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);//设置上下拉刷新
                mPullToRefreshListView.setRefreshing(true);//自动刷新
                initData();//重新加载数据
            } catch (Exception ytu) {
            }
        }
    }

}
