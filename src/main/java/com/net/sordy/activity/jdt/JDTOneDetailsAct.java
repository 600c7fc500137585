/*
 * Shows one company's detail screen. On creation and on each pull-down it posts the company_id
 * from the launching Intent to the shop action endpoint. The response fills the title, hours,
 * address and phone, a one-page image pager with dot indicators, and a grid of the company's
 * goods. goodsList is the shared state: the loaders refill it, CategoryGridAdapter draws it, and
 * the grid click handler reads it by position to open JDTZhekouDetailsInfo. bitmapUtils must be
 * configured in onCreate before any load or grid draw, because both display images through it.
 * Other handlers favourite the company for a logged-in user, dial the loaded phone number, and
 * confirm a returned rental item behind a dialog.
 */
package com.net.sordy.activity.jdt;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.net.sordy.activity.LoginActivity;
import com.net.sordy.activity.SysApplication;
import com.net.sordy.bean.GoodsInfo;
import com.net.sordy.bean.IntelComInfo;
import com.net.sordy.bean.UserInfo;
import com.net.sordy.myrefreshview.pullableview.PullToRefreshLayout;
import com.net.sordy.myview.MyGridView;
import com.net.sordy.utils.BitmapHelp;
import com.net.sordy.utils.DBUtils;
import com.net.sordy.utils.ToastUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

