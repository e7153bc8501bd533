/*
 * Serves a caller-supplied list of product fragments to a ViewPager as state-saving pages.
 * setFragments removes every old fragment in one committed transaction, runs it at once, clears
 * the base adapter's saved states, then notifies the pager; as getItemPosition reports each page
 * as gone, all pages are rebuilt from the new list.
 */
package com.dalrator.sdk.ui.module.lazyboss;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class LazyBossProductFragmentAdapter extends FragmentStatePagerAdapter {

	/**
	 * Held by reference, not copied, so getCount and getItem read the caller's list and positions
	 * index straight into it.
	 */
	private List<LazyBossProductFragment> fragments;
	private FragmentManager fm;

	public LazyBossProductFragmentAdapter(FragmentManager fm,
			List<LazyBossProductFragment> todayDetailsFragments) {
		super(fm);
		this.fm = fm;
		this.fragments = todayDetailsFragments;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// a page setFragments already removed from the manager has no state left to save
		if (((Fragment) object).isAdded()) {
			super.destroyItem(container, position, object);
		}
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE: every page is recreated on notifyDataSetChanged
		return -2;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		return super.instantiateItem(container, position);
	}

	public void setFragments(ArrayList<LazyBossProductFragment> todayDetailsFragments) {
		if (this.fragments != null) {
			FragmentTransaction ft = fm.beginTransaction();
			for (Fragment f : this.fragments) {
				ft.remove(f);
			}
			ft.commit();
			// Runs the removals now, so they finish before the saved states are cleared and the
			// pager rebuilds its pages.
			fm.executePendingTransactions();
			// the base adapter forgets the removed pages and their saved states
			restoreState(new Bundle(), null);
		}
		this.fragments = todayDetailsFragments;
		notifyDataSetChanged();
	}

}
