/*
 * Builds the search screen in code: a bar with the keyword box and the search and cancel buttons,
 * over a list of earlier keywords of kind option7 with a clear footer. Every way out goes through
 * search or cancel, which put the answer in mIntent, set RESULT_OK and finish. The back key is
 * routed to cancel, so the caller always gets a searchKeyWord_back extra. A search also stores its
 * keyword, so it is listed next time.
 */
package com.dalrator.sdk.ui.stage;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.beans.SearchHistory;
import com.dalrator.sdk.ui.stage.base.DalratorActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Search screen of ControlByOption7Module: a keyword box (its hint is the "defaultSearchKeyWord"
 * extra) over the earlier searches. The keyword goes back as the "searchKeyWord_back" extra;
 * cancelling sends {"cancelTag":true} there instead, so the module can close when it opened this
 * screen by itself.
 */
public class Option7SearchActivity extends DalratorActivity {

	/**
	 * Searches are stored with this kind and only stored searches of this kind are listed, keeping
	 * this screen's history apart from other kinds.
	 */
	private static final String searchKind = "option7";

	private EditText input;
	private ArrayAdapter<String> historyAdapter;
	/**
	 * Backing list of historyAdapter; loadHistory refills it in place, so the adapter always works
	 * on the same list.
	 */
	private final List<String> historyWords = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
				getResources().getDisplayMetrics());

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);

		LinearLayout bar = new LinearLayout(this);
		bar.setOrientation(LinearLayout.HORIZONTAL);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		bar.setBackgroundColor(AppHelper.themeColor);
		bar.setPadding(pad, pad, pad, pad);

		input = new EditText(this);
		input.setSingleLine(true);
		input.setBackgroundColor(Color.WHITE);
		input.setPadding(pad, pad, pad, pad);
		// The keyboard shows a search key; the listener below handles only that action and returns
		// false for others.
		input.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		String hint = getIntent().getStringExtra("defaultSearchKeyWord");
		if (hint != null)
			input.setHint(hint);
		input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					// The text is trimmed, so input of only spaces counts as empty and search
					// ignores it.
					search(input.getText().toString().trim());
					return true;
				}
				return false;
			}
		});
		bar.addView(input, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

		Button searchBtn = makeBarButton("搜索");
		searchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search(input.getText().toString().trim());
			}
		});
		bar.addView(searchBtn);

		Button cancelBtn = makeBarButton("取消");
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
		bar.addView(cancelBtn);
		root.addView(bar);

		TextView clear = new TextView(this);
		clear.setText("清除搜索历史");
		clear.setTextColor(Color.GRAY);
		clear.setGravity(Gravity.CENTER);
		clear.setPadding(pad, pad * 2, pad, pad * 2);
		clear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// After the store is cleared, the list is reloaded from it rather than emptied
				// directly.
				SearchHistory.deleteAllHis(Option7SearchActivity.this);
				loadHistory();
			}
		});

		ListView historyList = new ListView(this);
		historyAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
				historyWords);
		// The footer row comes after the last history row.
		historyList.addFooterView(clear);
		historyList.setAdapter(historyAdapter);
		historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The footer also fires this listener, at position historyWords.size(), so
				// positions past the words are ignored.
				if (position < historyWords.size())
					search(historyWords.get(position));
			}
		});
		root.addView(historyList, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

		setContentView(root);
		initWindow();
		// loadHistory needs historyAdapter, which is created above.
		loadHistory();
	}

	private Button makeBarButton(String text) {
		Button button = new Button(this);
		button.setText(text);
		button.setTextColor(AppHelper.textColor);
		button.setBackgroundColor(Color.TRANSPARENT);
		return button;
	}

	private void loadHistory() {
		historyWords.clear();
		for (SearchHistory his : SearchHistory.getSearchHistory(this)) {
			if (searchKind.equals(his.getSearchKind()))
				historyWords.add(his.getSearchKeyWords());
		}
		historyAdapter.notifyDataSetChanged();
	}

	private void search(String keyword) {
		// Empty keywords are neither stored nor sent back, and the screen stays open.
		if (TextUtils.isEmpty(keyword))
			return;
		SearchHistory history = new SearchHistory();
		history.setSearchKind(searchKind);
		history.setSearchKeyWords(keyword);
		SearchHistory.saveSearchHistory(this, history);
		// A keyword goes back as plain text in the extra.
		mIntent.putExtra("searchKeyWord_back", keyword);
		setResult(RESULT_OK, mIntent);
		finish();
	}

	private void cancel() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("cancelTag", true);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The cancel marker travels in the same extra as a keyword, as the JSON text
		// {"cancelTag":true}, and also with RESULT_OK, so the caller tells the two apart by
		// content.
		mIntent.putExtra("searchKeyWord_back", obj.toString());
		setResult(RESULT_OK, mIntent);
		finish();
	}

	@Override
	public void onBackPressed() {
		// Back behaves like the cancel button, so the caller still receives the cancel marker.
		cancel();
	}
}
