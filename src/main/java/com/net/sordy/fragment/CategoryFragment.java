/*
 * Shows a pull-to-refresh grid of goods near the device, filtered by a row of category tabs loaded
 * from the server. onCreateView builds and caches the view, then starts a Tencent location
 * request. onLocationChanged stores the fix through DBUtils, stops updates and reverse-geocodes
 * it. The geocode callback fills the address label and, unless a refresh asked for the fix, calls
 * getcategray, which builds the tabs, sets cateid to the first category and calls
 * ptrl.autoRefresh; ptrl has this fragment as its refresh listener, so onRefresh loads page 1 into
 * goodsList and onLoadMore appends later pages. goodsList, page, cateid, blisload and blnofresh
 * are the state these callbacks share.
 */
package com.net.sordy.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.net.sordy.activity.DetailActivity;
import com.net.sordy.activity.SearchGoodsListActivity;
import com.net.sordy.activity.cuoyiban.location.MyLocation;
import com.net.sordy.activity.cuoyiban.mngorder.ShowBorrowList;
import com.net.sordy.bean.GoodsInfo;
import com.net.sordy.bean.GpsInfo;
import com.net.sordy.bean.IntelComInfo;
import com.net.sordy.bean.TitleInfo;
import com.net.sordy.myrefreshview.pullableview.PullToRefreshLayout;
import com.net.sordy.myrefreshview.pullableview.PullableGridView;
import com.net.sordy.myrefreshview.pullableview.RotateLayout;
import com.net.sordy.myview.ColumnHorizontalScrollView;
import com.net.sordy.utils.BitmapHelp;
import com.net.sordy.utils.DBUtils;
import com.net.sordy.utils.ToastUtils;
import com.tencent.lbssearch.TencentSearch;
import com.tencent.lbssearch.httpresponse.BaseObject;
import com.tencent.lbssearch.httpresponse.HttpResponseListener;
import com.tencent.lbssearch.object.Location;
import com.tencent.lbssearch.object.param.Geo2AddressParam;
import com.tencent.lbssearch.object.result.Geo2AddressResultObject;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;

import java.util.ArrayList;

import net.ralvevel.jdtshop.R;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the click listener for the search views, the Tencent location listener and
 * the pull-to-refresh listener, so its callbacks carry the whole load sequence.
 */
public class CategoryFragment extends Fragment implements View.OnClickListener,TencentLocationListener ,PullToRefreshLayout.OnRefreshListener{

    /**
     * 分类信息
     */
    private ArrayList<GoodsInfo> goodsList = new ArrayList<GoodsInfo>();

    /**
     * 三级标题
     */
    private ArrayList<TitleInfo> titleInfos = new ArrayList<TitleInfo>();

    // ***********************************************《以上为自定义属性》**********************************************//

    private ImageView imgserch;

    /**
     * Grid类
     */
    PullableGridView gridView;

    /**
     * Hidden in initGridView; a failed refresh plays a slide animation on it and hides it again.
     */
    ImageView imgload;

    /**
     * 商品适配器
     */
    private CategoryGridAdapter mGridAdapter;

    private EditText edtsearch;

    /**
     * Stops repeated load-more requests: ScrollListener sets it before calling autoLoad and skips
     * while it is true. A finished or failed load clears it, a "no more" response leaves it true,
     * and onRefresh clears it again.
     */
    private boolean blisload = false;

    private PullToRefreshLayout ptrl;

    private RotateLayout rotateLayout;

    /**
     * Configured in onCreateView and used by the adapter to load each item's image.
     */
    public BitmapUtils bitmapUtils;

    private ScrollView mScrollView;

    private ColumnHorizontalScrollView mColumnHorizontalScrollView;

    /** 屏幕宽度 */
    private int mScreenWidth = 0;

    /** Item宽度 */
    private int mItemWidth = 0;

    /** 栏目的根布局 */
    LinearLayout mRadioGroup_content;

    /** 当前选中的栏目 */
    private int columnSelectIndex = 0;

    /** 左阴影部分 */
    public ImageView shade_left;

    /** 右阴影部分 */
    public ImageView shade_right;

    /**
     * Set by onRefresh before it restarts location. The geocode callback checks it so a refresh
     * does not call getcategray again, which would call autoRefresh and start another refresh,
     * location fix and geocode in a loop.
     */
    boolean blnofresh = false;

