package com.net.sordy.newshare.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

import java.util.HashMap;

public interface ThemeShareCallback {

	/**
	 * @param shares
	 *            key is platform HashMap is ShareParams. ShareSDK is default
	 *            support share parameters.
	 */
	void doShare(HashMap<Platform, HashMap<String, Object>> shares);

}
