/*
 * Builds and shows a vertical timeline of an audit's progress. setState maps an integer state to a
 * list of TimelineItem rows, each with an icon, a text and colors for the connector lines above
 * and below it. getView binds those rows onto recycled timelineitem layouts. Reached steps use the
 * select color and later steps the unselect color, and the last row of every state hides its
 * bottom connector.
 */
package com.dalrator.sdk.ui.module.userinfo.functions.audit;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.ui.view.TextView_Login;

import java.util.ArrayList;
import java.util.List;

public class TimelineAdapter extends BaseAdapter {

	/**
	 * Values 1 to 4 each have their own case in initListWithState; any other value, such as 0,
	 * takes the default branch.
	 */
	private static final int audit_state_1 = 1;
	private static final int audit_state_2 = 2;
	private static final int audit_state_3 = 3;
	public static final int audit_state_4 = 4;

	/**
	 * Row texts: audit_state_0_value heads every timeline, and audit_state_4_value takes the third
	 * slot only in the failure state.
	 */
	private static final String audit_state_0_value = "请提交企业信息";
	private static final String audit_state_1_value = "您的企业信息正在审核中";
	private static final String audit_state_2_value = "审核成功,请线下支付";
	private static final String audit_state_3_value = "注册成功";
	private static final String audit_state_4_value = "审核失败";

	List<TimelineItem> list;
	Context context;

	/**
	 * These start as black and gray, but initListWithState overwrites them from the color
	 * resources before it builds any row.
	 */
	int color_select = android.graphics.Color.BLACK;
	int color_unselect = android.graphics.Color.GRAY;

