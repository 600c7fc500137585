/*
 * Shows the details of one discounted goods item and the companies that offer it. onCreate sets up
 * the image loader. initUi then binds the views and reads the goods id from the launching Intent.
 * initData posts that id, plus the stored GPS coordinates when there are any, and fills the views
 * from the JSON reply. The sign-up button stays disabled until a reply is parsed; after a login
 * check it opens the pay screen with the parsed GoodsInfo. Tapping a company row's icon dials that
 * company's phone.
 */
package com.net.sordy.activity.jdt;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.net.sordy.activity.LoginActivity;
import com.net.sordy.bean.GoodsInfo;
import com.net.sordy.bean.GpsInfo;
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

public class JDTZhekouDetailsInfo extends Activity {

    private Button btn_sign_up;
    private ImageView img_pager;
    private TextView txt_title;
    private TextView txt_marketprice;

    /**
     * Configured in onCreate before initData runs, so the response callback can load the goods
     * picture into img_pager with it.
     */
    public BitmapUtils bitmapUtils;

    /**
     * Read from the "goodsid" Intent extra in initUi, then sent to the server and copied into the
     * parsed GoodsInfo.
     */
    private String goods_id;
    private ListView mlistview;
    /**
     * Null until a reply is parsed. qianggou passes it to the pay screen, which is why btn_sign_up
     * is enabled only after parsing.
     */
    private GoodsInfo mgoodsinfo;

    private TextView txt_price;
    private TextView txt_gwxz;
    private TextView txt_content;

    /**
     * Companies parsed from the reply's "company" array; GoodsListAdapter reads it by position.
     */
    private ArrayList<GoodsInfo> cmplist = new ArrayList<GoodsInfo>();
    /**
     * Looked up at the end of onCreate and only used inside the network callback, to scroll back
     * to the top once the company list is set.
     */
    ScrollView scrollView1;
    ProgressDialog pd;

