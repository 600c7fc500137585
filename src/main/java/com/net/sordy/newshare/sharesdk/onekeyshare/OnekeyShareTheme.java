package com.net.sordy.newshare.sharesdk.onekeyshare;

/**
 * ShareSDK排版风格 1 深色简版 2 天蓝七行版 可以在此扩展设置好的简单模板
 */
public enum OnekeyShareTheme {
	/** 默认的深色简版 */
	CLASSIC,
	/** 天蓝七行版，简版需要排版到一行时使用 */
	SKYBLUE
}