	/**
	 * Rebuilds list in place for the given state, clearing and reusing any existing list, so
	 * getView always reads the rows of the last state set. Every case creates fresh items, so
	 * nothing from an earlier state carries over.
	 */
	private void initListWithState(int state) {
		if (list == null)
			list = new ArrayList<TimelineItem>();
		else
			list.clear();

		TimelineItem timelineItem1 = null, timelineItem2 = null, timelineItem3 = null, timelineItem4 = null;
		// The colors are looked up by name through ResourceIndex on every call, using the
		// resources of context.
		color_select = context.getResources().getColor(
				ResourceIndex.getResourceId("R.color.audit_color_select"));
		color_unselect = context.getResources().getColor(
				ResourceIndex.getResourceId("R.color.audit_color_unselect"));

		switch (state) {
		default:
			// any unknown state shows only the submit step as reached
			timelineItem1 = new TimelineItem();
			timelineItem1.setImgResId(ResourceIndex
					.getResourceId("R.drawable.audit_submit_success"));
			timelineItem1.setStateDesc(audit_state_0_value);
			timelineItem1.setTopLineColor(color_select);
			timelineItem1.setBottomLineColor(color_select);

			timelineItem2 = new TimelineItem();
			timelineItem2.setImgResId(ResourceIndex
					.getResourceId("R.drawable.auditing"));
			timelineItem2.setStateDesc(audit_state_1_value);
			timelineItem2.setTopLineColor(color_unselect);
			timelineItem2.setBottomLineColor(color_unselect);

			timelineItem3 = new TimelineItem();
			timelineItem3.setImgResId(ResourceIndex
					.getResourceId("R.drawable.audit_pay_unsuccess"));
			timelineItem3.setStateDesc(audit_state_2_value);
			timelineItem3.setTopLineColor(color_unselect);
			timelineItem3.setBottomLineColor(color_unselect);

			timelineItem4 = new TimelineItem();
			timelineItem4.setImgResId(ResourceIndex
					.getResourceId("R.drawable.audit_unsuccess"));
			timelineItem4.setStateDesc(audit_state_3_value);
			timelineItem4.setTopLineColor(color_unselect);
			timelineItem4.setBottomLineColor(color_unselect);
			timelineItem4.hideBottomLine = true;

			break;
		// State 1: the submit and audit steps are reached; payment and completion stay gray.
		case audit_state_1:
			timelineItem1 = new TimelineItem();
			timelineItem1.setImgResId(ResourceIndex
					.getResourceId("R.drawable.audit_submit_success"));
			timelineItem1.setStateDesc(audit_state_0_value);
			timelineItem1.setTopLineColor(color_select);
			timelineItem1.setBottomLineColor(color_select);

			timelineItem2 = new TimelineItem();
			timelineItem2.setImgResId(ResourceIndex
					.getResourceId("R.drawable.auditing_success"));
			timelineItem2.setStateDesc(audit_state_1_value);
			timelineItem2.setTopLineColor(color_select);
			timelineItem2.setBottomLineColor(color_select);

			timelineItem3 = new TimelineItem();
			timelineItem3.setImgResId(ResourceIndex
					.getResourceId("R.drawable.audit_pay_unsuccess"));
			timelineItem3.setStateDesc(audit_state_2_value);
			timelineItem3.setTopLineColor(color_unselect);
			timelineItem3.setBottomLineColor(color_unselect);

			timelineItem4 = new TimelineItem();
			timelineItem4.setImgResId(ResourceIndex
					.getResourceId("R.drawable.audit_unsuccess"));
			timelineItem4.setStateDesc(audit_state_3_value);
			timelineItem4.setTopLineColor(color_unselect);
			timelineItem4.setBottomLineColor(color_unselect);
			timelineItem4.hideBottomLine = true;

			break;
		// State 2: the first three steps are reached; only the final registration step stays
		// unselected.
		case audit_state_2:
			timelineItem1 = new TimelineItem();
			timelineItem1.setImgResId(ResourceIndex
					.getResourceId("R.drawable.audit_submit_success"));
			timelineItem1.setStateDesc(audit_state_0_value);
			timelineItem1.setTopLineColor(color_select);
			timelineItem1.setBottomLineColor(color_select);

			timelineItem2 = new TimelineItem();
			timelineItem2.setImgResId(ResourceIndex
					.getResourceId("R.drawable.auditing_success"));
			timelineItem2.setStateDesc(audit_state_1_value);
			timelineItem2.setTopLineColor(color_select);
			timelineItem2.setBottomLineColor(color_select);

			timelineItem3 = new TimelineItem();
			timelineItem3.setImgResId(ResourceIndex
					.getResourceId("R.drawable.audit_pay_success"));
			timelineItem3.setStateDesc(audit_state_2_value);
			timelineItem3.setTopLineColor(color_select);
			timelineItem3.setBottomLineColor(color_select);

			timelineItem4 = new TimelineItem();
			timelineItem4.setImgResId(ResourceIndex
					.getResourceId("R.drawable.audit_unsuccess"));
			timelineItem4.setStateDesc(audit_state_3_value);
			timelineItem4.setTopLineColor(color_unselect);
			timelineItem4.setBottomLineColor(color_unselect);
			timelineItem4.hideBottomLine = true;

			break;
		// State 3: all four steps are reached, each with its success icon; the last row still
		// hides its bottom line.
		case audit_state_3:
			timelineItem1 = new TimelineItem();
			timelineItem1.setImgResId(ResourceIndex
					.getResourceId("R.drawable.audit_submit_success"));
			timelineItem1.setStateDesc(audit_state_0_value);
			timelineItem1.setTopLineColor(color_select);
			timelineItem1.setBottomLineColor(color_select);

			timelineItem2 = new TimelineItem();
			timelineItem2.setImgResId(ResourceIndex
					.getResourceId("R.drawable.auditing_success"));
			timelineItem2.setStateDesc(audit_state_1_value);
			timelineItem2.setTopLineColor(color_select);
			timelineItem2.setBottomLineColor(color_select);

			timelineItem3 = new TimelineItem();
			timelineItem3.setImgResId(ResourceIndex
					.getResourceId("R.drawable.audit_pay_success"));
			timelineItem3.setStateDesc(audit_state_2_value);
			timelineItem3.setTopLineColor(color_select);
			timelineItem3.setBottomLineColor(color_select);

			timelineItem4 = new TimelineItem();
			timelineItem4.setImgResId(ResourceIndex
					.getResourceId("R.drawable.audit_success"));
			timelineItem4.setStateDesc(audit_state_3_value);
			timelineItem4.setTopLineColor(color_select);
			timelineItem4.setBottomLineColor(color_select);
			timelineItem4.hideBottomLine = true;

			break;
		// State 4: the timeline ends at a failure row in the third slot. timelineItem4 stays null,
		// so the list has three rows, and the failure row hides its bottom line as the new end.
		case audit_state_4:
			timelineItem1 = new TimelineItem();
			timelineItem1.setImgResId(ResourceIndex
					.getResourceId("R.drawable.audit_submit_success"));
			timelineItem1.setStateDesc(audit_state_0_value);
			timelineItem1.setTopLineColor(color_select);
			timelineItem1.setBottomLineColor(color_select);

			timelineItem2 = new TimelineItem();
			timelineItem2.setImgResId(ResourceIndex
					.getResourceId("R.drawable.auditing_success"));
			timelineItem2.setStateDesc(audit_state_1_value);
			timelineItem2.setTopLineColor(color_select);
			timelineItem2.setBottomLineColor(color_select);

			timelineItem3 = new TimelineItem();
			timelineItem3.setImgResId(ResourceIndex
					.getResourceId("R.drawable.audit_failed"));
			timelineItem3.setStateDesc(audit_state_4_value);
			timelineItem3.setTopLineColor(color_select);
			timelineItem3.setBottomLineColor(color_select);
			timelineItem3.hideBottomLine = true;

			break;
		}

		// The null checks drop rows that a case did not create, which happens only for
		// timelineItem4 in state 4. The adding order fixes the top-to-bottom order on screen.
		if (timelineItem1 != null)
			list.add(timelineItem1);
		if (timelineItem2 != null)
			list.add(timelineItem2);
		if (timelineItem3 != null)
			list.add(timelineItem3);
		if (timelineItem4 != null)
			list.add(timelineItem4);
	}

