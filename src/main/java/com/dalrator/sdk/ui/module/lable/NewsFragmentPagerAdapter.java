package com.dalrator.sdk.ui.module.lable;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pager over a fixed list of NewsFragment instances that this adapter does not copy.
 */
public class NewsFragmentPagerAdapter extends FragmentStatePagerAdapter {

	private List<NewsFragment> fragments;
	private FragmentManager fm;

	public NewsFragmentPagerAdapter(FragmentManager fm,
			List<NewsFragment> fragments) {
		super(fm);
		this.fm = fm;
		this.fragments = fragments;
		// The first page starts with its dialog allowed and all others suppressed.
		controlFragmentDialog(0);
	}

	/**
	 * Exactly one fragment, at loadIndex, gets hideDialog(false). An out-of-range index suppresses
	 * all of them.
	 */
	public void controlFragmentDialog(int loadIndex) {
		int fragmentSize = fragments.size();
		for (int i = 0; i < fragmentSize; i++) {
			NewsFragment fragment = fragments.get(i);
			if(i == loadIndex){
				fragment.hideDialog(false);
			}else{
				fragment.hideDialog(true);
			}

		}
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	/**
	 * Every page is reported as changed, so notifyDataSetChanged re-instantiates all pages.
	 */
	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE
		return -2;
	}

	public void setFragments(List<NewsFragment> fragments) {
		if (this.fragments != null) {
			FragmentTransaction ft = fm.beginTransaction();
			for (Fragment f : this.fragments) {
				ft.remove(f);
			}
			ft.commit();
			fm.executePendingTransactions();
			// the parent forgets the removed pages and their saved states
			restoreState(new Bundle(), null);
		}
		this.fragments = fragments;
		notifyDataSetChanged();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Object obj = super.instantiateItem(container, position);

		return obj;
	}

	/**
	 * Only pages no longer in the list are destroyed, so pages are never removed when they scroll off screen.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// pages still in the list are kept, only replaced ones still added are destroyed here
		if ((fragments == null || !fragments.contains(object))
				&& ((Fragment) object).isAdded()) {
			super.destroyItem(container, position, object);
		}
	}
}
