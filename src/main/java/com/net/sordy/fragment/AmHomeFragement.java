/*
 * Builds a home screen made of a banner pager with dot indicators, a grid of nearby companies
 * inside a pull-to-refresh scroll view, and fixed shortcut buttons that open detail screens.
 * onCreateView inflates and wires everything once, starts a location request and calls onRefresh.
 * onRefresh fetches banners through getGuideImgs and the company list, posting the stored GPS
 * position when there is one. When a fix arrives, onLocationChanged replaces the stored GpsInfo,
 * stops updates and reverse-geocodes the point; that callback overwrites the stored city and calls
 * onRefresh again. goodsList and pageViews are shared between the network callbacks and the
 * adapters, which read them on every draw.
 */
package com.net.sordy.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.net.sordy.activity.MainActivity;
import com.net.sordy.activity.jdt.JDTOneDetailsAct;
import com.net.sordy.activity.jdt.JDTZhekouDetailsInfo;
import com.net.sordy.activity.jdt.JDTZhekouList;
import com.net.sordy.bean.GoodsInfo;
import com.net.sordy.bean.GpsInfo;
import com.net.sordy.myrefreshview.pullableview.PullToRefreshLayout;
import com.net.sordy.myview.MyGridView;
import com.net.sordy.utils.BitmapHelp;
import com.net.sordy.utils.DBUtils;
import com.net.sordy.utils.ToastUtils;
import com.tencent.lbssearch.TencentSearch;
import com.tencent.lbssearch.httpresponse.BaseObject;
import com.tencent.lbssearch.httpresponse.HttpResponseListener;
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

public class AmHomeFragement extends Fragment implements TencentLocationListener {

    /**
     * Has no adapter until getGuideImgs succeeds; each successful banner load gives it a fresh
     * GuidePageAdapter.
     */
    private ViewPager viewPager;// 左右滑动
    /**
     * Pages served by GuidePageAdapter. onCreateView fills it with five placeholder pages, and
     * getGuideImgs replaces it with one page per banner before any adapter is attached.
     */
    private ArrayList<View> pageViews;
    private ImageView imageView;
    /**
     * One dot per page, indexed like the pages; built in getGuideImgs just before the adapter is
     * set and read by GuidePageChangeListener on every page change.
     */
    private ImageView[] imageViews;
    private ViewGroup main;
    // 包裹小圆点
    private ViewGroup group;

    /**
     * Shared image loader for banner pages and grid cells, configured once in onCreateView.
     */
    public BitmapUtils bitmapUtils;
    MyGridView gridView;
    PullToRefreshScrollView mpscrool;
    TextView fujina;
    /**
     * Draws goodsList; the list callbacks call notifyDataSetChanged on it after changing that
     * list.
     */
    private CategoryGridAdapter mGridAdapter;
    private ArrayAdapter<View> pp;
    private ScrollView scrollView;
    /**
     * Offset that setUserVisibleHint and onCreateView scroll back to. Its initial value is 0 and
     * TouchListenerImpl assigns it only when getScrollY() is 0, so it holds 0 throughout.
     */
    private int scorlly = 0;
    /**
     * Cached root view. Later onCreateView calls return it unchanged, so the listeners, the
     * location request and the first refresh are set up once per fragment instance. getGuideImgs
     * also looks up the dot group and pager in it.
     */
    private View layout;
    /**
     * Text form of the last location request and its coordinate type, used only for logging.
     */
    private String mRequestParams;

    /**
     * Obtained in onCreateView before startLocation, which needs it for requestLocationUpdates;
     * stopLocation uses it to unregister.
     */
    private TencentLocationManager mLocationManager;


