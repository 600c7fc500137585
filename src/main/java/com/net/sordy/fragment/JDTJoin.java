/*
 * Shows on the join tab either a sign-in prompt or the username of the stored account, read
 * through DBUtils.getUserInfo. The view is built once and cached in layout, so later onCreateView
 * calls return it without reading the user again. Only an activity result with code 54321
 * refreshes the text, whatever the request code.
 */
package com.net.sordy.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.net.sordy.bean.UserInfo;
import com.net.sordy.utils.DBUtils;

import net.ralvevel.jdtshop.R;

/**
 * 加盟 tab of MainActivity. MainActivity forwards onActivityResult(12345, 54321) after a login or
 * logout, and the tab then shows the account that would apply.
 */
public class JDTJoin extends Fragment {
	private View layout;
	private TextView txtname;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (layout != null) {
			return layout;
		}
		layout = inflater.inflate(R.layout.jdtjoin, container, false);
		txtname = (TextView) layout.findViewById(R.id.txtname);
		showUser();
		return layout;
	}

	private void showUser() {
		UserInfo userInfo = DBUtils.getUserInfo();
		if (userInfo == null) {
			txtname.setText("登录后申请加盟");
		} else {
			txtname.setText("申请账号：" + userInfo.getUsername());
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The txtname check skips results that arrive before the view has been built.
		if (resultCode == 54321 && txtname != null) {
			showUser();
		}
	}
}
