/*
 * Video activity subclass of UIViewAcitivity whose onCreate and onConfigurationChanged only defer
 * to the superclass, adding no behaviour of its own.
 */
package com.dalrator.sdk.ui.stage.base;

import android.content.res.Configuration;
import android.os.Bundle;

public class OnlyForVideoActivity extends UIViewAcitivity {

    float width;
    float height;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }
}
