/*
 * ViewPager adapter backed by a fragment list from the caller: the page count is the list size,
 * and position i shows element i.
 */
package com.sh.southstation.ticket.adapter;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

import org.holoeverywhere.app.Fragment;

/**
 * 按列表顺序显示页卡的 ViewPager 适配器
 */
public class MyFragmentPagerAdapter extends FragmentPagerAdapter {

	private ArrayList<Fragment> fragmentsList;

	public MyFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
		super(fm);
		// The list is kept by reference, so later changes to it show up in getCount and getItem.
		this.fragmentsList = fragments;
	}

	@Override
	public int getCount() {
		return fragmentsList.size();
	}

	@Override
	public Fragment getItem(int position) {
		return fragmentsList.get(position);
	}
}
