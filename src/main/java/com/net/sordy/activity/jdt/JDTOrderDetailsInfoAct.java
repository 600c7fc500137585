/*
 * Shows one order's details. onCreate binds the views, reads the order id from the intent and
 * calls getOrderInfo, which posts the stored user's credentials and that id to the shop endpoint,
 * then fills the text fields, the refund button's visibility and a QR image of the card number.
 * After the order parses, getOrderInfo calls initData, which posts the order's goods id (with the
 * stored GPS location when present) to fetch the goods text and a company list that
 * GoodsListAdapter renders from cmplist. The refund button confirms through a dialog before
 * calling applyRefund. Each request that shows a spinner replaces the shared pd field.
 */
package com.net.sordy.activity.jdt;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.net.sordy.bean.GoodsInfo;
import com.net.sordy.bean.GpsInfo;
import com.net.sordy.bean.OderInfo;
import com.net.sordy.bean.UserInfo;
import com.net.sordy.utils.DBUtils;
import com.net.sordy.utils.ToastUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Hashtable;

import net.ralvevel.jdtshop.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JDTOrderDetailsInfoAct extends Activity {

	ImageView img_back;
	Button btntk;
	ScrollView scrollView1;
	TextView txtnum,txtprice,txt_orderno,txt_orderpwd;
	TextView txtconent,txt_tip,txtname,txtgwxz;
	ImageView imgewm;
	/**
	 * Order id from the intent extra "orderid", read in onCreate before getOrderInfo runs; both
	 * the order-info request and the refund dialog send it.
	 */
	String orderid;
	OderInfo orderinfo;
	private String order_id;
	ListView listView1;
	/**
	 * Goods details parsed by initData; its "xuzhi" and "neirong" values are shown as HTML in
	 * txtgwxz and txtconent.
	 */
	GoodsInfo mgoodsinfo;
	
	/**
	 * Side length in pixels of the generated QR bitmap; createQRImage builds a QR_WIDTH *
	 * QR_HEIGHT pixel array, 100 * 100 = 10000 entries.
	 */
	private int QR_WIDTH = 100;
	private int QR_HEIGHT = 100;
	/**
	 * Spinner shared by getOrderInfo and applyRefund; each call creates a new dialog here, and
	 * each callback dismisses whatever dialog the field holds at that moment.
	 */
	ProgressDialog pd;//遮罩
	/**
	 * Companies appended by initData's success callback and read by position in GoodsListAdapter.
	 */
	private ArrayList<GoodsInfo> cmplist = new ArrayList<GoodsInfo>();

	/**
	 * Posts act=refund with the user's id, password and the given order id. When the reply's
	 * "error" is 0 it shows a success toast and closes the screen; otherwise it shows the server's
	 * "message", or a fixed failure text when that key is missing.
	 */
	public void applyRefund(String order_id) {// 申请退款

		try {

			RequestParams params = new RequestParams();
			pd = new ProgressDialog(JDTOrderDetailsInfoAct.this);
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.setMessage("正在申请退款");
			pd.show();

			UserInfo muser = DBUtils.getUserInfo();
			params.addBodyParameter("user_id", muser.getMyuserid());
			params.addBodyParameter("password", muser.getPwd());
			params.addBodyParameter("act", "refund");
			params.addBodyParameter("order_id", order_id);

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

							// 请求成功
							try {
								// Dismissal is wrapped separately so a failure there does not stop
								// the reply from being handled.
								pd.dismiss();
							} catch (Exception e) {
								e.printStackTrace();
							}

						
							JSONObject jb = null;
							try {
								jb = new JSONObject(arg0.result);
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
							// If the reply was not valid JSON, jb is still null here, so jb.getInt
							// throws and the catch below shows the failure toast.
							try {

								if (jb.getInt("error") == 0) {
									ToastUtils.showToast(
											JDTOrderDetailsInfoAct.this, "退款成功");
									finish();
								} else {
									// getString throws when "message" is absent, which selects the
									// fixed failure text instead.
									try {
										ToastUtils.showToast(
												JDTOrderDetailsInfoAct.this, jb
														.getString("message"));
									} catch (Exception e) {

										ToastUtils.showToast(
												JDTOrderDetailsInfoAct.this,
												"退款失败");
									}

								}

							} catch (Exception e) {
								e.printStackTrace();
								ToastUtils.showToast(JDTOrderDetailsInfoAct.this,
										"退款失败");

							}

						}

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							// 请求失败
							try {
								pd.dismiss();
							} catch (Exception e) {
								e.printStackTrace();
							}

							ToastUtils.showToast(JDTOrderDetailsInfoAct.this,
									"网络错误，收藏失败，请重试");
						}

					});
		} catch (Exception e) {
		}

	}

	/**
	 * The views must be bound before getOrderInfo is called at the end, because its callback
	 * writes into them.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.jdtorderdetailsinfoact);

		img_back = (ImageView) findViewById(R.id.img_back);

		txtname = (TextView) findViewById(R.id.txtname);
		// The refund button sits under the btn_login id; getOrderInfo later shows or hides it
		// depending on the order's refund flag.
		btntk = (Button) findViewById(R.id.btn_login);
		btntk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Refund goes through a confirmation dialog; only the positive button calls
				// applyRefund with the intent's order id, and the negative button just closes the
				// dialog.
				new AlertDialog.Builder(JDTOrderDetailsInfoAct.this)
						.setTitle("确定退款")
						.setMessage("确定退款?")
						.setIcon(R.drawable.app_icon)
						.setPositiveButton("确定退款",// 设置确定按钮
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) { // 处理确定按钮点击事件

										applyRefund(orderid);

									}

								})
						.setNegativeButton("取消",// 设置取消按钮
								new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog,
											int which) {
										// 处理取消按钮点击事件
									}
								}).show();// 显示此对话框

			}

		});
		scrollView1 = (ScrollView) findViewById(R.id.scrollView1);
		txtnum = (TextView) findViewById(R.id.txtnum);
		txtprice = (TextView) findViewById(R.id.txtprice);
		txt_orderno = (TextView) findViewById(R.id.txt_orderno);
		txt_orderpwd = (TextView) findViewById(R.id.txt_orderpwd);
		txtconent = (TextView) findViewById(R.id.txtconent);
		imgewm = (ImageView) findViewById(R.id.imgewm);

		orderid = getIntent().getStringExtra("orderid");
		txt_tip = (TextView) findViewById(R.id.txt_tip);

		listView1 = (ListView) findViewById(R.id.listView1);
		txtgwxz = (TextView) findViewById(R.id.txtgwxz);
		img_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();

			}

		});

		getOrderInfo();
	}

	/**
	 * Posts act=order_info for orderid. A nonzero "error", a network failure or any parse failure
	 * shows a toast and finishes the activity, so the screen stays open only when the order loads.
	 */
	public void getOrderInfo() {

		try {
			RequestParams params = new RequestParams();
			pd = new ProgressDialog(JDTOrderDetailsInfoAct.this);
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.setMessage("正在获取订单详情");
			pd.show();

			UserInfo muser = DBUtils.getUserInfo();
			params.addBodyParameter("user_id", muser.getMyuserid());
			params.addBodyParameter("password", muser.getPwd());
			params.addBodyParameter("act", "order_info");
			params.addBodyParameter("order_id", orderid);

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

							// 请求成功
							try {
								pd.dismiss();
							} catch (Exception e) {
								e.printStackTrace();
							}

							JSONObject jb = null;
							try {
								jb = new JSONObject(arg0.result);
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
							try {
								// A null jb from a failed parse throws here and reaches the outer
								// catch, which dismisses the spinner again and finishes.
								if (jb.getInt("error") == 0) {

									try{
										orderinfo = new OderInfo();
									}catch(Exception e){
										ToastUtils.showToast(JDTOrderDetailsInfoAct.this,
												"获取订单详情失败");
										finish();
										return;
									}
									
									// Card fields are optional: when either key is missing the
									// exception is swallowed and the order still loads, though
									// then the QR and password lines may be hidden below.
									try{
									orderinfo.setCard_sn(jb
											.getString("card_sn"));
									orderinfo.setCard_sn_format(jb
											.getString("card_sn_format"));
									
									}catch(Exception e){}
									// These keys are required; any missing one jumps to the catch
									// at the end of this block, which toasts and finishes.
									try{
									orderinfo.setOrder_sn(jb
											.getString("order_sn"));
									orderinfo.setGoods_amount(jb
											.getString("goods_amount"));
									orderinfo
											.setGoods_id(jb.getString("goods_id"));
									orderinfo.setGoods_name(jb
											.getString("goods_name"));
									orderinfo.setGoods_number(jb
											.getString("goods_number"));
									orderinfo.setIs_used(jb.getInt("is_used"));
									orderinfo
											.setUsed_msg(jb.getString("used_msg"));
									// "refund" is optional; when it is absent the order keeps the
									// refund value OderInfo starts with.
									try{
									orderinfo
											.setRefund(jb.getInt("refund"));
									}catch(Exception e){}

									txt_orderno.setText(orderinfo.getOrder_sn());
									txtname.setText(orderinfo.getGoods_name());
									txtprice.setText("金额￥:"
											+ orderinfo.getGoods_amount());
									txtnum.setText("数量:"
											+ orderinfo.getGoods_number());

									// The usage message replaces the tip text only when is_used
									// equals 1; any other value leaves txt_tip as laid out.
									if (orderinfo.getIs_used() == 1) {
										txt_tip.setText(orderinfo
												.getUsed_msg());
									}
									// The refund button appears only for refund == 1, e.g. refund
									// 0 or any other number hides it.
									if (orderinfo.getRefund() == 1) {
										btntk.setVisibility(View.VISIBLE);
									} else {
										btntk.setVisibility(View.GONE);
									}
									// The QR encodes the raw card_sn while the text shows
									// card_sn_format; a null or empty card_sn hides both the image
									// and the password line.
									if (orderinfo.getCard_sn() != null
											&& !orderinfo.getCard_sn().equals("")) {
										txt_orderpwd.setText("消费密码:"
												+ orderinfo
														.getCard_sn_format());
										createQRImage(orderinfo.getCard_sn());

									} else {
										imgewm.setVisibility(View.GONE);
										txt_orderpwd.setVisibility(View.GONE);
									}

									// initData is chained here because it reads orderinfo's goods
									// id, which is only set at this point.
									initData();
									}catch(Exception e){
										ToastUtils.showToast(JDTOrderDetailsInfoAct.this,
												"获取订单详情失败");
										finish();
									}
								} else {

									ToastUtils.showToast(JDTOrderDetailsInfoAct.this,
											"获取订单详情失败");
									finish();

								}
							} catch (Exception e) {
								try {
									pd.dismiss();
								} catch (Exception ec) {
									ec.printStackTrace();
								}

								e.printStackTrace();

								ToastUtils.showToast(JDTOrderDetailsInfoAct.this,
										"获取订单详情失败");
								finish();

							}

						}

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							// 请求失败

							try {

								pd.dismiss();

							} catch (Exception e) {
								e.printStackTrace();
							}

							ToastUtils.showToast(JDTOrderDetailsInfoAct.this,
									"网络错误，获取订单详情失败，请重试");
							finish();
						}

					});
		} catch (Exception e) {
		}

	}

	/**
	 * Encodes the string as a UTF-8 QR code into a QR_WIDTH by QR_HEIGHT BitMatrix, copies it row
	 * by row into an ARGB pixel array and sets the bitmap on imgewm. A null or empty string
	 * returns without changing the image.
	 */
	public void createQRImage(String url) {

		try {

			// 判断URL合法性
			if (url == null || "".equals(url) || url.length() < 1) {

				return;

			}

			Hashtable<EncodeHintType, String> hst = new Hashtable<EncodeHintType, String>();

			hst.put(EncodeHintType.CHARACTER_SET, "utf-8");

			// 图像数据转换，使用了矩阵转换
			BitMatrix bitMatrix = new QRCodeWriter().encode(url,

			BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hst);

			// Pixels are row-major: module (x=3, y=2) goes to index 2 * 100 + 3 = 203. Set modules
			// become opaque black, unset ones opaque white.
			int[] pixels = new int[QR_WIDTH * QR_HEIGHT];

			// 下面这里按照二维码的算法，逐个生成二维码的图片，

			// 两个for循环是图片横列扫描的结果

			for (int y = 0; y < QR_HEIGHT; y++) {

				for (int x = 0; x < QR_WIDTH; x++) {

					if (bitMatrix.get(x, y)) {

						pixels[y * QR_WIDTH + x] = 0xff000000;

					}

					else

					{

						pixels[y * QR_WIDTH + x] = 0xffffffff;

					}

				}

			}

			// 生成二维码图片的格式，使用ARGB_8888
			Bitmap bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT,

			Bitmap.Config.ARGB_8888);

			// Stride equals QR_WIDTH because the array holds exactly one bitmap row per QR_WIDTH
			// entries.
			bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);

			imgewm.setImageBitmap(bitmap);

		}

		catch (WriterException e) {

			e.printStackTrace();

		}

	}
	
	
	/**
	 * Posts act=4zhe with the order's goods id, adding lng, lat and city when a GpsInfo is stored,
	 * then renders the goods text and the company list. It must run only after getOrderInfo has
	 * filled orderinfo.
	 */
	private void initData() {
		RequestParams params = new RequestParams();

		GpsInfo myinfo = DBUtils.getGpsInfo();

		if (myinfo != null) {

			try {

				params.addBodyParameter("lng", myinfo.getJingdu());
				params.addBodyParameter("lat", myinfo.getWeidu());
				// The city drops every "市" character, e.g. "上海市" becomes "上海". If the address is
				// null, replace throws after lng and lat were already added, so the request goes
				// out without a city.
				params.addBodyParameter("city", myinfo.getUserAddress()
						.replace("市", ""));
				Log.v("衬衫了", myinfo.getUserAddress());

			} catch (Exception e) {
			}

		}

		params.addBodyParameter("act", "4zhe");
		params.addBodyParameter("goods_id", orderinfo.getGoods_id());

		HttpUtils http = new HttpUtils();
		http.configTimeout(60 * 1000);
		http.send(HttpRequest.HttpMethod.POST, "https://www.shop.example/action.php",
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
						// 请求成功
						
						JSONObject jb = null;
						// An unparsable reply leaves jb null; the first jb.getString below then
						// throws into the silent catch, so the goods text and company list stay
						// empty.
						try {
							jb = new JSONObject(arg0.result);
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						try {
							
							mgoodsinfo = new GoodsInfo();
							mgoodsinfo.setGoodsName(jb.getString("name"));
							mgoodsinfo.setPrice(jb.getString("price"));
							mgoodsinfo
									.setGoodsdeposit(jb.getString("market_price"));
							mgoodsinfo.setGoodsdes(jb.getString("neirong"));
							mgoodsinfo.setGoodsImg(jb.getString("pic"));
							mgoodsinfo.setGoodsplace(jb.getString("xuzhi"));
							
							txtgwxz.setText(Html.fromHtml(mgoodsinfo.getGoodsplace()));
							txtconent.setText(Html.fromHtml(mgoodsinfo.getGoodsdes()));
							
							// Each company object reuses GoodsInfo: company_name as the name,
							// address in goodsplace, juli as the distance, company_id as the goods
							// id and phone as the tel.
							JSONArray jblist = jb.getJSONArray("company");
							for (int i = 0; i < jblist.length(); i++) {
								JSONObject jb1 = (JSONObject) jblist.get(i);
								final GoodsInfo goodsinfo = new GoodsInfo();
								goodsinfo.setGoodsName(jb1
										.getString("company_name"));
								goodsinfo.setGoodsplace(jb1
										.getString("address"));
								goodsinfo.setDistance(jb1.getString("juli"));
								goodsinfo.setGoodsId(jb1
										.getString("company_id"));
								goodsinfo.setTel(jb1.getString("phone"));
								// Rows are only appended, never cleared, so a repeated call would
								// add every company again.
								cmplist.add(goodsinfo);

							}
							
							GoodsListAdapter adapter = new GoodsListAdapter();
							listView1.setAdapter(adapter);
							// After the list is filled, the outer ScrollView is moved back to the
							// top.
							scrollView1.smoothScrollTo(0, 0);
							
							
						} catch (Exception e) {
						}

					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						try {

							// arg1 is the library's failure message, shown after the fixed text.
							ToastUtils.showToast(JDTOrderDetailsInfoAct.this,
									"网络不给力" + arg1);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				});
	}

	/**
	 * Holds a row's child views in the row's tag so recycled rows skip findViewById.
	 */
	class ViewHolder {
		ImageView imgIcon, imgVip;
		TextView tvTitle, tvPrice, tvPercent, tvNum;
	}

	/**
	 * Rows come straight from cmplist by position; getView never goes through getItem or
	 * getItemId.
	 */
	class GoodsListAdapter extends BaseAdapter {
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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			ViewHolder holder;
		
			// Only a row without a recycled view is inflated and given a new holder; a recycled
			// row reuses the holder stored in its tag.
			if (view == null) {
				view = getLayoutInflater().inflate(
						R.layout.jdt_item_shangjia, null);

				holder = new ViewHolder();
				holder.tvTitle = (TextView) view.findViewById(R.id.tv_title);
				holder.tvPrice = (TextView) view.findViewById(R.id.tv_price);
				holder.tvPercent = (TextView) view.findViewById(R.id.txths);
				holder.imgIcon = (ImageView) view.findViewById(R.id.imageView11);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();

			}
			final GoodsInfo goodsInfo = cmplist.get(position);

			holder.tvTitle.setText(goodsInfo.getGoodsName());
			// The price view shows the company address and the percent view shows its distance
			// text.
			holder.tvPrice.setText(goodsInfo.getGoodsplace());
			holder.tvPercent.setText(goodsInfo.getDistance());
			// The listener is set again on every bind, so a recycled row dials the phone of the
			// company it now shows.
			holder.imgIcon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dial(goodsInfo.getTel());
				}

			});
			return view;
		}
	}
	
	/**
	 * Uses reflection to find TelephonyManager's declared getITelephony method, makes it
	 * accessible, invokes it on the system telephony service, then looks up and invokes
	 * dial(String) on the returned object. If the first method cannot be found or accessed, the
	 * stack trace is printed and nothing is dialed.
	 */
	private void dial(String number) {
		Class<TelephonyManager> c = TelephonyManager.class;
		Method getITelephonyMethod = null;
		try {
			// Get the getITelephony() method
			getITelephonyMethod = c.getDeclaredMethod("getITelephony",
					(Class[]) null);
			// Ignore that the method is supposed to be private
			getITelephonyMethod.setAccessible(true);
		} catch (SecurityException e) {
			e.printStackTrace();
			return;
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
			return;
		}

		try {
			// Invoke getITelephony() to get the ITelephony interface
			TelephonyManager tManager = (TelephonyManager) this
					.getSystemService(Context.TELEPHONY_SERVICE);
			// Later reflection failures are printed and ignored, so the tap just does nothing
			// visible.
			Object iTelephony = getITelephonyMethod.invoke(tManager,
					(Object[]) null);

			// Get the dial() method
			Method dial = iTelephony.getClass().getDeclaredMethod("dial",
					String.class);
			// Dial for the user
			dial.invoke(iTelephony, number);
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

}
