/*
 * Builds a paged message screen whose one page is a MessageShowFragment, fed a URI string made
 * from the current member's id. Two text indicators call setCurrentItem, and swiping is turned
 * off, so pages change only through them. Selecting a page recolours the indicators and asks that
 * page's BaseFragment to load its data. Any failure in that load is logged instead of thrown.
 */
package com.sh.southstation.ticket.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.widget.TextView;

import com.sh.southstation.ticket.R;
import com.sh.southstation.ticket.TicketApplication;
import com.sh.southstation.ticket.adapter.MyFragmentPagerAdapter;
import com.sh.southstation.ticket.base.BaseFragment;
import com.sh.southstation.ticket.config.Config;
import com.sh.southstation.ticket.fragment.MessageShowFragment;
import com.sh.southstation.ticket.network.RequestConstant;
import com.sh.southstation.ticket.util.LogDebugger;

import java.util.ArrayList;

import org.holoeverywhere.app.Activity;
import org.holoeverywhere.app.Fragment;
import org.holoeverywhere.widget.ViewPager;

public class MainMessageManageActivity extends Activity {
	private static final String TAG = "MainTicketManageActivity";
	public ViewPager mPager;
	private ArrayList<Fragment> fragmentsList;
	private FragmentPagerAdapter mAdapter;
	private TextView msgTxtInd1;
	private TextView msgTxtInd2;
	/**
	 * Index of the selected page, updated only in onPageSelected.
	 */
	private int currIndex = 0;

	@Override
	public void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		this.setContentView(R.layout.main_messagemanage);
		InitIndView();
		InitViewPager();
	}

	private void InitIndView() {

		msgTxtInd1 = (TextView) findViewById(R.id.msgTxtInd1);
		msgTxtInd1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mPager.setCurrentItem(0);
			}
		});

		msgTxtInd2 = (TextView) findViewById(R.id.msgTxtInd2);
		msgTxtInd2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mPager.setCurrentItem(1);
			}
		});

	}

	private void InitViewPager() {
		mPager = (ViewPager) findViewById(R.id.vPager);
		// Keeps up to two pages on each side of the current one alive.
		mPager.setOffscreenPageLimit(2);
		mPager.setSwipeEnabled(false);
		// 初始化界面
		fragmentsList = new ArrayList<Fragment>();

		// 查询数据
		String memberId = Config.getUser(TicketApplication.getInstance()).getMemberId();

		// Concatenating with "" turns the returned URI into a String; a null reference would
		// become the text "null".
		MessageShowFragment messageTab = new MessageShowFragment(RequestConstant.getNewConsultUri(memberId) + "");
		fragmentsList.add(messageTab);

		// 给ViewPager设置适配器

		mAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentsList);
		mPager.setAdapter(mAdapter);
		mPager.setCurrentItem(0);
		// The page-change listener is attached only afterwards, so the first indicator look has to
		// be set here by hand.
		setIndView(0);

		mPager.setOnPageChangeListener(new MyOnPageChangeListener());

		// The first page's data is requested directly, because onPageSelected does not run for the
		// initial page.
		messageTab.onPrepareData();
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
	 * Resets both indicators to black on white, then marks the given index with grey text on a
	 * dark background; an index other than 0 or 1 leaves both plain.
	 */
	private void setIndView(int index) {
		msgTxtInd1.setTextColor(getResources().getColor(android.R.color.black));
		msgTxtInd1.setBackgroundColor(getResources().getColor(android.R.color.white));

		msgTxtInd2.setTextColor(getResources().getColor(android.R.color.black));
		msgTxtInd2.setBackgroundColor(getResources().getColor(android.R.color.white));

		if (index == 0) {
			msgTxtInd1.setTextColor(getResources().getColor(R.color.app_color_grey));
			msgTxtInd1.setBackgroundColor(getResources().getColor(R.color.app_color_bg_black));
		} else if (index == 1) {
			msgTxtInd2.setTextColor(getResources().getColor(R.color.app_color_grey));
			msgTxtInd2.setBackgroundColor(getResources().getColor(R.color.app_color_bg_black));
		}
	}
}
