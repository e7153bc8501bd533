/*
 * Puts a GridView built in code into the tool view, in place of its children, but only when that
 * view is a ViewGroup. The adapter gives one text cell per code point from U+1F600 to U+1F64F, 80
 * faces in all, and then one delete cell. Clicks go to the listener from setFaceOpreateListener
 * and are ignored while it is unset. Each picked face is drawn into a new bitmap at faceSize and
 * handed on as an ImageSpan whose source is the lowercase hex code in brackets.
 */
package com.dalrator.sdk.ui.view.emoji;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

/**
 * The face panel under an input box: a grid of the Unicode emoticons (U+1F600 to U+1F64F) with a
 * delete key at the end, built into the given tool view. A picked face is handed to the
 * OnFaceOprateListener as "[code]" text under a picture of the face (ParseEmojiMsgUtil.convertToMsg
 * turns it into the emoji for sending); the delete key asks the listener to delete.
 */
public class SelectFaceHelper {

	private static final int FIRST_FACE = 0x1F600;
	private static final int LAST_FACE = 0x1F64F;
	/**
	 * 80 faces in 8 columns make 10 full rows, so the delete cell sits alone on an eleventh row.
	 */
	private static final int COLUMNS = 8;

	private Context context;
	private OnFaceOprateListener mFaceOpreateListener;
	/**
	 * 20 sp turned into pixels once, so later sizes in this class are given in px.
	 */
	private float faceSize;

	public interface OnFaceOprateListener {
		void onFaceSelected(SpannableString spanEmojiStr);

		void onFaceDeleted();
	}

	public SelectFaceHelper(Context context, View toolView) {
		this.context = context;
		faceSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20,
				context.getResources().getDisplayMetrics());
		// Any other view is left as it is; the helper then shows nothing but can still be created.
		if (toolView instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) toolView;
			group.removeAllViews();
			group.addView(createGrid(), new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}

	public void setFaceOpreateListener(OnFaceOprateListener listener) {
		mFaceOpreateListener = listener;
	}

	private int faceCount() {
		// 0x1F64F - 0x1F600 + 1 = 80.
		return LAST_FACE - FIRST_FACE + 1;
	}

	private GridView createGrid() {
		GridView grid = new GridView(context);
		grid.setNumColumns(COLUMNS);
		grid.setBackgroundColor(Color.rgb(245, 245, 245));
		grid.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				// the faces and the delete key
				return faceCount() + 1;
			}

			@Override
			public Object getItem(int position) {
				return position;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A recycled cell gets gravity, padding, size and text set again, so nothing from
				// its previous position remains.
				TextView cell = convertView instanceof TextView ? (TextView) convertView
						: new TextView(context);
				cell.setGravity(Gravity.CENTER);
				int pad = (int) (faceSize / 3);
				cell.setPadding(0, pad, 0, pad);
				// The size is given in px because faceSize is already in pixels; giving it in sp
				// would scale it twice.
				cell.setTextSize(TypedValue.COMPLEX_UNIT_PX, faceSize * 1.2f);
				if (position < faceCount()) {
					cell.setText(new String(Character.toChars(FIRST_FACE + position)));
				} else {
					cell.setText("\u232B");
				}
				return cell;
			}
		});
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mFaceOpreateListener == null)
					return;
				// Positions 0 to 79 are faces; 80 is the delete cell.
				if (position < faceCount()) {
					mFaceOpreateListener.onFaceSelected(makeFace(FIRST_FACE + position));
				} else {
					mFaceOpreateListener.onFaceDeleted();
				}
			}
		});
		return grid;
	}

	/** "[code]" shown as a picture of the face */
	private SpannableString makeFace(int codePoint) {
		// Integer.toHexString writes lowercase, so U+1F600 gives "[1f600]".
		String source = "[" + Integer.toHexString(codePoint) + "]";
		String chars = new String(Character.toChars(codePoint));
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(faceSize);
		Paint.FontMetrics fm = paint.getFontMetrics();
		int width = (int) Math.ceil(paint.measureText(chars));
		// The bitmap is as high as the font's ascent to descent, so glyphs that reach below the
		// baseline still fit.
		int height = (int) Math.ceil(fm.descent - fm.ascent);
		// Both sizes are at least 1 px, because Bitmap.createBitmap rejects a size of 0.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height),
				Bitmap.Config.ARGB_8888);
		// With the baseline at -ascent, the glyph's top lines up with the top of the bitmap.
		new Canvas(bitmap).drawText(chars, 0, -fm.ascent, paint);
		BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
		// ImageSpan sizes the face from the drawable's bounds, so they must be set here.
		drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
		SpannableString face = new SpannableString(source);
		face.setSpan(new ImageSpan(drawable, source), 0, source.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return face;
	}
}
