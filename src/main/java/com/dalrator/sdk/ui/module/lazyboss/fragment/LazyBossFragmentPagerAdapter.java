package com.dalrator.sdk.ui.module.lazyboss.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.l;
import android.support.v4.app.o;
import android.support.v4.app.p;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager over TwoLevelFragment pages; every getItemPosition reports the page as gone so
 * notifyDataSetChanged rebuilds all pages.
 */
public class LazyBossFragmentPagerAdapter extends o {

	private List<TwoLevelFragment> fragments;
	private l fm;

	public LazyBossFragmentPagerAdapter(l fm) {
		super(fm);
		this.fm = fm;
	}

	public LazyBossFragmentPagerAdapter(l fm,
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
		// pages are not destroyed here
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		return super.instantiateItem(container, position);
	}

	/**
	 * The old fragments are removed in one transaction and run at once before the list is swapped,
	 * so pages for the new list start fresh.
	 */
	public void setFragments(ArrayList<TwoLevelFragment> fragments) {
		if (this.fragments != null) {
			p ft = this.fm.a();
			for (Fragment f : this.fragments) {
				ft.a(f);
			}
			ft.a();
			this.fm.b();
		}
		this.fragments = fragments;
		notifyDataSetChanged();
	}

}