    /**
     * 1-based page sent as pageNo: onRefresh resets it to 1, onLoadMore increments it before
     * sending, and a failed or empty load-more decrements it so the same page is asked for next
     * time.
     */
    private int page = 1;

    /**
     * Id of the selected category, sent as the cateid parameter; taken from the id given to the
     * tab view.
     */
    private int cateid;

    /**
     * Root view cached across view recreation: onCreateView returns it when already set, and
     * onDestroyView detaches it from its parent.
     */
    private View layout;

    private TextView txtmydizhi;

    /** 定位管理器 */
    private TencentLocationManager mLocationManager;

    /**
     * Retry label: shown when reverse geocoding or the category request fails; tapping it shows
     * the spinner and restarts location.
     */
    private TextView textView22;


    /**
     * Text description of the last request plus coordinate type, built only for the log.
     */
    private String mRequestParams;

    // 退出定位
    private void stopLocation() {
        // Removes this listener; onLocationChanged calls it after the first good fix, so each
        // startLocation yields one stored fix.
        mLocationManager.removeUpdates(this);
    }

    private int selectedPosition;//选中位置


    /**
     * Parses "latitude,longitude": the first part is latitude and the second longitude, e.g.
     * "39.9,116.4" gives Location(39.9f, 116.4f). Without a comma, or when a part is not a float,
     * it shows a toast and returns null; parts after the second are ignored.
     */
    public static Location str2Coordinate(Context context, String coordinate) {
        Location gpsLatLng = null;
        if (!coordinate.contains(",")) {
            Toast.makeText(context, "经纬度用\",\"分割", Toast.LENGTH_SHORT).show();
        } else {
            String[] strs = coordinate.split(",");
            float longitude, latitude;
            try {
                latitude = Float.parseFloat(strs[0]);
                longitude = Float.parseFloat(strs[1]);
            } catch (NumberFormatException e) {
                Toast.makeText(context, e.toString(), Toast.LENGTH_SHORT).show();
                return gpsLatLng;
            }
            gpsLatLng = new Location(latitude, longitude);
        }
        return gpsLatLng;
    }

