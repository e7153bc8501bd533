package com.dalrator.sdk.ui.module.lazyboss.fragment;

/**
 * A second-level category: its id and the two halves of its "level1|level2" name.
 */
public class LazyBossCate_Level_2 {

	public long id;

	/**
	 * Text before the "|"; cateLevel_2 holds the text after it.
	 */
	public String cateLevel_1;

	public String cateLevel_2;

}
