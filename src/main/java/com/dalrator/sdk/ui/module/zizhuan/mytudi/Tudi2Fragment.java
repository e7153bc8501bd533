/*
 * Level-2 variant that sets its level before the TudiFragment onCreate runs.
 */
package com.dalrator.sdk.ui.module.zizhuan.mytudi;

import android.os.Bundle;

public class Tudi2Fragment extends TudiFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setLevel(2);
		super.onCreate(savedInstanceState);
	}

}
