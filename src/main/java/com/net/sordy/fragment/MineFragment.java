/*
 * Runs the account screen: it logs in by posting credentials to a server, caches the returned user
 * record through DBUtils, and switches between a signed-out panel and a signed-in panel. Once
 * signed in it fetches balance and points with updateuserinfo2, and it can upload a nickname,
 * gender and downscaled avatar with updateuserinfo. Those two requests share the updateing flag,
 * so neither starts while the other is in flight. Other taps open activities, several with
 * startActivityForResult, and onActivityResult routes their answers by request or result code to
 * refresh the panels or to start an avatar upload.
 */
package com.net.sordy.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.net.sordy.activity.FeedBackActivity;
import com.net.sordy.activity.LoginActivity;
import com.net.sordy.activity.SignUpActivity;
import com.net.sordy.activity.cuoyiban.mngorder.ShowLendList;
import com.net.sordy.activity.cuoyiban.payactivity.CybChargeMoney;
import com.net.sordy.activity.cuoyiban.setting.CybSetting;
import com.net.sordy.activity.cuoyiban.setting.CybUserInfoAct;
import com.net.sordy.activity.cuoyiban.yzmactivity.ResetPwdAcitivity;
import com.net.sordy.activity.jdt.JDTBaobiaoListAct;
import com.net.sordy.activity.jdt.JDTHxPwd;
import com.net.sordy.activity.jdt.JDTShoucangAct;
import com.net.sordy.bean.IntelComInfo;
import com.net.sordy.bean.UserInfo;
import com.net.sordy.photolib.MainPhActivity;
import com.net.sordy.utils.BitmapHelp;
import com.net.sordy.utils.DBUtils;
import com.net.sordy.utils.MD5Util;
import com.net.sordy.utils.ToastUtils;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

import net.ralvevel.jdtshop.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The inflated view is kept in layout and handed back on later onCreateView calls, so every view
 * field stays bound to that one hierarchy for the fragment's life.
 */
public class MineFragment extends Fragment {
    /**
     * Matches the bundle name and the key that onActivityResult reads for picked photo paths.
     */
    public static final String KEY_PHOTO_PATH = "photo_path";
    /**
     * Replaced with a new dialog by each login or profile update; the callbacks dismiss whichever
     * dialog is current at that moment.
     */
    ProgressDialog pd;
    /**
     * Configured in onCreateView with a disk cache under external storage; it shows the avatar
     * from either a local picked path or a server URL.
     */
    public BitmapUtils bitmapUtils;

    Button mBtnLogin;

    Button btnout;

