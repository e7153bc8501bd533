package com.dalrator.sdk.ui.module.contacts;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.net.Uri;

/**
 * Loads the contacts query in the background and hands it on as a SortCursor, sorted by pinyin.
 * Like every CursorLoader it loads again when the queried data changes.
 */
@SuppressLint("NewApi")
public class SortCursorLoader extends CursorLoader {

	public SortCursorLoader(Context context, Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		super(context, uri, projection, selection, selectionArgs, sortOrder);
	}

	@Override
	public Cursor loadInBackground() {
		// Runs on the loader's worker thread, so sorting every contact by pinyin stays off the
		// main thread.
		Cursor cursor = super.loadInBackground();
		// A null query result is handed on as null.
		return cursor == null ? null : new SortCursor(cursor);
	}
}
