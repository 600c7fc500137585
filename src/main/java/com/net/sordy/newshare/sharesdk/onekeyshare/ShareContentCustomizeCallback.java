package com.net.sordy.newshare.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

/** 编辑内容分享到不同平台内容回调接口 */
public interface ShareContentCustomizeCallback {

	/** 暴露OnekeyShare里面的API供编辑 */
	void onShare(Platform platform, Platform.ShareParams paramsToShare);

}