    /**
     * When the fragment becomes visible, scrolls back to scorlly. The hint can arrive before
     * onCreateView has assigned pullToRefreshScrollView, and the empty catch absorbs the resulting
     * exception.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            try {
                pullToRefreshScrollView.getRefreshableView().smoothScrollTo(0,
                        scorlly);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Builds the view tree on the first call and returns the cached tree afterwards. Order
     * matters: the adapters, listeners and location manager are set up before startLocation and
     * onRefresh, whose callbacks use them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(layout != null){return layout;}
        // Disk cache under a folder in external storage; RGB_565 takes two bytes per pixel instead
        // of four, halving the memory of decoded images.
        bitmapUtils = BitmapHelp.getBitmapUtils(getActivity()
                        .getApplicationContext(),
                Environment.getExternalStorageDirectory() + "/sordygouwu/");
        bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
        bitmapUtils.configDiskCacheEnabled(true);



        layout = inflater.inflate(R.layout.amhomefragemnet, container, false);
        gridView = (MyGridView) layout.findViewById(R.id.gridView1);
        mGridAdapter = new CategoryGridAdapter();
        gridView.setAdapter(mGridAdapter);
        mpscrool = (PullToRefreshScrollView) layout.findViewById(R.id.pullToRefreshScrollView);




        // Five placeholder pages, each an ImageView filling a LinearLayout.
        int img[] = { R.drawable.test,
                R.drawable.test, R.drawable.test, R.drawable.test, R.drawable.test };
        pageViews = new ArrayList<View>();
        for (int i = 0; i < img.length; i++) {
            // Inside this loop `layout` means the new page container, not the cached root field.
            LinearLayout layout = new LinearLayout(getActivity());
            LinearLayout.LayoutParams ltp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.FILL_PARENT);

            ImageView imageView = new ImageView(getActivity());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setImageResource(img[i]);
            layout.addView(imageView, ltp);
            pageViews.add(layout);
        }

        group = (ViewGroup) layout.findViewById(R.id.viewGroup);
        fujina = (TextView) layout.findViewById(R.id.fujina);
        viewPager = (ViewPager) layout.findViewById(R.id.guidePages);

        // Inner ScrollView wrapped by the pull-to-refresh view. Touches on it go to
        // TouchListenerImpl, which records the offset.
        scrollView = (ScrollView) ((PullToRefreshScrollView) layout
                .findViewById(R.id.pullToRefreshScrollView))
                .getRefreshableView();
        scrollView.setOnTouchListener(new TouchListenerImpl());


        ((PullToRefreshScrollView) layout
                .findViewById(R.id.pullToRefreshScrollView)).setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        ((PullToRefreshScrollView) layout
                .findViewById(R.id.pullToRefreshScrollView)).setOnRefreshListener(new
                PullToRefreshBase
                        .OnRefreshListener2<ScrollView>() {
                    // A pull from the top reloads banners and companies. The null argument is
                    // never read by onRefresh. Pull-up does nothing, and the PULL_FROM_START mode
                    // set above keeps it from triggering.
                    @Override
                    public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                        onRefresh(null);
                    }

                    @Override
                    public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {

                    }
                });

        // Keeps the dot indicators in step with the visible banner page.
        viewPager.setOnPageChangeListener(new GuidePageChangeListener());
        mLocationManager = TencentLocationManager.getInstance(getActivity());

        // GCJ-02 is set before the first request, so the coordinates stored in GpsInfo, posted as
        // lng/lat and sent to the geocoder all use this system.
        mLocationManager.setCoordinateType(TencentLocationManager.COORDINATE_TYPE_GCJ02);

        // Registers this fragment as the listener; the fix arrives in onLocationChanged.
        startLocation();

        TextView txt59 = (TextView) layout.findViewById(R.id.txt59);
        TextView txt69 = (TextView) layout.findViewById(R.id.txt69);
        TextView txt79 = (TextView) layout.findViewById(R.id.txt79);
        TextView txt89 = (TextView) layout.findViewById(R.id.txt89);


        // The four shortcut buttons each open JDTZhekouDetailsInfo with a fixed goods id and the
        // same goods name: the promotion button passes 3, recharge 1, group-buy 2 and lottery 4.
        TextView index_promotion_btn = (TextView) layout.findViewById(R.id.index_promotion_btn);
        index_promotion_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent ccintent = new Intent(getActivity(), JDTZhekouDetailsInfo.class);
                ccintent.putExtra("goodsid", "3");
                ccintent.putExtra("goodsname", "4折电子卷");
                startActivity(ccintent);
            }
        });

        TextView index_recharge_btn = (TextView) layout.findViewById(R.id.index_recharge_btn);
        index_recharge_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent ccintent = new Intent(getActivity(), JDTZhekouDetailsInfo.class);
                ccintent.putExtra("goodsid", "1");
                ccintent.putExtra("goodsname", "4折电子卷");
                startActivity(ccintent);
            }
        });
        TextView index_groupbuy_btn = (TextView) layout.findViewById(R.id.index_groupbuy_btn);
        index_groupbuy_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent ccintent = new Intent(getActivity(), JDTZhekouDetailsInfo.class);
                ccintent.putExtra("goodsid", "2");
                ccintent.putExtra("goodsname", "4折电子卷");
                startActivity(ccintent);
            }
        });
        TextView index_lottery_btn = (TextView) layout.findViewById(R.id.index_lottery_btn);
        index_lottery_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent ccintent = new Intent(getActivity(), JDTZhekouDetailsInfo.class);
                ccintent.putExtra("goodsid", "4");
                ccintent.putExtra("goodsname", "4折电子卷");
                startActivity(ccintent);
            }
        });


        // The price labels repeat the same four targets: txt59 passes id 1 like the recharge
        // button, txt69 passes 2, txt79 passes 3 and txt89 passes 4.
        txt59.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent ccintent = new Intent(getActivity(), JDTZhekouDetailsInfo.class);
                ccintent.putExtra("goodsid", "1");
                ccintent.putExtra("goodsname", "4折电子卷");
                startActivity(ccintent);
            }
        });
        txt79.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent ccintent = new Intent(getActivity(), JDTZhekouDetailsInfo.class);
                ccintent.putExtra("goodsid", "3");
                ccintent.putExtra("goodsname", "4折电子卷");
                startActivity(ccintent);
            }
        });
        txt69.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent ccintent = new Intent(getActivity(), JDTZhekouDetailsInfo.class);
                ccintent.putExtra("goodsid", "2");
                ccintent.putExtra("goodsname", "4折电子卷");
                startActivity(ccintent);
            }
        });
        txt89.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent ccintent = new Intent(getActivity(), JDTZhekouDetailsInfo.class);
                ccintent.putExtra("goodsid", "4");
                ccintent.putExtra("goodsname", "4折电子卷");
                startActivity(ccintent);
            }
        });
        // Opens the full discount list with no extras.
        RelativeLayout relthmz = (RelativeLayout) layout.findViewById(R.id.relthmz);
        relthmz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), JDTZhekouList.class));
            }
        });

        ImageView lib_story_img_search_bt = (ImageView) layout.findViewById(R.id.imageView10);
        lib_story_img_search_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the host is not MainActivity, or the fragment is detached, the cast or the
                // call throws and the click silently does nothing.
                try {
                    MainActivity mm = (MainActivity) getActivity();
                    mm.setsearch();
                } catch (Exception e) {

                }
            }
        });

        // Position indexes goodsList directly. This lines up because CategoryGridAdapter.getCount
        // returns goodsList.size() from the same list. The company id is passed under
        // "company_id".
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent ccintent = new Intent(getActivity(), JDTOneDetailsAct.class);
                ccintent.putExtra("company_id", goodsList.get(position)
                        .getGoodsId());
                startActivity(ccintent);
            }
        });

        // The first load starts before pullToRefreshScrollView is assigned on the next line. The
        // response callbacks run later, after this method has returned, so the field is set by the
        // time onSuccess scrolls it.
        onRefresh(null);

        pullToRefreshScrollView = (PullToRefreshScrollView) layout
                .findViewById(R.id.pullToRefreshScrollView);


        // With scorlly at 0 this simply starts the page at the top.
        pullToRefreshScrollView.getRefreshableView().smoothScrollTo(0,
                scorlly);

        return layout;
    }

    /**
     * Refers to the same view as mpscrool; both are found by the same id.
     */
    PullToRefreshScrollView pullToRefreshScrollView;