    Button personal_login_button;
    LinearLayout layout_goodsmng;
    private View layout;
    private RelativeLayout relativeLayout_nologo;
    private RelativeLayout layout_category_topbar;
    private ScrollView scrollView_mine;
    private EditText mEditUid;
    private EditText mEditPsw;
    private ImageView mImgUserIcon;
    private TextView mTvUid;
    TextView txtname;
    TextView txtlogin;
    TextView txtreg;
    RelativeLayout llnolog;
    TextView txtjiechucount;
    TextView txtjierucount;
    TextView txt_banlance;
    TextView txjf;
    private TextView txtwx;
    private TextView edtaddress;
    private ImageView imghead;
    private TextView edtnick;
    private TextView tv_more;
    TextView txtxjcz;
    private LinearLayout llcmp;
    private LinearLayout llhxbb;
    private LinearLayout llhxmm;
    private RelativeLayout relwdl;
    private RelativeLayout relyjdl;
    private RadioButton radboy;
    private RadioButton radgirl;
    private View mViewLogined;
    private View mViewNotLogined;
    private String icon;
    private String uid;
    String rentcount = "0";
    String brcount = "0";
    /**
     * Scope and state values placed on every SendAuth request built by sendAuth.
     */
    private static final String WEIXIN_SCOPE = "snsapi_userinfo";
    private static final String WEIXIN_STATE = "login_state";
    /**
     * Both are created only when txtwx is tapped, which always happens before sendAuth uses wxApi.
     */
    private SendAuth.Req req;
    private IWXAPI wxApi;
    /**
     * True while a profile upload or an info fetch is running; updateuserinfo and updateuserinfo2
     * both do nothing while it is set, and their callbacks clear it.
     */
    Boolean updateing=false;
    /**
     * Sends a multipart POST with the username, gender, nickname and, when a photo has been
     * picked, a re-encoded copy of it. Gender is "1" when radboy is checked and "0" otherwise, so
     * an unchecked pair also sends "0".
     */
    public void updateuserinfo() {
        if(!updateing) {
            updateing=true;
            RequestParams params = new RequestParams();
            pd = new ProgressDialog(getActivity());
            pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pd.setMessage("正在更新个人头像");
            pd.show();
            // When no username is cached in IntelComInfo, DBUtils.getUserInfo is called before the
            // parameter is built; the returned record itself is not used here.
            if(IntelComInfo.username==null||IntelComInfo.username.equals("")||IntelComInfo.username.equals(null)){
                DBUtils.getUserInfo();//获取当前的用户信息
            }
            // The server gets the name with "_14060" appended: "alice" is sent as "alice_14060",
            // and a username still null at this point is sent as "null_14060".
            params.addBodyParameter("username", IntelComInfo.username+"_14060");
            if (radboy.isChecked()) {
                params.addBodyParameter("gender", "1");
            } else {
                params.addBodyParameter("gender", "0");
            }
            params.addBodyParameter("nickname", edtnick.getText().toString());
            // imgpath starts empty, and new File("") does not exist, so until a photo is picked
            // the request carries no image part.
            File file = new File(imgpath);


            if (file.exists()) {

                // The picked image is decoded downsampled and rewritten as a quality-100 JPEG with
                // a millisecond-timestamp name at the root of external storage, so the upload
                // sends this smaller copy rather than the original.
                Bitmap smallbm = getSmallBitmap(file.getPath());
                String sdCardDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";//SD卡目录

                // 使用 System.currentTimeMillis() 拼接文件名
                String sdFilePath = sdCardDir + System.currentTimeMillis() + ".jpg";

                // A null bitmap from getSmallBitmap makes compress throw inside this try, so a
                // failed decode ends up on the same failure path as a failed write.
                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(new File(sdFilePath));
                    smallbm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    // The busy flag is cleared and the dialog dismissed before returning; without
                    // this, every later call to this method or to updateuserinfo2 would be
                    // skipped.
                    updateing = false;
                    pd.dismiss();
                    ToastUtils.showToast(getActivity(), "更新信息失败，请重试");
                    return;
                }
                file = new File(sdFilePath);
                // file2 keeps the temporary copy so that onSuccess can delete it once the server
                // accepts the update.
                file2=file;
                Log.v("上传的文件名是", sdFilePath);
                // The part is named after the file itself, so a copy written as 12345.jpg is sent
                // under the field name "12345.jpg".
                params.addBodyParameter(file.getName(), file);
            }
            String url = "https://www.appserver.example";
            url = url + "/cuoyiban/modifyUserInfo.jhtml";


            HttpUtils http = new HttpUtils();
            // Timeout is 1000 * 60 milliseconds, that is 60 seconds.
            http.configTimeout(1000 * 60);
            http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

                @Override
                public void onStart() {
                }

                @Override
                public void onLoading(long total, long current, boolean isUploading) {
                    // Percentage is current * 100 / total, multiplied first so integer division
                    // does not truncate to zero: 300 of 1200 bytes gives 30000 / 1200 = 25. A
                    // total of zero throws ArithmeticException, which the empty catch swallows.
                    if (isUploading) {
                        try {
                            long cc = current * 100;
                            cc = cc / total;
                            pd.setMessage("数据提交中" + cc + "%");

                        } catch (Exception e) {
                        }
                    }

                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    // The flag is cleared before parsing, so a later update can start whatever the
                    // response contains.
                    updateing=false;
                    try {
                        pd.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // If the body is not JSON, object stays null and getInt below throws, which
                    // lands in the outer catch and shows the failure toast.
                    JSONObject object = null;
                    try {
                        object = new JSONObject(responseInfo.result);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        int code = object.getInt("code");
                        // Code 1 is success: the temporary upload copy is deleted and the
                        // nickname, headimg and gender values the server returns are written into
                        // the cached UserInfo and saved.
                        if (code == 1) {
                            try {
                                file2.delete();
                            } catch (Exception e) {
                            }
                            UserInfo userInfo = DBUtils.getUserInfo();
                            userInfo.setNickNname(object.getString("nickname"));
                            userInfo.setUserImg(object.getString("headimg"));
                            userInfo.setUserTel(object.getString("gender"));
                            userInfo.save();


                            ToastUtils.showToast(getActivity(), "成功更新个人信息");

                        } else {
                            ToastUtils.showToast(getActivity(), "更新信息失败，请重试");
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        updateing=false;
                        ToastUtils.showToast(getActivity(), "更新信息失败，请重试");
                    }


                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    updateing=false;
                    try {
                        pd.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    ToastUtils.showToast(getActivity(), "网络错误，更新信息失败，请重试");
                }
            });
        }
    }

