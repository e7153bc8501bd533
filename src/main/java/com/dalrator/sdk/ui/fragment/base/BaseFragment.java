/*
 * Builds a screen shell once in onCreate and returns that prebuilt view from onCreateView. It
 * inflates a layout, hides its search-by-key section, and puts the subclass's own view into the
 * list area. An optional custom head view goes into the head area, which is hidden when there is
 * none. Both subclass hooks run inside super.onCreate, so they must not rely on fields that a
 * subclass sets later in its own onCreate.
 */
package com.dalrator.sdk.ui.fragment.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dalrator.sdk.engine.ResourceIndex;

abstract public class BaseFragment extends Fragment {

	View main;

	abstract public View initMySelfView();

	abstract public View initCustomHeadView();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initMainLayout();
	}

	private void initMainLayout() {
		main = View.inflate(getActivity(), ResourceIndex.getResourceId("R.layout.merchants_search_by_key"), null);
		((LinearLayout) main.findViewById(ResourceIndex.getResourceId("R.id.merchants_search_by_keys_layout"))).setVisibility(View.GONE);

		LinearLayout mainLayout = (LinearLayout) main.findViewById(ResourceIndex.getResourceId("R.id.merchants_list_layout"));
		View mySelfView = initMySelfView();
		if (mySelfView != null)
			mainLayout.addView(mySelfView);
		LinearLayout headLayout = (LinearLayout) main.findViewById(ResourceIndex.getResourceId("R.id.custom_head_layout"));
		View customHeadView = initCustomHeadView();
		if (customHeadView != null) {
			headLayout.addView(customHeadView);
			headLayout.setVisibility(View.VISIBLE);
		} else {
			headLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The same View instance is returned on every call.
		return main;
	}
}