    /**
     * Companies from the last successful list response, at most six entries; mGridAdapter and the
     * grid click listener read it by position.
     */
    private ArrayList<GoodsInfo> goodsList = new ArrayList<GoodsInfo>();
    /**
     * Banners from the last banner response. Each banner's click listener reads its entry here by
     * index when clicked, not when built.
     */
    ArrayList<GoodsInfo> guidlist = new ArrayList<GoodsInfo>();

    /**
     * Caches the child views of one grid cell so recycled cells skip findViewById.
     */
    class GridViewHolder {
        ImageView imgCategoryGrid;
        TextView tvCategoryGrid;
        /**
         * textView3 is bound to R.id.textView4, not to an id named textView3.
         */
        TextView textView, textView3, textView5;

    }

    /**
     * Starts the banner request and the company request side by side; neither waits for the other,
     * and the parameter is never read. Each response updates its own list and view independently.
     */
    public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
        getGuideImgs();
        RequestParams params = new RequestParams();

        // Position saved by onLocationChanged. With nothing stored, as before the first fix, only
        // act is posted and the server receives no position.
        GpsInfo info = DBUtils.getGpsInfo();
        if (info != null) {
            // If the stored address is null, replace throws after lng and lat were added, so the
            // request goes out with coordinates but no city. Example: an address "X市" is sent as
            // city "X".
            try {
                params.addBodyParameter("lng", info.getJingdu());
                params.addBodyParameter("lat", info.getWeidu());
                params.addBodyParameter("city", info.getUserAddress().replace("市", ""));
                Log.v("衬衫了", info.getUserAddress());
            } catch (Exception e) {

            }
        }

