/*
 * Turns one coded product attribute into a purchase note ready to show. getBuyInfoContent fetches
 * the attribute text with product.getValueOtherAttr(param) and switches on the attribute key. Most
 * keys parse that text as a JSON object whose type field selects a fixed sentence, filled in with
 * fields such as count, money or price. The invoice key, the WIFI key and the two more-info keys
 * use the raw text instead. An unknown key, an unknown type or a missing type field yields an
 * empty string.
 */
package com.dalrator.sdk.ui.module.yixiang;

import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.tools.AyLog;

import org.json.JSONException;
import org.json.JSONObject;

public class YXTools {
	/**
	 * param must not be null, because a switch on a null String throws NullPointerException. When
	 * malformed content raises a JSONException, it is printed and whatever text was appended
	 * before it is returned, usually the empty string.
	 */
	public static String getBuyInfoContent(MerchantsProduct product,
			String param) {
		StringBuilder sb = new StringBuilder();
		String content = product.getValueOtherAttr(param);
		try {
			JSONObject json;
			switch (param) {
			case "P_WHETHER_APPOINTMENT":
				json = new JSONObject(content);
				if (json.has("type")) {
					String type = json.getString("type");
					if (type.equals("no")) {
						sb.append("无需预约，消费高峰时可能需要等位");
					} else {
						sb.append("需要预约");
						if (json.has("tips")) {
							String tips = json.getString("tips");
							if (tips.length() > 0) {
								sb.append("，");
								sb.append(tips);
							}
						}
					}
				}
				break;
			case "P_LIMITED_PURCHASING":
				json = new JSONObject(content);
				if (json.has("type")) {
					String type = json.getString("type");
					if (type.equals("no")) {
						sb.append("易享券不限购");
					} else {
						// For a limit type, the note is written only if count is present and
						// non-empty, so a limit with an empty or missing count yields an empty
						// string.
						if (json.has("count")) {
							String count = json.getString("count");
							if (count.length() > 0) {
								sb.append("每人限购");
								sb.append(count);
								sb.append("张易享券");
							}
						}
					}
				}
				break;
			case "P_LIMITED_USING_COUPON":
				json = new JSONObject(content);
				if (json.has("type")) {
					String type = json.getString("type");
					// count is appended whatever the type is, so an unrecognised type yields only
					// the number and the suffix. For example, type perTable with count 2 gives
					// 每桌限用2张券.
					if (json.has("count")) {
						String count = json.getString("count");
						if (type.equals("perPserson")) {
							sb.append("每人限用");
						} else if (type.equals("perTable")) {
							sb.append("每桌限用");
						}
						sb.append(count);
						sb.append("张券");
					}
				}
				break;
			case "P_LIMITED_USING_PEOPLE":
				json = new JSONObject(content);
				if (json.has("type")) {
					String type = json.getString("type");
					if (type.equals("no")) {
						sb.append("易享券不限制使用人数");
					} else if (type.equals("maxWithHeightLimit")) {
						if (json.has("count")) {
							String count = json.getString("count");
							sb.append("每张限");
							sb.append(count);
							sb.append("人使用");
						}
						// height is checked separately from count, so either clause can appear on
						// its own.
						if (json.has("height")) {
							String height = json.getString("height");
							sb.append("，身高");
							sb.append(height);
							sb.append("厘米以上儿童计入人数");
						}
					} else if (type.equals("max")) {
						if (json.has("count")) {
							String count = json.getString("count");
							sb.append("每张限");
							sb.append(count);
							sb.append("人使用，不论是否儿童均计入人数");
						}
					}
				}
				break;
			case "P_SHOW_INVOICE_INFOR":
				// The invoice note compares the raw text to yes without parsing it as JSON; any
				// other value gives an empty string.
				if (content.equals("yes")) {
					sb.append("本单发票由商家提供，请在消费时向商家索取");
				}
				break;
			case "P_PACKING_SERVICE":
				json = new JSONObject(content);
				// The fee is read before the type so that each paid branch can use it. Without a
				// money field it stays empty. Type noButNeedPayPerBox with money 1 gives
				// 需要支付打包费1元/盒.
				String fee = "";
				if (json.has("money")) {
					fee = json.getString("money");
				}
				if (json.has("type")) {
					String type = json.getString("type");
					if (type.equals("free")) {
						sb.append("免费打包");
					} else if (type.equals("noButNeedPayPerBox")) {
						sb.append("需要支付打包费");
						sb.append(fee);
						sb.append("元/盒");
					} else if (type.equals("noButNeedPayPerPack")) {
						sb.append("需支付打包费");
						sb.append(fee);
						sb.append("元/袋");
					} else if (type.equals("packFreeButPayBox")) {
						sb.append("打包袋免费，打包盒收费标准为");
						sb.append(fee);
						sb.append("元/盒");
					} else if (type.equals("askShop")) {
						sb.append("可以打包，打包费详情咨询商家");
					}
				}
				break;
			case "P_TAKE_FOOD_AWAY":
				json = new JSONObject(content);
				if (json.has("type")) {
					String type = json.getString("type");
					if (type.equals("hallPackTackAway")) {
						sb.append("堂食外带均可");
					} else if (type.equals("onlyHallButNoTakeAway")) {
						sb.append("仅限堂食，不提供外带");
					} else if (type.equals("onlyPerTakeAway")) {
						sb.append("仅限餐前外带");
					}
				}
				break;
			case "P_NAPKINS_SERVICE":
				json = new JSONObject(content);
				if (json.has("type")) {
					String type = json.getString("type");
					if (type.equals("free")) {
						sb.append("免费提供餐巾纸");
					} else if (type.equals("no")) {
						sb.append("不提供餐巾纸");
					} else if (type.equals("someFreePayAnother")) {
						JSONObject data;
						if (json.has("data")) {
							// getJSONObject throws when data is not an object, which ends the
							// method through the outer JSONException handler.
							data = json.getJSONObject("data");
							if (data.has("free")) {
								String free = data.getString("free");
								sb.append("餐巾纸提供");
								sb.append(free);
								sb.append("份");
							}
							if (data.has("price")) {
								String price = data.getString("price");
								sb.append(", 如需增加, 需另付");
								sb.append(price);
								sb.append("元/份");
							}
						}
					} else if (type.equals("other")) {
						JSONObject data;
						if (json.has("data")) {
							data = json.getJSONObject("data");
							if (data.has("tips")) {
								sb.append(data.getString("tips"));
							}
						}
					}
				}
				break;
			case "P_WIFI_SERVICE":
				AyLog.d("P_WIFI_SERVICE", content);
				// The content is matched by substring rather than parsed, and the order matters:
				// text containing no wins over free, and free wins over pay.
				if (content.contains("no")) {
					sb.append("不提供WIFI服务");
				} else if (content.contains("free")) {
					sb.append("提供免费WIFI服务");
				} else if (content.contains("pay")) {
					sb.append("提供收费WIFI服务");
				}
				break;
			case "P_PARKING_SERVICE":
				json = new JSONObject(content);
				if (json.has("type")) {
					String type = json.getString("type");
					if (type.equals("free")) {
						sb.append("免费停车");
						if (json.has("count")) {
							String count = json.getString("count");
							sb.append(", 提供");
							sb.append(count);
							sb.append("个停车位");
						}
					} else if (type.equals("someFree")) {
						if (json.has("price")) {
							String price = json.getString("price");
							sb.append("停车位收费");
							sb.append(price);
							sb.append("元/小时");
						}
						if (json.has("count")) {
							String count = json.getString("count");
							sb.append(", 提供");
							sb.append(count);
							sb.append("个停车位");
						}
					} else if (type.equals("no")) {
						sb.append("无停车位");
					} else if (type.equals("other")) {
						if (json.has("other")) {
							String other = json.getString("other");
							sb.append(other);
						}
					}
				}
				break;
			case "P_OTHER_PREFERENTIAL":
				json = new JSONObject(content);
				if (json.has("type")) {
					String type = json.getString("type");
					// Only yesBut reads tips, adding the restriction clause when tips is
					// non-empty. Unknown types append nothing.
					switch (type) {
					case "yesBut":
						sb.append("可以享受其他优惠");
						if (json.has("tips")) {
							String tips = json.getString("tips");
							if (tips.length() > 0) {
								sb.append("，但只能享受的优惠为:");
								sb.append(tips);
							}
						}
						break;
					case "yes":
						sb.append("可以享受其他所有优惠");
						break;
					case "no":
						sb.append("不可以享受其他所有优惠");
						break;
					default:
						break;
					}

				}
				break;
			case "P_PACKAGE_MORE_INFOR":
				if (content.length() > 0) {
					sb.append(content);
				}
				break;
			case "P_PROTOCOL_MORE_INFOR":
				if (content.length() > 0) {
					sb.append(content);
				}
				break;
			case "P_NUMBER_OF_MEALS":
				String from;
				String to;
				// This case has its own JSONException handler, so malformed content here is
				// printed and yields an empty string without reaching the outer handler.
				try {
					json = new JSONObject(content);
					if (json.has("type")) {
						String type = json.getString("type");
						// A range needs both from and to; for example, from 2 and to 4 gives
						// 建议2至4人使用. A fixed count uses only the to field.
						if (type.equals("range")) {
							if (json.has("from")) {
								from = json.getString("from");
								if (json.has("to")) {
									to = json.getString("to");
									sb.append("建议");
									sb.append(from);
									sb.append("至");
									sb.append(to);
									sb.append("人使用");
								}
							}
						} else if (type.equals("fixed")) {
							if (json.has("to")) {
								to = json.getString("to");
								sb.append("建议");
								sb.append(to);
								sb.append("人使用");
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sb.toString();
	}
}
