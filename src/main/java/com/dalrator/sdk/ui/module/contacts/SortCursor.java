package com.dalrator.sdk.ui.module.contacts;

import android.database.Cursor;
import android.database.CursorWrapper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

/**
 * A phone contacts cursor seen in the order of the names' pinyin: every move goes to the row of
 * the sorted position, so a CursorAdapter on it lists the contacts from A to Z.
 */
public class SortCursor extends CursorWrapper {

	public static class SortEntry {
		public String mID;
		public String mName;
		public String mNum;
		/** Pinyin of the name, upper case. */
		String mPY;
		/** Row of this entry in the wrapped cursor. */
		int mOrder;
	}

	private Cursor mCursor;
	private ArrayList<SortEntry> sortList = new ArrayList<SortEntry>();
	private int mPos = -1;

	public SortCursor(Cursor cursor) {
		super(cursor);
		mCursor = cursor;
		// A null or empty cursor leaves sortList empty, so the cursor reports no rows.
		if (mCursor != null && mCursor.getCount() > 0) {
			int nameColumn = mCursor.getColumnIndex(Contacts.DISPLAY_NAME);
			int numberColumn = mCursor.getColumnIndex(Phone.NUMBER);
			int idColumn = mCursor.getColumnIndex(Phone.CONTACT_ID);
			int i = 0;
			// i counts rows of the wrapped cursor and becomes mOrder, which lets every move map
			// back to the real row.
			for (mCursor.moveToFirst(); !mCursor.isAfterLast(); mCursor.moveToNext(), i++) {
				SortEntry entry = new SortEntry();
				entry.mName = nameColumn < 0 ? null : mCursor.getString(nameColumn);
				// A missing name column or null name becomes "", so sorting and contains never
				// meet null.
				if (entry.mName == null)
					entry.mName = "";
				entry.mNum = numberColumn < 0 ? "" : mCursor.getString(numberColumn);
				entry.mID = idColumn < 0 ? "" : mCursor.getString(idColumn);
				// Upper case, so binarySearch must be given an upper-case letter to find matches.
				entry.mPY = PinyinUtils.getPingYin(entry.mName).toUpperCase(Locale.ENGLISH);
				entry.mOrder = i;
				sortList.add(entry);
			}
		}
		// Collections.sort is stable, so contacts with equal pinyin keep the query's order.
		Collections.sort(sortList, new Comparator<SortEntry>() {
			@Override
			public int compare(SortEntry lhs, SortEntry rhs) {
				// Compares UTF-16 code units, so names without pinyin sort by character code: "1"
				// comes before "A".
				return lhs.mPY.compareTo(rhs.mPY);
			}
		});
	}

	public String getName(int position) {
		return sortList.get(position).mName;
	}

	public String getNumber(int position) {
		return sortList.get(position).mNum;
	}

	public String getID(int position) {
		return sortList.get(position).mID;
	}

	/**
	 * Position of the first contact whose pinyin starts with the letter, -1 when there is none.
	 */
	public int binarySearch(String letter) {
		int low = 0;
		int high = sortList.size() - 1;
		int found = -1;
		// The list is sorted, so the first match is found by narrowing to the left.
		while (low <= high) {
			// The unsigned shift keeps the midpoint right even if low + high overflows int.
			int mid = (low + high) >>> 1;
			String py = sortList.get(mid).mPY;
			// A prefix match counts as equal; matches are contiguous. Example: [AN, BAI, BO, CAO]
			// with "B": mid 1 matches, high 0; mid 0 is less, low 1; result 1.
			int cmp = py.startsWith(letter) ? 0 : py.compareTo(letter);
			if (cmp < 0) {
				low = mid + 1;
			} else {
				if (cmp == 0)
					found = mid;
				high = mid - 1;
			}
		}
		return found;
	}

	/**
	 * Contacts whose name, pinyin initials or number contain the keyword, in the sorted order.
	 */
	public ArrayList<SortEntry> FilterSearch(String keyword) {
		ArrayList<SortEntry> filterList = new ArrayList<SortEntry>();
		// Matches any substring of the full pinyin: "san" finds "ZHANGSAN".
		String upper = keyword.toUpperCase(Locale.ENGLISH);
		for (SortEntry entry : sortList) {
			if (entry.mName.contains(keyword) || entry.mPY.contains(upper)
					|| (entry.mNum != null && entry.mNum.contains(keyword))) {
				filterList.add(entry);
			}
		}
		return filterList;
	}

	@Override
	public int getPosition() {
		return mPos;
	}

	@Override
	public boolean moveToPosition(int position) {
		int count = sortList.size();
		// Out-of-range positions park both cursors before the first or after the last row and
		// return false.
		if (position < 0) {
			mPos = -1;
			return mCursor.moveToPosition(-1);
		}
		if (position >= count) {
			mPos = count;
			return mCursor.moveToPosition(mCursor.getCount());
		}
		mPos = position;
		// Maps the sorted position to the wrapped row, so column reads give the sorted contact.
		return mCursor.moveToPosition(sortList.get(position).mOrder);
	}

	@Override
	public boolean move(int offset) {
		return moveToPosition(mPos + offset);
	}

	@Override
	public boolean moveToFirst() {
		return moveToPosition(0);
	}

	@Override
	public boolean moveToLast() {
		return moveToPosition(sortList.size() - 1);
	}

	@Override
	public boolean moveToNext() {
		return moveToPosition(mPos + 1);
	}

	@Override
	public boolean moveToPrevious() {
		return moveToPosition(mPos - 1);
	}

	@Override
	public boolean isFirst() {
		return mPos == 0 && sortList.size() > 0;
	}

	@Override
	public boolean isLast() {
		return mPos == sortList.size() - 1 && sortList.size() > 0;
	}

	@Override
	public boolean isBeforeFirst() {
		// An empty list counts as both before the first and after the last row, as for any empty
		// cursor.
		return sortList.size() == 0 || mPos == -1;
	}

	@Override
	public boolean isAfterLast() {
		return sortList.size() == 0 || mPos == sortList.size();
	}
}
