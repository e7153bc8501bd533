package com.dalrator.sdk.ui.module.lazyboss;

import android.support.v4.app.Fragment;
import android.support.v4.app.l;
import android.support.v4.app.o;
import android.support.v4.app.p;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class LazyBossProductFragmentAdapter extends o {

	private List<LazyBossProductFragment> fragments;
	private l fm;

	public LazyBossProductFragmentAdapter(l fm,
			List<LazyBossProductFragment> todayDetailsFragments) {
		super(fm);
		this.fm = fm;
		this.fragments = todayDetailsFragments;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		super.destroyItem(container, position, object);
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
		// POSITION_NONE: every page is recreated on notifyDataSetChanged
		return -2;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		return super.instantiateItem(container, position);
	}

	public void setFragments(ArrayList<LazyBossProductFragment> todayDetailsFragments) {
		if (this.fragments != null) {
			p ft = fm.a();
			for (Fragment f : this.fragments) {
				ft.a(f);
			}
			ft.a();
			fm.b();
		}
		this.fragments = todayDetailsFragments;
		notifyDataSetChanged();
	}

}
