/*
 * Shows the user's order list (requests use dstate 2) in a pull-to-refresh list, with per-order
 * actions for cancelling, confirming receipt and opening an order screen. initData fetches page 1
 * and replaces goodsList, and loadMoreData advances the shared page counter and appends to the
 * same list. Both post the same username, page size and optional GPS fields to one list endpoint
 * and fill GoodsInfo objects from the JSON "infos" array. The adapter is built over goodsList
 * itself, so each change to that list is followed by notifyDataSetChanged. Cancelling and
 * confirming each reload through initData after a success code, and the order count is broadcast
 * with action broadcast_intent_to_update_txt.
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
import com.net.sordy.adapter.BorrowGoodsAndDeliverListAdapter;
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

/**
 * A support-library Fragment whose root view is inflated once and cached in layout, so list state
 * survives being detached and reattached.
 */
public class MyBorrowAndDeliverGoods extends Fragment {
    private View mOverlayHeader;
    private ImageView mImgMenu;
    private ImageView mImgPrice;
    private ImageView mImgGlobal;
    private ImageView mImgMenuList;
    private ImageView mImgGlobalList;
    private ImageView mImgPriceList;
    private TextView mTvSaleVolume;
    private TextView mTvPrice;
    private TextView mTvSaleVolumeList;
    private TextView mTvPriceList;
    private View mLayoutGlobalMenu;
    private boolean isSortUp;
    private boolean isGlobalMenuShow;

    private int durationRotate = 700;
    private int durationAlpha = 500;
    private ImageView mImgOverlay;
    private ImageView mImgMenuGrid;
    private ImageView mImgGlobalGrid;
    private ImageView mImgPriceGrid;
    private TextView mTvSaleVolumeGrid;
    private TextView mTvPriceGrid;

    // 第一次滚动的位置
    private int mLastFirstPosition;
    private int menuSize;
    PullToRefreshListView mPullToRefreshListView;
    private boolean isGrid;

    private ProgressBar mProgressBar;
    private ListView mListView;
    private BorrowGoodsAndDeliverListAdapter mListAdapter;
    /**
     * Backing list handed to the adapter by reference; initData clears and refills it,
     * loadMoreData appends to it, and the item click handler and the count broadcasts read from
     * it.
     */
    private ArrayList<GoodsInfo> goodsList = new ArrayList<GoodsInfo>();
    private ArrayList<GoodsInfo> goodsListCopy = new ArrayList<GoodsInfo>();
    /**
     * Cached root view; onCreateView returns it when non-null instead of inflating again, and
     * onDestroyView detaches it from its parent so it can be attached again.
     */
    private View layout;
    /**
     * Last page number requested from the list endpoint; initData resets it to 1, and loadMoreData
     * increments it before sending and decrements it when that page brings nothing.
     */
    private int page =1;
    private int pagecount =20;
    /**
     * Image loader set up in onCreateView with a disk cache under the external storage directory;
     * public, so code holding this fragment can reach it.
     */
    public BitmapUtils bitmapUtils;
    /**
     * Mirrors the last value passed to setUserVisibleHint.
     */
    private boolean isvisibel = false;
    private EditText textView2;
    /**
     * One progress dialog field shared by delte and confirmReceipt; each call replaces it, and the
     * request callbacks dismiss whichever dialog the field holds when they run.
     */
    ProgressDialog pd;

