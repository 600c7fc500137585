/*
 * Callback that receives the index of a clicked popup menu entry.
 */
package com.net.sordy.myview;

public interface OnMenuClick {
	public void onPopupMenuClick(int menuIndex);
}
