/*
 * Indexes the public int fields of a named class's nested classes into a map keyed "R.<nested
 * class>.<field>", so ids can be looked up by text name. mountRessources must run first; until
 * then, every lookup returns 0.
 */
package com.dalrator.sdk.engine;

import com.dalrator.sdk.tools.AyLog;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class ResourceIndex {

	private static Map<String, Integer> resourceIds = null;

	public static int getResourceId(String resId) {
		// Returns 0 before mounting and for an unknown name. For example, "R.layout.main" returns
		// that field's value once it has been indexed.
		Integer i = (resourceIds == null) ? Integer.valueOf(0) : resourceIds.get(resId);
		return (i == null) ? 0 : i;
	}

	/** Callers' other names for getResourceId: the same lookup, 0 for an unknown name. */
	public static int getResId(String resId) {
		return getResourceId(resId);
	}

	public static int getId(String resId) {
		return getResourceId(resId);
	}

	public static int getIdentifier(String resId) {
		return getResourceId(resId);
	}

	public static int resolve(String resId) {
		return getResourceId(resId);
	}

	@SuppressWarnings("rawtypes")
	public static void mountRessources(String classPath) {
		// Remounting clears the old entries, so the map holds only the most recently indexed
		// class.
		if (resourceIds == null)
			resourceIds = new HashMap<String, Integer>();
		else
			resourceIds.clear();
		Class rClass = null;
		try {
			rClass = Class.forName(classPath);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		Class<?>[] classes = rClass.getDeclaredClasses();
		for (Class c : classes) {
			Field[] flds = c.getFields();
			for (Field f : flds) {
				try {
					f.setAccessible(true);
					// Only plain int fields are kept; arrays such as int[] are skipped.
					if (f.getType() == int.class) {
						// getInt(null) reads a static field. The key prefix is always "R.",
						// whatever the outer class is named.
						resourceIds.put("R." + c.getSimpleName() + "." + f.getName(), f.getInt(null));
					}
				} catch (Exception e) {
					// A field that cannot be read is logged and skipped, and indexing continues.
					AyLog.d("Dalrator", "Error during Ressource indexation!");
				}
			}
		}
	}

	public static int size() {
		return resourceIds == null ? 0 : resourceIds.size();
	}
}
