/*
 * Feeds a list of YXConsumeFragment pages to a ViewPager through the state-saving fragment pager
 * adapter. Because getItemPosition reports every page as gone, each notifyDataSetChanged rebuilds
 * the live pages from the list. setFragments swaps in a new list after removing the old fragments
 * from the manager and clearing the saved page states, so the new pages start fresh.
 */
package com.dalrator.sdk.ui.module.yixiang.consume;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class YXConsumePagerAdapter extends FragmentStatePagerAdapter {
	private List<YXConsumeFragment> fragments;
	private FragmentManager fm;
	/**
	 * Leaves the list null, so setFragments must be called before the pager asks for a count or an
	 * item.
	 */
	public YXConsumePagerAdapter(FragmentManager fm) {
		super(fm);
		this.fm = fm;
	}
	public YXConsumePagerAdapter(FragmentManager fm, List<YXConsumeFragment> fragments) {
		super(fm);
		this.fm = fm;
		this.fragments = fragments;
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
	public YXConsumeFragment getItem(int position) {
		return fragments.get(position);
	}
	@Override
	public int getItemPosition(Object object) {
		// Every page counts as removed on a data change, so the pager destroys it and asks getItem
		// again.
		return POSITION_NONE;
	}
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		return super.instantiateItem(container, position);
	}
	public void setFragments(ArrayList<YXConsumeFragment> fragments) {
		if (this.fragments != null) {
			// All old pages are removed in one transaction that runs at once, so the manager has
			// let go of them before the new list is shown.
			FragmentTransaction ft = fm.beginTransaction();
			for (Fragment f : this.fragments) {
				ft.remove(f);
			}
			ft.commit();
			fm.executePendingTransactions();
			// the base adapter forgets the removed pages and their saved states
			restoreState(new Bundle(), null);
		}
		// notifyDataSetChanged then makes the pager take its count and pages from the new list.
		this.fragments = fragments;
		notifyDataSetChanged();
	}
}