import net.ralvevel.jdtshop.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JDTOneDetailsAct extends Activity {

    /**
     * Filled by CategoryGridAdapter from goodsList; its item click handler opens the chosen goods
     * by position.
     */
    MyGridView gridView;
    private CategoryGridAdapter mGridAdapter;
    /**
     * Image loader shared by the pager pages and the grid cells; onCreate configures it with a
     * disk cache before either uses it.
     */
    public BitmapUtils bitmapUtils;
    /**
     * Header texts set from the companyinfo response in getGuideImgs: name, opening hours and
     * address (tv_price holds the address, not a price).
     */
    TextView tv_title, txt_time, tv_price;
    /**
     * Tapping it dials whatever tel holds at that moment.
     */
    ImageView img_tel;
    ImageView fujina,imageView13;

    /**
     * Pages shown by GuidePageAdapter; getGuideImgs replaces this list with one page per loaded
     * image before it sets the adapter.
     */
    private ArrayList<View> pageViews;
    private ViewGroup main;
    private ViewPager viewPager;
    private ArrayAdapter<View> pp;
    private ImageView imageView;
    /**
     * Dot indicators, one per page, rebuilt in getGuideImgs; GuidePageChangeListener indexes it by
     * page position, so it must have the same length as pageViews.
     */
    private ImageView[] imageViews;
    private ViewGroup group;
    /**
     * Pull-to-refresh wrapper around the scroll view; every loader callback ends its refresh
     * animation after a response or a failure.
     */
    PullToRefreshScrollView mpscrool;

    private ScrollView scrollView;// scrollview组件
    private int scorlly = 0;

    /**
     * Spinner shared by addlike and confirmReceipt; each call replaces it, and the callbacks
     * dismiss whichever instance is current.
     */
    ProgressDialog pd;
    /**
     * Company key taken from the launching Intent's company_id extra and sent with every request
     * here; null if the extra is absent.
     */
    private String company_id;


    /**
     * Dials number without the user pressing call. Reflection finds TelephonyManager's declared
     * getITelephony method and opens it with setAccessible. It calls that method on the system
     * telephony service, then calls dial(String) on the returned object. If the first lookup fails
     * the method returns at once; any failure in the second stage is printed and ignored, so the
     * caller gets no signal either way.
     */
    private void dial(String number) {
        Method method = null;
        Class<TelephonyManager> c = TelephonyManager.class;
        try {
            method = c.getDeclaredMethod("getITelephony", (Class[]) null);
            method.setAccessible(true);

        } catch (SecurityException e) {
            e.printStackTrace();
            return;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            return;
        }
        // method is non-null here because both failure paths of the lookup above return.
        try {
            TelephonyManager tManager = (TelephonyManager) this
                    .getSystemService(Context.TELEPHONY_SERVICE);
            Object iTelephony = method.invoke(tManager, (Object[]) null);
            // dial is looked up on the runtime class of the returned object, so it must exist
            // there with exactly one String parameter or NoSuchMethodException is printed.
            method = iTelephony.getClass().getDeclaredMethod("dial",
                    String.class);
            method.invoke(iTelephony, number);

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Phone number used by img_tel; it stays empty until a companyinfo response sets it from the
     * phone key.
     */
    String tel = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SysApplication.getInstance().addActivity(this);
        setContentView(R.layout.jdtonedetailsact);
        ImageView imglicke = (ImageView) findViewById(R.id.imgmylick);
        imglicke.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Favouriting needs a stored user. Without one, a toast asks for login and
                // LoginActivity is started instead of sending the request; this check lets addlike
                // read the user without a null check of its own.
                if (DBUtils.getUserInfo() == null) {
                    ToastUtils.showToast(JDTOneDetailsAct.this, "请先登录");
                    startActivity(new Intent(JDTOneDetailsAct.this,
                            LoginActivity.class));
                } else {

                    addlike();
                }
            }
        });
        company_id = this.getIntent().getStringExtra("company_id");
        // Images are cached in a folder named after the package at the root of external storage.
        bitmapUtils = BitmapHelp
                .getBitmapUtils(
                        getApplicationContext(),
                        Environment.getExternalStorageDirectory() + "/"
                                + getPackageName() + "/");
        // RGB_565 stores 2 bytes per pixel instead of the 4 of ARGB_8888, halving decoded image
        // memory but dropping alpha.
        bitmapUtils
                .configDefaultBitmapConfig(Bitmap.Config.RGB_565);
        bitmapUtils.configDiskCacheEnabled(true);

        gridView = (MyGridView) findViewById(R.id.gridView1);
        mGridAdapter = new CategoryGridAdapter();
        gridView.setAdapter(mGridAdapter);
        tv_title = (TextView) findViewById(R.id.tv_title);
        txt_time = (TextView) findViewById(R.id.txt_time);
        tv_price = (TextView) findViewById(R.id.tv_price);
        img_tel = (ImageView) findViewById(R.id.img_tel);
        // imageView13 and fujina below are both bound to the fujina view; this listener makes that
        // view close the screen.
        imageView13 = (ImageView) findViewById(R.id.fujina);
        imageView13.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                JDTOneDetailsAct.this.finish();

            }
        });
        img_tel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Uses tel as it is at tap time, so a tap before the first successful load passes
                // an empty string.
                dial(tel);
            }
        });
        mpscrool = (PullToRefreshScrollView) findViewById(R.id.pullToRefreshScrollView);
        // Five placeholder pages. getGuideImgs clears and replaces pageViews before the pager
        // first gets an adapter, so the pager only ever shows loaded pages.
        int[] img = new int[]{R.drawable.test, R.drawable.test,
                R.drawable.test, R.drawable.test, R.drawable.test};

        pageViews = new ArrayList<View>();
        for (int i = 0; i < img.length; i++) {
            LinearLayout layout = new LinearLayout(this);
            // FILL_PARENT makes each image cover its whole page, and CENTER_CROP keeps the aspect
            // ratio while trimming the overflow.
            LinearLayout.LayoutParams ltp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.FILL_PARENT);
            ImageView imageView = new ImageView(this);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setImageResource(img[i]);
            layout.addView(imageView, ltp);
            pageViews.add(layout);
        }
        group = (ViewGroup) findViewById(R.id.viewGroup);
        fujina = (ImageView) findViewById(R.id.fujina);
        viewPager = (ViewPager) findViewById(R.id.guidePages);


        // The inner ScrollView gets TouchListenerImpl, which only logs when a drag reaches the
        // bottom and never consumes the event.
        scrollView = ((PullToRefreshScrollView) findViewById(R.id.pullToRefreshScrollView)).getRefreshableView();
        scrollView.setOnTouchListener(new TouchListenerImpl());

        // 设置拉动模式，只允许下拉
        ((PullToRefreshScrollView) findViewById(R.id.pullToRefreshScrollView)).setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // 设置下拉刷新监听，重写两个方法，一个是下拉刷新的时候调用的，一个是上拉加载的时候调用的
        ((PullToRefreshScrollView) findViewById(R.id.pullToRefreshScrollView)).setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

            // With PULL_FROM_START only this callback fires, and a pull-down reloads the whole
            // company page through the same request as the first load.
            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ScrollView> refreshView) {
                // 下拉刷新，处理方法
                getGuideImgs();

            }

            // Pull-up is disabled by the mode set above, so nothing is needed here.
            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ScrollView> refreshView) {

            }
        });
        // Attached before any adapter exists; it can only fire after getGuideImgs has set the
        // adapter and built imageViews.
        viewPager.setOnPageChangeListener(new GuidePageChangeListener());
        // First load of the company page; later loads come from pull-down.
        getGuideImgs();
        ImageView view1 = (ImageView) findViewById(R.id.imageView10);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                Intent ccintent = new Intent(JDTOneDetailsAct.this,
                        JDTZhekouDetailsInfo.class);
                // Reads goodsList directly because the adapter's getItem returns null. The
                // position matches the list index because the adapter draws goodsList in order.
                ccintent.putExtra("goodsid", goodsList.get(position).getGoodsId());
                ccintent.putExtra("goodsname", goodsList.get(position).getGoodsName());
                startActivity(ccintent);

            }
        });
        // Starts the scroll view at the top once all views are set up.
        mpscrool.getRefreshableView().smoothScrollTo(0, 0);
    }

    /**
     * Posts the same companyinfo request as getGuideImgs but reads a company array from the
     * response into goodsList. It adds one entry per company, with company_id as the goods id plus
     * the pic, address, phone, brand, juli and company_name fields. The header and the pager are
     * left untouched.
     */
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("company_id", company_id);

        params.addBodyParameter("act", "companyinfo");

        HttpUtils http = new HttpUtils();
        // Timeout is 1 × 60 × 1000 = 60000 ms, one minute.
        http.configTimeout(1 * 60 * 1000);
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
                    public void onSuccess(ResponseInfo<String> responseInfo) {

                        try {
                            // Ends the refresh animation 200 ms later and scrolls back to the top;
                            // an error here does not stop the parsing below.
                            mpscrool.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // 刷新操作
                                    mpscrool.onRefreshComplete();
                                    mpscrool.getRefreshableView().smoothScrollTo(0, 0);
                                }
                            }, 200);
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }

                        // If the body is not JSON, object stays null. The next block then throws
                        // NullPointerException, which its catch swallows.
                        JSONObject object = null;
                        try {
                            Log.v("logs", responseInfo.result);
                            object = new JSONObject(responseInfo.result);
                        } catch (JSONException e2) {
                            e2.printStackTrace();
                        }

                        try {
                            // goodsList is cleared before parsing. A failure partway leaves only
                            // the entries added so far, and the adapter is notified only when the
                            // whole array parses.
                            goodsList.clear();
                            ArrayList<GoodsInfo> guidlist = new ArrayList<GoodsInfo>();
                            JSONArray arr = object.getJSONArray("company");
                            for (int m = 0; m < arr.length(); m++) {
                                JSONObject temp = (JSONObject) arr.get(m);
                                GoodsInfo goodsInfo = new GoodsInfo();
                                goodsInfo.setGoodsId("" + temp.getString("company_id"));
                                goodsInfo.setGoodsImg(temp.getString("pic"));
                                goodsInfo.setAddress(temp.getString("address"));
                                goodsInfo.setTel(temp.getString("phone"));
                                goodsInfo.setCatename(temp.getString("brand"));
                                goodsInfo.setDistance(temp.getString("juli"));
                                goodsInfo.setGoodsName(temp.getString("company_name"));
                                goodsList.add(goodsInfo);
                            }
                            mGridAdapter.notifyDataSetChanged();
                            mpscrool.getRefreshableView().smoothScrollTo(0, 0);

                        } catch (Exception e1) {
                            e1.printStackTrace();

                        }

                    }

                    // On failure the animation is still ended, the grid is redrawn from whatever
                    // goodsList holds, and a network toast is shown. Each step has its own try, so
                    // one failing step does not skip the rest.
                    @Override
                    public void onFailure(HttpException error, String msg) {

                        try {
                            mpscrool.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // 刷新操作
                                    mpscrool.onRefreshComplete();
                                }
                            }, 200);
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                        try {
                            mGridAdapter.notifyDataSetChanged();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        try {
                            ToastUtils.showToast(JDTOneDetailsAct.this,
                                    "网络不给力");
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }

                    }
                });

    }

    /**
     * Loads the company page by posting act=companyinfo with company_id. On success it fills the
     * header fields and tel, refills goodsList from goods_list, rebuilds the pager from the
     * company's single pic, and adds dot indicators. onCreate calls it once, and each pull-down
     * calls it again.
     */
    public void getGuideImgs() {

        RequestParams params = new RequestParams();
        params.addBodyParameter("company_id", company_id);

        params.addBodyParameter("act", "companyinfo");

        HttpUtils http = new HttpUtils();
        http.configTimeout(1 * 60 * 1000);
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
                    public void onSuccess(ResponseInfo<String> responseInfo) {

                        try {
                            // Ends the pull-to-refresh animation 200 ms later whether or not the
                            // body below parses.
                            mpscrool.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // 刷新操作
                                    mpscrool.onRefreshComplete();
                                }
                            }, 200);
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }

                        // A body that is not JSON leaves object null; the block below then stops
                        // at the first field read, and its catch prints the exception.
                        JSONObject object = null;
                        try {
                            Log.v("logs", responseInfo.result);
                            object = new JSONObject(responseInfo.result);
                        } catch (JSONException e2) {
                            e2.printStackTrace();
                        }

                        try {
                            // Teardown comes first: old pages are detached from the pager and
                            // goodsList is emptied before any response field is read. A null
                            // object or missing key after this point leaves the pager without
                            // pages and the list empty; the grid redraws only if
                            // notifyDataSetChanged is reached.
                            pageViews.clear();
                            viewPager.removeAllViews();
                            pageViews = new ArrayList<View>();
                            goodsList.clear();
                            // Each getString throws JSONException when its key is absent, ending
                            // the update at that field.
                            tv_title.setText(object.getString("company_name"));
                            txt_time.setText("营业时间:"
                                    + object.getString("opening_time"));
                            tv_price.setText(object.getString("address"));
                            // tel is updated here so the call button dials the number just loaded.
                            tel = object.getString("phone");
                            // guidlist holds only the company's pic, so each successful load
                            // builds exactly one page and one indicator.
                            ArrayList<GoodsInfo> guidlist = new ArrayList<GoodsInfo>();
                            GoodsInfo goodsInfopic = new GoodsInfo();
                            goodsInfopic.setGoodsImg(object.getString("pic"));
                            guidlist.add(goodsInfopic);

                            // Each goods_list entry becomes one GoodsInfo with id, image, name,
                            // price and market price. Entries keep the response order, which is
                            // the grid order and the order the item click handler indexes.
                            JSONArray arr = object.getJSONArray("goods_list");
                            for (int m = 0; m < arr.length(); m++) {
                                JSONObject temp = (JSONObject) arr.get(m);
                                GoodsInfo goodsInfo = new GoodsInfo();
                                goodsInfo.setGoodsId(temp.getString("goods_id"));
                                goodsInfo.setGoodsImg(temp.getString("goods_pic"));
                                goodsInfo.setGoodsName(temp.getString("goods_name"));
                                goodsInfo.setPrice(temp.getString("price"));
                                goodsInfo.setMarket_price(temp.getString("market_price"));
                                goodsList.add(goodsInfo);
                            }
                            // The grid redraws once the whole array has been read.
                            mGridAdapter.notifyDataSetChanged();
                            for (int i = 0; i < guidlist.size(); i++) {
                                LinearLayout layout = new LinearLayout(
                                        JDTOneDetailsAct.this);
                                LinearLayout.LayoutParams ltp = new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.FILL_PARENT,
                                        LinearLayout.LayoutParams.FILL_PARENT);
                                ImageView imageView = new ImageView(
                                        JDTOneDetailsAct.this);

                                imageView
                                        .setScaleType(ImageView.ScaleType.CENTER_CROP);
                                // Loads the image from the pic value into the page's view through
                                // the cached loader.
                                bitmapUtils.display(imageView, guidlist.get(i)
                                        .getGoodsImg());
                                imageView
                                        .setScaleType(ImageView.ScaleType.CENTER_CROP);
                                layout.addView(imageView, ltp);
                                pageViews.add(layout);
                            }

                            // Re-finding group and viewPager returns the same views found in
                            // onCreate; the adapter is set on viewPager below.
                            group = (ViewGroup) findViewById(R.id.viewGroup);
                            viewPager = (ViewPager) findViewById(R.id.guidePages);

                            // One indicator slot per page; with the single page built above, this
                            // is one dot.
                            imageViews = new ImageView[pageViews.size()];
                            LinearLayout.LayoutParams margin = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.WRAP_CONTENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT);
                            // addView below applies these wrap-content params with a 10 px left
                            // margin, replacing the 15 × 15 params set on each dot.
                            margin.setMargins(10, 0, 0, 0);
                            for (int i = 0; i < pageViews.size(); i++) {
                                imageView = new ImageView(JDTOneDetailsAct.this);
                                imageView.setLayoutParams(new LinearLayout.LayoutParams(15, 15));
                                imageViews[i] = imageView;
                                // The first dot starts as selected (d2) to match page 0, and the
                                // others use d1.
                                if (i == 0) {
                                    imageViews[i]
                                            .setBackgroundResource(R.drawable.d2);
                                } else {
                                    imageViews[i]
                                            .setBackgroundResource(R.drawable.d1);
                                }
                                group.addView(imageViews[i], margin);
                            }

                            // A new adapter is set so the pager reads the freshly built pageViews
                            // from position 0.
                            viewPager.setAdapter(new GuidePageAdapter());

                        } catch (Exception e1) {
                            e1.printStackTrace();

                        }

                    }

                    // Failure ends the refresh animation, redraws the grid from goodsList as it
                    // stands, and shows a network toast, each step in its own try.
                    @Override
                    public void onFailure(HttpException error, String msg) {

                        try {
                            mpscrool.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // 刷新操作
                                    mpscrool.onRefreshComplete();
                                }
                            }, 200);
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                        try {
                            mGridAdapter.notifyDataSetChanged();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        try {
                            ToastUtils.showToast(JDTOneDetailsAct.this,
                                    "网络不给力");
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }

                    }
                });

    }


    /**
     * Adds this company to the logged-in user's favourites. It shows a spinner, posts user_id,
     * password, act=collection and company_id, and reports the result by toast. The click handler
     * in onCreate calls it only when DBUtils.getUserInfo() is non-null, and the outer catch
     * swallows any exception while the request is built or sent.
     */
    public void addlike() {
        try {
            RequestParams params = new RequestParams();
            pd = new ProgressDialog(JDTOneDetailsAct.this);
            pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pd.setMessage("正在添加到收藏");
            pd.show();
            UserInfo info = DBUtils.getUserInfo();

            params.addBodyParameter("user_id", info.getMyuserid());
            params.addBodyParameter("password", info.getPwd());
            params.addBodyParameter("act", "collection");
            params.addBodyParameter("company_id", company_id);

            HttpUtils http = new HttpUtils();
            http.configTimeout(1 * 60 * 1000);
            http.send(HttpRequest.HttpMethod.POST, "https://www.shop.example/action.php",
                    params, new RequestCallBack<String>() {

                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onLoading(long total, long current,
                                              boolean isUploading) {
                            // Progress is 100 * current / total in long arithmetic; for example,
                            // 300 of 1200 gives 25. A zero total throws ArithmeticException, which
                            // the empty catch ignores.
                            if (isUploading) {
                                try {
                                    long cc = 100 * current / total;

                                    pd.setMessage("努力收藏中" + cc + "%");
                                } catch (Exception e) {
                                }

                            }

                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {

                            try {
                                // The spinner is closed before parsing, so it goes away whatever
                                // the body holds.
                                pd.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // An unparsable body leaves object null; the getInt below then throws,
                            // and the outer catch shows the fallback toast.
                            JSONObject object = null;
                            try {
                                object = new JSONObject(responseInfo.result);
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                            try {
                                // error 0 means success. Any other value shows the server's
                                // message, or 收藏失败 when message is missing. A missing error key
                                // also ends in the outer catch with that fallback.
                                int i = object.getInt("error");
                                if (i == 0) {
                                    ToastUtils.showToast(JDTOneDetailsAct.this,
                                            "收藏成功");
                                } else {
                                    try {
                                        ToastUtils.showToast(JDTOneDetailsAct.this,
                                                object.getString("message"));

                                    } catch (Exception e) {
                                        ToastUtils.showToast(JDTOneDetailsAct.this,
                                                "收藏失败");
                                    }


                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                ToastUtils.showToast(JDTOneDetailsAct.this, "收藏失败");
                            }

                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            try {
                                // On network failure the spinner is closed and a retry toast is
                                // shown; the request is not retried automatically.
                                pd.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            ToastUtils.showToast(JDTOneDetailsAct.this,
                                    "网络错误，收藏失败，请重试");
                        }
                    });

        } catch (Exception e) {
        }

    }


    /**
     * Asks the user to confirm a rental return for mGoodsInfo. On OK it posts the username and the
     * item's order number to the return-confirmation endpoint and reports the outcome by toast.
     * Cancel sends nothing, and errors while building the dialog or the request are swallowed.
     */
    public void confirmReceipt(final GoodsInfo mGoodsInfo) {
        try {
            new AlertDialog.Builder(this)
                    .setTitle("确认归还")
                    .setMessage("确认收到归还商品，租借计时结束？")
                    .setIcon(R.drawable.app_icon)
                    .setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                    {
                                        try {
                                            RequestParams params = new RequestParams();
                                            // A new spinner replaces the pd field, so the
                                            // callbacks below dismiss this instance.
                                            pd = new ProgressDialog(JDTOneDetailsAct.this);
                                            pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                                            pd.setMessage("正在确定商品归还");
                                            pd.show();
                                            // DBUtils.getUserInfo() is called when
                                            // IntelComInfo.username is null or empty; its return
                                            // value is discarded here.
                                            if (IntelComInfo.username == null || IntelComInfo.username.equals("") || IntelComInfo.username.equals(null)) {
                                                DBUtils.getUserInfo();
                                            }

                                            // The username is sent with the fixed text _14060
                                            // appended.
                                            params.addBodyParameter("username", IntelComInfo.username + "_14060");
                                            params.addBodyParameter("orderid", "" + mGoodsInfo.getOrderno());


                                            HttpUtils http = new HttpUtils();
                                            http.configTimeout(1 * 60 * 1000);
                                            http.send(HttpRequest.HttpMethod.POST,
                                                    "https://www.shop.example" + "/cuoyiban/appConfirmBackup.jhtml",
                                                    params, new RequestCallBack<String>() {

                                                        @Override
                                                        public void onStart() {
                                                        }

                                                        @Override
                                                        public void onLoading(long total, long current,
                                                                              boolean isUploading) {
                                                            if (isUploading) {
                                                                try {
                                                                    // Same progress arithmetic as addlike, e.g. 50 of
                                                                    // 200 gives 25, with a zero total ignored by the
                                                                    // empty catch.
                                                                    long cc = 100 * current / total;

                                                                    pd.setMessage("努力确定中" + cc + "%");
                                                                } catch (Exception e) {
                                                                }

                                                            }

                                                        }

                                                        @Override
                                                        public void onSuccess(ResponseInfo<String> responseInfo) {

                                                            try {
                                                                pd.dismiss();
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                            // An unparsable body leaves object null; getInt then
                                                            // throws and the outer catch shows the
                                                            // refresh-and-retry toast.
                                                            JSONObject object = null;
                                                            try {
                                                                object = new JSONObject(
                                                                        responseInfo.result);
                                                            } catch (JSONException e1) {
                                                                e1.printStackTrace();
                                                            }
                                                            try {
                                                                // Success here is code 1, unlike the favourite
                                                                // request's error 0. Other codes show the server's
                                                                // msg, or a fallback asking the user to refresh and
                                                                // retry.
                                                                int i = object.getInt("code");
                                                                if (i == 1) {
                                                                    ToastUtils.showToast(JDTOneDetailsAct.this,
                                                                            "确认归还成功");
                                                                } else {
                                                                    try {
                                                                        ToastUtils.showToast(JDTOneDetailsAct.this,
                                                                                object.getString("msg")
                                                                        );

                                                                    } catch (Exception e) {
                                                                        ToastUtils.showToast(JDTOneDetailsAct.this,
                                                                                "商品确认归还失败，请刷新后重试");
                                                                    }


                                                                }
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                                ToastUtils.showToast(JDTOneDetailsAct.this, "商品确定归还失败，请刷新后重试");
                                                            }


                                                        }

                                                        @Override
                                                        public void onFailure(HttpException error, String msg) {
                                                            try {
                                                                pd.dismiss();
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }

                                                            ToastUtils.showToast(JDTOneDetailsAct.this,
                                                                    "网络错误，确定商品归还失败，请重试");
                                                        }
                                                    });

                                        } catch (Exception e) {
                                        }
                                    }
                                }
                            })
                    .setNegativeButton("取消",
                            new DialogInterface.OnClickListener() {
                                // Cancel closes the dialog without sending a request.
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {

                                }
                            }).show();
        } catch (Exception e) {
        }
    }

    /**
     * Watches drags on the inner ScrollView and logs its metrics when the bottom is reached.
     * Returning false lets the ScrollView handle the same event, so scrolling is unaffected.
     */
    private class TouchListenerImpl implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                // 捕获拖动
                case MotionEvent.ACTION_MOVE:
                    // 获取scrollY和height
                    int scrollY = v.getScrollY();
                    int height = v.getHeight();
                    // 获取scrollView的唯一子视图的height
                    int scrollViewMeasuredHeight = scrollView.getChildAt(0).getMeasuredHeight();

                    // At the bottom, scrollY plus the visible height equals the child's measured
                    // height; for example, 1200 + 800 = 2000 for a 2000 px child. Only exact
                    // equality is logged.
                    if (scrollY + height == scrollViewMeasuredHeight) {
                        System.out.println("滑动到了底部 scrollY=" + scrollY);
                        System.out.println("滑动到了底部 height=" + height);
                        System.out.println("滑动到了底部 scrollViewMeasuredHeight=" + scrollViewMeasuredHeight);
                    }
                    break;
            }
            return false;
        }
    }


    /**
     * Backing list shared by CategoryGridAdapter, the grid click handler and both loaders. The
     * loaders clear and refill it in place, so the adapter keeps the same reference.
     */
    private ArrayList<GoodsInfo> goodsList = new ArrayList<GoodsInfo>();

    /**
     * Draws goodsList with the view-holder pattern. A cell is inflated and its child views are
     * looked up only when convertView is null; otherwise the holder stored in the view's tag is
     * reused.
     */
    class CategoryGridAdapter extends BaseAdapter {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GridViewHolder holder;
            View inflate;
            if (convertView == null) {
                holder = new GridViewHolder();
                inflate = getLayoutInflater().inflate(
                        R.layout.item_goods_list, null);
                holder.imgCategoryGrid = (ImageView) inflate
                        .findViewById(R.id.img_category_grid);
                holder.tvCategoryGrid = (TextView) inflate
                        .findViewById(R.id.tv_category_grid);
                // txtprice is looked up by the same id as tvCategoryGrid, so the price text is
                // written into that view.
                holder.txtprice = (TextView) inflate
                        .findViewById(R.id.tv_category_grid);
                holder.textView3 = (TextView) inflate
                        .findViewById(R.id.textView4);
                holder.txtmarkprice = (TextView) inflate
                        .findViewById(R.id.tv_markprice);
                inflate.setTag(holder);
            } else {
                inflate = convertView;
                holder = (GridViewHolder) inflate.getTag();
            }
            // Every bound field is set on each call, because a reused cell still shows the
            // previous item's text and image.
            holder.textView3.setText(goodsList.get(position).getGoodsName());
            holder.txtprice.setText("￥"
                    + goodsList.get(position).getPrice());
            holder.txtmarkprice.setText("￥" + goodsList.get(position).getMarket_price());
            bitmapUtils.display(holder.imgCategoryGrid, goodsList.get(position)
                    .getGoodsImg());
            return inflate;
        }

        @Override
        public int getCount() {
            return goodsList.size();
        }

        @Override
        public Object getItem(int position) {
            // getItem and getItemId return fixed values, so callers index goodsList by position
            // instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }
    }

    /**
     * Pager adapter whose page objects are the page views themselves. instantiateItem adds the
     * view at a position to the pager and returns it, and destroyItem removes it. isViewFromObject
     * therefore compares by identity. It uses the View-based overloads of these methods.
     */
    class GuidePageAdapter extends PagerAdapter {

        @Override
        public int getCount() {

            // Reads the outer pageViews field at call time, so it follows the list getGuideImgs
            // builds.
            return pageViews.size();

        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {

            return arg0 == arg1;

        }

        @Override
        public void destroyItem(View arg0, int arg1, Object arg2) {

            ((ViewPager) arg0).removeView(pageViews.get(arg1));

        }

        @Override
        public Object instantiateItem(View arg0, int arg1) {

            ((ViewPager) arg0).addView(pageViews.get(arg1));

            return pageViews.get(arg1);

        }

    }

    /**
     * Keeps the dot indicators in step with the page the user swipes to.
     */
    class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int arg0) {

            // Sets the selected dot to d2 and every other dot to d1; for page 1 of three dots the
            // result is d1, d2, d1. It indexes imageViews by page position, which needs one dot
            // per page, as getGuideImgs builds them.
            for (int i = 0; i < imageViews.length; i++) {

                imageViews[arg0].setBackgroundResource(R.drawable.d2);

                if (arg0 != i) {
                    imageViews[i].setBackgroundResource(R.drawable.d1);

                }

            }

        }

    }

    /**
     * Holds the child views found once per inflated cell so getView can rebind without repeated
     * lookups. Only imgCategoryGrid, tvCategoryGrid, txtprice, textView3 and txtmarkprice are
     * assigned.
     */
    class GridViewHolder {
        ImageView imgCategoryGrid;
        TextView tvCategoryGrid, textView, textView5, textView3, txtprice,
                txtmarkprice;
    }

}
