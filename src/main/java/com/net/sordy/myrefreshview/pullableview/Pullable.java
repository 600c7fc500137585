package com.net.sordy.myrefreshview.pullableview;

/**
 * Separate type from the myowenpullview Pullable; implementing one does not satisfy the other.
 */
public interface Pullable {
	/**
	 * 判断是否可以下拉，如果不需要下拉功能可以直接return false
	 * 
	 * @return 是否可以下拉
	 */
	boolean canPullDown();

	/**
	 * 判断是否可以上拉，如果不需要上拉功能可以直接return false
	 * 
	 * @return 是否可以上拉
	 */
	boolean canPullUp();
}
