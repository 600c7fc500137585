/*
 * Formats a price as ￥ with two decimals, using Locale.US for the point. For example, 3.5 gives
 * ￥3.50.
 */
package com.net.sordy.utils;

import java.util.Locale;

/**
 * 数字格式化
 */
public class NumberUtils {

	/**
	 * 价格显示为"￥"加两位小数
	 */
	public static String formatPrice(double price) {
		return "￥" + String.format(Locale.US, "%.2f", price);
	}
}
