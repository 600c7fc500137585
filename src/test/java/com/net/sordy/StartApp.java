/*
 * Builds the launcher activity under Robolectric and writes what its first screen shows as
 * indented text. start prepares the backend and the location fix, waits until the grid holds items
 * and the city label has left its placeholder, then idles the main looper and passes the decor
 * view to print. print walks the view tree depth-first and skips any view that is not VISIBLE,
 * along with everything under it. Of the view with id R.id.pager it walks only the page on screen,
 * while any other ViewPager is reduced to its page count.
 */
package com.net.sordy;

import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.net.sordy.myview.MyGridView;
import com.tencent.map.geolocation.TencentLocationManager;

import net.ralvevel.jdtshop.R;

/**
 * The start command (README): starts the backend stand-in, gives the location stand-in a fix,
 * launches the manifest's launcher activity (Robolectric creates MyApp from the manifest), lets
 * start-up settle and prints what the first screen shows. Not a test: surefire runs it only when
 * named with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		AppTestSupport.startBackend();
		// the device is at Shenzhen's civic centre
		TencentLocationManager.setFix(22.5431, 114.0579, "深圳市", "福中三路2012号");
		// The activity class is read from the manifest's launch intent, so this runs whichever
		// activity is marked as launcher.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("net.ralvevel.jdtshop");
		@SuppressWarnings("unchecked")
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class
				.forName(launch.getComponent().getClassName());
		final Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		try {
			AppTestSupport.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					MyGridView grid = (MyGridView) activity.findViewById(R.id.gridView1);
					TextView city = (TextView) activity.findViewById(R.id.fujina);
					// Ready means the grid adapter has at least one item and the city label shows
					// anything but its placeholder text.
					return grid.getAdapter().getCount() > 0 && !"定位中".equals(city.getText().toString());
				}
			});
		} catch (AssertionError e) {
			System.out.println("(start-up did not finish within 10 s)");
		}
		// 25 rounds of idling with 20 ms sleeps, about half a second, let work that background
		// threads post to the main looper run before printing.
		for (int i = 0; i < 25; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}

		StringBuilder out = new StringBuilder();
		out.append("=== ").append(launcher.getSimpleName()).append(" (first screen) ===\n");
		print(activity.getWindow().getDecorView(), 0, out);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			out.append("=== dialog on top ===\n");
			print(dialog.getWindow().getDecorView(), 0, out);
		}
		if (ShadowToast.getLatestToast() != null) {
			out.append("=== last toast ===\n").append(ShadowToast.getTextOfLatestToast()).append('\n');
		}
		System.out.print(out);
	}

	/** Prints the visible texts of the tree; of a ViewPager only the page on screen. */
	private static void print(View view, int depth, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		String line = null;
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			// An empty TextView falls back to its hint, so empty input fields print their prompt.
			if (text.length() == 0) {
				text = ((TextView) view).getHint();
			}
			if (text != null && text.length() > 0) {
				line = text.toString().replace("\n", " ");
			}
		} else if (view instanceof ImageView && view.getContentDescription() != null) {
			line = "[" + view.getContentDescription() + "]";
		} else if (view instanceof ViewPager && ((ViewPager) view).getAdapter() != null
				&& view.getId() != R.id.pager) {
			line = "[" + ((ViewPager) view).getAdapter().getCount() + " 张横幅]";
		}
		if (line != null) {
			for (int i = 0; i < depth; i++) {
				out.append("  ");
			}
			out.append(line).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View child = group.getChildAt(i);
				// Only the page whose left edge equals the pager's scroll x is kept; with pages at
				// 0, 480 and 960 and scroll x 480, only the second is walked.
				if (view.getId() == R.id.pager && child.getLeft() != view.getScrollX()) {
					continue;
				}
				// Depth grows only under a view that printed a line, so containers without text
				// add no indentation.
				print(child, line == null ? depth : depth + 1, out);
			}
		}
	}
}
