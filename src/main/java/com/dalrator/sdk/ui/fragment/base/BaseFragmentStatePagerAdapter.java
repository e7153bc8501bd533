package com.dalrator.sdk.ui.fragment.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class BaseFragmentStatePagerAdapter extends FragmentStatePagerAdapter {

	private FragmentManager fm;
	private List<BaseFragment> fragments;

	public BaseFragmentStatePagerAdapter(FragmentManager fm) {
		super(fm);
		this.fm = fm;
	}

	public BaseFragmentStatePagerAdapter(FragmentManager fm, List<BaseFragment> list) {
		super(fm);
		this.fm = fm;
		this.fragments = list;
	}

	@Override
	public void destroyItem(ViewGroup arg0, int arg1, Object arg2) {
		// a page setFragments already removed from the manager has no state left to save
		if (((Fragment) arg2).isAdded()) {
			super.destroyItem(arg0, arg1, arg2);
		}

	}

	@Override
	public int getCount() {
		// Throws if built with the one-argument constructor and setFragments was never called.
		return fragments.size();
	}

	@Override
	public BaseFragment getItem(int arg0) {
		return fragments.get(arg0);
	}

	// -2 marks every item as changed so the pager rebuilds its pages
	@Override
	public int getItemPosition(Object object) {
		return -2;
	}

	@Override
	public Object instantiateItem(ViewGroup arg0, int arg1) {
		return super.instantiateItem(arg0, arg1);
	}

	/**
	 * Old fragments are removed and the transaction run immediately before swapping the list, so
	 * the pager does not keep stale fragment instances.
	 */
	public void setFragments(ArrayList<BaseFragment> list) {
		if (this.fragments != null) {
			FragmentTransaction ft = fm.beginTransaction();
			for (BaseFragment f : this.fragments)
				ft.remove(f);
			ft.commit();
			fm.executePendingTransactions();
			// the base adapter forgets the removed pages and their saved states
			restoreState(new Bundle(), null);
		}

		this.fragments = list;
		notifyDataSetChanged();
	}
}