    /**
     * Asks for confirmation in an AlertDialog, then posts the order number to the cancel endpoint
     * and reloads page 1 on success. Any exception while building or showing the dialog is
     * swallowed silently, and in that case nothing appears.
     */
    public void delte(final GoodsInfo goodsinfo) {

        try{
            new AlertDialog.Builder(getActivity())
                    .setTitle("取消订单")
                    .setMessage("确定取消本订单")
                    .setIcon(R.drawable.app_icon)

                    .setPositiveButton(
                            "确定", new DialogInterface.OnClickListener() {
                                // Runs only on the positive button; the negative button's listener
                                // is empty, and the dialog closes on its own.
                                public void onClick(
                                        DialogInterface dialog, int whichButton) {
                                    RequestParams params = new RequestParams();
                                    pd = new ProgressDialog(getActivity());
                                    pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                                    pd.setMessage("正在玩命删除订单");
                                    pd.show();
                                    // When the static username is null or empty,
                                    // DBUtils.getUserInfo() is called first; the username is read
                                    // only after that call.
                                    if (IntelComInfo.username == null
                                            || IntelComInfo.username.equals("")
                                            || IntelComInfo.username.equals(null)) {
                                        DBUtils.getUserInfo();
                                    }
                                    // Every request in this class sends the username with the
                                    // fixed suffix _14060 appended.
                                    params.addBodyParameter("username", IntelComInfo.username + "_14060");
                                    params.addBodyParameter("orderid", "" + goodsinfo.getOrderno());
                                    HttpUtils http = new HttpUtils();
                                    // Timeout of 1000 * 60 ms, that is one minute, set on this
                                    // client before send.
                                    http.configTimeout(1000 * 60);
                                    http.send(HttpRequest.HttpMethod.POST,
                                            "https://www.shop.example/cuoyiban/appdelOrderOut.jhtml",
                                            params, new RequestCallBack<String>() {
                                                @Override
                                                public void onStart() {

                                                }

                                                @Override
                                                public void onLoading(long total, long current,
                                                                      boolean isUploading) {

                                                    // Progress text is updated only while uploading;
                                                    // multiplying before dividing keeps integer
                                                    // precision, so current 512 of total 2048 gives 25
                                                    // and shows "订单删除中25%". Any exception here, such as
                                                    // an ArithmeticException from a zero total, is
                                                    // ignored so progress updates cannot interrupt the
                                                    // request.
                                                    if (isUploading) {
                                                        try{
                                                            long cc = (100 * current) / total;
                                                            pd.setMessage("订单删除中" + cc + "%");
                                                        }catch(Exception ex){}

                                                    }

                                                }

                                                @Override
                                                public void onSuccess(
                                                        final ResponseInfo<String> responseInfo) {
                                                    // The dismiss is wrapped so that a dialog already
                                                    // gone from the window does not stop the response
                                                    // from being handled.
                                                    try{
                                                        pd.dismiss();
                                                    }catch(Exception ex){
                                                        ex.printStackTrace();
                                                    }
                                                    // If the body is not valid JSON, object stays null;
                                                    // the getInt call below then throws, and its catch
                                                    // shows the generic failure toast.
                                                    JSONObject object = null;
                                                    try {
                                                        object = new JSONObject(
                                                                responseInfo.result);
                                                    } catch (JSONException e1) {
                                                        e1.printStackTrace();
                                                    }

                                                    try {
                                                        // A code of 1 means the order was cancelled; any
                                                        // other code shows the server's msg text, and a
                                                        // missing msg falls to the catch below.
                                                        if (object.getInt("code") == 1) {
                                                            ToastUtils.showToast(
                                                                    getActivity(),
                                                                    "删除订单成功");
                                                            // Reloads page 1 so the list and the broadcast count
                                                            // match the server after the cancellation.
                                                            initData();
                                                        } else {
                                                            ToastUtils.showToast(
                                                                    getActivity(),
                                                                    object.getString("msg"));
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                        ToastUtils.showToast(getActivity(),
                                                                "订单删除失败，请重试");

                                                    }
                                                }

                                                // Network or HTTP failure: the dialog is closed and
                                                // a fixed retry message is shown; the list is left
                                                // unchanged.
                                                @Override
                                                public void onFailure(HttpException error,
                                                                      String msg) {
                                                    try{
                                                        pd.dismiss();
                                                    }catch(Exception ex){
                                                        ex.printStackTrace();
                                                    }
                                                    ToastUtils
                                                            .showToast(getActivity(),
                                                                    "网络错误，订单删除失败，请重试");

                                                }
                                            });

                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                        }
                    }).show();
        }
        catch(Exception ex){

        }

    }

    /**
     * Posts the order number to the confirm-receipt endpoint without asking first, under a spinner
     * dialog, and reloads page 1 when the server answers with code 1. Exceptions thrown while
     * setting up or sending the request are swallowed silently.
     */
    public void confirmReceipt(final GoodsInfo mGoodsInfo) {
        try {

            RequestParams params = new RequestParams();
            pd = new ProgressDialog(getActivity());
            pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pd.setMessage("正在确定收到货");
            pd.show();
            // Same username check as in delte: DBUtils.getUserInfo() runs only when the static
            // value is null or empty.
            if (IntelComInfo.username == null
                    || IntelComInfo.username.equals("")
                    || IntelComInfo.username.equals(null)) {
                DBUtils.getUserInfo();
            }
            params.addBodyParameter("username", IntelComInfo.username + "_14060");
            params.addBodyParameter("orderid", "" + mGoodsInfo.getOrderno());
            HttpUtils http = new HttpUtils();
            http.configTimeout(1000 * 60);
            http.send(HttpRequest.HttpMethod.POST,
                    "https://www.shop.example/cuoyiban/appConfirmOrderOut.jhtml",
                    params, new RequestCallBack<String>() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onLoading(long total, long current,
                                              boolean isUploading) {

                            // Same upload percentage as in delte; for example current 300 of total
                            // 600 shows "努力确定中50%".
                            if (isUploading) {
                                try{
                                    long cc = (100 * current) / total;
                                    pd.setMessage("努力确定中" + cc + "%");
                                }catch(Exception ex){}
                            }

                        }

                        @Override
                        public void onSuccess(
                                final ResponseInfo<String> responseInfo) {
                            try{
                                pd.dismiss();
                            }catch(Exception ex){
                                ex.printStackTrace();
                            }
                            JSONObject object = null;
                            // A parse failure leaves object null, so the getInt call below throws
                            // and its catch shows the fixed retry toast.
                            try {
                                object = new JSONObject(responseInfo.result);
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }

                            try {
                                if (object.getInt("code") == 1) {
                                    ToastUtils.showToast(getActivity(),
                                            "确认收货成功");
                                    initData();
                                } else {
                                    // The nested try gives a fallback message when the response
                                    // has a code other than 1 but no msg field.
                                    try {
                                        ToastUtils.showToast(getActivity(),
                                                object.getString("msg"));
                                    } catch (Exception ex) {
                                        ToastUtils.showToast(getActivity(),
                                                "商品确认收货失败，请刷新后重试");
                                    }

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                ToastUtils.showToast(getActivity(),
                                        "商品确定收货失败，请刷新后重试");
                            }
                        }

                        // On network failure the dialog is closed and a fixed retry message is
                        // shown.
                        @Override
                        public void onFailure(HttpException error, String msg) {
                            try{
                                pd.dismiss();
                            }catch(Exception ex){
                                ex.printStackTrace();
                            }
                            ToastUtils.showToast(getActivity(),
                                    "网络错误，确定商品收货失败，请重试");

                        }
                    });
        } catch (Exception ex) {

        }

    }

    /**
     * Opens the PaySuccess activity for this order. The GoodsInfo is passed under
     * "goodsinfo_to_detail", the key the item click handler also uses, together with a "seeorder"
     * marker extra. Any exception, for instance from a detached fragment, is only logged.
     */
    public void lxmaijia(final GoodsInfo mGoodsInfo) {
        try {

            Intent intent = new Intent(getActivity(), PaySuccess.class);
            // The putExtra overload that takes an object needs GoodsInfo to be Serializable or
            // Parcelable.
            intent.putExtra("goodsinfo_to_detail", mGoodsInfo);
            intent.putExtra("seeorder", "seeorder");
            startActivity(intent);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Each time the fragment becomes visible it broadcasts the order count. The count is the
     * ttcount of the first list entry, or "0" when the list is empty. Exceptions, for example from
     * getActivity() returning null, are swallowed, so a failed broadcast leaves isvisibel already
     * updated.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        try{
            if (isVisibleToUser) {
                isvisibel = true;
                // Only the first element's ttcount is read; the same value is sent after a
                // successful refresh in initData.
                if (goodsList != null && goodsList.size() > 0) {
                    Intent intent = new Intent();
                    intent.setAction("broadcast_intent_to_update_txt");
                    intent.putExtra("updatetxt", "updatetxt");
                    intent.putExtra("broutcount", goodsList.get(0).getTtcount()+"");
                    getActivity().sendBroadcast(intent);
                }else{
                    Intent intent = new Intent();
                    intent.setAction("broadcast_intent_to_update_txt");
                    intent.putExtra("updatetxt", "updatetxt");
                    intent.putExtra("broutcount", "0");
                    getActivity().sendBroadcast(intent);
                }
            } else {
                isvisibel = false;
            }
        }catch(Exception ex){
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Image loader settings are applied on every call, before the cached-layout check; RGB_565
        // uses 2 bytes per pixel instead of 4 for ARGB_8888.
        bitmapUtils = BitmapHelp.getBitmapUtils(getActivity().getApplicationContext(),
                Environment.getExternalStorageDirectory()
                        + "/sordygouwu/");
        bitmapUtils.configDefaultLoadingImage(R.drawable.load_logo);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.load_logo);
        bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
        bitmapUtils.configDiskCacheEnabled(true);
        // Returning the cached view skips all setup below, so the adapter, listeners and the first
        // initData run only once per fragment instance.
        if (layout != null) {
            return layout;
        }

        layout = inflater.inflate(R.layout.cybmyborrowedlistfragment, container,
                false);
        mPullToRefreshListView = (PullToRefreshListView) layout.findViewById(R.id.listView1);
        mListView = mPullToRefreshListView.getRefreshableView();
        // BOTH enables both gestures: pulling down calls initData and pulling up calls
        // loadMoreData.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mListAdapter = new BorrowGoodsAndDeliverListAdapter(this, goodsList);
        mListView.setAdapter(mListAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                try{
                    Intent intent = new Intent(getActivity(), DetailActivity.class);
                    // The refreshable ListView counts its header as position 0, so the list index
                    // is position minus one; tapping the first order gives position 1 and reads
                    // goodsList index 0.
                    intent.putExtra("goodsinfo_to_detail", goodsList.get(position - 1));
                    intent.putExtra("order", "order");
                    getActivity().startActivity(intent);
                }catch(Exception ex){
                    ex.printStackTrace();
                }

            }
        });
        // Called unconditionally here, so the username lookup has run before the first initData
        // below.
        DBUtils.getUserInfo();
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                initData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadMoreData();
            }

        });
        // The arguments (false, true) select only the end loading layout, so these three labels
        // apply to the pull-up footer and the pull-down header keeps its defaults.
        mPullToRefreshListView.getLoadingLayoutProxy(false, true)
                .setPullLabel("上拉加载更多");
        mPullToRefreshListView.getLoadingLayoutProxy(false, true)
                .setRefreshingLabel("加载中");
        mPullToRefreshListView.getLoadingLayoutProxy(false, true)
                .setReleaseLabel("松开加载更多");
        initData();
        return layout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // detach the cached layout so it can be reused by the next onCreateView
        ViewGroup parent = (ViewGroup) layout.getParent();
        parent.removeView(layout);
    }

    /**
     * Requests page 1 and replaces goodsList with the result. On success it also broadcasts the
     * order count. It is called from onCreateView, from pull-down, and after a successful cancel
     * or confirm.
     */
    public void initData() {

        RequestParams params = new RequestParams();
        // Unlike the two action methods, this check does not include the redundant equals(null)
        // test; its effect is the same.
        if (IntelComInfo.username == null || IntelComInfo.username.equals("")) {
            DBUtils.getUserInfo();
        }
        params.addBodyParameter("username", IntelComInfo.username + "_14060");
        params.addBodyParameter("pageSize", "20");
        params.addBodyParameter("pageNo", "1");
        params.addBodyParameter("dstate", "2");
        // Coordinates are sent only when DBUtils.getGpsInfo() returns a record; otherwise the
        // request goes without jingdu and weidu.
        GpsInfo info = DBUtils.getGpsInfo();
        if (info != null) {
            params.addBodyParameter("jingdu", info.getJingdu());
            params.addBodyParameter("weidu", info.getWeidu());
            Log.v("jingdu and weidu", info.getJingdu() + "_________" + info.getWeidu());
        }
        // Resetting page here lets a later pull-up ask for page 2 again, whatever pages were
        // loaded before.
        page = 1;
        HttpUtils http = new HttpUtils();
        http.configTimeout(1000 * 60);
        http.send(HttpRequest.HttpMethod.POST, "https://www.shop.example/cuoyiban/getMyBorrowedGoodsListByType.jhtml", params, new RequestCallBack<String>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {


            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    // onRefreshComplete is posted 200 ms later rather than called directly, so the
                    // refresh indicator is hidden after the current frame; the same is done in
                    // every callback below.
                    mPullToRefreshListView.postDelayed(
                            new Runnable() {
                                @Override
                                public void run() {
                                    mPullToRefreshListView.onRefreshComplete(); // 上拉加载完成
                                }
                            }, 200);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                JSONObject object = null;
                try {
                    object = new JSONObject(responseInfo.result);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                try {

                    // A code of 0 means no orders: the list is emptied and a count of "0" is
                    // broadcast. Any other code is treated as data, read from the "infos" array.
                    int i = object.getInt("code");
                    if (i == 0) {
                        goodsList.clear();
                        mListAdapter.notifyDataSetChanged();
                        Intent intent = new Intent();
                        intent.setAction("broadcast_intent_to_update_txt");
                        intent.putExtra("updatetxt", "updatetxt");
                        intent.putExtra("broutcount", "0");
                        getActivity().sendBroadcast(intent);
                    } else {
                        // The list is cleared before parsing, so if an item fails part way
                        // through, goodsList keeps only the items added before it and the catch
                        // below refreshes the adapter with those.
                        goodsList.clear();
                        JSONArray arr = object.getJSONArray("infos");

                        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);

                        // Each JSON entry becomes one GoodsInfo. The id is read as an int and
                        // stored as a String, and the state and total count are read as ints.
                        // Every other field is read as a string, and any missing required key
                        // aborts the loop.
                        for (int m = 0; m < arr.length(); m++) {
                            JSONObject temp = (JSONObject) arr.get(m);
                            GoodsInfo goodsInfo = new GoodsInfo();
                            goodsInfo.setGoodsId("" + temp.getInt("id"));
                            goodsInfo.setGoodsImg(temp.getString("goodsimg"));
                            goodsInfo.setGoodsdayprice(temp.getString("goodsdayprice"));
                            goodsInfo.setGoodsdeposit(temp.getString("goodsdeposit"));
                            goodsInfo.setGoodsplace(temp.getString("goodsplace"));
                            goodsInfo.setGoodsstate(temp.getInt("goodsstate"));
                            goodsInfo.setDistance(temp.getString("distance"));
                            goodsInfo.setGoodsdes(temp.getString("goodsdes"));
                            goodsInfo.setTtcount(temp.getInt("ttcount"));
                            goodsInfo.setOrderno(temp.getString("orderno"));
                            goodsInfo.setGoodsusertel(temp.getString("goodsusertel"));
                            goodsInfo.setGoodsName(temp.getString("goodsname"));
                            goodsInfo.setUserheadimg(temp.getString("userheadimg"));
                            goodsInfo.setGoodsusername(temp.getString("goodsusername"));
                            // usedays and useamount are optional per item; if either is missing
                            // the exception is only logged and the item is still added. Because
                            // they are in one try, a missing usedays also skips useamount.
                            try {
                                goodsInfo.setUsedays(temp.getInt("usedays"));
                                goodsInfo.setUseamount(temp.getString("useamount"));
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            goodsList.add(goodsInfo);

                        }
                        mListAdapter.notifyDataSetChanged();
                        Intent intent = new Intent();
                        intent.setAction("broadcast_intent_to_update_txt");
                        intent.putExtra("updatetxt", "updatetxt");
                        // The broadcast count comes from the first item's ttcount, not from the
                        // number of items in this page.
                        intent.putExtra("broutcount", ""+goodsList.get(0).getTtcount());
                        getActivity().sendBroadcast(intent);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    mListAdapter.notifyDataSetChanged();
                }
            }

            // On failure the list keeps its previous contents, and the toast appends the library's
            // error message to the fixed text.
            @Override
            public void onFailure(HttpException error, String msg) {
                try {
                    mPullToRefreshListView.postDelayed(
                            new Runnable() {
                                @Override
                                public void run() {
                                    mPullToRefreshListView.onRefreshComplete(); // 上拉加载完成
                                }
                            }, 200);
                } catch (Exception ex) {
                    try{
                    ex.printStackTrace();}catch(Exception ee){
                        ee.printStackTrace();
                        return;
                    }
                }
                try {
                    ToastUtils.showToast(getActivity(), "网络不给力" + msg);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Fetches the next page and appends it to goodsList. page is incremented before the request
     * and rolled back when nothing usable comes back. For example, after initData page is 1 and a
     * pull-up asks for page 2; if the server answers code 0, page returns to 1, so the next
     * pull-up asks for 2 again.
     */
    private void loadMoreData() {
        RequestParams params = new RequestParams();
        if (IntelComInfo.username == null || IntelComInfo.username.equals("")) {
            DBUtils.getUserInfo();
        }
        params.addBodyParameter("username", IntelComInfo.username + "_14060");
        params.addBodyParameter("pageSize", "20");
        // Incremented before sending so the request carries the new page number; the callbacks
        // below undo this on network failure, bad JSON or a code of 0.
        page = page + 1;
        params.addBodyParameter("pageNo", page + "");
        params.addBodyParameter("dstate", "2");
        GpsInfo info = DBUtils.getGpsInfo();
        if (info != null) {
            params.addBodyParameter("jingdu", info.getJingdu());
            params.addBodyParameter("weidu", info.getWeidu());
            Log.v("jingdu and weidu", info.getJingdu() + "_________" + info.getWeidu());
        }
        HttpUtils http = new HttpUtils();
        http.configTimeout(1000 * 60);
        http.send(HttpRequest.HttpMethod.POST, "https://www.shop.example/cuoyiban/getMyBorrowedGoodsListByType.jhtml", params, new RequestCallBack<String>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    mPullToRefreshListView.postDelayed(
                            new Runnable() {
                                @Override
                                public void run() {
                                    mPullToRefreshListView.onRefreshComplete(); // 上拉加载完成
                                }
                            }, 200);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                JSONObject object = null;
                try {
                    object = new JSONObject(responseInfo.result);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    // Bad JSON rolls page back here; the null object then makes the getInt call
                    // throw into the outer catch, which does not decrement page again.
                    page = page - 1;
                }
                try {
                    int i = object.getInt("code");
                    // A code of 0 means no further pages, so the increment is undone and nothing
                    // is appended.
                    if (i == 0) {
                        page = page - 1;
                        mListAdapter.notifyDataSetChanged();
                    } else {
                        JSONArray arr = object.getJSONArray("infos");
                        // Only a full page re-applies BOTH mode: 20 or 40 items qualify, and so
                        // does an empty array, since 0 % 20 is 0. Any other count, such as 7,
                        // leaves the mode as it is.
                        if (arr.length() % 20 == 0)
                            mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                        // Fields are read in the same way as in initData, but items are appended
                        // without clearing, so earlier pages stay in place.
                        for (int m = 0; m < arr.length(); m++) {
                            JSONObject temp = (JSONObject) arr.get(m);
                            GoodsInfo goodsInfo = new GoodsInfo();
                            goodsInfo.setGoodsId("" + temp.getInt("id"));
                            goodsInfo.setGoodsImg(temp.getString("goodsimg"));
                            goodsInfo.setGoodsdayprice(temp.getString("goodsdayprice"));
                            goodsInfo.setGoodsdeposit(temp.getString("goodsdeposit"));
                            goodsInfo.setGoodsplace(temp.getString("goodsplace"));
                            goodsInfo.setGoodsstate(temp.getInt("goodsstate"));
                            goodsInfo.setDistance(temp.getString("distance"));
                            goodsInfo.setGoodsdes(temp.getString("goodsdes"));
                            goodsInfo.setTtcount(temp.getInt("ttcount"));
                            goodsInfo.setOrderno(temp.getString("orderno"));
                            goodsInfo.setGoodsusertel(temp.getString("goodsusertel"));
                            goodsInfo.setGoodsusername(temp.getString("goodsusername"));
                            goodsInfo.setUserheadimg(temp.getString("userheadimg"));
                            goodsInfo.setGoodsName(temp.getString("goodsname"));
                            try {
                                goodsInfo.setUsedays(temp.getInt("usedays"));
                                goodsInfo.setUseamount(temp.getString("useamount"));
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            goodsList.add(goodsInfo);

                        }
                        mListAdapter.notifyDataSetChanged();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    mListAdapter.notifyDataSetChanged();
                }
            }

            // The page increment is rolled back first, so retrying the pull-up requests the same
            // page again.
            @Override
            public void onFailure(HttpException error, String msg) {
                page = page - 1;
                try {
                    mPullToRefreshListView.postDelayed(
                            new Runnable() {
                                @Override
                                public void run() {
                                    mPullToRefreshListView.onRefreshComplete(); // 上拉加载完成
                                }
                            }, 200);
                } catch (Exception ex) {
                    try{
                        ex.printStackTrace();}catch(Exception ee){
                        ee.printStackTrace();
                        return;
                    }
                }
                try {
                    ToastUtils.showToast(getActivity(), "网络不给力" + msg);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

    }

}
