/*
 * Hosts three order-list pages in a pager that cannot be swiped, so the three indicator text views
 * at the top are the only way to change pages. InitIndView wires each indicator to jump to its
 * page. InitViewPager builds the fragments in the order today, untravel, history and installs the
 * page listener. setIndView repaints the indicators. currIndex is shared by the click handlers and
 * the listener, and holds the page last reported as selected, so tapping the tab already shown
 * does nothing. A page's data is loaded when it is selected, and the first page's data is loaded
 * directly at setup.
 */
package com.sh.southstation.ticket.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sh.southstation.ticket.R;
import com.sh.southstation.ticket.adapter.MyFragmentPagerAdapter;
import com.sh.southstation.ticket.base.BaseFragment;
import com.sh.southstation.ticket.fragment.MyOrderListFragment;
import com.sh.southstation.ticket.util.LogDebugger;

import java.util.ArrayList;

import org.holoeverywhere.app.Activity;
import org.holoeverywhere.app.Fragment;
import org.holoeverywhere.widget.ViewPager;

public class MainTicketManageActivity extends Activity {
	private static final String TAG = "MainTicketManageActivity";
	private TextView app_txt_ind1, app_txt_ind2, app_txt_ind3;
	public ViewPager mPager;
	private ArrayList<Fragment> fragmentsList;
	private MyFragmentPagerAdapter mAdapter;

	/**
	 * Index of the page on screen; starts at 0 to match the page chosen in InitViewPager and is
	 * changed only by onPageSelected.
	 */
	private int currIndex = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_ticketmanage);
		// InitIndView must run before InitViewPager, because InitViewPager calls setIndView, which
		// writes to the three indicator views looked up there.
		InitIndView();
		InitViewPager();
	}

	private void InitIndView() {
		app_txt_ind1 = (TextView) findViewById(R.id.app_txt_ind1);
		app_txt_ind1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Skips the call when already on page 0; otherwise the pager's page-change
				// callback updates currIndex, the indicator colours and the page data.
				if (currIndex != 0) {
					mPager.setCurrentItem(0);
				}
			}
		});
		app_txt_ind2 = (TextView) findViewById(R.id.app_txt_ind2);
		app_txt_ind2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (currIndex != 1) {
					mPager.setCurrentItem(1);
				}
			}
		});
		app_txt_ind3 = (TextView) findViewById(R.id.app_txt_ind3);
		app_txt_ind3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (currIndex != 2) {
					mPager.setCurrentItem(2);
				}
			}
		});
	}

	private void InitViewPager() {
		mPager = (ViewPager) findViewById(R.id.vPager);
		// With only three pages, a limit of 3 keeps every page alive, so switching tabs does not
		// rebuild fragments.
		mPager.setOffscreenPageLimit(3);
		// Swiping is off, so pages change only through the indicator clicks.
		mPager.setSwipeEnabled(false);
		fragmentsList = new ArrayList<Fragment>();

		MyOrderListFragment today = new MyOrderListFragment("today");
		MyOrderListFragment untravel = new MyOrderListFragment("untravel");
		MyOrderListFragment history = new MyOrderListFragment("history");
		// Insertion order fixes the page indices: 0 today, 1 untravel, 2 history, matching
		// indicators 1 to 3.
		fragmentsList.add(today);
		fragmentsList.add(untravel);
		fragmentsList.add(history);

		mAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentsList);
		mPager.setAdapter(mAdapter);
		mPager.setCurrentItem(0);
		// The listener is attached only after setCurrentItem(0), so onPageSelected never fires for
		// the first page; the indicator and the first load are therefore done by hand here.
		setIndView(0);
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
		today.onPrepareData();
	}

	/**
	 * 页卡切换监听
	 */
	public class MyOnPageChangeListener implements android.support.v4.view.ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Recording the position first lets the click handlers ignore a tap on the tab now
			// shown.
			currIndex = position;
			setIndView(currIndex);
			// A failure while loading a page's data is logged instead of thrown, and the pager
			// stays on the new page.
			try {
				BaseFragment f = (BaseFragment) mAdapter.getItem(currIndex);
				f.onPrepareData();
			} catch (Exception e) {
				LogDebugger.error(TAG, "载入数据 Exception " + e.toString());
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}

	}

	/**
	 * Resets all three indicators to black on white, then highlights only the one at index; an
	 * index outside 0 to 2 leaves all three plain.
	 */
	private void setIndView(int index) {
		app_txt_ind1.setTextColor(getResources().getColor(android.R.color.black));
		app_txt_ind2.setTextColor(getResources().getColor(android.R.color.black));
		app_txt_ind3.setTextColor(getResources().getColor(android.R.color.black));
		app_txt_ind1.setBackgroundColor(getResources().getColor(android.R.color.white));
		app_txt_ind2.setBackgroundColor(getResources().getColor(android.R.color.white));
		app_txt_ind3.setBackgroundColor(getResources().getColor(android.R.color.white));
		if (index == 0) {
			app_txt_ind1.setTextColor(getResources().getColor(R.color.app_color_grey));
			app_txt_ind1.setBackgroundColor(getResources().getColor(R.color.app_color_bg_black));
		} else if (index == 1) {
			app_txt_ind2.setTextColor(getResources().getColor(R.color.app_color_grey));
			app_txt_ind2.setBackgroundColor(getResources().getColor(R.color.app_color_bg_black));
		} else if (index == 2) {
			app_txt_ind3.setTextColor(getResources().getColor(R.color.app_color_grey));
			app_txt_ind3.setBackgroundColor(getResources().getColor(R.color.app_color_bg_black));
		}
	}
}
