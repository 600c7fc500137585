/*
 * Package-private callback that receives a clicked view and an integer flag.
 */
package com.net.sordy.fragment;

import android.view.View;

interface onPagerClick {
	public void pagerDoSomething(View view, int flag);
}
