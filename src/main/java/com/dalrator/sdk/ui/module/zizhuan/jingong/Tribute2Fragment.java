/*
 * Level-2 variant that sets its level before TributeFragment.onCreate sends the first request.
 */
package com.dalrator.sdk.ui.module.zizhuan.jingong;

import android.os.Bundle;

public class Tribute2Fragment extends TributeFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setLevel(2);
		super.onCreate(savedInstanceState);
	}

}
