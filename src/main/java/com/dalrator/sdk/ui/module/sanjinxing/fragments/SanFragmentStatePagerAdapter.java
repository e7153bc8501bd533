package com.dalrator.sdk.ui.module.sanjinxing.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class SanFragmentStatePagerAdapter extends FragmentStatePagerAdapter {
    private FragmentManager fm;
    private List<SanjinxingBaseFragment> fragments;

    public SanFragmentStatePagerAdapter(FragmentManager fm) {
        super(fm);
        this.fm = fm;
    }

    public SanFragmentStatePagerAdapter(FragmentManager fm, List<SanjinxingBaseFragment> list) {
        super(fm);
        this.fm = fm;
        this.fragments = list;
    }

    public void destroyItem(ViewGroup container, int position, Object object) {
        // a page setFragments already removed from the manager has no state left to save
        if (((Fragment) object).isAdded()) {
            super.destroyItem(container, position, object);
        }
    }

    public int getCount() {
        // Throws if the one-argument constructor was used and setFragments has not been called
        // yet, because the list is still null.
        return fragments.size();
    }

    public SanjinxingBaseFragment getItem(int i) {
        return fragments.get(i);
    }

    // Makes the pager rebuild every page when the data set changes.
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }

    public void setFragments(ArrayList<SanjinxingBaseFragment> newFragments) {
        // On the first call there is no old list, so no transaction is built.
        if (fragments != null) {
            // Drop the old fragments from the fragment manager before swapping the list.
            FragmentTransaction transaction = fm.beginTransaction();
            for (Fragment fragment : fragments) {
                transaction.remove(fragment);
            }
            transaction.commit();
            fm.executePendingTransactions();
            // the base adapter forgets the removed pages and their saved states
            restoreState(new Bundle(), null);
        }
        // The new list must be in place before notifyDataSetChanged so that getCount and getItem
        // read it while every page is rebuilt.
        this.fragments = newFragments;
        notifyDataSetChanged();
    }
}
