package com.net.sordy.newshare.sharesdk.onekeyshare;

import android.graphics.Bitmap;
import android.view.View;

/**
 * 自定义Logo参数
 */
public class CustomerLogo {

	/** Logo的可用显示 */
	public Bitmap enableLogo;
	/** Logo不可用时显示 */
	public Bitmap disableLogo;
	/** Logo下方的文字 */
	public String label;
	/** Logo的单击事件 */
	public View.OnClickListener listener;

}