        params.addBodyParameter("act", "companylist");
        HttpUtils http = new HttpUtils();
        // Timeout of 1000 × 60 = 60 000 ms.
        http.configTimeout(1000 * 60);
        http.send(HttpRequest.HttpMethod.POST, "https://www.shopapi.example/action.php", params,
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
                            // The refresh header is closed 200 ms after the response, whether or
                            // not parsing succeeds below.
                            mpscrool.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mpscrool.onRefreshComplete();
                                }
                            }, 200);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // If parsing fails, object stays null and the next block throws a
                        // NullPointerException. That is caught, so goodsList and the grid keep
                        // their previous contents.
                        JSONObject object = null;
                        try {
                            Log.v("logs", responseInfo.result);
                            object = new JSONObject(responseInfo.result);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {


                            // A missing "company" key throws here, before clear, so the old list
                            // survives. If a later entry lacks a field, getString throws mid-loop:
                            // the list keeps the entries parsed so far, but notifyDataSetChanged
                            // and the scroll are skipped.
                            JSONArray arr = object.getJSONArray("company");
                            goodsList.clear();
                            ArrayList<GoodsInfo> items = new ArrayList<GoodsInfo>();


                            if (arr != null) {
                                // at most the first six companies are shown
                                for (int k = 0; k < arr.length(); k++) {
                                    // k runs 0 to 5 before breaking, so a response with ten
                                    // companies yields six grid cells.
                                    if( k > 5){
                                       break;
                                    }
                                    JSONObject temp = (JSONObject) arr.get(k);
                                    GoodsInfo info = new GoodsInfo();

                                    // The "juli" distance value is later shown in two text views
                                    // of each cell.
                                    info.setGoodsId("" + temp.getString("company_id"));
                                    info.setGoodsImg(temp.getString("pic"));
                                    info.setAddress(temp.getString("address"));
                                    info.setTel(temp.getString("phone"));
                                    info.setCatename(temp.getString("brand"));
                                    info.setDistance(temp.getString("juli"));
                                    info.setGoodsName(temp.getString("company_name"));
                                    goodsList.add(info);
                                }
                                // Redraws the grid from the new list, then returns the scroll view
                                // to the top.
                                mGridAdapter.notifyDataSetChanged();
                                pullToRefreshScrollView.getRefreshableView()
                                        .smoothScrollTo(0, 0);

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }


                    // On failure the header is closed, the grid is redrawn with its existing list
                    // and a network-failure toast appears. getActivity() is null once the fragment
                    // is detached, which the catch covers.
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        try {
                            mpscrool.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mpscrool.onRefreshComplete();
                                }
                            }, 200);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            mGridAdapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            try {
                                ToastUtils.showToast(getActivity(), "网络不给力");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });

    }

    /**
     * Fetches banners, rebuilds pageViews and the dot row from them, and attaches a new pager
     * adapter. Any exception during parsing or building leaves the previous banners and adapter in
     * place.
     */
    public void getGuideImgs() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("act", "banner");
        HttpUtils http = new HttpUtils();
        http.configTimeout(1000 * 60);
        http.send(HttpRequest.HttpMethod.POST, "https://www.shopapi.example/action.php", params,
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
                        JSONObject object = null;
                        try {
                            Log.v("logs", responseInfo.result);
                            object = new JSONObject(responseInfo.result);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {


                            // A missing "banners" key throws here, before anything is cleared.
                            JSONArray arr = object.getJSONArray("banners");
                            pageViews.clear();
                            // Detaches the pages currently held by the pager before the page list
                            // is replaced.
                            viewPager.removeAllViews();
                            pageViews = new ArrayList<View>();
                            guidlist.clear();

                            // Each entry needs "src" and "text"; "goods_id" is optional and stays
                            // unset when absent.
                            for (int k = 0; k < arr.length(); k++) {
                                JSONObject temp = (JSONObject) arr.get(k);
                                GoodsInfo info = new GoodsInfo();
                                info.setGoodsImg(temp.getString("src"));
                                info.setGoodsName(temp.getString("text"));
                                try {
                                    info.setGoodsId(temp.getString("goods_id"));
                                } catch (Exception e) {

                                }
                                guidlist.add(info);
                            }

                            for (int i = 0; i < guidlist.size(); i++) {
                                // Inside this loop `layout` shadows the cached root. After the
                                // loop, the lookups below use the field again.
                                LinearLayout layout = new LinearLayout(getActivity());
                                LinearLayout.LayoutParams ltp = new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.FILL_PARENT,
                                        LinearLayout.LayoutParams.FILL_PARENT);

                                ImageView imageView = new ImageView(getActivity());
                                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

                                // Loads the image asynchronously from the URL in "src" into the
                                // page.
                                bitmapUtils.display(imageView, guidlist.get(i)
                                        .getGoodsImg());

                                layout.addView(imageView, ltp);
                                try {
                                    // Copied into a final variable so the click listener can
                                    // capture the index.
                                    final int m = i;
                                    // only banners with a positive goods id are clickable
                                    if (Integer.parseInt(guidlist.get(i).getGoodsId()) > 0) {
                                        imageView
                                                .setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(
                                                            View v) {
                                                        Intent ccintent = new Intent(
                                                                getActivity(),
                                                                JDTZhekouDetailsInfo.class);
                                                        ccintent.putExtra(
                                                                "goodsid",
                                                                guidlist.get(m)
                                                                        .getGoodsId());
                                                        ccintent.putExtra(
                                                                "goodsname",
                                                                guidlist.get(m)
                                                                        .getGoodsName());
                                                        startActivity(ccintent);
                                                    }
                                                });
                                    }
                                } catch (Exception e) {
                                }

                                pageViews.add(layout);


                            }

                            // Looks the dot group and pager up again in the cached root; these are
                            // the same views found in onCreateView.
                            group = (ViewGroup) layout.findViewById(R.id.viewGroup);
                            viewPager = (ViewPager) layout.findViewById(R.id.guidePages);
                            group.removeAllViews();
                            // One dot per page, with a 10-pixel left margin. Dot 0 starts with the
                            // selected drawable d2 and every other dot uses d1.
                            imageViews = new ImageView[pageViews.size()];
                            LinearLayout.LayoutParams margin = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            margin.setMargins(10, 0, 0, 0);
                            for (int i = 0; i < pageViews.size(); i++) {
                                imageView = new ImageView(getActivity());
                                imageView.setLayoutParams(new LinearLayout.LayoutParams(15, 15));
                                imageViews[i] = imageView;
                                if (i == 0) {
                                    imageViews[i]
                                            .setBackgroundResource(R.drawable.d2);
                                } else {
                                    imageViews[i]
                                            .setBackgroundResource(R.drawable.d1);
                                }
                                group.addView(imageViews[i], margin);
                            }
                            // A new adapter makes the pager start again from page 0, which matches
                            // dot 0 being drawn as selected above.
                            viewPager.setAdapter(new GuidePageAdapter());


                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }


                    // On failure the banners and pager stay as they were; the grid is redrawn and
                    // a network-failure toast is shown.
                    @Override
                    public void onFailure(HttpException error, String msg) {

                        try {
                            mGridAdapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            try {
                                ToastUtils.showToast(getActivity(), "网络不给力");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });

    }

    /**
     * Serves pages straight from the pageViews field. Because getGuideImgs rebuilds that list and
     * then sets a new adapter, the count never changes under an attached adapter.
     */
    class GuidePageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pageViews.size();

        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {

            // instantiateItem returns the page view itself as its key, so identity comparison
            // matches a page to its key.
            return arg0 == arg1;
        }

        /**
         * Uses the View-based PagerAdapter overloads; the container passed in is the ViewPager.
         */
        @Override
        public void destroyItem(View arg0, int arg1, Object arg2) {

            ((ViewPager) arg0).removeView((View) arg2);

        }

        /**
         * Adds the page at arg1 to the pager and returns the same view as the key that
         * isViewFromObject compares.
         */
        @Override
        public Object instantiateItem(View arg0, int arg1) {

            ((ViewPager) arg0).addView(pageViews.get(arg1));

            return pageViews.get(arg1);
        }

    }

    /**
     * Renders one cell per entry in goodsList, reading the list live on every getView.
     */
    class CategoryGridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return goodsList.size();
        }

        /**
         * Returns null and 0 because no caller here uses them; the grid click listener reads
         * goodsList by position instead.
         */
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

            GridViewHolder holder;
            View view;
            // A new cell is inflated only when there is nothing to recycle; recycled cells reuse
            // the holder stored in their tag.
            if (convertView == null) {
                holder = new GridViewHolder();
                view = getActivity().getLayoutInflater().inflate(
                        R.layout.item_category_grid, null);
                holder.imgCategoryGrid = (ImageView) view
                        .findViewById(R.id.img_category_grid);
                holder.tvCategoryGrid = (TextView) view
                        .findViewById(R.id.tv_category_grid);
                holder.textView = (TextView) view.findViewById(R.id.textView);
                holder.textView3 = (TextView) view.findViewById(R.id.textView4);
                holder.textView5 = (TextView) view.findViewById(R.id.textView5);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (GridViewHolder) view.getTag();
            }

            holder.tvCategoryGrid.setText(goodsList.get(position)
                    .getGoodsName());
            // The distance fills both textView and textView5, and the brand fills textView3.
            holder.textView.setText(goodsList.get(position)
                    .getDistance());
            holder.textView3.setText(goodsList.get(position)
                    .getCatename());
            holder.textView5.setText(goodsList.get(position)
                    .getDistance());
            // Loads the company picture asynchronously; a recycled cell shows the new URL's image
            // once it is loaded.
            bitmapUtils.display(holder.imgCategoryGrid, goodsList
                    .get(position).getGoodsImg());

            return view;
        }



    }

    class GuidePageChangeListener implements

            ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        /**
         * Marks the selected dot. On every pass the selected index gets d2 and any other index
         * gets d1, so one dot ends up selected. Example: three dots with page 1 selected become
         * d1, d2, d1.
         */
        @Override
        public void onPageSelected(int arg0) {

            for (int i = 0; i < imageViews.length; i++) {
                imageViews[arg0].setBackgroundResource(R.drawable.d2);
                if (arg0 != i) {
                    imageViews[i].setBackgroundResource(R.drawable.d1);
                }
            }

        }

    }

    /**
     * Tracks scroll position for scorlly during finger moves on the inner ScrollView.
     */
    private class TouchListenerImpl implements View.OnTouchListener {

        @Override
        public boolean onTouch(View view, MotionEvent motionevent) {

            switch (motionevent.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    int scrollY = view.getScrollY();
                    int height = view.getHeight();
                    int scrollViewMeasuredHeight = scrollView
                            .getChildAt(0)
                            .getMeasuredHeight();
                    // The offset is recorded only while the view is at the very top.
                    if (scrollY == 0) {
                        scorlly = scrollY;

                    }
                    break;
                default:
                    break;
            }
            // Returning false lets the ScrollView still handle the touch and scroll normally.
            return false;
        }
    }

    /**
     * Unregisters this fragment so no further fixes arrive.
     */
    private void stopLocation() {
        mLocationManager.removeUpdates(this);
    }

    /**
     * Acts only on ERROR_OK; other results are ignored and updates keep coming until one succeeds.
     */
    @Override
    public void onLocationChanged(TencentLocation tencentLocation, int error, String reason) {


        if (error == TencentLocation.ERROR_OK) {

            // Removes the previously stored fix before the new one is saved.
            DBUtils.deleteGpsInfo();

            GpsInfo info = new GpsInfo();

            // Coordinates are stored as decimal strings and posted as-is by onRefresh.
            info.setJingdu("" + tencentLocation.getLongitude());
            info.setWeidu("" + tencentLocation.getLatitude());

            // Shows the city immediately; the reverse-geocode callback may later replace it with
            // its own city name.
            fujina.setText(tencentLocation.getCity());

            // A null city throws here and is ignored, leaving the address unset until the geocoder
            // fills it in.
            try{info.setUserAddress(tencentLocation.getCity().replace("市", ""));

            }catch (Exception e){

            }

            long id = info.save();
            Log.v("hhh我的id", id+"w d 地点------" + tencentLocation.getCity());
            // Updates stop after the first successful fix, so each startLocation yields at most
            // one stored position.
            stopLocation();

            Log.v("当前地址哈哈", "哈哈哈" + info.getJingdu() + "__________" + info.getWeidu());

            try {
                // Sends "latitude,longitude", matching str2Coordinate, which reads the first part
                // as latitude.
                reGeocoder(tencentLocation.getLatitude() + "," + tencentLocation.getLongitude());
            } catch (Exception e) {

            }
        }
    }

    /**
     * Parses "lat,lng" into a search-library Location. It returns null and shows a toast when
     * there is no comma or a part is not a number. Parts past the second are ignored, and values
     * are narrowed to float. Example: "22.54,114.05" gives Location(22.54f, 114.05f).
     */
    public static com.tencent.lbssearch.object.Location str2Coordinate(Context context, String coord) {
        com.tencent.lbssearch.object.Location location = null;
        if (!coord.contains(",")) {
            Toast.makeText(context, "经纬度用\",\"分割", Toast.LENGTH_SHORT).show();
        } else {
            String[] strs = coord.split(",");
            float lat, lng;
            try {
                lat = Float.parseFloat(strs[0]);
                lng = Float.parseFloat(strs[1]);
            } catch (NumberFormatException e) {
                Toast.makeText(context, e.toString(), Toast.LENGTH_SHORT).show();
                return location;
            }
            location = new com.tencent.lbssearch.object.Location(lat, lng);
        }
        return location;
    }

    /**
     * Reverse-geocodes the coordinate asynchronously. A null location, a request failure or any
     * exception in the callback leaves the stored city and the list untouched.
     */
    protected void reGeocoder(String coordinate) {
        try {

            com.tencent.lbssearch.object.Location location = str2Coordinate(getActivity(), coordinate);


            if (location != null) {
                TencentSearch tencentSearch = new TencentSearch(getActivity());

                Geo2AddressParam param = new Geo2AddressParam()
                        .location(location).get_poi(
                                true);
                tencentSearch.geo2address(param, new HttpResponseListener() {

                    @Override
                    public void onFailure(int arg0, Header[] arg1, String arg2,
                                          Throwable arg3) {

                    }

                    @Override
                    public void onSuccess(int arg0, Header[] headers,
                                          BaseObject arg2) {

                        if (arg2 == null) {

                            return;

                        }

                        try {


                            Geo2AddressResultObject obj = (Geo2AddressResultObject) arg2;

                            // Reads the fix saved just before in onLocationChanged. If none is
                            // stored, the NullPointerException is caught and the refresh below is
                            // skipped.
                            GpsInfo info = DBUtils.getGpsInfo();

                            // Replaces the city taken from the location fix with the geocoder's
                            // city, with "市" removed.
                            info.setUserAddress(obj.result.address_component.city.replace("市", ""));
                            info.save();
                            fujina.setText(info.getUserAddress());

                            StringBuilder s = new StringBuilder();

                            String poiInfo = "";

                            for (Geo2AddressResultObject.ReverseAddressResult.Poi poi : obj.result.pois) {

                                if (!poiInfo.equals("")) {

                                    s.append("\n\t" + poi.title);

                                } else {

                                    String title = poi.title;

                                }

                            }


                            Log.v("POIS", s.toString());


                            // Reloads with the stored position and city now set. On a first launch
                            // with no stored fix, the company list is therefore requested twice:
                            // first without a position, then with one.
                            onRefresh(null);

                        } catch (Exception e) {

                        }

                    }

                });
            }


        } catch (Exception e) {

        }
    }

    /**
     * Provider status changes are only logged.
     */
    @Override
    public void onStatusUpdate(String name, int status, String desc) {
        Log.v("腾讯地位的哈哈", desc);
    }

    /**
     * Requests fresh location updates with this fragment as listener. The outcome goes to
     * onLocationChanged, and stopLocation ends the updates after the first good fix.
     */
    private void startLocation() {
        final TencentLocationRequest request = TencentLocationRequest.create();

        request.setRequestLevel(1);

        // Disallows cached positions, so the fix reflects the current location.
        request.setAllowCache(false);

        // A return of 0 means the request was registered. Any other code shows a toast asking the
        // user to allow location, and no fix will arrive.
        int m = mLocationManager.requestLocationUpdates(request, this);
        if (m == 0) {


            Log.v("shitqq", "正在定位中，请稍候！");


        } else {

            ToastUtils.showToast(getActivity(), "请允许设备进行定位,否则可能无法正常使用该APP");
            Log.v("shitmyqq", "定位失败" + m);

        }

        // Built only for logging, together with the coordinate type set in onCreateView.
        mRequestParams = request.toString()
                + ", 坐标系=" + mLocationManager.getCoordinateType();
        Log.i("tengxe", mRequestParams);
    }

}
