/*
 * Stand-in for ShareSDK's Platform, written from this app's calls; not the real library.
 * Only the types named by the app's share interfaces; nothing in the app shares.
 */
package cn.sharesdk.framework;

public abstract class Platform {

	public static class ShareParams {
	}
}
