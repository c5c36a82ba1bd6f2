/*
 * Builds the ticket-query screen as a ViewPager whose one page is a QueryTicketFragment, with two
 * icon-and-text panels above it acting as indicators. Swiping is off, so only a panel click
 * changes pages, and it does so only when that page is not already current. onPageSelected records
 * the index, swaps icons and text colours, then asks the selected BaseFragment to prepare its
 * data. That is the only place in this class where onPrepareData is called, and nothing here sets
 * the indicators for the first page, so their starting look comes from the layout. The activity
 * also acts as a date-set listener, but ignores the date it receives.
 */
package com.sh.southstation.ticket.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sh.southstation.ticket.R;
import com.sh.southstation.ticket.adapter.MyFragmentPagerAdapter;
import com.sh.southstation.ticket.base.BaseFragment;
import com.sh.southstation.ticket.fragment.QueryTicketFragment;
import com.sh.southstation.ticket.util.LogDebugger;

import java.util.ArrayList;

import org.holoeverywhere.app.Activity;
import org.holoeverywhere.app.DatePickerDialog;
import org.holoeverywhere.app.Fragment;
import org.holoeverywhere.widget.DatePicker;
import org.holoeverywhere.widget.LinearLayout;
import org.holoeverywhere.widget.ViewPager;

public class MainQueryActivity extends Activity implements DatePickerDialog.OnDateSetListener {

	private static final String TAG = "MainQueryActivity";

	public ViewPager mPager;
	private ArrayList<Fragment> fragmentsList;
	private FragmentPagerAdapter mAdapter;
	private LinearLayout ind_panel_1;
	private LinearLayout ind_panel_2;
	private TextView ind_txt_1;
	private TextView ind_txt_2;

	private ImageView ind_img_1;
	private ImageView ind_img_2;
	/**
	 * Index of the selected page; the panel click handlers compare against it to skip a switch to
	 * the current page.
	 */
	private int currIndex = 0;

	@Override
	public void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		this.setContentView(R.layout.main_query);
		InitIndView();
		InitViewPager();
	}

	private void InitIndView() {
		ind_panel_1 = (LinearLayout) findViewById(R.id.ind_panel_1);
		ind_panel_1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Guarded so that tapping the panel of the page already shown does not call
				// setCurrentItem again.
				if (currIndex != 0)
					mPager.setCurrentItem(0);
			}
		});

		ind_panel_2 = (LinearLayout) findViewById(R.id.ind_panel_2);
		ind_panel_2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (currIndex != 1)
					mPager.setCurrentItem(1);
			}
		});

		ind_img_1 = (ImageView) findViewById(R.id.ind_img_1);
		ind_img_2 = (ImageView) findViewById(R.id.ind_img_2);
		ind_txt_1 = (TextView) findViewById(R.id.ind_txt_1);
		ind_txt_2 = (TextView) findViewById(R.id.ind_txt_2);
	}

	private void InitViewPager() {
		mPager = (ViewPager) findViewById(R.id.vPager);
		// Up to two pages on each side stay alive, so leaving a page does not destroy its
		// fragment.
		mPager.setOffscreenPageLimit(2);
		// With swiping off, the two panels are the only way to change pages.
		mPager.setSwipeEnabled(false);
		// 初始化界面
		fragmentsList = new ArrayList<Fragment>();

		QueryTicketFragment queryTicketFragment = new QueryTicketFragment();
		fragmentsList.add(queryTicketFragment);

		// 给ViewPager设置适配器
		mAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentsList);
		mPager.setAdapter(mAdapter);
		mPager.setCurrentItem(0);

		// Attached after setCurrentItem(0), so no selection event fires for the first page and its
		// data is not prepared here.
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	public class MyOnPageChangeListener implements android.support.v4.view.ViewPager.OnPageChangeListener {
		@Override
		public void onPageSelected(int index) {
			currIndex = index;
			setIndView(currIndex);
			try {
				// A page that is not a BaseFragment, or a failing onPrepareData, only logs the
				// exception.
				BaseFragment f = (BaseFragment) mAdapter.getItem(currIndex);
				f.onPrepareData();
			} catch (Exception e) {
				LogDebugger.error(TAG, "载入数据 Exception " + e.toString());
			}
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
	}

	/**
	 * Index 0 shows the query icon selected in red and the favourites icon unselected in grey, and
	 * index 1 the reverse; any other index leaves both as they were.
	 */
	private void setIndView(int index) {
		if (index == 0) {
			ind_img_1.setImageResource(R.drawable.app_icon_query_select);
			ind_img_2.setImageResource(R.drawable.app_icon_favorites_unselect);
			ind_txt_1.setTextColor(getResources().getColor(R.color.app_color_red));
			ind_txt_2.setTextColor(getResources().getColor(R.color.app_color_grey));
		} else if (index == 1) {
			ind_img_1.setImageResource(R.drawable.app_icon_query_unselect);
			ind_img_2.setImageResource(R.drawable.app_icon_favorites_select);
			ind_txt_1.setTextColor(getResources().getColor(R.color.app_color_grey));
			ind_txt_2.setTextColor(getResources().getColor(R.color.app_color_red));
		}
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
	}

}
