/*
 * Hosts two fragment pages in a ViewPager, a MyBorrowedListFragment at index FIRST and a
 * MyBorrowAndDeliverGoods at index TWO, which the user reaches by swiping or by tapping txt1 or
 * txt2. ViewPagerListener restyles the two tab labels each time the selected page changes. A
 * broadcast receiver registered in onCreate and unregistered in onDestroy takes count extras and
 * writes them into the tab labels and tv_more, and it may jump to the second page.
 * reloadOnLoanPage lets other code make the second page reload its data.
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
import android.widget.TextView;

import com.net.sordy.fragment.MyBorrowAndDeliverGoods;
import com.net.sordy.fragment.MyBorrowedListFragment;

import java.util.ArrayList;
import java.util.List;

import net.ralvevel.jdtshop.R;

/**
 * 顯示借入,租借中的界面
 * 
 * 
 */
public class ShowBorrowList extends FragmentActivity {

	private ViewPager mViewPager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cybshowborrowlist);
		tv_more = (TextView) findViewById(R.id.tv_more);
		tv_more.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ShowBorrowList.this.finish();

			}
		});

		// 綁定消息廣播
		if (receiver == null) {
			// The filter matches only on the action string, and ShowLendList registers for the
			// same action. Each broadcast therefore reaches both screens, and each receiver
			// decides from its own extras whether to act.
			receiver = new MyReceiver();
			IntentFilter filter = new IntentFilter(
					"broadcast_intent_to_update_txt");
			registerReceiver(receiver, filter);
		}
		mViewPager = (ViewPager) findViewById(R.id.pager);
		txt1 = (TextView) findViewById(R.id.tv_title_news);
		txt2 = (TextView) findViewById(R.id.txtclass);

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
		mViewPager.setOnPageChangeListener(new ViewPagerListener());
		MyBorrowedListFragment p1 = new MyBorrowedListFragment();
		MyBorrowAndDeliverGoods p2 = new MyBorrowAndDeliverGoods();
		// Add order is page order. reloadOnLoanPage and the receiver both rely on index TWO
		// holding the MyBorrowAndDeliverGoods.
		list.add(p1);
		list.add(p2);
		// The adapter reads list on demand, so the fragments must be added before the adapter is
		// set.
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
			// The selected label gets the highlight colour and the selected-tab drawable, and the
			// other label gets #333333 with no background. Any index other than FIRST or TWO
			// leaves both labels as they were.
			if (index == FIRST) {
				txt1.setTextColor(Color.parseColor("#f7b118"));
				txt2.setTextColor(Color.parseColor("#333333"));
				txt1.setBackgroundResource(R.drawable.abs__tab_selected_holo);
				txt2.setBackgroundDrawable(null);
			} else if (index == TWO) {
				txt2.setTextColor(Color.parseColor("#f7b118"));
				txt1.setTextColor(Color.parseColor("#333333"));
				txt2.setBackgroundResource(R.drawable.abs__tab_selected_holo);
				txt1.setBackgroundDrawable(null);
			}
		}
	}

	class MenuAdapter extends FragmentPagerAdapter {
		public MenuAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Returns the instances created in onCreate instead of new ones. While the pager
			// creates its pages through this method, list and the pager therefore hold the same
			// fragment objects.
			return list.get(position);
		}

		@Override
		public int getCount() {
			return list.size();
		}
	}

	private List<Fragment> list = new ArrayList<Fragment>();

	private TextView txt1;

	private TextView txt2;

	private TextView tv_more;

	/**
	 * This is the last non-empty brcount received, stored as text. It starts at "0" so the
	 * receiver's sum can be parsed before any count for this tab has arrived.
	 */
	private String jierucount = "0";

	/**
	 * This is the last non-empty broutcount received, with the same "0" start as jierucount.
	 */
	private String jiechucount = "0";

	/**
	 * Calls initData on the fragment at index TWO. Any exception is caught and ignored, such as an
	 * index error when onCreate has not yet filled list, and in that case the call has no effect.
	 */
	public void reloadOnLoanPage() {
		try {
			MyBorrowAndDeliverGoods m = (MyBorrowAndDeliverGoods) list.get(TWO);
			m.initData();
		} catch (Exception e) {

		}

	}

	private MyReceiver receiver;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
		Log.v("注销广播了", "注销广播了");
	}

	class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, android.content.Intent intent) {
			String updatetxt = intent.getStringExtra("updatetxt");
			String brcount = "";
			String outcount = "";
			try {
				brcount = intent.getStringExtra("brcount");
			} catch (Exception e) {

			}
			try {
				outcount = intent.getStringExtra("broutcount");
			} catch (Exception e) {

			}
			// Acts only when the updatetxt extra equals "updatetxt". A null or empty count keeps
			// the stored value and label for that tab, so a sender can update just one tab.
			if ("updatetxt".equals(updatetxt)) {
				if (brcount != null && !brcount.equals("")) {
					jierucount = brcount;
					txt1.setText("等待取货(" + jierucount + ")");
				}
				if (outcount != null && !outcount.equals("")) {
					jiechucount = outcount;
					txt2.setText("租借中(" + jiechucount + ")");
				}
				// The two stored counts are summed for tv_more, so "2" and "3" give 借入订单(5). With
				// "0" waiting and "3" on loan, the pager jumps to page TWO. A non-numeric stored
				// count makes parseInt throw, and because that is caught, tv_more and the page
				// stay unchanged.
				try {
					int onLoanCount = Integer.parseInt(jiechucount);
					int waitingCount = Integer.parseInt(jierucount);
					tv_more.setText("借入订单(" + (onLoanCount + waitingCount) + ")");
					if (waitingCount == 0 && onLoanCount > 0) {
						mViewPager.setCurrentItem(TWO);
					}
				} catch (Exception ex) {

				}
			}

		}
	}

	/**
	 * These are the page indexes used by the tab clicks, onPageSelected and reloadOnLoanPage, and
	 * they must match the order of list.
	 */
	private static final int FIRST = 0;
	private static final int TWO = 1;

	

}