	public TimelineAdapter(Context context) {
		super();
		this.context = context;

	}

	/**
	 * Needs setState to have run first, because list is null until then.
	 */
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Holder pattern: a new row inflates R.layout.timelineitem and caches its four child views in
	 * a ViewHolder stored as the tag. A recycled convertView reuses that holder without more
	 * findViewById calls.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(context,
					ResourceIndex.getResourceId("R.layout.timelineitem"), null);
			viewHolder.img = (ImageView) convertView.findViewById(ResourceIndex
					.getResourceId("R.id.image"));
			viewHolder.title = (TextView_Login) convertView
					.findViewById(ResourceIndex.getResourceId("R.id.title"));
			viewHolder.top = (LinearLayout) convertView
					.findViewById(ResourceIndex
							.getResourceId("R.id.timeline_top"));
			viewHolder.bottom = (LinearLayout) convertView
					.findViewById(ResourceIndex
							.getResourceId("R.id.timeline_bottom"));
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// position runs from 0 to getCount() - 1, so it indexes list directly; in state 4 that is
		// 0 to 2.
		TimelineItem timelineItem = list.get(position);

		viewHolder.img.setImageResource(timelineItem.getImgResId());
		viewHolder.title.setText(timelineItem.getStateDesc());
		// Each connector is colored only if the inflated layout has it.
		if (viewHolder.top != null) {
			viewHolder.top.setBackgroundColor(timelineItem.getTopLineColor());
		}
		if (viewHolder.bottom != null) {
			viewHolder.bottom.setBackgroundColor(timelineItem
					.getBottomLineColor());
		}
		// Visibility is set in both branches because a recycled row may come from a last row whose
		// bottom line was hidden. INVISIBLE keeps the line's space in the layout.
		if (timelineItem.hideBottomLine) {
			viewHolder.bottom.setVisibility(View.INVISIBLE);
		} else {
			viewHolder.bottom.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	/**
	 * Only rebuilds the data and does not call notifyDataSetChanged. A list view already showing
	 * this adapter needs a refresh from the caller to show the new state.
	 */
	public void setState(int state) {
		initListWithState(state);
	}

	/**
	 * The cached child views of one inflated row.
	 */
	static class ViewHolder {
		public ImageView img;
		public TextView_Login title;
		public LinearLayout top;
		public LinearLayout bottom;
	}

}
