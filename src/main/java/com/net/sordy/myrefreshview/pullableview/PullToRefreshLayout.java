/*
 * A vertical LinearLayout that turns a drag on its Pullable child into a refresh or load-more
 * request. After inflation it adds a hidden header at index 0 and a hidden footer at the end.
 * dispatchTouchEvent moves state from INIT to PULL_DOWN or PULL_UP and, on release past
 * pullDistance, calls autoRefresh or autoLoad to notify the listener. The caller must then call
 * refreshFinish or loadmoreFinish, the only way back to INIT from REFRESHING or LOADING.
 */
package com.net.sordy.myrefreshview.pullableview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.ralvevel.jdtshop.R;

/**
 * 下拉刷新、上拉加载布局：内容为实现了Pullable的View，顶部为刷新头，底部为加载更多
 */
public class PullToRefreshLayout extends LinearLayout {

	/** 刷新、加载的回调 */
	public interface OnRefreshListener {
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}

	public static final int SUCCEED = 0;
	public static final int FAIL = 1;

	/**
	 * A new drag starts only from INIT, so REFRESHING and LOADING block drags until the matching
	 * finish call.
	 */
	private static final int INIT = 0;
	private static final int PULL_DOWN = 1;
	private static final int PULL_UP = 2;
	private static final int REFRESHING = 3;
	private static final int LOADING = 4;

	private int state = INIT;
	private OnRefreshListener mListener;
	private RotateLayout rotateLayout;
	private View headView;
	private TextView stateTv;
	private View loadmoreView;
	private TextView loadstateTv;
	/**
	 * Y of the last ACTION_DOWN. Every move and release measures its distance from here.
	 */
	private float downY;
	/** 松开即刷新、加载的距离 */
	private float pullDistance;

	public PullToRefreshLayout(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		// 60 dp in pixels, e.g. 60 × 2.0 = 120 px on a density-2.0 screen.
		pullDistance = 60 * context.getResources().getDisplayMetrics().density;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		LayoutInflater inflater = LayoutInflater.from(getContext());
		headView = inflater.inflate(R.layout.refresh_head, this, false);
		stateTv = (TextView) headView.findViewById(R.id.state_tv);
		headView.setVisibility(View.GONE);
		// Runs after the XML children exist, so index 0 puts the header above them and the footer
		// lands after them.
		addView(headView, 0);
		loadmoreView = inflater.inflate(R.layout.load_more, this, false);
		loadstateTv = (TextView) loadmoreView.findViewById(R.id.loadstate_tv);
		loadmoreView.setVisibility(View.GONE);
		addView(loadmoreView);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	public void setRotateLayout(RotateLayout rotateLayout) {
		this.rotateLayout = rotateLayout;
	}

	/** 显示刷新头并刷新 */
	public void autoRefresh() {
		state = REFRESHING;
		stateTv.setText("正在刷新...");
		headView.setVisibility(View.VISIBLE);
		if (rotateLayout != null) {
			rotateLayout.setVisibility(View.VISIBLE);
		}
		if (mListener != null) {
			mListener.onRefresh(this);
		}
	}

	/** 显示加载更多并加载 */
	public void autoLoad() {
		state = LOADING;
		loadstateTv.setText("正在加载...");
		loadmoreView.setVisibility(View.VISIBLE);
		if (mListener != null) {
			mListener.onLoadMore(this);
		}
	}

	/** 刷新完成，refreshResult为SUCCEED或FAIL */
	public void refreshFinish(int refreshResult) {
		stateTv.setText(refreshResult == SUCCEED ? "刷新成功" : "刷新失败");
		headView.setVisibility(View.GONE);
		if (rotateLayout != null) {
			rotateLayout.setVisibility(View.GONE);
		}
		state = INIT;
	}

	/** 加载完成，refreshResult为SUCCEED或FAIL */
	public void loadmoreFinish(int refreshResult) {
		loadstateTv.setText(refreshResult == SUCCEED ? "加载成功" : "加载失败");
		loadmoreView.setVisibility(View.GONE);
		state = INIT;
	}

	/**
	 * Returns the first Pullable child, or null, in which case no drag ever starts.
	 */
	private Pullable getPullable() {
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof Pullable) {
				return (Pullable) getChildAt(i);
			}
		}
		return null;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		Pullable pullable = getPullable();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - downY;
			// A drag starts only when the child reports it is at its top (dy > 0) or bottom (dy <
			// 0). While pulling, moves are consumed and not passed on, so the list does not
			// scroll.
			if (state == INIT && pullable != null && dy > 0 && pullable.canPullDown()) {
				state = PULL_DOWN;
				headView.setVisibility(View.VISIBLE);
			} else if (state == INIT && pullable != null && dy < 0 && pullable.canPullUp()) {
				state = PULL_UP;
				loadmoreView.setVisibility(View.VISIBLE);
			}
			if (state == PULL_DOWN) {
				// E.g. with pullDistance 120 px, a finger 90 px below downY shows the pull hint
				// and 130 px shows the release hint.
				stateTv.setText(dy >= pullDistance ? "释放立即刷新" : "下拉刷新");
				return true;
			} else if (state == PULL_UP) {
				loadstateTv.setText(-dy >= pullDistance ? "释放立即加载" : "上拉加载更多");
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		// A cancel is handled like a release, so a cancelled long pull still refreshes or loads.
		case MotionEvent.ACTION_CANCEL:
			float upDy = ev.getY() - downY;
			if (state == PULL_DOWN) {
				if (upDy >= pullDistance) {
					autoRefresh();
				} else {
					headView.setVisibility(View.GONE);
					state = INIT;
				}
				return true;
			} else if (state == PULL_UP) {
				// dy is negative when dragging up, so its negation is compared: up 150 px gives
				// 150 ≥ 120 and loads.
				if (-upDy >= pullDistance) {
					autoLoad();
				} else {
					loadmoreView.setVisibility(View.GONE);
					state = INIT;
				}
				return true;
			}
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
}
