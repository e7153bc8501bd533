/*
 * Builds a place picker in code: every change of the typed words starts a lookup, and the list
 * shows the places found. search runs the platform Geocoder on a new thread and hands the answer
 * to show. show applies it on the main thread only if no newer search has started since, filling
 * results and titles together. Tapping a row passes its address to choose, which packs it into
 * JSON, sets RESULT_OK and finishes; the cancel button finishes without setting a result.
 */
package com.dalrator.sdk.ui.stage;

import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.ui.stage.base.DalratorActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks a place by name: the typed words are looked up in the current city with the platform
 * Geocoder and the chosen place goes back as the "address_from" extra, a JSON string with
 * addressKey (the place), cityAddressKey (its full address), latKey, lonKey, provinceKey, cityKey
 * and districtKey.
 * <p>
 * currentCityName and currentProvinceName hold where the user is; the location code sets them.
 */
public class PoiSearchActivity extends DalratorActivity {

	/**
	 * Empty while unknown; search then sends the words without a city.
	 */
	public static String currentCityName = "";
	public static String currentProvinceName = "";

	/**
	 * Upper bound on the addresses asked of the Geocoder per lookup.
	 */
	private static final int maxResults = 20;

	/**
	 * results and titles are filled together and only in show, so one list position indexes both,
	 * and the row click relies on that.
	 */
	private final List<Address> results = new ArrayList<Address>();
	private final List<String> titles = new ArrayList<String>();
	private ArrayAdapter<String> adapter;
	/**
	 * Carries lookup answers from the worker threads to the main thread, where the lists and
	 * searchSerial are read and changed.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	/** only the answer to the latest words is shown */
	private int searchSerial = 0;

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

		final EditText input = new EditText(this);
		input.setSingleLine(true);
		input.setHint("输入地址、小区或地标");
		input.setBackgroundColor(Color.WHITE);
		input.setPadding(pad, pad, pad, pad);
		input.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Each edit, including clearing all the text, starts a search.
				search(s.toString().trim());
			}
		});
		bar.addView(input, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

		Button cancel = new Button(this);
		cancel.setText("取消");
		cancel.setTextColor(AppHelper.textColor);
		cancel.setBackgroundColor(Color.TRANSPARENT);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		bar.addView(cancel);
		root.addView(bar);

		ListView list = new ListView(this);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				choose(results.get(position));
			}
		});
		root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

		setContentView(root);
		initWindow();
	}

	/**
	 * Looks the words up off the main thread, inside the current city when it is known.
	 */
	private void search(final String words) {
		// Bumped on the main thread before any early return, so even an empty or skipped search
		// makes older answers still pending stale.
		final int serial = ++searchSerial;
		if (TextUtils.isEmpty(words)) {
			// Empty words clear the list through show rather than directly, so an older answer
			// arriving later is still dropped.
			show(serial, new ArrayList<Address>());
			return;
		}
		// Without a Geocoder nothing is looked up, and the list keeps what it already shows.
		if (!Geocoder.isPresent())
			return;
		// With the city Hangzhou, the words West Lake become HangzhouWest Lake, with no separator;
		// words that already name the city are sent as typed.
		final String query = TextUtils.isEmpty(currentCityName) || words.contains(currentCityName)
				? words : currentCityName + words;
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<Address> found = null;
				try {
					// Runs off the main thread because the lookup can block; an IOException leaves
					// found null.
					found = new Geocoder(PoiSearchActivity.this).getFromLocationName(query, maxResults);
				} catch (IOException e) {
					e.printStackTrace();
				}
				// A failed lookup shows an empty list, subject to the same staleness check.
				show(serial, found != null ? found : new ArrayList<Address>());
			}
		}).start();
	}

	private void show(final int serial, final List<Address> found) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// An answer for older words than the latest ones is dropped.
				if (serial != searchSerial)
					return;
				results.clear();
				titles.clear();
				for (Address address : found) {
					// Places without coordinates are skipped, since choose sends a latitude and a
					// longitude.
					if (!address.hasLatitude() || !address.hasLongitude())
						continue;
					results.add(address);
					// Each row shows the place name with its full address on a second line.
					titles.add(placeName(address) + "\n" + fullAddress(address));
				}
				adapter.notifyDataSetChanged();
			}
		});
	}

	private static String placeName(Address address) {
		// Falls back to the full address when the place has no feature name.
		if (!TextUtils.isEmpty(address.getFeatureName()))
			return address.getFeatureName();
		return fullAddress(address);
	}

	private static String fullAddress(Address address) {
		StringBuilder sb = new StringBuilder();
		// All address lines are joined with no separator; getMaxAddressLineIndex is -1 when there
		// are none, so the loop then does not run.
		for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
			if (address.getAddressLine(i) != null)
				sb.append(address.getAddressLine(i));
		}
		// Only when no line gave any text is the address built from province, city, district and
		// street, in that order.
		if (sb.length() == 0) {
			append(sb, address.getAdminArea());
			append(sb, address.getLocality());
			append(sb, address.getSubLocality());
			append(sb, address.getThoroughfare());
		}
		return sb.toString();
	}

	private static void append(StringBuilder sb, String part) {
		if (part != null)
			sb.append(part);
	}

	private void choose(Address address) {
		JSONObject json = new JSONObject();
		try {
			json.put("addressKey", placeName(address));
			json.put("cityAddressKey", fullAddress(address));
			json.put("latKey", address.getLatitude());
			json.put("lonKey", address.getLongitude());
			// Missing parts go as empty strings, so the receiver finds each key.
			json.put("provinceKey", address.getAdminArea() == null ? "" : address.getAdminArea());
			json.put("cityKey", address.getLocality() == null ? "" : address.getLocality());
			json.put("districtKey", address.getSubLocality() == null ? "" : address.getSubLocality());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mIntent.putExtra("address_from", json.toString());
		setResult(RESULT_OK, mIntent);
		finish();
	}
}
