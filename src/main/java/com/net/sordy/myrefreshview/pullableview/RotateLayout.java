/*
 * A FrameLayout that spins its first child a full turn every 800 ms, evenly and without end,
 * whenever it becomes visible, and stops the spin when it is hidden.
 */
package com.net.sordy.myrefreshview.pullableview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;

/**
 * 刷新时显示的旋转布局：可见时其内容不停旋转，由PullToRefreshLayout在刷新时显示、完成后隐藏
 */
public class RotateLayout extends FrameLayout {

	public RotateLayout(Context context) {
		super(context);
	}

	public RotateLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		if (getChildCount() == 0) {
			return;
		}
		View child = getChildAt(0);
		// This callback also fires when an ancestor's visibility changes, so the layout's own
		// visibility is checked too. Each visible change starts a fresh animation, which replaces
		// any running one.
		if (visibility == View.VISIBLE && getVisibility() == View.VISIBLE) {
			RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			rotate.setDuration(800);
			rotate.setRepeatCount(Animation.INFINITE);
			rotate.setInterpolator(new LinearInterpolator());
			child.startAnimation(rotate);
		} else {
			child.clearAnimation();
		}
	}
}
