package com.dalrator.sdk.ui.module.yixiang.recommend;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter over a fixed list of YXRecommendFragment instances; the list passed in is used as
 * is, so changes to it show up only after notifyDataSetChanged.
 */
public class YXFragmentStatePagerAdapter extends FragmentStatePagerAdapter {
    private FragmentManager fm;
    private List<YXRecommendFragment> fragments;

    public YXFragmentStatePagerAdapter(FragmentManager fm) {
        super(fm);
        this.fm = fm;
    }

    public YXFragmentStatePagerAdapter(FragmentManager fm, List<YXRecommendFragment> fragments) {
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
        // Throws if built with the one-argument constructor and setFragments was never called,
        // since fragments is then null.
        return fragments.size();
    }

    @Override
    public YXRecommendFragment getItem(int position) {
        return fragments.get(position);
    }

    // Forces the pager to rebuild every page after notifyDataSetChanged
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }

    public void setFragments(ArrayList<YXRecommendFragment> fragments) {
        // Drop the previously attached fragments from the manager before swapping the list
        if (this.fragments != null) {
            // Removes each old fragment in one transaction and runs it at once, so the manager
            // holds none of the old pages when the new list is shown.
            FragmentTransaction transaction = fm.beginTransaction();
            for (Fragment f : this.fragments) {
                transaction.remove(f);
            }
            transaction.commit();
            fm.executePendingTransactions();
            // the base adapter forgets the removed pages and their saved states
            restoreState(new Bundle(), null);
        }
        // Swap only after the old fragments are gone; otherwise the rebuild triggered by
        // POSITION_NONE could find stale fragments still attached.
        this.fragments = fragments;
        notifyDataSetChanged();
    }
}
