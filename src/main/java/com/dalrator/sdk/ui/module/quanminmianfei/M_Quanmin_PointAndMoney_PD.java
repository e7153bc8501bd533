/*
 * Shows a product page whose price is split into points and money. The product comes from the
 * module, from a fetch by id, or from a filtered query built from the transaction's item. One tag
 * row is built per attribute, and the user picks one value per row. Each pick recomputes which
 * tags stay clickable, looks up the matching goods and posts a message to a Handler that fills
 * price, points, money and stock. The layout must exist before that Handler or any listener runs,
 * and initAttrsMap must run before initGridView because the second reads attrs and allGoods.
 * Buying hands the fully chosen goods and the point/money split to the order module, and favorites
 * toggle a comma-separated id list that is saved locally and posted to the service.
 */
package com.dalrator.sdk.ui.module.quanminmianfei;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.beans.UserInfo;
import com.dalrator.sdk.beans.merchants.FavoriteProductTool;
import com.dalrator.sdk.beans.merchants.MerchantsAttribute;
import com.dalrator.sdk.beans.merchants.MerchantsAttributes;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.pay.ControlNumberButton;
import com.dalrator.sdk.pay.Goods;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.DoubleOperationUtil;
import com.dalrator.sdk.tools.UpdateUiHander;
import com.dalrator.sdk.ui.fragment.GetUserInfoInterface;
import com.dalrator.sdk.ui.module.SlideViewModule;
import com.dalrator.sdk.ui.module.base.merchants.BaseProductDetailsModule;
import com.dalrator.sdk.ui.module.html.HtmlDescModule;
import com.dalrator.sdk.ui.module.subsidy.MerchantsGoodsDetailsModule;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.TaskJsonBody;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.stage.LoginUiActivity;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.tagview.Tag;
import com.dalrator.sdk.ui.view.tagview.TagListView;
import com.dalrator.sdk.ui.view.tagview.TagListView.OnTagClickListener;
import com.dalrator.sdk.ui.view.tagview.TagView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class M_Quanmin_PointAndMoney_PD extends BaseProductDetailsModule {
	
	
	/**
	 * View references are filled by initLayout and initPointLayout; the updateUi handler and the
	 * click listeners use them, so they must be set before any update message is handled.
	 */
	LinearLayout myPointLayout;
	TextView myPointText;
	ProgressBar loadPointBar;
	ScrollView myScrollView;
	LinearLayout mainlayout, descLayout,slideLayout;
	TextView descText;
	ImageView share;
	ImageView favorite;
	TextView price_sell;
	TextView payPoint_text;
	TextView payMoney_text;
	TextView favorite_text;
	TextView share_text;

	TextView title, kucun_text;
	ControlNumberButton numberButton;
	AyButton paySoon;

	private LinearLayout layout;
	/**
	 * Prefix put before the goods price in price_sell; payMoney_text uses ShoppingPeople.RMB
	 * directly rather than this field.
	 */
	private String currentDanwei = ShoppingPeople.RMB;



	/**
	 * Comma-separated product ids loaded by getCollections and rewritten by favoriteProduct; the
	 * empty string means there are no favorites.
	 */
	String favoriteProductIds = "";
	/**
	 * Per-unit split of the displayed goods price, set by initPointAndMoney on each update and
	 * sent to the order module by payForShopSoon.
	 */
	int needPayPoint = 0;
	double needPayMoney = 0;

	public M_Quanmin_PointAndMoney_PD(Context context) {
		super(context);
	}

	/**
	 * Empties the attribute model and recycles the update handler when present; updateUiHander is
	 * only created once a product has loaded, hence the null check.
	 */
	@Override
	public void clearChildMemery() {
		super.clearChildMemery();
		clearList();
		if (updateUiHander != null)
			updateUiHander.recycle();
	}

    /**
     * The null checks are needed because lastItem and gridViews are only created in initGridView;
     * afterwards attrs is null until initAttrsMap rebuilds it.
     */
    private void clearList() {
        if (attrsMap != null) {
            attrsMap.clear();
        }

        if (allGoods != null) {
            allGoods.clear();
        }
		attrs = null;
        if (lastItem != null) {
            lastItem.clear();
        }

        if (gridViews != null) {
            gridViews.clear();
        }
    }

    /**
     * One Goods per attribute set of the product's inventory, filled by initAttrsMap; when it is
     * empty, getGoodsWithUpdateUi and getGoods2Buy treat the product as having no variants.
     */
    private List<Goods> allGoods = new ArrayList<Goods>();
    /**
     * Map from attribute label to one chosen value; used for the current selection and, with a
     * single entry, for each value that setTagListView marks as impossible.
     */
    static class GoodAttr {
        public Map<String, String> attrMap = new HashMap<String, String>();
        @Override
        public String toString() {
            return "GoodAttr [attrMap=" + attrMap + "]";
        }
    }

    /**
     * Returns the tag titles of the row for key in display order, or an empty list if no row was
     * registered for it.
     */
    private List<String> getAttrValueList(String key) {
        List<String> list = new ArrayList<String>();
        if (gridViews.containsKey(key)) {
        	List<Tag> tags = gridViews.get(key).getTags();
            int size = tags.size();
            for (int i = 0; i < size; i++) {
                String value = tags.get(i).getTitle();
                list.add(value);
            }
        }
        return list;
    }

    /**
     * Collects, per row, the title of the checked tag; rows with nothing checked are left out, so
     * the map size counts how many attributes are chosen. If a row had several checked tags, the
     * later one would overwrite the earlier.
     */
    private GoodAttr getGoodAttrByTagListView() {
        GoodAttr goodAttr = new GoodAttr();
        for (Entry<String, TagListView> entry : gridViews.entrySet()) {
            String key = entry.getKey();
            List<Tag> tags = entry.getValue().getTags();
            int size = tags.size();
            for (int i = 0; i < size; i++) {
                Tag tag = tags.get(i);
                if (tag.isChecked()) {
                    String value = tag.getTitle();
                    goodAttr.attrMap.put(key, value);
                }
            }
        }

        return goodAttr;
    }
    /**
     * 获取根据这些属性查询到的所有的商品
     */
    private List<Goods> getAllGoodsWithChooseAttr(GoodAttr goodAttr) {
        // A goods matches only when every entry of goodAttr is present in its attribute JSON with
        // an equal string value; the gotTag > 0 test means an empty goodAttr matches nothing.
        // Example: with color=red and size=L chosen, a red/L goods scores 2 of 2 and is kept,
        // while red/M scores 1 of 2 and is dropped. A JSONException stops the whole scan and
        // returns what was found so far.
        int size = allGoods.size();
        List<Goods> list = new ArrayList<Goods>();
        try {
            for (int i = 0; i < size; i++) {
                Goods goods = allGoods.get(i);
                int allHasTag = 0;
                int gotTag = 0;
                JSONObject jo = goods.getAttrJsonStr();
                Iterator<Entry<String, String>> iterator = goodAttr.attrMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    allHasTag++;
                    Entry<String, String> entry = iterator.next();
                    String key = entry.getKey();
                    String value = entry.getValue();
                    if (jo.has(key)) {
                        String v = jo.getString(key);
                        if (v != null) {
                            if (v.equals(value)) {
                                gotTag++;
                            }
                        }
                    }
                }

                if (gotTag > 0 && allHasTag == gotTag) {
                    list.add(goods);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Attribute label to its distinct values in first-seen order, built by getAttrNumber from
     * allGoods; initGridView makes one tag per value and setDefaultGoods tries the first value.
     */
    private Map<String, List<String>> attrsMap = new HashMap<String, List<String>>();

    /**
     * Looks only at the first entry of goodAttr, which is enough for the single-entry records
     * built in setTagListView. Returns true when that entry's trimmed key equals titleStr and its
     * trimmed value equals the tag's title; an empty goodAttr yields false.
     */
    private boolean goodAttrHasTag(GoodAttr goodAttr, Tag tag, String titleStr) {
        boolean goodAttrHasTag = false;

        String tagTitleStr = tag.getTitle();

        Iterator<Entry<String, String>> iterator = goodAttr.attrMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Entry<String, String> entry = iterator.next();
            String key = entry.getKey().trim();
            String value = entry.getValue().trim();
            goodAttrHasTag = key.equals(titleStr) && value.equals(tagTitleStr);
            break;
        }

        return goodAttrHasTag;
    }

    /**
     * For each chosen attribute, pairs its value with every value of every other row and records
     * each pair that no goods has; tags named in those records become unclickable and all others
     * clickable. Example: with color=red chosen and size values S, M, L, if no goods is red/M then
     * {size: M} is recorded and the M tag is disabled. Unchosen rows do not restrict each other,
     * and a chosen row's own tags are limited only by other chosen rows.
     */
    private void setTagListView(GoodAttr goodAttr) {
        List<String> list = new ArrayList<String>();
        int length = attrs.length;
        for (int i = 0; i < length; i++) {
            list.add(attrs[i]);
        }
        List<GoodAttr> goodAttrList = new ArrayList<GoodAttr>();

        int size = list.size();
        for (int i = 0; i < size; i++) {
            // A fresh copy for each attribute, so that removing index i leaves only the other rows
            // to pair with.
            List<String> copyList = new ArrayList<String>();
            for (int j = 0; j < size; j++) {
                copyList.add(list.get(j));
            }
            String attr = list.get(i);

            if (goodAttr.attrMap.containsKey(attr)) {
                String value = goodAttr.attrMap.get(attr);

                GoodAttr chosenAttr = new GoodAttr();
                chosenAttr.attrMap.put(attr, value);

                copyList.remove(i);
                // the other
                int size2 = copyList.size();
                for (int l = 0; l < size2; l++) {
                    String key = copyList.get(l);

                    List<String> valueList = getAttrValueList(key);
                    for (String v : valueList) {
                        // The candidate is tested and then removed again, so chosenAttr always
                        // holds just the chosen value plus one candidate pair.
                        chosenAttr.attrMap.put(key, v);
                        List<Goods> allGoodsWithChooseAttr2 = getAllGoodsWithChooseAttr(chosenAttr);
                        if (allGoodsWithChooseAttr2.size() == 0) {
                            GoodAttr badGoodAttr = new GoodAttr();
                            badGoodAttr.attrMap.put(key, v);
                            goodAttrList.add(badGoodAttr);
                        }
                        chosenAttr.attrMap.remove(key);
                    }
                }

            }

        }
        
        // Second pass: every tag's clickability is reset from the recorded pairs, so a tag
        // disabled by an earlier selection becomes clickable again once its pair is no longer
        // chosen.
        Iterator<Entry<String, TagListView>> iterator = gridViews.entrySet().iterator();
        while (iterator.hasNext()) {
            Entry<String, TagListView> entry2 = iterator.next();
            String key = entry2.getKey().trim();
            List<Tag> tags = entry2.getValue().getTags();
            int lsize = tags.size();
            for (int k = 0; k < lsize; k++) {
                Tag tag = tags.get(k);
                String tagTitleStr = tag.getTitle().trim();
                boolean canClickWithThisAttr = true;
                if (goodAttrList.size() != 0) {
                    int goodAttrListSize = goodAttrList.size();
                    for (int badGoodAttrLength = 0; badGoodAttrLength < goodAttrListSize; badGoodAttrLength++) {
                        GoodAttr badGoodAttr = goodAttrList.get(badGoodAttrLength);

                        boolean iscanClick = goodAttrHasTag(badGoodAttr, tag, key);
                        if (iscanClick) {
                            canClickWithThisAttr = false;
                            break;
                        }
                    }
                }

                tag.setCanClick(canClickWithThisAttr);
            }
        }
        
    }
    /**
     * Repaints every tag from its state; being checked wins over clickability, so a checked tag
     * that has just become unclickable still shows the selected background.
     */
    private void updateTagListViewTagBg() {
        for (Entry<String, TagListView> entry : gridViews.entrySet()) {
            TagListView view = entry.getValue();
            List<Tag> tags = view.getTags();
            int size = tags.size();
            for (int i = 0; i < size; i++) {
                Tag tag = tags.get(i);
                boolean canClick = tag.isCanClick();
                boolean isChoose = tag.isChecked();
                TagView tagView = (TagView) view.getViewByTag(tag);
                if (isChoose) {
                    tagView.setBackgroundResource(ResourceIndex.getResourceId("R.drawable.bg_shop_details_goumai_select"));
                } else {
                    if (canClick) {
                    	tagView.setBackgroundResource(ResourceIndex.getResourceId("R.drawable.bg_shop_details_goumai_unselect"));
                    } else {
                    	tagView.setBackgroundResource(ResourceIndex.getResourceId("R.drawable.bg_shop_no_click"));
                    }
                }

            }
        }
    }

    /**
     * 改变选择的属性
     */
    private void updateChooseAttr(Goods goods) {
        // Checks exactly the tags whose title equals the goods' value for that row and unchecks
        // the rest, so each row mirrors the given goods; a row whose key the goods lacks ends up
        // with nothing checked.
        for (Entry<String, TagListView> entry : gridViews.entrySet()) {
            String choiceTag = entry.getKey();
            List<Tag> tags = entry.getValue().getTags();
            int size = tags.size();
            for (int i = 0; i < size; i++) {
                Tag tag = tags.get(i);
                String tagStr = tag.getTitle();
                boolean choiceThis = thisGoodsHasCurrentAttr(choiceTag, tagStr, goods);
                tag.setChecked(choiceThis);
            }
        }
    }

    /**
     * 该商品是否包含这个属性
     */
    private boolean thisGoodsHasCurrentAttr(String tagKey, String tagValue, Goods goods) {
        // True only when the goods' attribute JSON holds tagKey with a string equal to tagValue; a
        // missing key or a JSONException gives false.
        boolean has = false;
        try {
            JSONObject jo = goods.getAttrJsonStr();
            if (jo.has(tagKey)) {
                String v = jo.getString(tagKey);
                if (v != null) {
                    if (v.equals(tagValue)) {
                        has = true;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (has) {
        	return true;
        } else {
        	return false;
        }
        
    }

    /**
     * 获得符合该属性的商品 页面只会有一个商品
     */
    private Goods getGoodsWithUpdateUi() {
        // Picks the goods to display. With no variants, or while not every attribute is chosen,
        // the product itself is returned as one goods. Otherwise it returns the single goods
        // matching all choices, and zero or several matches give null, which the handler shows by
        // hiding price and stock.
        Goods goods2Buy = null;
        if (allGoods.size() == 0) { // 无属性值
            goods2Buy = MerchantsGoodsDetailsModule.getGoodsFromMerchantsGoods(tempProduct, null);
        } else {
            GoodAttr goodAttr = getGoodAttrByTagListView();
            if (goodAttr.attrMap.size() < attrs.length) { // 未选择全部属性
                // 返回默认商品
                goods2Buy = MerchantsGoodsDetailsModule.getGoodsFromMerchantsGoods(tempProduct, null);
            } else {
                List<Goods> allGoodsWithChooseAttr = getAllGoodsWithChooseAttr(goodAttr);
                if (allGoodsWithChooseAttr.size() == 1) {
                    goods2Buy = allGoodsWithChooseAttr.get(0);
                }
            }
        }

        return goods2Buy;

    }

    /**
     * 获得要进行购买的商品 页面只会有一个商品
     */
    private Goods getGoods2Buy() {
        // Same lookup as getGoodsWithUpdateUi, except that a partial selection yields null instead
        // of the product default, so buying needs a value in every row whenever variants exist.
        Goods goods2Buy = null;
        if (allGoods.size() == 0) { // 无属性值
            goods2Buy = MerchantsGoodsDetailsModule.getGoodsFromMerchantsGoods(tempProduct, null);
        } else {
            GoodAttr goodAttr = getGoodAttrByTagListView();
            if (goodAttr.attrMap.size() < attrs.length) {
            } else {
                List<Goods> allGoodsWithChooseAttr = getAllGoodsWithChooseAttr(goodAttr);
                if (allGoodsWithChooseAttr.size() == 1) {
                    goods2Buy = allGoodsWithChooseAttr.get(0);
                }
            }
        }

        return goods2Buy;
    }

	/**
	 * 设置默认的单款商品
	 */
	private void setDefaultGoods() {
		// Walks the attributes in order and tries each one's first value, keeping it only if some
		// goods still matches everything kept so far; list holds the match result of the last
		// attempt. Example: with goods red/S and red/L, color values [red] and size values [S, L],
		// red keeps both goods, S narrows the match to red/S, and red and S get checked.
		if (attrs == null || attrs.length == 0) {
			return;
		}

		List<Goods> list = new ArrayList<Goods>();
		
		int length = attrs.length;
		GoodAttr goodAttr = new GoodAttr();
		for (int i = 0; i < length; i++) {
			String key = attrs[i];
			List<String> valueList = attrsMap.get(key);
			if (valueList != null && valueList.size() > 0) {
				String value = valueList.get(0);
				goodAttr.attrMap.put(key, value);
				list = getAllGoodsWithChooseAttr(goodAttr);
				if (list.size() == 0) {
					goodAttr.attrMap.remove(key);
				}
			}
		}
		if (list.size() > 0) {
			// Checks the tags of the first remaining goods, which can select more rows than
			// goodAttr itself holds.
			updateChooseAttr(list.get(0));
		}

		// Clickability is computed from the kept values, not from the tags checked just above.
		setTagListView(goodAttr);
	}

    /**
     * Attribute label to the id of the last clicked tag in that row; it starts at -1 and is
     * created in initGridView.
     */
    Map<String, Integer> lastItem;

	/**
	 * Takes attribute labels from the first attribute set only, keeping those whose type is
	 * non-null and not "60" and whose value is non-empty, so attrs may be shorter than that set.
	 * Every attribute set then becomes one Goods in allGoods. With no attribute sets, attrs is
	 * empty and allGoods is left as it was.
	 */
	private void initAttrsMap() {
		List<MerchantsAttributes> listAttrs = tempProduct.getInventory()
				.getAttributesList();
		MerchantsAttributes att = null;
		if (listAttrs.size() > 0) {
			att = listAttrs.get(0);
		}
		if (att == null) {
			attrs = new String[0];
		} else {
			List<MerchantsAttribute> listA = att.getAttributeList();
			int size = listA.size();
			List<String> temp = new ArrayList<String>();
			for (int i = 0; i < size; i++) {
				MerchantsAttribute merchantsAttribute = listA.get(i);
				String mtype = merchantsAttribute.type;
				String mValue = merchantsAttribute.value;
				if (mtype != null && !mtype.equals("60") && mValue != null
						&& !"".equals(mValue)) {
					temp.add(merchantsAttribute.label);
				}
			}

			// 存在不应该显示的数据
			int tempSize = temp.size();
			attrs = new String[tempSize];
			for (int i = 0; i < tempSize; i++) {
				attrs[i] = temp.get(i);
			}
			int listAttrsSize = listAttrs.size();
			for (int i = 0; i < listAttrsSize; i++) {
				MerchantsAttributes att2 = listAttrs.get(i);
				Goods goods = MerchantsGoodsDetailsModule
						.getGoodsFromMerchantsGoods(tempProduct, att2);
				allGoods.add(goods);
			}
		}

	}
    /**
     * Attribute labels shown as rows, in order; its length is the number of choices needed for a
     * full selection.
     */
    private String[] attrs;

    /**
     * Attribute label to its tag row, created in initGridView; every selection method iterates it,
     * so they all depend on initGridView having run.
     */
    Map<String, TagListView> gridViews;

	/**
	 * Needs attrs and allGoods from initAttrsMap and the inflated layout. Each attribute gets a
	 * row whose label uses the alias from ShoppingPeople.key_attr_value_Map when one exists. The
	 * row goes into gridViews and lastItem before the empty check, so an attribute without values
	 * still gets a row with no tags set. After the rows are built, default values are selected and
	 * the first update is pushed.
	 */
	private void initGridView() {
		hasInitGridView = true;
		lastItem = new HashMap<String, Integer>();
		gridViews = new HashMap<String, TagListView>();

		// Fills attrsMap with the distinct values per attribute before any row is built.
		getAttrNumber();

		LinearLayout attrs_layout = (LinearLayout) layout
				.findViewById(ResourceIndex.getResourceId("R.id.qm_point_money_attr_layout"));
		int size = attrs.length;
		AyLog.d("initGridView", "size = " + size);

		for (int i = 0; i < size; i++) {
			AyLog.d("initGridView", attrs[i]);
			final RelativeLayout item = (RelativeLayout) View.inflate(context,
					ResourceIndex.getResourceId("R.layout.shop_detail_attrs_tagview"), null);

			attrs_layout.addView(item, params);
			TagListView attr_info = (TagListView) item
					.findViewById(ResourceIndex.getResourceId("R.id.pay_details_simple_taglistview"));
			TextView attr_info_name = (TextView) item
					.findViewById(ResourceIndex.getResourceId("R.id.pay_details_simple_shop_attr"));

			attr_info_name
					.setBackgroundResource(ResourceIndex.getResourceId("R.drawable.bg_shop_details_goumai_unselect_no_bian"));

			String name = attrs[i];
			if (ShoppingPeople.key_attr_value_Map.get(name) == null) {
				attr_info_name.setText(name + " : ");
			} else {
				String nameAlias = ShoppingPeople.key_attr_value_Map.get(name);
				attr_info_name.setText(nameAlias + " : ");
			}

			gridViews.put(attrs[i], attr_info);

			lastItem.put(attrs[i], -1);

			
			List<String> motorValue = attrsMap.get(attrs[i]);

			if (motorValue.size() == 0) {
				continue;
			}

			final String attr = attrs[i];
			final List<Tag> mTags = getTags(motorValue);
			if (attr_info != null) {
				attr_info.setTags(mTags, true);
				attr_info.setOnTagClickListener(new OnTagClickListener() {
					@Override
					public void onTagClick(TagView tagView, Tag tag) {
						// Disabled tags ignore clicks. The clicked tag toggles and every other tag
						// in the row is unchecked, so each row has at most one checked tag and
						// clicking a checked tag clears the row. This relies on tag ids equalling
						// list positions, as getTags sets them.
						if (tag.isCanClick()) {
							int lastTagId = lastItem.get(attr);

							int thisTagId = tag.getId();

							int mTagSize = mTags.size();
							for (int i = 0; i < mTagSize; i++) {
								Tag tagi = mTags.get(i);
								if (i == thisTagId) {
									if (tag.isChecked()) {
										tag.setChecked(false);
									} else {
										tag.setChecked(true);
									}
								} else {
									tagi.setChecked(false);
								}
							}

							lastItem.put(attr, thisTagId);
							// Clickability is recomputed from the new selection before repainting,
							// because updateTagListViewTagBg reads it.
							GoodAttr ga = getGoodAttrByTagListView();

							setTagListView(ga);

							updateUiWithCurrentShop();
							updateTagListViewTagBg();
						}
					}
				});
			}
		}
		// Defaults and clickability are applied before the first repaint, so the initial
		// backgrounds reflect them.
		setDefaultGoods();
		updateUiWithCurrentShop();
		updateTagListViewTagBg();
	}

	/**
	 * Each tag's id is its index in the list, which the click handler compares against loop
	 * positions; every tag starts unchecked and clickable.
	 */
	private List<Tag> getTags(List<String> motorValue) {
		int size = motorValue.size();
		List<Tag> list = new ArrayList<Tag>();
		for (int i = 0; i < size; i++) {
			final Tag tag = new Tag();
			tag.setId(i);
			tag.setChecked(false);
			tag.setTitle(motorValue.get(i));
			tag.setCanClick(true);
			list.add(tag);
		}
		return list;
	}

	boolean hasInitGridView = false;

	/**
	 * For each attribute, collects the distinct values across allGoods in first-seen order. A
	 * goods whose attribute JSON lacks the key makes getString throw JSONException, which is
	 * caught, so that goods is skipped for that key only. Example: values red, blue, red give
	 * [red, blue].
	 */
	private void getAttrNumber() {
		final int length = attrs.length;

		for (int i = 0; i < length; i++) {
			String key = attrs[i];

			List<String> attrValueArrayList = new ArrayList<String>();

			String remark = "null";
			int allGoodsSize = allGoods.size();
			for (int k = 0; k < allGoodsSize; k++) {
				Goods goods = allGoods.get(k);
				try {
					JSONObject attrJsonStr = goods.getAttrJsonStr();
					String string = attrJsonStr.getString(key);
					// remark tracks the last value added; a repeat of it skips the contains
					// lookup.
					boolean sameSize = string.equals(remark);
					if (sameSize) {
					} else {

						if (attrValueArrayList.contains(string)) {

						} else {
							attrValueArrayList.add(string);
							remark = string;
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			attrsMap.put(key, attrValueArrayList);
		}

	}

	/**
	 * Runs from the UpdateUiHander listener; it builds the attribute model, then the rows, then
	 * posts one more update.
	 */
	private void updateUiView() {
		initAttrsMap();
		initGridView();
		updateUiWithCurrentShop();
	}

	/**
	 * Stores the lookup result in goods_current and posts message 1; the handler reads that field
	 * when the message runs, so a later call made before then replaces what gets shown.
	 */
	private void updateUiWithCurrentShop() {
		goods_current = getGoodsWithUpdateUi();
		Message msg = new Message();
		msg.what = 1;
		updateUi.sendMessage(msg);
	}

	/**
	 * Reaches a product in one of three ways: one already set on the module, a product id to
	 * fetch, or the transaction's item, whose first product id drives a filtered query. The two
	 * network paths call init from their success callbacks; when no item is found, nothing further
	 * happens.
	 */
	@Override
	public void setAndStart(AyTransaction transaction) {
		this.transaction = transaction;
		resetStaticTag();
		if (tempProduct == null) {
			if (tempProductId == null) {
				Item item = MousekeTools.getItemWithTransaction(transaction);
				if (item != null) {
					getCategoryData(item);
				}
			} else {
				getCurrentProduct(tempProductId);
			}
		} else {
			init();
		}
	}

	/**
	 * Queries products with the filter from getFilter and takes the first result. If parsing
	 * yields no product, init still runs and shows the no-data layout; failures are ignored.
	 */
	private void getCategoryData(Item item) {
		String itemFilter = getFilter(item);
		Task_Body_JsonEntity jsonEntity = new Task_Body_JsonEntity(context);
		JSONObject body = TaskJsonBody.json_GetProductsByFilter(itemFilter, null, 1);
		jsonEntity.setRequestUrl(AppHelper.productRequestUrl, body);
		jsonEntity.setResponseListener(new BaseTask.ResponseListener() {
			
			@Override
			public void onSuccess(String data) {
				tempProduct = initCurrentProduct(data);
				init();
			}
			
			@Override
			public void onFailed(String errorMsg) {
				
			}
		});
		jsonEntity.execute();
	}
	
	/**
	 * Reads option8 as a JSON array of ints and uses only its first entry, so "[12,15]" gives
	 * "productIds=[12]". A null item, text that is not a JSON array or an empty array gives null,
	 * and optInt turns non-numeric entries into 0.
	 */
	private String getFilter(Item item) {
        String itemFilter = null;
        if (item != null) {
            String exWords = item.getOption8();
            
            List<Integer> intList = new ArrayList<Integer>();
            JSONArray ja;
            try {
                ja = new JSONArray(exWords);
                int length = ja.length();
                for (int i = 0; i < length; i++) {
                    intList.add(ja.optInt(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (intList.size() != 0) {
                int key = intList.get(0);
                String s = "[";
                s += (key + "]");
                StringBuffer temp = new StringBuffer();
                temp.append("productIds=").append(s);
                itemFilter = temp.toString();
            } else {
            }
        }

        return itemFilter;
	}
	

	/**
	 * Triggers the UpdateUiHander, whose listener runs updateUiView. The description falls back to
	 * a no-description text when the product has no HTML page id, treating an empty id or the text
	 * null as missing.
	 */
	private void sendUpdateUiMsg() {
		setProductDetailsTitle();
		updateUiHander.sendUpdateUiMsg();
		String htmlPageUID = tempProduct.getHtmlPageUID();
		if (htmlPageUID == null || "".equals(htmlPageUID)
				|| "null".equals(htmlPageUID)) {
			descText.setText(MousekeTools.getTextFromResId(context,
					"pizzas_product_details_no_desc"));
		}
	}

	/**
	 * On top of the base behavior, hides the no-data layout and restores this page's title.
	 */
	@Override
	public void updateList() {
		super.updateList();
		hideNodataLayout();
		setProductDetailsTitle();
	}

	/**
	 * The slide module is created even when there is no product. With a product, initLayout must
	 * come before the UpdateUiHander, sendUpdateUiMsg, getCollections and the title, since those
	 * touch views it finds.
	 */
	private void afterGetCurrentProduct() {
		slideViewModule = new SlideViewModule(context);
		slideViewModule.setPadding(0, 0, 0, 0);
		showSlide(true);
		if (CurrentApp.currentAppIsLanzhuanggui()) {
			slideViewModule.setShowShuiyinLayout(true);
		}
		if (tempProduct != null) {
			tempProduct.syncCurrentProduct(context);
			hideNodataLayout();
			slideViewModule.setMerchantsImages(tempProduct.getProductImgs());
			slideViewModule.setAndStart(null, context);
			slideLayoutHasShow = true;
			initLayout();
			// Created only here, after initLayout; clearChildMemery recycles it.
			updateUiHander = new UpdateUiHander(new UpdateUiHander.UpdateUiListener() {
				@Override
				public void onUpdateUi() {
					updateUiView();
				}
			});
			sendUpdateUiMsg();
			getCollections();
			title.setText(tempProduct.getName());
		} else {
			showNodataLayout();
		}
	}
	
	private void init() {
		afterGetCurrentProduct();
	}

	/**
	 * Copies the inherited currentProduct and currentProductId at each start; tempProduct is later
	 * replaced by fetched data when it starts out null.
	 */
	private void resetStaticTag() {
		tempProduct = currentProduct;
		tempProductId = currentProductId;
	}

	private void setProductDetailsTitle() {
		setTitle(MousekeTools.getTextFromResId(context,
				"pizzas_product_details_title"));
	}

	/**
	 * Inflates the page, adds it to currentLayout and wires its views and listeners. Depending on
	 * the CurrentApp checks, the favorite label is a fixed text or a resource string, and one app
	 * hides both labels.
	 */
	private void initLayout() {
		layout = (LinearLayout) View.inflate(context,
				ResourceIndex.getResourceId("R.layout.quanmin_point_money"), null);
		myScrollView = (ScrollView) findViewById(layout, ResourceIndex.getResourceId("R.id.qm_point_money_scrollView"));
		mainlayout = (LinearLayout) findViewById(layout, ResourceIndex.getResourceId("R.id.qm_point_money_main"));
		
		currentLayout.addView(layout, this.params);
		
		initPointLayout(mainlayout);
		
		slideLayout = (LinearLayout)findViewById(layout, ResourceIndex.getResourceId("R.id.qm_point_money_slide"));
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		slideLayout.addView(slideViewModule, params);
		
		
		descLayout  = (LinearLayout) layout.findViewById(ResourceIndex.getResourceId("R.id.qm_point_money_desc_layout"));
		descText = (TextView) findViewById(layout, ResourceIndex.getResourceId("R.id.qm_point_money_desc"));
		descLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The uid is stored in HtmlDescModule before it is checked; the description frame
				// opens only for an id that is non-empty and not the text null.
				HtmlDescModule.uid = tempProduct.getHtmlPageUID();
				if (HtmlDescModule.uid == null
						|| HtmlDescModule.uid.equals("")
						|| HtmlDescModule.uid.equals("null")) {
				} else {
					MousekeTools.displayNextUi(SpotLiveEngine.FRAME_TYPE_MerchantsDesc, context);
				}
			}
		});
		
		share_text = (TextView)findViewById(layout, ResourceIndex.getResourceId("R.id.qm_point_money_share_des"));
		String shareText = MousekeTools.getTextFromResId(context, "pizzas_product_details_share");
		share_text.setText(shareText);
		
		favorite_text = (TextView)findViewById(layout, ResourceIndex.getResourceId("R.id.qm_point_money_favorite_des"));
		String collection = "";
		if (CurrentApp.currentAppIsLanzhuanggui() || CurrentApp.currentAppIsLanzhuanggui_booth()) {
			collection = "常购";
			favorite_text.setText(collection);
		} else {
			collection = MousekeTools.getTextFromResId(context, "pizzas_product_details_favorite");
			favorite_text.setText(collection);
		}
		
		if (CurrentApp.currentAppIsPizzas()) {
			share_text.setVisibility(View.GONE);
			favorite_text.setVisibility(View.GONE);
		}
		
		
		share = (ImageView) layout.findViewById(ResourceIndex.getResourceId("R.id.qm_point_money_share"));
		share.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					SpotLiveEngine.startShareActivity(context,
							null, null);
				}
			}
		});
		
		favorite = (ImageView) layout.findViewById(ResourceIndex.getResourceId("R.id.qm_point_money_favorite"));
		favorite.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					// A true result from needLoginFromLoginActivity ends the click here, so both
					// favoriting and buying need a logged-in user.
					if (LoginUiActivity.needLoginFromLoginActivity(context)) {
						return;
					}

					favoriteProduct();
				}
			}
		});
		
		price_sell = (TextView) layout.findViewById(ResourceIndex.getResourceId("R.id.qm_point_money_price_current"));
		
		title = (TextView)layout.findViewById(ResourceIndex.getResourceId("R.id.qm_point_money_title"));
		
		if(tempProduct!=null){
			title.setText(tempProduct.getName());
		}

		
		kucun_text = (TextView) layout.findViewById(ResourceIndex.getResourceId("R.id.qm_point_money_kucun_context"));
		numberButton = (ControlNumberButton) layout.findViewById(ResourceIndex.getResourceId("R.id.qm_point_money_control_num"));
		numberButton.setEditNumEnable(true);

		paySoon = (AyButton) layout.findViewById(ResourceIndex.getResourceId("R.id.qm_point_money_soon"));
		paySoon.setText("立即兑换");
		paySoon.setSpecialBtn(context, ThemeColors.scarletRed, ThemeColors.lightGray,
				ThemeColors.white);
		paySoon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					if (LoginUiActivity.needLoginFromLoginActivity(context)) {
						return;
					}

					payForShopSoon();
				}
			}
		});
	}

	/**
	 * Reloads the favorite ids from local storage and sets the icon to match; it must run after
	 * initLayout because favorite is found there.
	 */
	private void getCollections() {
		favoriteProductIds = FavoriteProductTool
				.getFavoriteProductIdsFromLocal(context);
		// 如果已经是常购商品上
		if (currentHasBeFavorite()) {

			favorite.setImageResource(ResourceIndex.getResourceId("R.drawable.favorite_success"));
		} else {
			favorite.setImageResource(ResourceIndex.getResourceId("R.drawable.favorite_flyer_icon"));
		}
	}

	/**
	 * Removes the first occurrence of the id and rejoins the rest with commas: "3,7,9" minus "7"
	 * gives "3,9", and removing the only id gives the empty string. An id that is not in the list
	 * leaves it unchanged.
	 */
	private String aftreRemoveCurrentId(String tempProductId2) {
		String[] split = favoriteProductIds.split(",");
		List<String> list = new ArrayList<String>();
		for (String string : split) {
			list.add(string);
		}

		list.remove(tempProductId2);

		int size = list.size();
		if (size == 0) {
			return "";
		} else {
			StringBuffer favoriteProductIds2Post = new StringBuffer();
			for (int i = 0; i < size; i++) {

				if (i == 0) {
					favoriteProductIds2Post.append(list.get(i));
				} else {

					favoriteProductIds2Post.append("," + list.get(i));
				}
			}

			return favoriteProductIds2Post.toString();
		}
	}

	/**
	 * Appends the id at the end: "" plus "7" gives "7", and "3,9" plus "7" gives "3,9,7". No
	 * duplicate check is made here; favoriteProduct only calls it when the id is absent.
	 */
	private String aftreAddCurrentId(String tempProductId2) {

		List<String> list = new ArrayList<String>();
		if (favoriteProductIds.equals("")) // 之前没有
		{
			list.add(tempProductId2);
		} else {
			String[] split = favoriteProductIds.split(",");
			for (String string : split) {
				list.add(string);
			}
			list.add(tempProductId2);

		}

		int size = list.size();
		StringBuffer favoriteProductIds2Post = new StringBuffer();
		for (int i = 0; i < size; i++) {
			if (i == 0) {
				favoriteProductIds2Post.append(list.get(i));
			} else {
				favoriteProductIds2Post.append("," + list.get(i));
			}
		}

		return favoriteProductIds2Post.toString();
	}

	/**
	 * Compares the product id as a string against each comma-separated entry, so "17" does not
	 * match inside "117"; the result is false when the list is empty or no product is loaded.
	 */
	private boolean currentHasBeFavorite() {
		boolean vis = false;
		if (!favoriteProductIds.equals("")) {
			if (tempProduct != null) {
				String currentId = "" + tempProduct.getId(); // 当前商品的ID
				List<String> asList = Arrays.asList(favoriteProductIds
						.split(","));
				vis = asList.contains(currentId);
			}
		}

		return vis;
	}

	/**
	 * Toggles membership, swaps the icon, saves the new string locally and then posts the ids to
	 * the service. tempProduct is set whenever this button exists, since initLayout only runs with
	 * a product.
	 */
	private void favoriteProduct() {
		// 判断当前商品是否在商品数组中，如果有就删除数组中的商品，如果没有就添加，添加数组中的商品
		if (currentHasBeFavorite()) {
			// 删除数组中的商品
			favoriteProductIds = aftreRemoveCurrentId("" + tempProduct.getId());
			favorite.setImageResource(ResourceIndex.getResourceId("R.drawable.favorite_flyer_icon"));
		} else {
			// 添加到数组中
			favoriteProductIds = aftreAddCurrentId("" + tempProduct.getId());
			favorite.setImageResource(ResourceIndex.getResourceId("R.drawable.favorite_success"));
		}

		FavoriteProductTool.saveFavoriteProductIds2Local(context,
				favoriteProductIds);
		
		FavoriteProductTool.postIds2Service(context);
	}
	
	/**
	 * Fetches one product by id and calls init only when the "options" field yields at least one
	 * product; any exception or failure leaves the page as it is.
	 */
	private void getCurrentProduct(String id) {
		if (id == null) {
			return;
		}
		
		Task_Body_JsonEntity jsonEntity = new Task_Body_JsonEntity(context);
		JSONObject body = TaskJsonBody.json_GetProductDetailsById(id);
		jsonEntity.setRequestUrl(AppHelper.productRequestUrl, body);
		jsonEntity.hideDialog(false);
		jsonEntity.setResponseListener(new BaseTask.ResponseListener() {
			
			@Override
			public void onSuccess(String data) {
				try {
					JSONObject jo = new JSONObject(data);
					if (jo.has("options")) {
						String string = jo.getString("options");
						List<MerchantsProduct> productList = MerchantsProduct.getMerchantsProductsFromStr(string);
						if (productList != null && productList.size() > 0) {
							tempProduct = productList.get(0);
							init();
						}
					}
				} catch (Exception e) {
				}
				
			}
			
			@Override
			public void onFailed(String errorMsg) {
				
			}
		});
		jsonEntity.executeFirst(taskTag);
	}
	
	/**
	 * Returns the first product in the "options" field, or null when that field is missing or
	 * empty or the JSON is malformed.
	 */
	private MerchantsProduct initCurrentProduct(String data) {
		try {
			JSONObject jo = new JSONObject(data);
			if (jo.has("options")) {
				String string = jo.getString("options");
				List<MerchantsProduct> productList = MerchantsProduct.getMerchantsProductsFromStr(string);
				if (productList != null && productList.size() > 0) {
					return productList.get(0);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Requires a full selection from getGoods2Buy and a count above zero. The chosen goods and its
	 * count are added to ShoppingPeople's buy list, and the order module receives buy type 2 plus
	 * the point and money split last computed for the displayed goods.
	 */
	private void payForShopSoon() {
		Goods buy = getGoods2Buy();
		if (buy == null) {
			String string = MousekeTools.getTextFromResId(context,
					"shop_cat_choose_product_tishi");
			AyDialog.showSimpleMsgOnlyOk(context, string);
		} else {
			int i = numberButton.getCount();
			
			if (i == 0) {
				AyDialog.showSimpleMsgOnlyOk(context, "请选择商品数量");
			} else {
				
				buy.setGoodsNum(i);

				ShoppingPeople.shoppingPeople.addSingleShopToBuyShops(buy);
				JSONObject jo = new JSONObject();
				try {
					jo.put("quanmin_buy_type", 2);
					jo.put("key_needPayMoney", needPayMoney);
					jo.put("key_needPayPoint", needPayPoint);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				MousekeTools.displayNextUi(SpotLiveEngine.FRAME_TYPE_YXBBOrderModule,
						context, jo);
			}
		}
	}
	
	/**
	 * Goods chosen by the last updateUiWithCurrentShop and read by the handler; null means there
	 * is no single match.
	 */
	Goods goods_current;
	/**
	 * Built with the no-argument constructor, so it runs messages on the Looper of the thread that
	 * constructs the module. For message 1 it shows the goods' price and split and resets the
	 * count and its maximum from stock. With no goods it hides price and stock and sets the count
	 * and its maximum to 0.
	 */
	Handler updateUi = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (goods_current == null) {
					price_sell.setVisibility(View.GONE);
					kucun_text.setVisibility(View.GONE);
					numberButton.setCount(0.0F);
					numberButton.setMaxNumber(0);

					break;
				}
				// The goods number is taken from the current count, using 1 when the count is 0,
				// before the stock check below resets the count to 1 or 0; a count the user
				// entered does not survive a selection change.
				int count = numberButton.getCount();

				if (count == 0) {
					goods_current.setGoodsNum(1.0F);
				} else {
					goods_current.setGoodsNum(count);
				}
				
				price_sell.setVisibility(View.VISIBLE);
				kucun_text.setVisibility(View.VISIBLE);
				String goodsPrice = goods_current.getGoodsPrice();
				price_sell.setText(currentDanwei + goodsPrice);
				
				initPointAndMoney(goods_current);

				if (kucun_text != null) {

					int goodsInventory_tag = goods_current
							.getGoodsInventory();
					// Stock at or below zero is shown as the out-of-stock text and caps the count
					// at 0, which payForShopSoon rejects.
					if (goodsInventory_tag <= 0) {
						numberButton.setCount(0.0F);
						goodsInventory_tag = 0;
					} else {
						numberButton.setCount(1.0F);
					}

					String tvTextContext = "";
					if (goodsInventory_tag == 0) {
						tvTextContext = MousekeTools.getTextFromResId(context, "pizzas_product_not_cukun");
					} else {
						tvTextContext = String.valueOf(goodsInventory_tag);
					}

					kucun_text.setText(tvTextContext);
					numberButton.setMaxNumber(goodsInventory_tag);

				}
				break;

			}
		}
	};

	private UpdateUiHander updateUiHander;
	
	
	/**
	 * Shows the point-balance row only for a logged-in user and starts loading the balance; for a
	 * logged-out user the row stays hidden.
	 */
	private void initPointLayout(View view) {
		payMoney_text = (TextView) findViewById(view, ResourceIndex.getResourceId("R.id.qm_point_money_pay"));
		payPoint_text = (TextView) findViewById(view, ResourceIndex.getResourceId("R.id.qm_point_money_pay_point"));
		
		myPointText = (TextView) findViewById(view, ResourceIndex.getResourceId("R.id.qm_point_money_point"));
		myPointLayout = (LinearLayout) findViewById(view, ResourceIndex.getResourceId("R.id.qm_point_money_point_layout"));
		loadPointBar = (ProgressBar) findViewById(view, ResourceIndex.getResourceId("R.id.qm_point_money_bar"));
		if (!DalratorLoginAdapter.hasLogin()) {
			myPointLayout.setVisibility(View.GONE);
			
		} else {
			myPointLayout.setVisibility(View.VISIBLE);
			getCurrentPoint();
		}
	}
	
	/**
	 * Shows the progress bar while the user info loads, then swaps it for the text; the balance is
	 * cast to int, which drops any fraction.
	 */
	private void getCurrentPoint(){
		loadPointBar.setVisibility(View.VISIBLE);
		myPointText.setVisibility(View.INVISIBLE);
		DalratorLoginAdapter.getUserInfoInfo(context, new GetUserInfoInterface() {
			
			@Override
			public void afterGetUserInfo(String data) {
				UserInfo userInfo = UserInfo.getUserInfo(data);
				
				loadPointBar.setVisibility(View.GONE);
				myPointText.setVisibility(View.VISIBLE);
				int point = (int) userInfo.getMainBonusPoint();
				String pointText = "账户剩余积分: " + String.valueOf(point);
				myPointText.setText(pointText);
			}
		});
	}
	
	/**
	 * Charges 30 percent of the price in points, truncated to an int, and the rest in money, so
	 * one point counts as one unit of price. Example: price "100" gives 30 points and money 70.0,
	 * while "45.5" gives 13 points (13.65 truncated) and money 32.5. A price that is not a number
	 * makes parseDouble throw NumberFormatException.
	 */
	private void initPointAndMoney(Goods goods_current) {

		String goodsPrice = goods_current.getGoodsPrice();
		double p = Double.parseDouble(goodsPrice);
		needPayPoint = (int) DoubleOperationUtil.mul(p, 0.3);
		String point = String.valueOf(needPayPoint);
		payPoint_text.setText("+" + point + "积分");
		
		needPayMoney = DoubleOperationUtil.sub(p, needPayPoint);
		String money = String.valueOf(needPayMoney);
		payMoney_text.setText(ShoppingPeople.RMB + money);
	}
	
}
