/*
 * Pages a ViewPager through a replaceable list of TwoLevelFragment pages. getItemPosition always
 * reports POSITION_NONE, so every notifyDataSetChanged rebuilds all pages. setFragments first
 * removes the old pages from the FragmentManager so the new list starts clean. getItem and
 * getCount need a list from the two-argument constructor or from setFragments first.
 */
package com.dalrator.sdk.ui.module.lazyboss.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class LazyBossFragmentPagerAdapter extends FragmentStatePagerAdapter {

	private List<TwoLevelFragment> fragments;
	private FragmentManager fm;

	public LazyBossFragmentPagerAdapter(FragmentManager fm) {
		super(fm);
		this.fm = fm;
	}

	public LazyBossFragmentPagerAdapter(FragmentManager fm,
			List<TwoLevelFragment> fragments) {
		super(fm);
		this.fm = fm;
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE
		return -2;
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// pages still in the list are kept, only replaced ones still added are destroyed here
		if ((fragments == null || !fragments.contains(object))
				&& ((Fragment) object).isAdded()) {
			super.destroyItem(container, position, object);
		}
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		return super.instantiateItem(container, position);
	}

	public void setFragments(ArrayList<TwoLevelFragment> fragments) {
		if (this.fragments != null) {
			// The old pages are removed in one transaction and executed at once. They are
			// therefore gone before the parent's state is reset and the new list is installed.
			FragmentTransaction ft = this.fm.beginTransaction();
			for (Fragment f : this.fragments) {
				ft.remove(f);
			}
			ft.commit();
			this.fm.executePendingTransactions();
			// the parent forgets the removed pages and their saved states
			restoreState(new Bundle(), null);
		}
		this.fragments = fragments;
		notifyDataSetChanged();
	}

}
