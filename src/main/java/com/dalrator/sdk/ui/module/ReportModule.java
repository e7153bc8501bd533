/*
 * Shows a report screen: an expandable list of three report reasons, each expanded, where a tap on
 * the first group or on any child row asks for confirmation and then sends a numbered report for
 * the current transaction. Each visible string is mapped to a code from 1 to 8 in repotrType, so
 * the tap handlers look up the code by the row's text. ReportTools is given this module as the
 * ReportInterface callback, and reportSuccess or reportUnSuccess dismiss the progress dialog and
 * clear the reporting flag. While reporting is true, no new confirmation dialog opens. setAndStart
 * must fill the map and arrays before the adapter reads them.
 */
package com.dalrator.sdk.ui.module;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrator.myapp.ActivityStack;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.ReportTools;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.stage.protocole.ReportInterface;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.CustomProgressDialog;

import java.util.HashMap;
import java.util.Map;

public class ReportModule extends SpotliveModule implements ReportInterface {

	AyTransaction transaction;

	LinearLayout bbsLayout;
	ExpandableListView expandableListView;
	ExpandableAdapter expandableAdapter;

	/**
	 * Set when a report is sent and cleared by either callback; the tap handlers check it so a
	 * second report cannot start while one is pending.
	 */
	boolean reporting = false;
	/**
	 * Keyed by displayed text rather than by position, so if two of these resource strings had the
	 * same text the later put would win and both rows would send its code.
	 */
	Map<String, Integer> repotrType = new HashMap<String, Integer>();
	Resources resources = getResources();
	String[] main;
	/**
	 * Parallel to main: child[g] holds the rows under group g; group 0 has none, so it is reported
	 * by tapping the group itself.
	 */
	String[][] child;
	CustomProgressDialog progressDialog;

	public ReportModule(Context context) {
		super(context);
		progressDialog = new CustomProgressDialog(context, 0);
	}

	private void initBBSLayout() {
		bbsLayout = (LinearLayout) View
				.inflate(context, ResourceIndex.getResourceId("R.layout.report_layout"), null);
		expandableListView = (ExpandableListView) bbsLayout.findViewById(ResourceIndex
				.getResourceId("R.id.report_list"));
		currentLayout.addView(bbsLayout, params);
	}

	private void initParent() {
		main = new String[] {
				resources.getString(ResourceIndex.getResourceId("R.string.report_group_1")),
				resources.getString(ResourceIndex.getResourceId("R.string.report_group_2")),
				resources.getString(ResourceIndex.getResourceId("R.string.report_group_3")) };

		child = new String[][] {
				{},
				{
						resources.getString(ResourceIndex
								.getResourceId("R.string.report_group_2_item_1")),
						resources.getString(ResourceIndex
								.getResourceId("R.string.report_group_2_item_2")),
						resources.getString(ResourceIndex
								.getResourceId("R.string.report_group_2_item_3")) },
				{
						resources.getString(ResourceIndex
								.getResourceId("R.string.report_group_3_item_1")),
						resources.getString(ResourceIndex
								.getResourceId("R.string.report_group_3_item_2")),
						resources.getString(ResourceIndex
								.getResourceId("R.string.report_group_3_item_3")),
						resources.getString(ResourceIndex
								.getResourceId("R.string.report_group_3_item_4")) } };
	}

	private void initReportType() {
		// Codes run 1 to 3 for the second group's rows, 4 to 7 for the third group's rows, and 8
		// for the first group's title.
		repotrType.put(resources.getString(ResourceIndex
				.getResourceId("R.string.report_group_2_item_1")), 1);
		repotrType.put(resources.getString(ResourceIndex
				.getResourceId("R.string.report_group_2_item_2")), 2);
		repotrType.put(resources.getString(ResourceIndex
				.getResourceId("R.string.report_group_2_item_3")), 3);
		repotrType.put(resources.getString(ResourceIndex
				.getResourceId("R.string.report_group_3_item_1")), 4);
		repotrType.put(resources.getString(ResourceIndex
				.getResourceId("R.string.report_group_3_item_2")), 5);
		repotrType.put(resources.getString(ResourceIndex
				.getResourceId("R.string.report_group_3_item_3")), 6);
		repotrType.put(resources.getString(ResourceIndex
				.getResourceId("R.string.report_group_3_item_4")), 7);
		repotrType.put(resources.getString(ResourceIndex.getResourceId("R.string.report_group_1")),
				8);
	}

