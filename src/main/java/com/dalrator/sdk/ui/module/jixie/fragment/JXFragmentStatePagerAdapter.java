/*
 * Pages a list of list fragments in a ViewPager and lets the whole list be replaced at runtime.
 * Because getItemPosition always answers POSITION_NONE, each notifyDataSetChanged drops every
 * current page and rebuilds the pages from the new list. setFragments first removes the old
 * fragments in one transaction that it commits and executes immediately, and destroyItem then uses
 * isAdded to tell those removed pages apart.
 */
package com.dalrator.sdk.ui.module.jixie.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class JXFragmentStatePagerAdapter extends FragmentStatePagerAdapter {

	private List<JXListFragment> fragments;
	private FragmentManager fm;

	public JXFragmentStatePagerAdapter(FragmentManager fm, List<JXListFragment> fragments) {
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
	public JXListFragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getItemPosition(Object object) {
		// No page keeps its slot across a data change, so a list of the same size with new
		// fragments is still shown fresh.
		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		return super.instantiateItem(container, position);
	}

	public void setFragments(ArrayList<JXListFragment> fragments) {
		if (this.fragments != null) {
			FragmentTransaction ft = fm.beginTransaction();
			for (JXListFragment f : this.fragments) {
				ft.remove(f);
			}
			ft.commit();
			fm.executePendingTransactions();
			// the base adapter forgets the removed pages and their saved states
			restoreState(new Bundle(), null);
		}
		this.fragments = fragments;
		notifyDataSetChanged();
	}

}
