/*
 * Pages a caller-supplied list of JDShopFragment objects. Because getItemPosition reports
 * POSITION_NONE, each notifyDataSetChanged drops every page and rebuilds it from getItem.
 * setFragments removes the old fragments from the manager and clears the base adapter's saved
 * state before switching to the new list.
 */
package com.dalrator.sdk.ui.module.jdshop;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class JDShopFragmentAdapter extends FragmentStatePagerAdapter {
	private static final String TAG = "LableFragmentPagerAdapter";
	/**
	 * getCount dereferences this list, so when the one-argument constructor is used, setFragments
	 * must run before the pager uses the adapter.
	 */
	private List<JDShopFragment> fragments;
	private FragmentManager fm ;

	public JDShopFragmentAdapter(FragmentManager fm) {
		super(fm);
		this.fm = fm;
	}
	
	public JDShopFragmentAdapter(FragmentManager fm, List<JDShopFragment> fragments) {
		super(fm);
		this.fm = fm;
		this.fragments = fragments;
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
		// Every page counts as gone on each notifyDataSetChanged, so the pager asks getItem again
		// for each position.
		return POSITION_NONE;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// a page setFragments already removed from the manager has no state left to save
		if (((Fragment) object).isAdded()) {
			super.destroyItem(container, position, object);
		}
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		return super.instantiateItem(container, position);
	}

	public void setFragments(ArrayList<JDShopFragment> fragments) {
		if(this.fragments != null){
			FragmentTransaction ft = fm.beginTransaction();
			for(Fragment f:this.fragments){
				ft.remove(f);
			}
			ft.commit();
			// Runs the removals immediately, so the manager no longer holds the old pages when the
			// new list is attached.
			fm.executePendingTransactions();
			// the base adapter forgets the removed pages and their saved states
			restoreState(new Bundle(), null);
		}
		this.fragments = fragments;
		notifyDataSetChanged();
	}
}
