/*
 * Splits a newline-separated text of reminders into OrderNotice entries, one per line, each with a
 * date part and a message part.
 */
package com.dalrator.sdk.ui.module.suyun.order;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 订单提醒
 * */
public class OrderNotice implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 提醒时间
	 */
	public String dateStr;
	/**
	 * 提醒内容
	 */
	public String noticeMessage;

	/**
	 * 生成订单提醒
	 * 
	 * @param orderNoticeMessage
	 * @return
	 */
	public static List<OrderNotice> getOrderNotices(String orderNoticeMessage) {
		List<OrderNotice> orderNotices = new ArrayList<OrderNotice>();
		// The literal text "null" is treated like an empty input and gives an empty list.
		if (orderNoticeMessage != null && !orderNoticeMessage.equals("") && !orderNoticeMessage.equals("null")) {
			String[] onms = orderNoticeMessage.split("\\n");
			int size = onms.length;
			for (int i = 0; i < size; i++) {
				OrderNotice orderNotice = new OrderNotice();
				// Full-width semicolons are turned into ASCII ones first, so both work as the
				// separator; "9:00；Pickup" gives dateStr "9:00" and noticeMessage "Pickup". A line
				// that doesn't split into exactly two parts still adds a notice, with both fields
				// null.
				String onm = onms[i].replaceAll("；", ";");
				String[] temp = onm.split(";");
				if (temp.length == 2) {
					orderNotice.noticeMessage = temp[1];
					orderNotice.dateStr = temp[0];
				}
				orderNotices.add(orderNotice);
			}
		}
		return orderNotices;
	}
}
