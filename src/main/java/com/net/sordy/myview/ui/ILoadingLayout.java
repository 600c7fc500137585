package com.net.sordy.myview.ui;

public interface ILoadingLayout {
	
	public enum State {
		/**
		 * LOADING is deprecated but kept; removing it breaks any code still referencing it.
		 */
		NONE, RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING, @Deprecated LOADING, NO_MORE_DATA
	}

	/**
	 * 获取状态
	 * @return 状态信息
	 */
	public State getState();

	/**
	 * 拉动特定尺寸刷新布局
	 * @param scaleOfLayout  一定要触发松动刷新的尺寸
	 */
	public void onPull(float scaleOfLayout);

	/**
	 * 设置当前状态
	 * @param state 状态值
	 */
	public void setState(State state);

	/**获取当前尺寸
	 * @return 布局尺寸
	 */
	public int getContentSize();

}