	private void showReportDialog(final int reportType) {
		// The dialog is built on ActivityStack's last activity reference rather than on the
		// module's own context, and its title gets " ?" appended.
		new AlertDialog.Builder((Context) ActivityStack.lastReference().get())
				.setTitle(
						context.getResources().getString(
								ResourceIndex.getResourceId("R.string.report_dialog_title"))
								+ " ?")
				.setNegativeButton(
						ResourceIndex.getResourceId("R.string.positive"),
						new DialogInterface.OnClickListener() {

							// This button sits in the negative slot but is labelled with
							// R.string.positive and is the one that sends; the positive slot,
							// labelled R.string.cancle, only dismisses.
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (AvoidDoubleClick.clickAble()) {
									dialog.dismiss();
									// Sends the chosen code with the current transaction id,
									// naming this module as the callback, then raises the flag and
									// shows the progress dialog unless it is already visible.
									ReportTools.sendReportRequest(reportType,
											transaction.getTransactionId(), ReportModule.this);
									reporting = true;
									if (progressDialog != null && !progressDialog.isShowing()) {
										progressDialog.show();
									}
								}
							}
						})
				.setPositiveButton(ResourceIndex.getResourceId("R.string.cancle"),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (AvoidDoubleClick.clickAble()) {
									dialog.dismiss();
								}
							}
						}).create().show();
	}

	private void showSuccessUi() {
		// The message is the concatenation of two string resources, report_success_start and
		// report_success_end.
		AyDialog.showSimpleMsgOnlyOk(context, MousekeTools.getTextFromResId(context, "report_thankyou"), 
			MousekeTools.getTextFromResId(context, "report_success_start") + MousekeTools.getTextFromResId(context, "report_success_end"), null);
	}

	@Override
	public void clearChildMemery() {
		super.clearChildMemery();
		allViewsInLayout.add(bbsLayout);
		if (expandableListView != null) {
			expandableListView = null;
		}
	}

	@Override
	public void reportSuccess() {
		// Dismisses the progress dialog only if it is showing, confirms with a dialog, and clears
		// the flag so another report can be made.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		showSuccessUi();
		reporting = false;
	}

	/**
	 * Dismisses the progress dialog shown on send and clears the flag.
	 */
	@Override
	public void reportUnSuccess() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// Unlike success, failure is shown as a short toast with fixed text.
		Toast.makeText(context, "Report unSuccess", Toast.LENGTH_SHORT).show();
		reporting = false;
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		hideTitle();
		this.transaction = transaction;
		// Order matters: the code map and the main and child arrays must exist before the adapter
		// and listeners read them, and initBBSLayout must run before expandableListView is used.
		initReportType();
		initParent();
		initBBSLayout();
		expandableAdapter = new ExpandableAdapter(context);
		expandableListView.setAdapter(expandableAdapter);
		// The count is read once before any group is expanded, when the list shows only the three
		// group rows, so the loop expands groups 0 to 2.
		int count = expandableListView.getCount();
		for (int i = 0; i < count; i++) {
			expandableListView.expandGroup(i);
		}
		expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
					long id) {
				// Only group 0, which has no children, reports on a group tap, with code 8;
				// returning false leaves the default expand and collapse handling in place.
				if (groupPosition == 0) {
					if (!reporting) {
						int reportType = repotrType.get(main[groupPosition]);
						showReportDialog(reportType);
					}
				}
				return false;
			}
		});
		// Removes the expand arrow; the groups were already expanded by the loop above.
		expandableListView.setGroupIndicator(null);
	}

	class ExpandableAdapter extends BaseExpandableListAdapter {
		Context context;
		/**
		 * Group text uses this size; child rows use two less.
		 */
		int textSize;

		public ExpandableAdapter(Context context) {
			this.context = context;
			textSize = (int) MousekeTools.getRightSize(16, 14, 18);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return child[groupPosition][childPosition];
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getChildView(final int groupPosition, final int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			// Builds a new TextView on every call instead of reusing convertView, and attaches a
			// listener that reports the code for this row's text.
			TextView textView = getGenericView(child[groupPosition][childPosition], true);
			textView.setTextSize(textSize - 2);
			textView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (AvoidDoubleClick.clickAble()) {
						if (!reporting) {
							int reportType = repotrType.get(child[groupPosition][childPosition]);
							showReportDialog(reportType);
						}
					}
				}
			});
			textView.setBackgroundResource(ResourceIndex.getResourceId("R.drawable.listview_bg_item"));
			return textView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Read from the child array, so group 0 yields 0 children.
			return child[groupPosition].length;
		}

		public TextView getGenericView(String title, boolean isChild) {
			AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.FILL_PARENT, (int) MousekeTools.getRightSize(72, 50,
							0));
			TextView textView = new TextView(context);
			textView.setLayoutParams(layoutParams);
			textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			// Children are indented by the full row-height value, groups by a third of it.
			int default_padding = (int) MousekeTools.getRightSize(72, 50, 0);
			if (!isChild) {
				default_padding = default_padding / 3;
			}
			int padding_little = (int) MousekeTools.getRightSize(8, 0, 0);
			textView.setPadding(default_padding, padding_little, padding_little, padding_little);
			textView.setText(title);
			return textView;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return main[groupPosition];
		}

		@Override
		public int getGroupCount() {
			return main.length;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			TextView textView = getGenericView(main[groupPosition], false);
			textView.setTextSize(textSize);
			textView.setBackgroundResource(ResourceIndex.getResourceId("R.drawable.listview_bg_item"));
			return textView;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

	}
}
