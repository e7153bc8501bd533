/*
 * Pager adapter that serves fragments from a list it holds; its destroyItem leaves pages in place,
 * and it reports every page as changed so that notifyDataSetChanged rebuilds all of them.
 * setFragments removes the old fragments from the FragmentManager, resets the base adapter's saved
 * state, and installs the new list.
 */
package com.dalrator.sdk.ui.module.zizhuan.reward;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import com.dalrator.sdk.ui.fragment.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class ZZRewardFragmentStatePagerAdapter extends
		FragmentStatePagerAdapter {

	private FragmentManager fm;
	private List<BaseFragment> fragments;

	public ZZRewardFragmentStatePagerAdapter(FragmentManager fm, List<BaseFragment> fragments) {
		super(fm);
		this.fm = fm;
		this.fragments = fragments;
	}

	public void setFragments(ArrayList<BaseFragment> fragments) {
		if (this.fragments != null) {
			FragmentTransaction ft = fm.beginTransaction();
			for (BaseFragment f : this.fragments) {
				ft.remove(f);
			}
			ft.commit();
			// Runs the removal immediately so the old fragments are gone before the new list is
			// set.
			fm.executePendingTransactions();
			// the base adapter forgets the removed pages and their saved states
			restoreState(new Bundle(), null);
		}
		this.fragments = fragments;
		notifyDataSetChanged();
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes notifyDataSetChanged treat every page as gone and rebuild it, so a
		// replaced list is picked up.
		return POSITION_NONE;
	}

	@Override
	public BaseFragment getItem(int position) {
		// Returns the stored instance, so each position always gets the same fragment object.
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// pages are kept; nothing is destroyed here
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Object instantiateItem = super.instantiateItem(container, position);
		return instantiateItem;
	}

}
