/*
 * Pages a ViewPager over a list of ZZListFragment supplied by the caller. setFragments swaps that
 * list in three steps: it removes the old fragments through the FragmentManager, clears the base
 * adapter's records, then notifies the pager. Because getItemPosition always answers
 * POSITION_NONE, the pager then instantiates each page again from getItem.
 */
package com.dalrator.sdk.ui.module.zizhuan.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class ZZFragmentStatePagerAdapter extends FragmentStatePagerAdapter {

    private List<ZZListFragment> fragments;

    private FragmentManager fm;

    public ZZFragmentStatePagerAdapter(FragmentManager fm,List<ZZListFragment> fragments) {
        super(fm);
        this.fm = fm;
        this.fragments = fragments;
    }

    /**
     * The empty override skips the base class's removal and state saving, so a page fragment stays
     * in the FragmentManager after the pager moves away from it.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

    }

    @Override
    public ZZListFragment getItem(int i) {
        return fragments.get(i);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager treat every current page as gone on notifyDataSetChanged,
        // so it rebuilds every page from the new list.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object result = super.instantiateItem(container, position);
        return result;
    }

    public void setFragments(ArrayList<ZZListFragment> fragments){
    	
    	// A null old list means there is nothing to remove, and the new list is set at once.
    	if (this.fragments != null) {
			FragmentTransaction ft = fm.beginTransaction();
			for (ZZListFragment f : this.fragments) {
				ft.remove(f);
			}
			ft.commit();
			// Runs the removal now, so the old fragments are gone before the base adapter's state
			// is reset and the pager asks for new pages.
			fm.executePendingTransactions();
			// the base adapter forgets the removed pages and their saved states
			restoreState(new Bundle(), null);
		}
    	
        this.fragments = fragments;
        notifyDataSetChanged();
    }
}
