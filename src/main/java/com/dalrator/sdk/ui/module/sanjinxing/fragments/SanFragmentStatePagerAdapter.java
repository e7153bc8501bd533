package com.dalrator.sdk.ui.module.sanjinxing.fragments;

import android.support.v4.app.Fragment;
import android.support.v4.app.l;
import android.support.v4.app.o;
import android.support.v4.app.p;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class SanFragmentStatePagerAdapter extends o {
    private l fm;
    private List<SanjinxingBaseFragment> fragments;

    public SanFragmentStatePagerAdapter(l fm) {
        super(fm);
        this.fm = fm;
    }

    public SanFragmentStatePagerAdapter(l fm, List<SanjinxingBaseFragment> list) {
        super(fm);
        this.fm = fm;
        this.fragments = list;
    }

    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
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

    public void setFragments(ArrayList<SanjinxingBaseFragment> arrayList) {
        // On the first call there is no old list, so no transaction is built.
        if (fragments != null) {
            // Drop the old fragments from the fragment manager before swapping the list.
            p transaction = fm.a();
            for (Fragment fragment : fragments) {
                transaction.a(fragment);
            }
            transaction.a();
            fm.b();
        }
        // The new list must be in place before notifyDataSetChanged so that getCount and getItem
        // read it while every page is rebuilt.
        this.fragments = arrayList;
        notifyDataSetChanged();
    }
}