    /**
     * Gets the hidden ITelephony object by reflection on TelephonyManager and calls its
     * dial(String) with the given number. If getITelephony cannot be found or made accessible, the
     * method returns early. Any later failure in the invocation is only printed, so the user sees
     * nothing.
     */
    private void dial(String phonenum) {
        Class<TelephonyManager> c = TelephonyManager.class;
        Method getITelephonyMethod = null;
        try {
            getITelephonyMethod = c.getDeclaredMethod("getITelephony",
                    (Class[]) null); // 获取声明的方法
            getITelephonyMethod.setAccessible(true);
        } catch (SecurityException e) {
            e.printStackTrace();
            return;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            return;
        }
        try {
            TelephonyManager tManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

            Object iTelephony = null;
            iTelephony = getITelephonyMethod.invoke(tManager, (Object[]) null);

            // 得到dial(String)方法
            Method dialMethod = iTelephony.getClass().getDeclaredMethod("dial", String.class);
            dialMethod.invoke(iTelephony, phonenum);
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
     * Shows a spinner, then sends the request asynchronously; both onSuccess and onFailure dismiss
     * the spinner. It must run after initUi, because it sends goods_id and its callbacks write
     * into the views that initUi looks up.
     */
    private void initData() {
        pd = new ProgressDialog(this);
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 设置进度条的形式
        pd.setMessage("正在获取详情");
        pd.show();
        GpsInfo info = DBUtils.getGpsInfo();
        RequestParams params = new RequestParams();
        // Coordinates are sent only when a GPS record is stored. Otherwise the request carries
        // just city, act and goods_id.
        if (info != null) {
            params.addBodyParameter("lng", info.getJingdu());
            params.addBodyParameter("lat", info.getWeidu());
        }

        params.addBodyParameter("city", "长沙");
        params.addBodyParameter("act", "4zhe");
        params.addBodyParameter("goods_id", goods_id);
        HttpUtils http = new HttpUtils();
        http.configTimeout(60000);
        http.send(HttpRequest.HttpMethod.POST, "https://www.store.example/action.php", params, new RequestCallBack<String>() {

            @Override
            public void onStart() {

            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                JSONObject json = null;
                try {
                    // Any exception from dismissing the spinner is ignored, so the reply is still
                    // parsed.
                    pd.dismiss();

                } catch (Exception e) {
                }
                try {
                    Log.v("logs", responseInfo.result);
                    // If the body is not JSON, json stays null. The first getString below then
                    // throws into the empty catch, which leaves the views blank and the button
                    // disabled.
                    json = new JSONObject(responseInfo.result);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // A missing key also ends in the empty catch at whatever step it occurs, and
                // fields set before that step stay set. btn_sign_up is enabled only after name,
                // price, market_price, neirong, pic and xuzhi have all been read.
                try {
                    mgoodsinfo = new GoodsInfo();
                    mgoodsinfo.setGoodsName(json.getString("name"));
                    mgoodsinfo.setPrice(json.getString("price"));
                    // market_price is stored in the deposit field and neirong in the description
                    // field. The text views below read them back from there.
                    mgoodsinfo.setGoodsdeposit(json.getString("market_price"));
                    mgoodsinfo.setGoodsdes(json.getString("neirong"));
                    mgoodsinfo.setGoodsImg(json.getString("pic"));
                    mgoodsinfo.setGoodsId(goods_id);
                    bitmapUtils.display(img_pager, mgoodsinfo.getGoodsImg());
                    // xuzhi is stored in the place field and rendered as HTML into txt_gwxz.
                    mgoodsinfo.setGoodsplace(json.getString("xuzhi"));
                    btn_sign_up.setEnabled(true);
                    txt_title.setText(mgoodsinfo.getGoodsName());
                    Spanned sp = Html.fromHtml(mgoodsinfo.getGoodsplace());
                    // Adds the market-price label and yuan sign in front, so a market_price of 99
                    // shows as 门市价￥99.
                    txt_marketprice.setText("门市价￥" + mgoodsinfo.getGoodsdeposit());
                    txt_price.setText(mgoodsinfo.getPrice());
                    txt_gwxz.setText(sp);
                    txt_content.setText(Html.fromHtml(mgoodsinfo.getGoodsdes()));
                    // Each company object reuses GoodsInfo: company_name becomes the name, address
                    // the place, juli the distance, company_id the id and phone the tel. These are
                    // the fields GoodsListAdapter shows and dials.
                    JSONArray jsonList = json.getJSONArray("company");
                    for (int s = 0; s < jsonList.length(); s++) {
                        JSONObject objs = (JSONObject) jsonList.get(s);
                        GoodsInfo info = new GoodsInfo();
                        info.setGoodsName(objs.getString("company_name"));
                        info.setGoodsplace(objs.getString("address"));
                        info.setDistance(objs.getString("juli"));
                        info.setGoodsId(objs.getString("company_id"));
                        info.setTel(objs.getString("phone"));
                        cmplist.add(info);
                    }

                    // The adapter is set only after the whole array has been read, so one bad
                    // entry leaves the company list empty.
                    GoodsListAdapter adapter = new GoodsListAdapter();
                    mlistview.setAdapter(adapter);
                    scrollView1.smoothScrollTo(0, 0);
                } catch (Exception e) {
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                try {
                    pd.dismiss();

                } catch (Exception e) {
                }
                try {
                    ToastUtils.showToast(JDTZhekouDetailsInfo.this, "网络不给力");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void initUi() {
        txt_title = (TextView) findViewById(R.id.txt_pingpai);
        // The goods id is read here, before initData sends it.
        goods_id = getIntent().getStringExtra("goodsid");
        txt_price = (TextView) findViewById(R.id.tv_title_price);
        txt_marketprice = (TextView) findViewById(R.id.textView10);
        btn_sign_up = (Button) findViewById(R.id.btn_sign_up);
        // Stays disabled until onSuccess has filled mgoodsinfo.
        btn_sign_up.setEnabled(false);
        img_pager = (ImageView) findViewById(R.id.pager);
        btn_sign_up.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With no stored user, the click opens LoginActivity instead of the pay screen.
                if (DBUtils.getUserInfo() == null) {
                    ToastUtils.showToast(JDTZhekouDetailsInfo.this, "请先登录");
                    startActivity(new Intent(JDTZhekouDetailsInfo.this, LoginActivity.class));
                } else {
                    qianggou();
                }
            }
        });
        mlistview = (ListView) findViewById(R.id.listView1);
        txt_content = (TextView) findViewById(R.id.txtconent);
        txt_gwxz = (TextView) findViewById(R.id.txtgwxz);
    }

    /**
     * Passes mgoodsinfo as the "info" extra to JDTChoosePayAct. This is reachable only after
     * onSuccess has enabled the button.
     */
    private void qianggou() {
        Intent intent = new Intent(JDTZhekouDetailsInfo.this, JDTChoosePayAct.class);
        intent.putExtra("info", mgoodsinfo);
        startActivity(intent);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jdtzhekoudetails);
        // Images are cached in a folder named after the package on external storage, with RGB_565
        // decoding and disk caching on.
        bitmapUtils = BitmapHelp.getBitmapUtils(getApplicationContext(), Environment.getExternalStorageDirectory()
                + "/" + getPackageName() + "/");
        bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565); // 设置图片的解码类型
        bitmapUtils.configDiskCacheEnabled(true);
        // Order matters: initUi reads goods_id and finds the views that the initData callback
        // fills.
        initUi();
        initData();
        ImageView img = (ImageView) findViewById(R.id.img_back);
        img.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        scrollView1 = (ScrollView) findViewById(R.id.scrollView1);
    }

    /**
     * Lists the companies in cmplist. getView reads cmplist by position rather than going through
     * getItem or getItemId.
     */
    class GoodsListAdapter extends BaseAdapter {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View layout;
            ViewHolder holder;
            // A row is inflated and given a ViewHolder only when no recycled row is passed in.
            if (convertView == null) {
                // 1.把一个布局转换成view对象
                layout = getLayoutInflater().inflate(R.layout.jdt_item_shangjia, null);
                holder = new ViewHolder();
                holder.tvTitle = (TextView) layout.findViewById(R.id.tv_title);
                holder.tvPrice = (TextView) layout.findViewById(R.id.tv_price);
                holder.tvPercent = (TextView) layout.findViewById(R.id.txths);
                holder.imgIcon = (ImageView) layout.findViewById(R.id.imageView11);
                layout.setTag(holder);

            } else {
                layout = convertView;
                holder = (ViewHolder) layout.getTag();

            }
            final GoodsInfo goodsInfo = cmplist.get(position);
            holder.tvTitle.setText(goodsInfo.getGoodsName());
            holder.tvPrice.setText(goodsInfo.getGoodsplace());
            holder.tvPercent.setText(goodsInfo.getDistance());
            // The listener is replaced on every bind, so a recycled row dials the phone of the
            // company it now shows.
            holder.imgIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dial(goodsInfo.getTel());
                }
            });
            return layout;
        }

        @Override
        public int getCount() {
            return cmplist.size();
        }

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
     * Holds one row's views, so getView looks them up only once per inflated row.
     */
    class ViewHolder {
        TextView tvTitle;
        TextView tvPrice;
        TextView tvPercent;
        TextView tvNum;
        ImageView imgIcon;
        ImageView imgVip;

    }
}
