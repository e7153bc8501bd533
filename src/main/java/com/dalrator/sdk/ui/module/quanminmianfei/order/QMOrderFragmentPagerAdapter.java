/*
 * Supplies the order list fragments to a ViewPager through FragmentStatePagerAdapter, taking the
 * count and items straight from the list it was given. getItemPosition reports every item as gone,
 * so each notifyDataSetChanged makes the pager rebuild its pages, and setFragments relies on this
 * when it swaps lists.
 */
package com.dalrator.sdk.ui.module.quanminmianfei.order;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class QMOrderFragmentPagerAdapter extends FragmentStatePagerAdapter {
	private List<QuanminOrderListFragment> fragments;
	/**
	 * Kept so setFragments can remove the replaced fragments from the manager.
	 */
	private FragmentManager fm;

	public QMOrderFragmentPagerAdapter(FragmentManager fm, List<QuanminOrderListFragment> fragments) {
		super(fm);
		this.fm = fm;
		this.fragments = fragments;
	}

	@Override
	public void destroyItem(ViewGroup container, int pos, Object obj) {
		super.destroyItem(container, pos, obj);
	}

	@Override
	public int getCount() {
		// The count follows the shared list, so changes to that list take effect after
		// notifyDataSetChanged.
		return fragments.size();
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE
		return -2;
	}

	@Override
	public QuanminOrderListFragment getItem(int position) {
		// Returns the stored instance rather than creating a new one.
		return fragments.get(position);
	}

	public Object instantiateItem(ViewGroup container, final int position) {

		return super.instantiateItem(container, position);
	}

	/**
	 * Swaps the list and refreshes the pager, then removes the old fragments from the manager and
	 * runs that transaction at once, so the pager does not reuse them.
	 */
	public void setFragments(ArrayList<QuanminOrderListFragment> fragments) {
		List<QuanminOrderListFragment> oldFragments = this.fragments;
		this.fragments = fragments;
		notifyDataSetChanged();
		if (oldFragments != null) {
			FragmentTransaction ft = fm.beginTransaction();
			for (QuanminOrderListFragment f : oldFragments) {
				ft.remove(f);
			}
			ft.commit();
			fm.executePendingTransactions();
		}
	}

}
