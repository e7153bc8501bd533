/*
 * Module that adds no views or data: starting it only calls syncDate(false) and then the base
 * setAndStart.
 */
package com.dalrator.sdk.ui.module.zizhuan;

import android.content.Context;

import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ui.module.base.SpotliveModule;

/**
 * 土地贡献值
 */
public class M_TributeOfTudi extends SpotliveModule {
    public M_TributeOfTudi(Context context) {
        super(context);
    }

    @Override
    public void setAndStart(AyTransaction ayTransaction) {
        syncDate(false);
        super.setAndStart(ayTransaction);
    }
}
