/*
 * Level-1 variant that sets its level before the TudiFragment onCreate runs.
 */
package com.dalrator.sdk.ui.module.zizhuan.mytudi;

import android.os.Bundle;

public class Tudi1Fragment extends TudiFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setLevel(1);
		super.onCreate(savedInstanceState);
	}

}
