/*
 * Drives a password-reset screen that takes a phone number, an SMS code and a new password. A
 * shared text watcher enables the submit button only while all three fields look filled in. The
 * get-code button posts a send request, and if the server confirms, a 60-second countdown locks
 * that button. Submitting first checks the code on action.php and only on success calls resetPwd,
 * which posts the new password to user.php and opens LoginActivity. Every request shows loadingbar
 * and each of its callbacks hides it again, while btnyzm's clickable state is shared between
 * getyzm's callbacks and the countdown.
 */
package com.net.sordy.activity.cuoyiban.yzmactivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.net.sordy.activity.LoginActivity;
import com.net.sordy.utils.ToastUtils;

import net.ralvevel.jdtshop.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPwdAcitivity extends Activity implements View.OnClickListener {
    private Button mBtnSignUp;
    private EditText mEditNickname;
    private EditText txtsjh;
    private EditText txtyzm;
    private EditText txtpwd;
    private LinearLayout loadingbar;
    /**
     * Countdown that keeps the get-code button locked. It is created once in onCreate but only
     * started after the server reports that the code was sent.
     */
    private TimeCount time;
    String yzm = "";
    Button btnyzm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.resestpwd);
        loadingbar = (LinearLayout) findViewById(R.id.loadingbar);
        mBtnSignUp = (Button) findViewById(R.id.btn_sign_up);
        txtsjh = (EditText) findViewById(R.id.txtsjh);
        btnyzm = (Button) this.findViewById(R.id.btngetyzm);
        txtpwd = (EditText) findViewById(R.id.txtpwd);
        txtyzm = (EditText) findViewById(R.id.txtyzm);
        // One watcher serves all three fields, so an edit in any of them re-runs setSignable
        // against the current text of every field.
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                ResetPwdAcitivity.this.setSignable();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        txtsjh.addTextChangedListener(watcher);
        txtpwd.addTextChangedListener(watcher);
        txtyzm.addTextChangedListener(watcher);

        mBtnSignUp.setOnClickListener(this);
        findViewById(R.id.img_back).setOnClickListener(this);
        // A total of 60000 ms with a 1000 ms interval gives about one onTick per second for a
        // minute, then onFinish.
        time = new TimeCount(60000, 1000);
        btnyzm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getyzm();
            }
        });
    }

    /**
     * Only lengths are checked, not content. For example, a 10-character phone "1380013800" keeps
     * the button disabled, while 11 characters plus a one-character code and password enable it.
     */
    private void setSignable() {
        if (txtsjh.getText().toString().length() == 11 && txtpwd.getText().toString().length() >= 1
                && txtyzm.getText().toString().length() >= 1) {
            mBtnSignUp.setEnabled(true);
        } else {
            mBtnSignUp.setEnabled(false);
        }
    }

    /**
     * Asks the server to text a verification code to the number in txtsjh, using the same endpoint
     * and JSON reply shape as checkyzm.
     */
    private void getyzm() {
        // Blocks repeat taps while the request is pending. Every failure path below makes the
        // button clickable again, while on success the countdown takes over.
        btnyzm.setClickable(false);
        loadingbar.setVisibility(View.VISIBLE);
        // peekDecorView returns null if the window has no decor view yet, so the keyboard is
        // hidden only when there is a window token to pass.
        View view = getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        loadingbar.setVisibility(View.VISIBLE);
        RequestParams params = new RequestParams();
        String strsjh = txtsjh.getText().toString();
        loadingbar.setVisibility(View.VISIBLE);
        params.addBodyParameter("is_app", "1");
        params.addBodyParameter("act", "send_vcode");
        // The phone text is sent as typed, since setSignable checks only its length and the button
        // is not tied to that check.
        params.addBodyParameter("user_name", strsjh);
        params.addBodyParameter("type", "forget");
        HttpUtils http = new HttpUtils();
        // 60 * 1000 = 60000 ms, matching the countdown length.
        http.configTimeout(60 * 1000);
        // 调用接口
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
                            loadingbar.setVisibility(View.GONE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // If the body is not valid JSON, object stays null and the getInt call
                        // below throws. The outer catch then re-enables the button and shows the
                        // generic failure toast.
                        JSONObject object = null;
                        try {
                            object = new JSONObject(arg0.result);
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        try {
                            int iserror = object.getInt("error");
                            // 判断是否发送成功
                            if (iserror == 0) {
                                ToastUtils.showToast(ResetPwdAcitivity.this,
                                        "验证码" + "证码已发送,请注意查收");
                                btnyzm.setClickable(false);
                                loadingbar.setVisibility(View.GONE);
                                // From here onTick keeps the button disabled each second until
                                // onFinish restores it.
                                time.start();
                            } else {// 发送失败的操作
                                ToastUtils.showToast(ResetPwdAcitivity.this,
                                        "验证码" + "获取失败" + object.getString("content"));
                                btnyzm.setClickable(true);
                                loadingbar.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            btnyzm.setClickable(true);
                            ToastUtils.showToast(ResetPwdAcitivity.this, "验证码" + "获取失败");
                        }
                    }

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        try {
                            loadingbar.setVisibility(View.GONE);
                            btnyzm.setClickable(true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            ToastUtils.showToast(ResetPwdAcitivity.this,
                                    "网络不给力");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Verifies the typed code against the phone number on action.php. The password request in
     * resetPwd is sent only when this reply has error 0, so a rejected code never reaches the
     * password endpoint.
     */
    private void checkyzm() {
        View view = getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        String strsjh = txtsjh.getText().toString();
        String stryzm = txtyzm.getText().toString();
        loadingbar.setVisibility(View.VISIBLE);
        RequestParams params = new RequestParams();
        params.addBodyParameter("is_app", "1");
        params.addBodyParameter("act", "check_smscode");
        params.addBodyParameter("smscode", stryzm);
        params.addBodyParameter("user_name", strsjh);
        HttpUtils http = new HttpUtils();
        http.configTimeout(60 * 1000);
        // 调用接口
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
                        // Hidden before parsing, so the bar disappears even when the reply cannot
                        // be read.
                        try {
                            loadingbar.setVisibility(View.GONE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        JSONObject object = null;
                        try {
                            object = new JSONObject(arg0.result);
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        try {
                            int iserror = object.getInt("error");
                            // On error 0, resetPwd shows loadingbar again for the second request.
                            if (iserror == 0) {
                                resetPwd();
                            } else {
                                ToastUtils.showToast(ResetPwdAcitivity.this,
                                        "验证码错误" + object.getString("content"));
                            }
                        } catch (Exception e) {
                            // A missing or unparsable reply ends here with only a printed stack
                            // trace, so the user sees the loading bar vanish with no message.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        try {
                            loadingbar.setVisibility(View.GONE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            ToastUtils.showToast(ResetPwdAcitivity.this,
                                    "网络不给力");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Posts the phone number, the code again and the new password. This endpoint uses the key
     * "username" rather than "user_name" and omits "is_app".
     */
    private void resetPwd() {
        View view = getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        String strsjh = txtsjh.getText().toString();
        String strpwd = txtpwd.getText().toString();
        String stryzm = txtyzm.getText().toString();
        loadingbar.setVisibility(View.VISIBLE);
        RequestParams params = new RequestParams();
        params.addBodyParameter("act", "resetpass");
        params.addBodyParameter("username", strsjh);
        params.addBodyParameter("smscode", stryzm);
        params.addBodyParameter("password", strpwd);
        HttpUtils http = new HttpUtils();
        http.configTimeout(60 * 1000);
        http.send(HttpRequest.HttpMethod.POST,
                "https://www.shop.example/user.php", params,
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
                            loadingbar.setVisibility(View.GONE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        JSONObject object = null;
                        try {
                            object = new JSONObject(arg0.result);
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        try {
                            // The same null-object and missing-key cases as in the other callbacks
                            // fall through to the catch below, which only prints the trace.
                            int iserror = object.getInt("error");
                            // 判断是否修改成功
                            if (iserror == 0) {
                                ToastUtils.showToast(ResetPwdAcitivity.this,
                                        "修改密码成功");
                                // LoginActivity is started without calling finish(), so this
                                // screen stays on the back stack underneath it.
                                startActivity(new Intent(ResetPwdAcitivity.this,
                                        LoginActivity.class));
                            } else {// 修改失败的操作
                                // Unlike the code-check failure, this toast shows no text from the
                                // server reply.
                                ToastUtils.showToast(ResetPwdAcitivity.this,
                                        "修改密码失败");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        try {
                            loadingbar.setVisibility(View.GONE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            ToastUtils.showToast(ResetPwdAcitivity.this,
                                    "网络不给力");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

    }

    @Override
    public void onClick(View v) {
        // Ids other than the back image and the submit button are ignored. btnyzm has its own
        // anonymous listener, so it never reaches this switch.
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.btn_sign_up:
                checkyzm();
                break;
        }

    }

    /**
     * Inner (non-static) class, so its callbacks can reach the activity's btnyzm directly.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            // Restores both flags. getyzm only toggles clickable, while onTick also clears
            // enabled, so both must be set back here.
            btnyzm.setText("重新获取验证码");
            btnyzm.setClickable(true);
            btnyzm.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            // Re-applied on every tick, so the button stays locked for the whole minute even if
            // another path touches its clickable state meanwhile.
            btnyzm.setClickable(false);
            btnyzm.setEnabled(false);
            // Integer division turns milliseconds into whole seconds. For example, 45300 ms left
            // shows as 45.
            btnyzm.setText(millisUntilFinished / 1000 + "秒后重新获取");
        }
    }

}