    /**
     * Reverse-geocodes a "lat,lng" string through TencentSearch; a null parse result sends no
     * request, and exceptions thrown while setting it up are swallowed.
     */
    protected void reGeocoder(String coordinate) {
        try {
            Location gpsLatLng = str2Coordinate(getActivity(), coordinate);
            if (gpsLatLng != null) {
                TencentSearch tencentSearch = new TencentSearch(getActivity());
                // get_poi(true) asks for nearby points of interest so the first one's title can be
                // added to the address label.
                Geo2AddressParam param = new Geo2AddressParam().location(gpsLatLng).get_poi(true);

                tencentSearch.geo2address(param, new HttpResponseListener() {

                    @Override
                    public void onSuccess(int arg0, Header[] arg1, BaseObject arg2) {
                        // With no result object the address label is left alone, but categories
                        // still load unless a refresh started this fix.
                        if (arg2 == null) {
                            if (!blnofresh) {
                                getcategray();
                            }
                            return;
                        }
                        try {
                            Geo2AddressResultObject obj = (Geo2AddressResultObject) arg2;

                            // Writes the geocoded city into the stored GpsInfo record, which
                            // onLocationChanged has just saved with coordinates.
                            GpsInfo gpsinfo = DBUtils.getGpsInfo();
                            gpsinfo.setUserAddress(obj.result.address_component.city);
                            gpsinfo.save();

                            StringBuilder sb = new StringBuilder();

                            // 只取第一个POI的标题
                            String strfirst = "";
                            // The loop exits on the first POI, so strfirst holds its title, or
                            // stays empty when there are no POIs.
                            for (Geo2AddressResultObject.ReverseAddressResult.Poi poi : obj.result.pois) {
                                if (strfirst.equals("")){
                                    strfirst = poi.title;
                                    break;
                                }
                                sb.append("\n\t" + poi.title);
                            }
                            Log.v("POIS", sb.toString());

                            // Label is street, street number, a colon and the first POI title,
                            // e.g. "Main St", "12" and "Park" give "Main St12:Park".
                            txtmydizhi.setText(obj.result.address_component.street + obj.result.address_component.street_number + ":" + strfirst);
                        } catch (Exception e) {

                        } finally {
                            // Runs whether parsing succeeded or threw, so the category request
                            // does not depend on the address fields being present.
                            if (!blnofresh) {
                                getcategray();
                            }
                        }
                    }

                    @Override
                    public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
                        ToastUtils.showToast(getActivity(), "定位失败请重新定位");
                        textView22.setVisibility(View.VISIBLE);
                        layout.findViewById(R.id.progressBar1).setVisibility(View.GONE);
                    }
                });
            }
        } catch (Exception e) {
        }

    }

    /**
     * 判断是否滚动到底部
     */
    private boolean isLastItemVisible() {
        final Adapter adapter = gridView.getAdapter();

        if (null == adapter || adapter.isEmpty()) {
            return true;
        } else {

            final int lastItemPosition = adapter.getCount() - 1;
            final int lastVisiblePosition = gridView.getLastVisiblePosition();

            if (lastVisiblePosition >= lastItemPosition - 1) {
                // Converts the adapter position to a child index; the min with childCount - 1
                // keeps getChildAt in range.
                final int childIndex = lastVisiblePosition - gridView.getFirstVisiblePosition();
                final int childCount = gridView.getChildCount();
                final int index = Math.min(childIndex, childCount - 1);
                final View lastVisibleChild = gridView.getChildAt(index);
                if (lastVisibleChild != null) {
                    return lastVisibleChild.getBottom() <= gridView.getBottom();
                }
            }
        }

        return false;
    }

    @Override
    public void onLocationChanged(TencentLocation location, int error, String reason) {
        if (error == TencentLocation.ERROR_OK) {
            DBUtils.deleteGpsInfo();
            GpsInfo gpsinfo = new GpsInfo();
            gpsinfo.setJingdu(location.getLongitude() + "");
            gpsinfo.setWeidu(location.getLatitude() + "");
            gpsinfo.setUserAddress(location.getCity());
            // save returns the new row id, which is only logged.
            long i = gpsinfo.save();
            Log.v("hhh我的id", i + "w d 地点------");

            stopLocation();
            Log.v("当前地址哈哈", "哈哈哈" + gpsinfo.getJingdu() + "__________" + gpsinfo.getWeidu());
            try{
                reGeocoder(location.getLatitude() + "," + location.getLongitude());
            }catch (Exception e){
            }
        }
    }

    @Override
    public void onStatusUpdate(String name, int status, String desc) {
        // Status changes from the location service are only logged.
        Log.v("腾讯地位的哈哈", desc);
    }

    /**
     * 开始定位
     */
    private void startLocation() {
        // 创建定位请求
        TencentLocationRequest request = TencentLocationRequest.create();
        request.setRequestLevel(1);
        // Disallows cached locations so each request asks for a fresh fix.
        request.setAllowCache(false);
        int i = mLocationManager.requestLocationUpdates(request, this);
        if (i == 0) {
            Log.v("shitqq", "正在定位中，请稍候！");
        } else {
            ToastUtils.showToast(getActivity(), "请允许设备进行定位,否则可能无法正常使用该APP");
            Log.v("shitmyqq", "定位失败" + i);
        }

        mRequestParams = request.toString() + ", 坐标系=" + mLocationManager.getCoordinateType();
        Log.i("tengxe", mRequestParams);
    }

    /**
     * Screen width in pixels read through DisplayMetrics from the activity's default display.
     */
    public int getWindowsWidth(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    private int getScreenWidth() {
        WindowManager manage = getActivity().getWindowManager();
        Display display = manage.getDefaultDisplay();
        return display.getWidth();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (layout != null) {
            return layout;
        }
        // 加载图片
        bitmapUtils = BitmapHelp.getBitmapUtils(getActivity().getApplicationContext(),
                Environment.getExternalStorageDirectory() + "/" + getActivity().getPackageName() + "/");

        // RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888 and drops alpha; disk caching
        // is turned on as well.
        bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
        bitmapUtils.configDiskCacheEnabled(true);

        layout = inflater.inflate(R.layout.fragment_category, container, false);
        /*获取位置返回成功失败的场所*/
        textView22 = (TextView)layout.findViewById(R.id.textView22);
        // Retry: shows the spinner and asks for a new fix, which runs the same location, geocode
        // and category chain again.
        textView22.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layout.findViewById(R.id.progressBar1).setVisibility(View.VISIBLE);
                startLocation();
            }
        });
        mRadioGroup_content = (LinearLayout) layout.findViewById(R.id.mRadioGroup_content);
        ptrl = ((PullToRefreshLayout) layout.findViewById(R.id.refresh_view));
        ptrl.setOnRefreshListener(this);

        layout.findViewById(R.id.img_category_search_code).setOnClickListener(this);
        txtmydizhi = (TextView) layout.findViewById(R.id.txtmydizhi);
        mColumnHorizontalScrollView = (ColumnHorizontalScrollView) layout
                .findViewById(R.id.mColumnHorizontalScrollView);

        // Empties the tab row; getcategray fills it once categories arrive.
        mRadioGroup_content.removeAllViews();
        mScreenWidth = getWindowsWidth(getActivity());
        // One fifth of the screen, e.g. 1080 px gives 216 px.
        mItemWidth = mScreenWidth / 5;// 一个Item宽度为屏幕的1/5
        mColumnHorizontalScrollView.setParam(getActivity(), mScreenWidth, mRadioGroup_content,
                shade_left, shade_right, null, null);

        layout.findViewById(R.id.layout_category_search).setOnClickListener(this);
        mScrollView = (ScrollView) layout.findViewById(R.id.scrollView_category);
        LinearLayout layout_mypalce = (LinearLayout) layout.findViewById(R.id.layout_mypalce);
        // Opens MyLocation with request code 30000; onActivityResult reacts to result code 30001.
        layout_mypalce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myloca = new Intent(getActivity(), MyLocation.class);
                startActivityForResult(myloca, 30000);
            }
        });
        initGridView();

        // Keeps the soft keyboard hidden when the fragment first shows, although the search box is
        // on screen.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        rotateLayout = (RotateLayout) layout.findViewById(R.id.rotateLayout);
        ptrl.setRotateLayout(rotateLayout);

        mLocationManager = TencentLocationManager.getInstance(getActivity());
        mLocationManager.setCoordinateType(TencentLocationManager.COORDINATE_TYPE_GCJ02);
        // First location request; its fix leads to the category load and then the first grid
        // refresh.
        startLocation();

        edtsearch = (EditText) layout.findViewById(R.id.txtsearch);
        // Only a non-null key event with KEYCODE_ENTER opens SearchGoodsListActivity with the
        // typed text under "goodsinfo_to_detail"; editor actions that arrive with a null event do
        // nothing. Returning false lets the default handling continue.
        edtsearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                if (event != null)
                    Log.v("code", event.getKeyCode() + "");
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {

                    getActivity().getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                    // 跳转到搜索结果页面

                    Intent intent = new Intent(getActivity(), SearchGoodsListActivity.class);

                    intent.putExtra("goodsinfo_to_detail", edtsearch.getText().toString());
                    startActivityForResult(intent, 50000);
                }
                return false;
            }
        });
        try{
            // Shows the city from the last stored GpsInfo; if no record exists the exception is
            // caught and the label keeps its layout text.
            txtmydizhi.setText("当前:" + DBUtils.getGpsInfo().getUserAddress());
        }catch (Exception e){

        }



        return layout;
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        blnofresh = true;
        startLocation();
        blisload = false;
        // 自动刷新

        RequestParams params = new RequestParams();


        // When no username is in memory, DBUtils.getUserInfo is called before checking again; if
        // still empty a fixed username is sent, and both forms get the same suffix.
        if (IntelComInfo.username == null || IntelComInfo.username.equals("")) {
            DBUtils.getUserInfo();
        }
        if (IntelComInfo.username != null && !IntelComInfo.username.equals("")) {
            params.addBodyParameter("username", IntelComInfo.username
                    + "_14060");
        } else {
            params.addBodyParameter("username", "123456789"
                    + "_14060");

        }
        // Pages are 20 items; page is reset to 1 so a later load-more asks for page 2.
        params.addBodyParameter("pageSize", "20");
        page = 1;
        params.addBodyParameter("pageNo", "" + page);
        // Coordinates are only sent when a GpsInfo record exists.
        GpsInfo gpsinfo = DBUtils.getGpsInfo();
        if (gpsinfo != null) {
            params.addBodyParameter("jingdu", gpsinfo.getJingdu());
            params.addBodyParameter("weidu", gpsinfo.getWeidu());
            Log.v("jingdu and weidu", gpsinfo.getJingdu() + "_________" + gpsinfo.getWeidu());
        }

        params.addBodyParameter("cateid", cateid + "");

        HttpUtils http = new HttpUtils();
        http.configTimeout(60000);
        http.send(HttpRequest.HttpMethod.POST, "https://www.rentshop.example/cuoyiban/getNearGoodsList.jhtml", params,
                new RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // Ends the refresh animation and hides the spinner before the body is
                        // parsed, so they stop even if parsing fails.
                        try {
                            mGridAdapter.notifyDataSetChanged();

                            ptrl.refreshFinish(PullToRefreshLayout.SUCCEED);

                            layout.findViewById(R.id.progressBar1).setVisibility(View.GONE);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        JSONObject jsonobby = null;
                        // If the body is not JSON, jsonobby stays null and getInt below throws;
                        // the outer catch logs it and goodsList is left as it was.
                        try {
                            jsonobby = new JSONObject(responseInfo.result);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            int icode = jsonobby.getInt("code");
                            // Code 0 means no goods: the list is emptied so the grid shows nothing
                            // for this category.
                            if (icode == 0) {
                                ToastUtils.showToast(getActivity(), "暂时没有数据");
                                goodsList.clear();
                                mGridAdapter.notifyDataSetChanged();
                                layout.findViewById(R.id.progressBar1).setVisibility(View.GONE);
                            } else {
                                // Any other code replaces the list with the "infos" array; a
                                // missing field throws, and goods already added stay in the list.
                                goodsList.clear();
                                // 获取成功
                                ArrayList<Object> resultlist = new ArrayList<Object>();
                                JSONArray jsonarrby = jsonobby
                                        .getJSONArray("infos");
                                for (int i = 0; i < jsonarrby.length(); i++) {
                                    JSONObject myjsonby = (JSONObject) jsonarrby.get(i);
                                    GoodsInfo myinfo = new GoodsInfo();
                                    // The numeric id is stored as a string.
                                    myinfo.setGoodsId(myjsonby.getInt("id") + "");

                                    myinfo.setGoodsImg(myjsonby.getString("goodsimg"));
                                    myinfo.setGoodsdayprice(myjsonby
                                            .getString("goodsdayprice"));
                                    myinfo.setGoodsdeposit(myjsonby
                                            .getString("goodsdeposit"));
                                    myinfo.setGoodsplace(myjsonby.getString("goodsplace"));
                                    myinfo.setDistance(myjsonby.getString("distance"));
                                    myinfo.setGoodsstate(myjsonby.getInt("goodsstate"));
                                    myinfo.setGoodsdes(myjsonby.getString("goodsdes"));
                                    myinfo.setDistance(myjsonby.getString("distance"));
                                    myinfo.setGoodsusertel(myjsonby.getString("goodsusertel"));
                                    myinfo.setUserheadimg(myjsonby.getString("userheadimg"));
                                    myinfo.setGoodsName(myjsonby.getString("goodsname"));
                                    myinfo.setGoodsusername(myjsonby.getString("goodsusername"));
                                    String strnickname = myjsonby.getString("lendnickname");
                                    myinfo.setOwndername(myjsonby.getString("owndername"));
                                    // org.json's getString gives the text "null" for a JSON null,
                                    // which is turned into an empty nickname here.
                                    if (strnickname.equals("null")) {
                                        myinfo.setLendnickname("");
                                    } else {
                                        myinfo.setLendnickname(strnickname);
                                    }
                                    goodsList.add(myinfo);
                                }
                                mGridAdapter.notifyDataSetChanged();
                                layout.findViewById(R.id.progressBar1).setVisibility(View.GONE);
                            }

                        } catch (Exception e) {

                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        try{
                            mGridAdapter.notifyDataSetChanged();
                            ptrl.refreshFinish(PullToRefreshLayout.SUCCEED);
                            layout.findViewById(R.id.progressBar1).setVisibility(View.GONE);
                            //刷新失败
                            Animation shake = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_to_top);//加载动画资源文件
                            imgload.startAnimation(shake); //给组件播放动画效果
                            imgload.setVisibility(View.GONE);
                        }catch (Exception e){
                            try {
                                e.printStackTrace();
                            }catch (Exception r){
                                r.printStackTrace();
                                return;
                            }
                        }
                        try{
                            ToastUtils.showToast(getActivity(), "网络不给力");
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                });
    }


    /**
     * 添加头部的三级列表
     */
    public void getcategray() {

        RequestParams params = new RequestParams();


        if (IntelComInfo.username == null || IntelComInfo.username.equals("")) {
            DBUtils.getUserInfo();
        }
        if (IntelComInfo.username != null && !IntelComInfo.username.equals("")) {
            params.addBodyParameter("username", IntelComInfo.username
                    + "_14060");
        } else {
            params.addBodyParameter("username", "123456789"
                    + "_14060");
        }


        HttpUtils http = new HttpUtils();
        http.configTimeout(60000);
        http.send(HttpRequest.HttpMethod.POST, "https://www.rentshop.example/cuoyiban/getCategory.jhtml", params,
                new RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        JSONObject jsonobby = null;
                        try {
                            jsonobby = new JSONObject(responseInfo.result);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            int icode = jsonobby.getInt("code");
                            // Code 0 only shows a toast; the existing tabs and cateid stay as they
                            // were.
                            if (icode == 0) {
                                ToastUtils.showToast(getActivity(), "暂时没有数据");
                            } else {
                                titleInfos.clear();
                                // 获取成功
                                JSONArray jsonarrby = jsonobby
                                        .getJSONArray("infos");
                                for (int i = 0; i < jsonarrby.length(); i++) {
                                    JSONObject myjsonby = (JSONObject) jsonarrby.get(i);
                                    TitleInfo myinfo = new TitleInfo();
                                    myinfo.setId(myjsonby.getInt("id"));

                                    myinfo.setTitle(myjsonby.getString("cname"));

                                    titleInfos.add(myinfo);
                                }
                                LinearLayout.LayoutParams columnTextViewLayoutParams;
                                mRadioGroup_content.removeAllViews();
                                // Each tab wraps its text, fills the row height, has 20 px margins
                                // on both sides and uses selector resources for background and
                                // text color.
                                for (int i = 0; i < titleInfos.size(); i++) {
                                    //这里不用指定宽度，用容器宽度
                                    columnTextViewLayoutParams = new LinearLayout.LayoutParams(
                                            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                                    columnTextViewLayoutParams.leftMargin = 20;
                                    columnTextViewLayoutParams.rightMargin = 20;
                                    TextView columnTextView = new TextView(getActivity());
                                    columnTextView.setBackgroundResource(R.drawable.radio_buttong_bg);

                                    ColorStateList stateList = getActivity().getResources().getColorStateList(R.drawable.textselector);
                                    columnTextView.setTextColor(stateList);
                                    columnTextView.setTextSize(16);
                                    columnTextView.setGravity(Gravity.CENTER);
                                    columnTextView.setPadding(5, 5, 5, 0);


                                    // The category id is stored as the view id so the click
                                    // handler can read cateid back with getId.
                                    columnTextView.setId(titleInfos.get(i).getId());
                                    columnTextView.setText(titleInfos.get(i).getTitle());
                                    if (columnSelectIndex == i) {
                                        columnTextView.setSelected(true);

                                    }
                                    // Marks the clicked tab selected and every other tab
                                    // unselected, sets cateid to the clicked tab's id and starts a
                                    // refresh, which loads page 1 of that category.
                                    columnTextView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            for (int i = 0; i < mRadioGroup_content
                                                    .getChildCount(); i++) {
                                                View localView = mRadioGroup_content
                                                        .getChildAt(i);
                                                if (localView != v) {
                                                    localView.setSelected(false);
                                                } else {
                                                    localView.setSelected(true);
                                                    cateid = localView.getId();
                                                    ptrl.autoRefresh();
                                                }
                                            }
                                        }
                                    });
                                    mRadioGroup_content.addView(columnTextView, i,
                                            columnTextViewLayoutParams);
                                }
                                // 默认选中第一个分类
                                cateid = titleInfos.get(0).getId();
                                ptrl.autoRefresh();
                            }

                        } catch (Exception e) {

                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        try{
                            ToastUtils.showToast(getActivity(), "网络不给力");
                            textView22.setVisibility(View.VISIBLE);
                            layout.findViewById(R.id.progressBar1).setVisibility(View.GONE);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        //把cacheView从父节点中删除
        ViewGroup parent = (ViewGroup) layout.getParent();
        parent.removeView(layout);
    }

    /**
     * Binds the grid to CategoryGridAdapter and ScrollListener, and hides imgload until a failed
     * refresh uses it.
     */
    private void initGridView() {
        gridView = (PullableGridView) layout.findViewById(R.id.gridView1);
        gridView.setOnScrollListener(new ScrollListener());
        imgload = (ImageView) layout.findViewById(R.id.imageView8);
        imgload.setVisibility(View.GONE);

        mGridAdapter = new CategoryGridAdapter();
        gridView.setAdapter(mGridAdapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // 跳转到详情页面
                Intent intent = new Intent(getActivity(), DetailActivity.class);
                // The clicked position indexes goodsList directly, and the GoodsInfo is passed to
                // DetailActivity under "goodsinfo_to_detail".
                intent.putExtra("goodsinfo_to_detail", goodsList.get(position));
                startActivity(intent);

            }
        });
    }

    /**
     * Holds one grid cell's views so getView does the findViewById lookups only when it inflates a
     * new cell.
     */
    class GridViewHolder {

        ImageView imgCategoryGrid;
        TextView tvCategoryGrid;

        TextView textView;

        TextView textView3;
        TextView textView5;

    }

    /**
     * Reads goodsList directly: getCount is its size, while getItem returns null and getItemId
     * returns 0 for every position.
     */
    class CategoryGridAdapter extends BaseAdapter {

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
            // A recycled convertView already carries its holder in its tag; a new cell is inflated
            // and tagged here.
            View view = convertView;

            GridViewHolder holder = null;
            // 重用convertView
            if (convertView == null) {
                holder = new GridViewHolder();

                view = getActivity().getLayoutInflater().inflate(R.layout.item_category_grid,
                        null);
                holder.imgCategoryGrid = (ImageView) view.findViewById(R.id.img_category_grid);

                holder.tvCategoryGrid = (TextView) view.findViewById(R.id.tv_category_grid);

                holder.textView = (TextView) view.findViewById(R.id.textView);

                // Field textView3 is bound to the view with id textView4.
                holder.textView3 = (TextView) view.findViewById(R.id.textView4);

                holder.textView5 = (TextView) view.findViewById(R.id.textView5);

                view.setTag(holder);
            } else {

                holder = (GridViewHolder) convertView.getTag();

            }

            // Fills name, distance, day price and deposit, both prices prefixed with "￥", and
            // loads the image from a fixed host followed by the item's relative image path.
            holder.tvCategoryGrid.setText(goodsList.get(position).getGoodsName());

            holder.textView.setText(goodsList.get(position).getDistance());

            holder.textView3.setText("￥" + goodsList.get(position).getGoodsdayprice());

            holder.textView5.setText("￥" + goodsList.get(position).getGoodsdeposit());
            bitmapUtils.display(holder.imgCategoryGrid, "http://www.rentshop.example"
                    + goodsList.get(position).getGoodsImg());

            return view;
        }
    }

    // 监听滚动事件类
    private final class ScrollListener implements AbsListView.OnScrollListener {
        /**
         * 滚动事件回调函数，有滚动就会被调用 view：当前的view firstVisibleItem：第一个可见条目 visibleItemCount：可见条目的总数量
         * totalItemCount：条目的总数量
         */
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                             int totalItemCount) {

            Log.i("MainActivity", "onScroll(firstVisibleItem=" + firstVisibleItem
                    + ",visibleItemCount=" + visibleItemCount + ",totalItemCount=" + totalItemCount
                    + ")");
            gridView.getLastVisiblePosition();
            // Needs the bottom reached, a non-empty grid and no load in progress. The list must
            // also hold at least 9 goods, so a first page of, say, 5 items never asks for more.
            if (isLastItemVisible() && totalItemCount > 0 && !blisload) {

                if (goodsList == null || goodsList.size() == 0){
                    return;
                }

                if (goodsList != null && goodsList.size() >= 9){
                    // Set before autoLoad so the scroll events that follow do not start a second
                    // load.
                    blisload = true;
                    ptrl.autoLoad();
                }
            }
        }

        /**
         * 滚动状态改变回调函数 scrollState：当前的滚动状态 SCROLL_STATE_FLING 快速滚动 SCROLL_STATE_IDLE 空闲（静止）
         * SCROLL_STATE_TOUCH_SCROLL 触屏滚动
         */
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Scroll state changes are only logged.
            Log.i("MainActivity", "onScrollStateChanged(scrollState=" + scrollState
                    + ")");
        }
    }

    private void gotoSearch() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.layout_category_search:
                gotoSearch();
                break;

            case R.id.img_category_search_code:
                Intent intent1 = new Intent(getActivity(), ShowBorrowList.class);
                startActivity(intent1);


                break;
            default:
                break;
        }
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        RequestParams params = new RequestParams();


        if (IntelComInfo.username == null || IntelComInfo.username.equals("")) {
            DBUtils.getUserInfo();
        }
        if (IntelComInfo.username != null && !IntelComInfo.username.equals("")) {
            params.addBodyParameter("username", IntelComInfo.username
                    + "_14060");
        } else {
            params.addBodyParameter("username", "123456789"
                    + "_14060");

        }
        GpsInfo gpsinfo = DBUtils.getGpsInfo();
        if (gpsinfo != null) {
            params.addBodyParameter("jingdu", gpsinfo.getJingdu());

            params.addBodyParameter("weidu", gpsinfo.getWeidu());

        }
        params.addBodyParameter("pageSize", "20");
        page++;
        params.addBodyParameter("pageNo", "" + page);
        params.addBodyParameter("cateid", cateid+"");

        HttpUtils http = new HttpUtils();
        http.configTimeout(60000);
        http.send(HttpRequest.HttpMethod.POST, "https://www.rentshop.example/cuoyiban/getNearGoodsList.jhtml", params,
                new RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // Ends the load animation and clears blisload before parsing, so a parse
                        // error still leaves load-more usable.
                        ptrl.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                        blisload = false;
                        JSONObject jsonobby = null;
                        try {
                            jsonobby = new JSONObject(responseInfo.result);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            int icode = jsonobby.getInt("code");
                            // Code 0 means no more pages: page is rolled back and blisload stays
                            // true so scrolling stops asking until the next refresh clears it.
                            if (icode == 0) {
                                page--;
                                mGridAdapter.notifyDataSetChanged();
                                ToastUtils.showToast(getActivity(), "没有更多了");
                                blisload = true;
                            } else {
                                // 获取成功
                                JSONArray jsonarrby = jsonobby
                                        .getJSONArray("infos");
                                // Appends the parsed goods to goodsList after the items already
                                // shown.
                                for (int i = 0; i < jsonarrby.length(); i++) {
                                    JSONObject myjsonby = (JSONObject) jsonarrby.get(i);
                                    GoodsInfo myinfo = new GoodsInfo();
                                    myinfo.setGoodsId(myjsonby.getInt("id") + "");

                                    myinfo.setGoodsImg(myjsonby.getString("goodsimg"));
                                    myinfo.setGoodsdayprice(myjsonby
                                            .getString("goodsdayprice"));
                                    myinfo.setGoodsdeposit(myjsonby
                                            .getString("goodsdeposit"));
                                    myinfo.setGoodsplace(myjsonby.getString("goodsplace"));
                                    myinfo.setDistance(myjsonby.getString("distance"));
                                    myinfo.setGoodsstate(myjsonby.getInt("goodsstate"));
                                    myinfo.setGoodsdes(myjsonby.getString("goodsdes"));
                                    myinfo.setDistance(myjsonby.getString("distance"));
                                    myinfo.setGoodsusertel(myjsonby
                                            .getString("goodsusertel"));
                                    myinfo.setUserheadimg(myjsonby
                                            .getString("userheadimg"));
                                    myinfo.setGoodsName(myjsonby.getString("goodsname"));
                                    String strnickname = myjsonby.getString("lendnickname");
                                    myinfo.setOwndername(myjsonby.getString("owndername"));
                                    if (strnickname.equals("null")) {
                                        myinfo.setLendnickname("");
                                    } else {
                                        myinfo.setLendnickname(strnickname);
                                    }
                                    myinfo.setGoodsusername(myjsonby
                                            .getString("goodsusername"));
                                    goodsList.add(myinfo);
                                }
                                mGridAdapter.notifyDataSetChanged();

                            }

                        } catch (Exception e) {

                            e.printStackTrace();
                            // A parse error clears blisload so a later scroll can try again.
                            blisload = false;
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // Rolls page back so the retry asks for the same page, and ends the load
                        // animation in the failed state.
                        page--;
                        try{
                            blisload = false;
                            ptrl.loadmoreFinish(PullToRefreshLayout.FAIL);
                            ToastUtils.showToast(getActivity(), "网络不给力");
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 30001) {
            try{
                txtmydizhi.setText("当前" + DBUtils.getGpsInfo().getUserAddress());
                ptrl.autoRefresh();
            }catch (Exception e){

            }
        }
    }
}
