/*
 * Settings screen that routes taps on its rows to other screens, shows the saved user address and
 * handles logout. The address is loaded from DBUtils.getUserInfo on create and again whenever a
 * returning screen reports result code 30001. Logout clears the stored user and the shared static
 * username, broadcasts "logout" on action "broadcast_filter", then opens the main screen.
 */
package com.net.sordy.activity.cuoyiban.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.net.sordy.activity.MainActivity;
import com.net.sordy.activity.cuoyiban.location.MyLocation;
import com.net.sordy.activity.cuoyiban.mngorder.ShowBorrowList;
import com.net.sordy.activity.cuoyiban.mngorder.ShowLendList;
import com.net.sordy.activity.cuoyiban.yzmactivity.ResetPwdAcitivity;
import com.net.sordy.bean.IntelComInfo;
import com.net.sordy.bean.UserInfo;
import com.net.sordy.utils.DBUtils;
import com.net.sordy.utils.ToastUtils;

import net.ralvevel.jdtshop.R;

/**
 * 设置页
 */
public class CybSetting extends Activity implements View.OnClickListener {
    private String icon;
    private String uid;
    /**
     * Refreshed in onCreate and onActivityResult from the stored user info.
     */
    private TextView edtaddress;
    private View layout;
    private View mViewLogined, mViewNotLogined;
    private ImageView mImgUserIcon;
    private TextView mTvUid;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cybsetting);

        findViewById(R.id.layout_mine_order).setOnClickListener(this);
        findViewById(R.id.layout_mine_wallet).setOnClickListener(this);
        findViewById(R.id.layout_mine_messages).setOnClickListener(this);
        edtaddress=(TextView) findViewById(R.id.edtaddress);
        TextView txtback=(TextView) findViewById(R.id.tv_more);
        txtback.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        findViewById(R.id.layout_mine_collects).setOnClickListener(this);
        findViewById(R.id.layout_mine_orderout).setOnClickListener(this);
        // A null user info leaves the address label as laid out.
        UserInfo info=DBUtils.getUserInfo();
        if (info!=null) {
			edtaddress.setText(info.getUserAddress());
		}
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch(v.getId()){
            case R.id.layout_mine_order:
            	// The borrow list opens only when a username is set; otherwise the tap does
            	// nothing.
            	if (IntelComInfo.username!=null&&!IntelComInfo.username.equals("")) {
					startActivity(new Intent(this,ShowBorrowList.class));
            	}
            	break;
            case R.id.layout_mine_wallet:
            	intent = new Intent(this,MyLocation.class);
            	// Request code 30000 is sent, but onActivityResult looks only at result code
            	// 30001.
            	startActivityForResult(intent, 30000);
                break;
            case R.id.layout_mine_orderout:
            	startActivity(new Intent(this,ShowLendList.class));
            	break;
            case R.id.layout_mine_collects:
                startActivity(new Intent(this,ResetPwdAcitivity.class));
            	break;
            case R.id.layout_mine_messages:
            	// The stored user and the static username are cleared before the broadcast, so
            	// receivers handling "logout" see the logged-out state; this screen itself is not
            	// finished.
            	DBUtils.deleteUserInfo();
            	IntelComInfo.username="";
            	ToastUtils.showToast(this,"安全退出了");
            	Intent intentd = new Intent(this, MainActivity.class);
				Intent intent2 = new Intent();
				intent2.setAction("broadcast_filter");
				intent2.putExtra("broadcast_intent", "logout");
				this.sendBroadcast(intent2);
				startActivity(intentd);
            	break;
            default:
                break;
        }
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request code is not checked, so any returning screen that sets result 30001 triggers
		// the address reload.
		if(resultCode==30001){
			UserInfo userInfo = DBUtils.getUserInfo();
			if (userInfo!=null) {
				edtaddress.setText(userInfo.getUserAddress());
			}
		}
	}
}
