/*
 * A horizontal scroll view that, once setParam has been called, shows or hides edge views on each
 * scroll. The left views show once the content is scrolled past its start, and the right views
 * show while the content still extends past the given screen width.
 */
package com.net.sordy.myview;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

/**
 * 栏目横向滚动条：内容超出屏幕时，按滚动位置显示左右两侧的阴影（可为空）
 */
public class ColumnHorizontalScrollView extends HorizontalScrollView {

	private View ll_content;
	private View leftImage;
	private View rightImage;
	private View leftMore;
	private View rightMore;
	private int mScreenWitdh = 0;
	private Activity activity;

	public ColumnHorizontalScrollView(Context context) {
		super(context);
	}

	public ColumnHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 传入栏目内容、屏幕宽度与左右阴影
	 */
	public void setParam(Activity activity, int mScreenWitdh, View ll_content, View leftImage,
			View rightImage, View leftMore, View rightMore) {
		this.activity = activity;
		this.mScreenWitdh = mScreenWitdh;
		this.ll_content = ll_content;
		this.leftImage = leftImage;
		this.rightImage = rightImage;
		this.leftMore = leftMore;
		this.rightMore = rightMore;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Before setParam both are null, and scrolling only moves the content.
		if (activity == null || ll_content == null) {
			return;
		}
		boolean showLeft = l > 0;
		// E.g. with content 1500 px wide and a 1080 px screen, at l = 0 the right views show and
		// the left ones hide. At l = 420, 1500 > 1500 is false, so the right views hide.
		boolean showRight = ll_content.getWidth() > mScreenWitdh + l;
		show(leftImage, showLeft);
		show(leftMore, showLeft);
		show(rightImage, showRight);
		show(rightMore, showRight);
	}

	private void show(View view, boolean visible) {
		if (view != null) {
			view.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}
}
