package com.net.sordy.myview;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ToggleButton;

import java.util.List;

/**
 * Drop-down list of the given entries, shown on top of the given container while its toggle is
 * checked. Picking an entry reports its index to OnMenuClick and unchecks the toggle.
 */
public class MenuHelper {
	private FrameLayout container;
	private ToggleButton toggle;
	private ListView menuList;

	/**
	 * @param anchor the toggle the menu drops from; the list spans the container, so only the
	 *            container places it
	 */
	public MenuHelper(Context context, ToggleButton anchor, final OnMenuClick onMenuClick,
			List<String> items, FrameLayout container, ToggleButton toggle) {
		this.container = container;
		this.toggle = toggle;
		menuList = new ListView(context);
		menuList.setBackgroundColor(0xffffffff);
		menuList.setAdapter(new ArrayAdapter<String>(context,
				android.R.layout.simple_list_item_1, items));
		menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onMenuClick.onPopupMenuClick(position);
				MenuHelper.this.toggle.setChecked(false);
				shut();
			}
		});
	}

	public void showMenu() {
		if (menuList.getParent() == null) {
			container.addView(menuList, new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.WRAP_CONTENT));
		}
	}

	public void shut() {
		container.removeView(menuList);
	}
}
