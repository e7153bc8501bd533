/*
 * Plain node holding a name and its list of child category objects.
 */
package com.dalrator.sdk.ui.module.lazyboss.fragment;

import java.util.List;

public class LazyBossCate_Level_1 {

	public String name;

	public List<LazyBossCate_Level_2> childCates;

}
