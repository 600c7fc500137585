/*
 * Shows five MyLendListFragment pages in a ViewPager, each created with an "arg" string equal to
 * its page index, "0" through "4". Tapping the labels txt1 to txt5 selects pages 0 to 4.
 * ViewPagerListener highlights the label of the selected page and clears the other four.
 * MyReceiver is registered in onCreate and unregistered in onDestroy, and it listens on the same
 * broadcast action as ShowBorrowList. On a "payok" extra it resets each fragment's order type to
 * that fragment's index and reloads its data.
 */
package com.net.sordy.activity.cuoyiban.mngorder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.net.sordy.fragment.MyLendListFragment;

import java.util.ArrayList;
import java.util.List;

import net.ralvevel.jdtshop.R;

/**
 * 顯示出借入借出記錄的界面
 * 
 * 
 */
public class ShowLendList extends FragmentActivity {

	private ViewPager mViewPager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.showlendlist);
		ImageView img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ShowLendList.this.finish();

			}
		});

		// 綁定消息廣播
		if (receiver == null) {
			// This uses the same action string as ShowBorrowList, but the receiver here ignores
			// the updatetxt count extras and reacts only to the broadcast_intent extra.
			receiver = new MyReceiver();
			IntentFilter filter = new IntentFilter(
					"broadcast_intent_to_update_txt");
			registerReceiver(receiver, filter);
		}
		mViewPager = (ViewPager) findViewById(R.id.pager);
		txt1 = (TextView) findViewById(R.id.tv_title_news);
		txt2 = (TextView) findViewById(R.id.tv_dfk);
		txt3 = (TextView) findViewById(R.id.txtclass);
		txt4 = (TextView) findViewById(R.id.tv_dpj);
		// The layout ids do not follow page order by name. Through the click handlers below,
		// tv_title_news opens page 0, tv_dfk page 1, txtclass page 2, tv_dpj page 3 and tv_ok page
		// 4.
		txt5 = (TextView) findViewById(R.id.tv_ok);

		txt1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mViewPager.setCurrentItem(FIRST);

			}
		});
		txt2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mViewPager.setCurrentItem(TWO);

			}
		});
		// txt5 is wired before txt3 and txt4, but each handler sets its own fixed index, so the
		// order of these calls makes no difference.
		txt5.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mViewPager.setCurrentItem(FIVE);

			}
		});
		txt3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mViewPager.setCurrentItem(THREE);

			}
		});
		txt4.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mViewPager.setCurrentItem(FOUR);

			}
		});
		mViewPager.setOnPageChangeListener(new ViewPagerListener());
		// Each fragment receives its page index as the "arg" string. The receiver later sets the
		// same index as the order type, so page position and the value handed to the fragment must
		// stay in step.
		MyLendListFragment p1 = new MyLendListFragment();
		Bundle bdp1 = new Bundle();
		bdp1.putString("arg", "0");
		p1.setArguments(bdp1);
		MyLendListFragment p2 = new MyLendListFragment();
		Bundle bdp2 = new Bundle();
		bdp2.putString("arg", "1");
		p2.setArguments(bdp2);
		MyLendListFragment p3 = new MyLendListFragment();
		Bundle bdp3 = new Bundle();
		bdp3.putString("arg", "2");
		p3.setArguments(bdp3);
		MyLendListFragment p4 = new MyLendListFragment();
		Bundle bdp4 = new Bundle();
		bdp4.putString("arg", "3");
		p4.setArguments(bdp4);
		MyLendListFragment p5 = new MyLendListFragment();
		Bundle bdp5 = new Bundle();
		bdp5.putString("arg", "4");
		p5.setArguments(bdp5);
		// Add order fixes page order, and it must match the "arg" values above, the index
		// constants and the counter the receiver starts at 0.
		list.add(p1);
		list.add(p2);
		list.add(p3);
		list.add(p4);
		list.add(p5);
		// The adapter reads list on demand, so all five fragments must be added before the adapter
		// is set.
		mViewPager.setAdapter(new MenuAdapter(getSupportFragmentManager()));
	}

	class ViewPagerListener implements OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
			// 不做处理
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			// 不做处理

		}

		@Override
		public void onPageSelected(int index) {
			// Each branch gives the selected label the highlight colour and the selected-tab
			// drawable, and gives the other four #333333 with no background. Every branch sets all
			// five labels, so the result does not depend on the previous page. An index outside 0
			// to 4 changes nothing.
			if (index == FIRST) {
				txt1.setTextColor(Color.parseColor("#e77b17"));
				txt1.setBackgroundResource(R.drawable.abs__tab_selected_holo);
				txt2.setTextColor(Color.parseColor("#333333"));
				txt2.setBackgroundDrawable(null);
				txt3.setTextColor(Color.parseColor("#333333"));
				txt3.setBackgroundDrawable(null);
				txt4.setTextColor(Color.parseColor("#333333"));
				txt4.setBackgroundDrawable(null);
				txt5.setTextColor(Color.parseColor("#333333"));
				txt5.setBackgroundDrawable(null);
			} else if (index == TWO) {
				txt2.setTextColor(Color.parseColor("#e77b17"));
				txt1.setTextColor(Color.parseColor("#333333"));
				txt2.setBackgroundResource(R.drawable.abs__tab_selected_holo);
				txt1.setBackgroundDrawable(null);
				txt3.setTextColor(Color.parseColor("#333333"));
				txt3.setBackgroundDrawable(null);
				txt4.setTextColor(Color.parseColor("#333333"));
				txt4.setBackgroundDrawable(null);
				txt5.setTextColor(Color.parseColor("#333333"));
				txt5.setBackgroundDrawable(null);
			} else if (index == THREE) {
				txt3.setTextColor(Color.parseColor("#e77b17"));
				txt3.setBackgroundResource(R.drawable.abs__tab_selected_holo);
				txt2.setTextColor(Color.parseColor("#333333"));
				txt2.setBackgroundDrawable(null);
				txt1.setTextColor(Color.parseColor("#333333"));
				txt1.setBackgroundDrawable(null);
				txt4.setTextColor(Color.parseColor("#333333"));
				txt4.setBackgroundDrawable(null);
				txt5.setTextColor(Color.parseColor("#333333"));
				txt5.setBackgroundDrawable(null);
			} else if (index == FOUR) {
				txt4.setTextColor(Color.parseColor("#e77b17"));
				txt4.setBackgroundResource(R.drawable.abs__tab_selected_holo);
				txt2.setTextColor(Color.parseColor("#333333"));
				txt2.setBackgroundDrawable(null);
				txt1.setTextColor(Color.parseColor("#333333"));
				txt1.setBackgroundDrawable(null);
				txt3.setTextColor(Color.parseColor("#333333"));
				txt3.setBackgroundDrawable(null);
				txt5.setTextColor(Color.parseColor("#333333"));
				txt5.setBackgroundDrawable(null);
			} else if (index == FIVE) {
				txt5.setTextColor(Color.parseColor("#e77b17"));
				txt5.setBackgroundResource(R.drawable.abs__tab_selected_holo);
				txt2.setTextColor(Color.parseColor("#333333"));
				txt2.setBackgroundDrawable(null);
				txt1.setTextColor(Color.parseColor("#333333"));
				txt1.setBackgroundDrawable(null);
				txt4.setTextColor(Color.parseColor("#333333"));
				txt4.setBackgroundDrawable(null);
				txt3.setTextColor(Color.parseColor("#333333"));
				txt3.setBackgroundDrawable(null);
			}
		}
	}

	class MenuAdapter extends FragmentPagerAdapter {
		public MenuAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Returns the instances built in onCreate, so while the pager creates pages through
			// this method, the fragments the receiver reloads are the ones the pager shows.
			return list.get(position);
		}

		@Override
		public int getCount() {
			return list.size();
		}
	}

	/**
	 * The list is typed as MyLendListFragment so the receiver can call setOrderType and initData
	 * without casts.
	 */
	private List<MyLendListFragment> list = new ArrayList<MyLendListFragment>();

	private TextView txt1;

	private TextView txt2;

	private TextView txt3;
	private TextView txt4;
	private TextView txt5;
	private String jierucount = "0";

	private String jiechucount = "0";

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Any exception from unregisterReceiver is caught and ignored, so a failure there does not
		// skip the log call.
		try {
			unregisterReceiver(receiver);
		} catch (Exception e) {

		}
		Log.v("注销广播了", "注销广播了");
	}

	/**
	 * This field is null until onCreate creates and registers the receiver, and onDestroy
	 * unregisters this same instance.
	 */
	private MyReceiver receiver;

	class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, android.content.Intent intent) {
			String ss = intent.getStringExtra("broadcast_intent");
			// Acts only when the broadcast_intent extra equals "payok". Other broadcasts on this
			// action, such as ShowBorrowList's count updates, are ignored here.
			if ("payok".equals(ss)) {
				try {
					// i counts list positions from 0, so the fragment at page n gets order type n
					// as a string; the third page, for example, gets "2", the same as its "arg".
					// An exception from any fragment ends the loop, leaving the later fragments
					// unrefreshed, and is then ignored.
					int i = 0;
					for (MyLendListFragment f : list) {
						f.setOrderType(i + "");
						f.initData();
						i++;
					}

				} catch (Exception ex) {

				}
			}

		}
	}

	/**
	 * These are the page indexes used by the label clicks and by onPageSelected, and they must
	 * match the positions of the fragments in list.
	 */
	private static final int FIRST = 0;
	private static final int TWO = 1;
	private static final int THREE = 2;
	private static final int FOUR = 3;
	private static final int FIVE = 4;

	
}
