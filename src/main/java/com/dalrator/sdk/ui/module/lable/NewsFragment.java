/*
 * Hosts one SpotliveModule as a pager page, built from the Bundle that LableModule fills. onCreate
 * runs initModule, which reads the arguments and writes them to the SpotLiveEngine.userInfo
 * preferences. It then has the engine make the module for that type, theme and layout, and starts
 * the module with the page's transaction unless it is already added. onCreateView returns the
 * module itself as the page view, and onDestroyView pauses it. recycle and recycleListener release
 * the module and unregister its transaction.
 */
package com.dalrator.sdk.ui.module.lable;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ui.module.base.SpotliveModule;

public class NewsFragment extends Fragment {

	private SpotliveModule spotliveModule;

	private boolean hideLoginTitleLayout = false;

	public void hideLoginTitleLayout() {
		hideLoginTitleLayout = true;
	}

	public void hideDialog(boolean hideDialog) {
		this.hideDialog = hideDialog;

	}

	private boolean hideDialog = false;
	private int fragment_type;
	private String fragment_theme;
	private Long fragment_transactionId, fragment_parentId, fragment_spotLayout;
	private AyTransaction transaction;

	private void initModule() {
		// Without an engine instance, MousekeTools.startDalrator is called and the activity is
		// finished; the code below still runs.
		if (SpotLiveEngine.instance == null) {
			MousekeTools.startDalrator(getActivity());
			getActivity().finish();
		}

		Bundle arguments = getArguments();
		// With no arguments no module is built, so spotliveModule stays null and onCreateView
		// returns null.
		if (arguments != null) {
			fragment_type = arguments.getInt("fragment_type");
			fragment_theme = arguments.getString("fragment_theme");
			// getLong yields 0 for a missing key, and the result is boxed into these Long fields.
			fragment_transactionId = arguments
					.getLong("fragment_transactionId");
			fragment_parentId = arguments.getLong("fragment_parentId");
			fragment_spotLayout = arguments.getLong("fragment_spotLayout");
			transaction = new AyTransaction(fragment_transactionId,
					fragment_parentId);
			transaction.setSpotLayout(fragment_spotLayout);

			if (SpotLiveEngine.userInfo == null) {
				SpotLiveEngine.userInfo = getActivity().getSharedPreferences(
						"next_ui", 0);
			}
			if (SpotLiveEngine.instance == null) {
				SpotLiveEngine.instance = SpotLiveEngine
						.getInstance(getActivity());
			}
			// Each value is committed in its own edit to the shared preferences, so the most
			// recently created page's values overwrite those of earlier pages.
			SpotLiveEngine.userInfo
					.edit()
					.putLong(
							"itemId",
							fragment_transactionId == null ? AppHelper.invalidId
									: fragment_transactionId).commit();

			SpotLiveEngine.userInfo
					.edit()
					.putLong(
							"parentId",
							fragment_parentId == null ? AppHelper.invalidId
									: fragment_parentId).commit();
			SpotLiveEngine.userInfo
					.edit()
					.putLong("spotlayout",
							fragment_spotLayout == null ? 0 : fragment_spotLayout)
					.commit();
			SpotLiveEngine.userInfo.edit().putInt("type", fragment_type)
					.commit();
			SpotLiveEngine.userInfo.edit().putString("theme", fragment_theme)
					.commit();

			spotliveModule = SpotLiveEngine.instance.makeModuleTypeInstance(
					fragment_type, fragment_theme, fragment_spotLayout,
					getActivity());
			// The task tag is the current time in milliseconds, as a string.
			spotliveModule.setTaskTag(""+System.currentTimeMillis());
			spotliveModule.initSpotliveModuleUi();
			// Uses this fragment's child manager, so fragments the module adds are nested in this
			// page.
			spotliveModule.setFragmentManager(getChildFragmentManager());

			hideTitle();
			spotliveModule.hideLoginTitleLayout();
		}

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initModule();

		// Starts the module only once; a module already added is not started again.
		if (spotliveModule != null && !spotliveModule.spotliveModuleHasAdd()) {
			spotliveModule.hideDialog(true);
			spotliveModule.setAndStart(transaction);
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return spotliveModule;
	}

	@Override
	public void onDestroy() {

		super.onDestroy();

	}

	/**
	 * Pauses the module when the view is torn down. Nothing is paused when no module was built.
	 */
	@Override
	public void onDestroyView() {

		if (spotliveModule != null) {
			spotliveModule.spotliveOnPause();
		}

		super.onDestroyView();
	}

	/**
	 * 此方法参照moduleView原生的已设置的清理
	 */
	public void recycle() {
		if (spotliveModule != null) {
			spotliveModule.ayRecycle();
		}
	}

	/**
	 * 此方法参照清理系统调用的listner
	 */
	public void recycleListener() {
		SpotLiveEngine.spotliveModelHandler.unRegisterLevel(transaction);

	}

	/**
	 * Requires initModule to have built the module.
	 */
	public void sendImagePath(String path) {
		spotliveModule.sendInitImageMessage(path);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

	}

	private void hideTitle() {
		spotliveModule.hideTitle();
	}

	public void showTitle() {
		spotliveModule.showTitle();
	}

	/**
	 * Resumes the module, if one was built.
	 */
	public void updateUi() {
		if (spotliveModule != null) {
			spotliveModule.spotliveOnResume();
		}
	}

}
