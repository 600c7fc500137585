/*
 * A GridView that allows a pull down when its first item is shown with its top inside the view,
 * and a pull up when its last item is shown with its bottom inside the view. An empty grid allows
 * both.
 */
package com.net.sordy.myrefreshview.pullableview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * 可下拉刷新、上拉加载的GridView：在顶部时可下拉，在底部时可上拉
 */
public class PullableGridView extends GridView implements Pullable {

	public PullableGridView(Context context) {
		super(context);
	}

	public PullableGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullableGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean canPullDown() {
		if (getCount() == 0) {
			return true;
		}
		View first = getChildAt(0);
		return getFirstVisiblePosition() == 0 && first != null && first.getTop() >= 0;
	}

	@Override
	public boolean canPullUp() {
		if (getCount() == 0) {
			return true;
		}
		if (getLastVisiblePosition() == getCount() - 1) {
			// Child indexes count from the first visible position, e.g. positions 16 to 19 shown
			// puts item 19 at child 19 − 16 = 3.
			View last = getChildAt(getLastVisiblePosition() - getFirstVisiblePosition());
			return last != null && last.getBottom() <= getMeasuredHeight();
		}
		return false;
	}
}
