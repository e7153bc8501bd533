/*
 * Keeps a static stack of weak references to UIViewAcitivity instances, so they can be finished
 * one at a time or all at once without keeping them alive.
 */
package com.dalrator.myapp;

import com.dalrator.sdk.ui.stage.base.UIViewAcitivity;

import java.lang.ref.WeakReference;
import java.util.Stack;

public final class ActivityStack {

	private static Stack<WeakReference<UIViewAcitivity>> stack = new Stack<WeakReference<UIViewAcitivity>>();

	public static void clearStack() {
		stack.clear();
	}

	public static void push(UIViewAcitivity uivdAcitivity) {
		// Cleared references stay in the stack until they are removed or the stack is cleared.
		stack.add(new WeakReference<UIViewAcitivity>(uivdAcitivity));
	}

	public static void removeAndFinish(
			WeakReference<UIViewAcitivity> weakVdReference) {
		if (weakVdReference != null) {
			if (weakVdReference.get() != null)
				weakVdReference.get().finish();
			stack.remove(weakVdReference);
		}
	}

	/**
	 * Returns the earliest pushed entry, at index 0, or null when the stack is empty or that
	 * activity has been collected.
	 */
	public static UIViewAcitivity peek() {
		if (stack.size() > 0) {
			UIViewAcitivity obj = stack.get(0).get();
			return obj;
		}
		return null;
	}

	public static void popAndFinish() {
		removeAndFinish(lastReference());
	}

	public static void finishAll() {
		int length = stack.size();
		for (int i = 0; i < length; i++) {
			if (stack.get(i) == null)
				continue;
			UIViewAcitivity _activity = stack.get(i).get();
			if (_activity != null)
				_activity.finish();
		}
		stack.clear();
	}

	/**
	 * Returns the most recently pushed reference, which popAndFinish finishes and removes.
	 */
	public static WeakReference<UIViewAcitivity> lastReference() {
		if (stack.size() > 0) {
			return stack.lastElement();
		}
		return null;
	}

}