    /**
     * Decodes an image scaled toward 480 by 800 in two passes: the first pass with
     * inJustDecodeBounds reads only the size, and the second decodes pixels with the chosen sample
     * size. Any exception yields null.
     */
    public Bitmap getSmallBitmap(String filePath) {
        Bitmap bitmap = null;
        try {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, options);
            options.inJustDecodeBounds = false;
            int w = options.outWidth;
            int h = options.outHeight;
            float hh = 800f;
            float ww = 480f;
            //缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
            int be = 1;//be=1表示不缩放
            // Only the longer side is compared. A 4000 by 3000 landscape image gives be =
            // (int)(4000 / 480) = 8; a 3000 by 4000 portrait gives be = (int)(4000 / 800) = 5. A
            // square image matches neither branch and is not scaled.
            if (w > h && w > ww) {//如果宽度大的话根据宽度固定大小缩放
                be = (int) (options.outWidth / ww);
            } else if (w < h && h > hh) {//如果高度高的话根据高度固定大小缩放
                be = (int) (options.outHeight / hh);
            }
            // Keeps the sample size at least 1; if the bounds pass fails, outWidth and outHeight
            // are -1, neither branch runs and be stays 1.
            if (be <= 0) be = 1;
            options.inSampleSize = be;//设置缩放比例

            bitmap = BitmapFactory.decodeFile(filePath, options);
        } catch (Exception e) {
            bitmap = null;
        }
        return bitmap;
    }

    /**
     * Posts the typed username and password with act=signin. On success it replaces the cached
     * user record, switches to the signed-in panel and starts updateuserinfo2, which sends the
     * hashed password stored here.
     */
    private void login() {
        // peekDecorView returns null while the window has no decor view; the keyboard is hidden
        // only when one exists.
        View view = getActivity().getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputmanger = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        final String userName = mEditUid.getText().toString();
        final String pwd = mEditPsw.getText().toString();
        pd = new ProgressDialog(getActivity());
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setMessage("正在登录");
        pd.show();
        RequestParams params = new RequestParams();
        params.addBodyParameter("username", userName);
        params.addBodyParameter("password", pwd);
        params.addBodyParameter("act", "signin");
        String url = "https://www.appserver.example";
        url = url + "/action.php";
        HttpUtils http = new HttpUtils();
        http.configTimeout(1000 * 60);
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

            @Override
            public void onStart() {
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.v("登录返回string", responseInfo.result);
                try {
                    pd.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                JSONObject object = null;
                try {
                    object = new JSONObject(responseInfo.result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    // Success is signalled by error equal to "no" in any letter case; any other
                    // value shows a toast with the server's content field.
                    if(object.getString("error").equalsIgnoreCase("no")){


                        UserInfo userInfo = new UserInfo(userName, pwd);
                        userInfo.setUsername(userName);
                        userInfo.setPwd(MD5Util.MD5(pwd));
                        userInfo.setMyuserid(object.getString("user_id"));

                        // Company fields are optional: if compnay_id or compnay_name is missing,
                        // the catch swallows it and the record keeps whatever UserInfo holds by
                        // default.
                        try {
                            int compnay_id = object.getInt("compnay_id");
                            userInfo.setCompnay_id(compnay_id);
                            String compnay_name = object.getString("compnay_name");
                            userInfo.setUserAddress(compnay_name);

                        } catch (Exception e) {
                        }

                        String ec_salt = object.getString("ec_salt");
                        // The salt counts as absent when it is empty or the string "null", which
                        // is what getString returns for a JSON null. With a salt the stored value
                        // is MD5(MD5(pwd) + salt); without one it is MD5(pwd).
                        if (ec_salt != null && !ec_salt.equals("null") && !ec_salt.equals("")) {
                            userInfo.setPwd(MD5Util.MD5(MD5Util.MD5(pwd)+ec_salt));
                            Log.v("hh",ec_salt+"+++++++++++++++");
                        } else {
                            userInfo.setPwd(MD5Util.MD5(pwd));
                        }
                        userInfo.setPlainPwd(pwd);
                        // The old cached record is deleted before the new one is saved.
                        DBUtils.deleteUserInfo();
                        userInfo.save();
                        relwdl.setVisibility(View.GONE);
                        relyjdl.setVisibility(View.VISIBLE);
                        txtname.setText(userInfo.getUsername());
                        // Started after the panels switch; it reads the record just saved to fetch
                        // balance and points.
                        updateuserinfo2();

                        llnolog.setVisibility(View.GONE);
                        scrollView_mine.setVisibility(View.VISIBLE);

                        // The company section is shown only for a positive company id, so 0 or a
                        // negative id hides it.
                        if(userInfo.getCompnay_id()>0) {
                            llcmp.setVisibility(View.VISIBLE);
                        }else{
                            llcmp.setVisibility(View.GONE);
                        }
                    }else{
                        ToastUtils.showToast(getActivity(),"登录失败"+object.getString("content"));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // Both the dismiss and the toast are wrapped so an exception from either is only
                // logged.
                try {
                    pd.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    ToastUtils.showToast(getActivity(), "网络不给力");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public MineFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returning the cached view skips all setup below; onDestroyView detaches it from its old
        // parent so it can be added to a new container without failing because it still has a
        // parent.
        if (layout != null) {
            return layout;
        }
        // Avatar images are cached under a folder on external storage, decoded as RGB_565, with a
        // placeholder shown while loading and on failure.
        bitmapUtils = BitmapHelp.getBitmapUtils(getActivity().
                getApplicationContext(), Environment.getExternalStorageDirectory() + "/sordygouwu/");
        bitmapUtils.configDefaultLoadingImage(R.drawable.load_logo);//加载中默认显示图片
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.load_logo);//加载失败默认显示图片
        bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
        bitmapUtils.configDiskCacheEnabled(true);
        layout = inflater.inflate(R.layout.fragment_mine, container, false);
        btnout = (Button) layout.findViewById(R.id.btnout);
        btnout.setOnClickListener(new View.OnClickListener() {
                                      @Override
                                      public void onClick(View v) {
                                          // Logout asks for confirmation; confirming deletes the
                                          // cached user and shows the signed-out panels, while
                                          // cancelling changes nothing.
                                          new AlertDialog.Builder(getActivity()).setTitle("是否确定退出?")
                                                  .setMessage("是否确定退出?")
                                                  .setIcon(R.drawable.app_icon)
                                                  .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                                      public void onClick(DialogInterface dialog, int whichButton) {
                                                          DBUtils.deleteUserInfo();
                                                          relwdl.setVisibility(View.VISIBLE);
                                                          relyjdl.setVisibility(View.GONE);
                                                          llnolog.setVisibility(View.VISIBLE);
                                                          scrollView_mine.setVisibility(View.GONE);
                                                      }
                                                  })
                                                  .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                                      public void onClick(DialogInterface dialog, int whichButton) {

                                                      }
                                                  })
                                                  .show();

                                      }
                                  }
        );
        txtname = (TextView) layout.findViewById(R.id.txtname);
        txt_banlance = (TextView) layout.findViewById(R.id.textView24q);
        txjf = (TextView) layout.findViewById(R.id.txjf);
        TextView txtlogin = (TextView) layout.findViewById(R.id.txtlogin);
        TextView txtreg = (TextView) layout.findViewById(R.id.txtreg);
        txtjierucount = (TextView) layout.findViewById(R.id.imageView7);
        txtjiechucount = (TextView) layout.findViewById(R.id.textView24);
        layout_goodsmng = (LinearLayout) layout.findViewById(R.id.layout_goodsmng);
        txtwx = (TextView) layout.findViewById(R.id.txtwx);
        txtwx.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The WeChat API object is created and registered on every tap, immediately before
                // sendAuth, which needs wxApi set.
                wxApi = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WECHAT_APP_ID", true);
                wxApi.registerApp("YOUR_WECHAT_APP_ID");
                sendAuth();
            }
        });
        llhxbb = (LinearLayout) layout.findViewById(R.id.llhxbb);
        llhxmm = (LinearLayout) layout.findViewById(R.id.llhxmm);
        llhxmm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), JDTHxPwd.class));
            }
        });
        llhxbb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), JDTBaobiaoListAct.class));
            }
        });
        llcmp = (LinearLayout) layout.findViewById(R.id.llcmp);
        llnolog = (RelativeLayout) layout.findViewById(R.id.llnolog);
        mBtnLogin = (Button) layout.findViewById(R.id.btn_login);
        TextView tv_find_back_psw = (TextView) layout.findViewById(R.id.tv_find_back_psw);
        tv_find_back_psw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), ResetPwdAcitivity.class));
            }
        });
        TextView txtsignup = (TextView) layout.findViewById(R.id.txtsignup);
        txtsignup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), SignUpActivity.class));
            }
        });
        mEditUid = (EditText) layout.findViewById(R.id.edit_uid);
        mEditPsw = (EditText) layout.findViewById(R.id.edit_psw);
        mBtnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });

        layout_goodsmng.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Opening favorites needs a cached user; without one a toast is shown and
                // LoginActivity is opened.
                UserInfo userInfo = DBUtils.getUserInfo();
                if (userInfo == null) {
                    ToastUtils.showToast(getActivity(), "请先登录");
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), JDTShoucangAct.class));
                }

            }
        });
        TextView txtlogin2 = (TextView) layout.findViewById(R.id.txtmreg);
        TextView txtreg2 = (TextView) layout.findViewById(R.id.txtzc);

        txtlogin2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), LoginActivity.class));
            }
        });

        txtreg2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), SignUpActivity.class));
            }
        });


        relwdl = (RelativeLayout) layout.findViewById(R.id.relwdl);

        txtxjcz = (TextView) layout.findViewById(R.id.txtxjcz);
        txtxjcz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Top-up also needs a cached user, but here only the toast is shown and no login
                // screen is opened.
                UserInfo userInfo = DBUtils.getUserInfo();
                if (userInfo == null) {
                    ToastUtils.showToast(getActivity(), "请先登录");
                } else {
                    Intent intent = new Intent(getActivity(), CybChargeMoney.class);
                    startActivity(intent);
                }
            }
        });

        relyjdl = (RelativeLayout) layout.findViewById(R.id.relyjdl);


        LinearLayout lljieru = (LinearLayout) layout.findViewById(R.id.lljieru2);
        lljieru.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(getActivity(), ShowLendList.class);
                startActivity(intent);
            }
        });
        LinearLayout lljiechu = (LinearLayout) layout.findViewById(R.id.lljiechu);

        txtlogin2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), LoginActivity.class));
            }
        });

        txtreg2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), SignUpActivity.class));
            }
        });

        relativeLayout_nologo = (RelativeLayout) layout.findViewById(R.id.relativeLayout_nologo);
        layout_category_topbar = (RelativeLayout) layout.findViewById(R.id.layout_category_topbar);
        scrollView_mine = (ScrollView) layout.findViewById(R.id.scrollView_mine);
        LinearLayout layout_mypalce = (LinearLayout) layout.findViewById(R.id.layout_mypalce);


        LinearLayout layout_mine_order = (LinearLayout) layout.findViewById(R.id.layout_mine_order);
        LinearLayout layout_mngorder = (LinearLayout) layout.findViewById(R.id.layout_mngorder);
        LinearLayout layodut_mine_wallet = (LinearLayout) layout.findViewById(R.id.layodut_mine_wallet);


        layout_mngorder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ShowLendList.class);
                startActivity(intent);
            }
        });


        layout_mine_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), CybUserInfoAct.class);
                // Started with request code 8000.
                startActivityForResult(intent, 8000);
            }
        });

        layodut_mine_wallet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), FeedBackActivity.class));
            }
        });


        edtaddress = (TextView) layout.findViewById(R.id.edtaddress);
        tv_more = (TextView) layout.findViewById(R.id.tv_more);
        edtnick = (TextView) layout.findViewById(R.id.edtnick);
        radboy = (RadioButton) layout.findViewById(R.id.btn_0);
        radgirl = (RadioButton) layout.findViewById(R.id.btn_2);
        tv_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty nickname stops the upload with a toast; any non-empty text goes through
                // updateuserinfo.
                if (edtnick.getText().toString().equals("")) {
                    ToastUtils.showToast(getActivity(), "请输入昵称");
                } else {
                    updateuserinfo();
                }
            }
        });

        imghead = (ImageView) layout.findViewById(R.id.imghead);
        imghead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MineFragment.this.getActivity(), MainPhActivity.class);
                // The photo picker is started with request code 4000; onActivityResult takes the
                // picked paths from a result code of 9527.
                startActivityForResult(intent, 4000);

            }
        });

        layout_mypalce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updatelocation();
            }
        });


        // First-time setup picks the panel from the cached record; later visibility changes redo
        // this in setUserVisibleHint.
        UserInfo userInfo = DBUtils.getUserInfo();
        if (userInfo == null) {
            relwdl.setVisibility(View.VISIBLE);
            relyjdl.setVisibility(View.GONE);

        } else {
            relwdl.setVisibility(View.GONE);
            relyjdl.setVisibility(View.VISIBLE);
            txtname.setText(userInfo.getUsername());

        }

        return layout;
    }

    /**
     * Temporary avatar copy from the last upload, deleted when the server accepts it.
     */
    File file2;
    /**
     * Local path of the picked avatar, set in onActivityResult; it stays empty until a photo is
     * chosen.
     */
    private String imgpath = "";

    /**
     * Builds a WeChat authorization request with the fixed scope and state and sends it through
     * wxApi, which the txtwx handler creates just before calling this.
     */
    private void sendAuth() {
        req = new SendAuth.Req();
        // 授权读取用户信息
        req.scope = WEIXIN_SCOPE;
        // 自定义信息
        req.state = WEIXIN_STATE;
        // 向微信发送请求
        wxApi.sendReq(req);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        try {
            if (isVisibleToUser) {
                UserInfo userInfo = DBUtils.getUserInfo();//获取当前的用户信息
                if (userInfo == null) {
                    relwdl.setVisibility(View.VISIBLE);
                    relyjdl.setVisibility(View.GONE);
                    llnolog.setVisibility(View.VISIBLE);
                    scrollView_mine.setVisibility(View.GONE);
                } else {
                    relwdl.setVisibility(View.GONE);
                    relyjdl.setVisibility(View.VISIBLE);
                    txtname.setText(userInfo.getUsername());
                    updateuserinfo2();
                    llnolog.setVisibility(View.GONE);
                    scrollView_mine.setVisibility(View.VISIBLE);

                    if(userInfo.getCompnay_id()>0) {
                        llcmp.setVisibility(View.VISIBLE);
                    }else{
                        llcmp.setVisibility(View.GONE);
                    }

                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 8001 switches the top bar, the no-logo area, the scroll view and llnolog
        // according to whether a cached user exists.
        if (requestCode == 8001) {
            try {
                UserInfo userInfo = DBUtils.getUserInfo();//获取当前的用户信息
                if (userInfo == null) {
                    relativeLayout_nologo.setVisibility(View.VISIBLE);
                    layout_category_topbar.setVisibility(View.GONE);
                    scrollView_mine.setVisibility(View.GONE);
                    llnolog.setVisibility(View.VISIBLE);
                    scrollView_mine.setVisibility(View.GONE);

                } else {
                    relativeLayout_nologo.setVisibility(View.GONE);
                    layout_category_topbar.setVisibility(View.VISIBLE);
                    scrollView_mine.setVisibility(View.VISIBLE);
                    llnolog.setVisibility(View.GONE);
                    scrollView_mine.setVisibility(View.VISIBLE);

                }
            } catch (Exception e) {
            }
        }
        if (resultCode == 9527) {//处理返回的图片
            // The picked paths arrive as a serializable list inside a bundle extra; exactly one
            // path is displayed, stored in imgpath and uploaded at once, and an empty list or
            // several paths change nothing.
            List<String> cc = (List<String>) data.getBundleExtra("photo_path").getSerializable("photo_path");
            if (cc != null && cc.size() == 1) {
                bitmapUtils.display(imghead, cc.get(0));
                imgpath = cc.get(0);
                updateuserinfo();
            }
        }
        if (resultCode == 8001) {
            UserInfo userInfo = DBUtils.getUserInfo();//获取当前的用户信息
            // The stored avatar value is a path appended to the server host to form the URL, and
            // the nickname field is refilled from the cached record.
            bitmapUtils.display(imghead, "http://www.appserver.example" + userInfo.getUserImg());
            edtnick.setText(userInfo.getNickNname());
        }
        // Result code 54321 only switches between the signed-out and signed-in panels and
        // refreshes the shown name.
        if (resultCode == 54321) {
            try {
                UserInfo userInfo = DBUtils.getUserInfo();//获取当前的用户信息
                if (userInfo == null) {
                    relwdl.setVisibility(View.VISIBLE);
                    relyjdl.setVisibility(View.GONE);
                } else {
                    relwdl.setVisibility(View.GONE);
                    relyjdl.setVisibility(View.VISIBLE);
                    txtname.setText(userInfo.getUsername());
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the cached layout so the next onCreateView can return it to a new container.
        ViewGroup parent = (ViewGroup) layout.getParent();
        parent.removeView(layout);
    }


    /**
     * Dials a number through reflection: it finds TelephonyManager's declared getITelephony, makes
     * it accessible, invokes it on the system service, then looks up dial(String) on the returned
     * object's class and calls it with tel. Each reflection failure is only logged.
     */
    private void dial(String tel) {
        // 获取TelephonyManager的getITelephony方法
        Method getITelephonyMethod = null;
        Class<TelephonyManager> telephonyManagerClass = TelephonyManager.class;
        try {
            getITelephonyMethod = telephonyManagerClass.getDeclaredMethod("getITelephony",
                    (Class[]) null);
            // 暴力反射,获取私有的方法
            getITelephonyMethod.setAccessible(true);
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        try {
            // 获取TelephonyManager
            TelephonyManager telephonyManager = (TelephonyManager) getActivity()
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // 反射调用getITelephony方法
            Object iTelephony = getITelephonyMethod.invoke(telephonyManager,
                    (Object[]) null);
            Class<?> iTelephonyClass = iTelephony.getClass();
            // 拿到系统ITelephony中的dial方法
            Method callMethod = iTelephonyClass.getDeclaredMethod("dial",
                    String.class);
            callMethod.invoke(iTelephony, tel);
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
     * Opens CybSetting with request code 30000.
     */
    private void updatelocation() {
        Intent intent = new Intent(getActivity(), CybSetting.class);
        startActivityForResult(intent, 30000);
    }

    /**
     * Posts act=get_user_info with the cached user id and the hashed password stored by login. On
     * success it shows balance and points, then updates the cached company id, stores company_name
     * as the nickname and saves the record. Nothing happens without a cached user or while
     * updateing is set.
     */
    public void updateuserinfo2() {
        final UserInfo userInfo = DBUtils.getUserInfo();
        if (userInfo != null) {
            if(!updateing) {
                updateing=true;
                RequestParams params = new RequestParams();
                params.addBodyParameter("act", "get_user_info");
                params.addBodyParameter("user_id", userInfo.getMyuserid());
                params.addBodyParameter("password", userInfo.getPwd());
                String url = "https://www.appserver.example/action.php";
                HttpUtils http = new HttpUtils();
                http.configTimeout(1000 * 60);
                http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onLoading(long total, long current, final boolean isUploading) {
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // Cleared before parsing so later refreshes are not blocked by a bad
                        // response.
                        updateing=false;
                        JSONObject object = null;
                        try {
                            object = new JSONObject(responseInfo.result);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            // The balance and points labels show the value over a second line with
                            // a caption; a missing user_money or pay_points throws to the outer
                            // catch, which also skips the company update below.
                            String usermoney = object.getString("user_money");
                            txt_banlance.setText(usermoney+"\n余额");

                            String pay_points = object.getString("pay_points");
                            txjf.setText(pay_points+"\n积分");

                            UserInfo user = DBUtils.getUserInfo();
                            try {

                                // A missing company_id throws to the inner catch, which skips the
                                // company name, the panel toggle and the save; a missing
                                // company_name alone only skips the nickname.
                                user.setCompnay_id(object.getInt("company_id"));
                                try {
                                    user.setNickNname(object.getString("company_name"));
                                }catch (Exception e){}
                                if(user.getCompnay_id()>0) {
                                    llcmp.setVisibility(View.VISIBLE);
                                }else{
                                    llcmp.setVisibility(View.GONE);
                                }



                                if (user != null) {
                                    user.save();
                                }
                            } catch (Exception e) {
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            updateing=false;
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // Failure clears the flag and tries to dismiss the current dialog; balance
                        // and points keep their previous text.
                        updateing=false;
                        try {
                            pd.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }
}
