package com.dalrator.sdk.ui.module.yixiang.consume;

import com.dalrator.sdk.ui.module.yixiang.recommend.YXSimpleAdapter;

/**
 * Rows of a consume page. The page has the same phone, name and amount header as the recommend
 * page, so the rows are laid out the same way.
 */
public class YXConsumeAdapter extends YXSimpleAdapter {
}
