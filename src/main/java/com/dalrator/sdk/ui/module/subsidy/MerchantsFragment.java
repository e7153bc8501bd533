/*
 * Shows nearby merchants in a refreshable list, where each row is itself a nested list: a header
 * with the merchant's icon, name, label, nearest address and distance; up to two highest-priority
 * products; and a footer with open or resting state and hours. onCreateView builds the list and
 * its adapter, then starts a search task whose success callbacks replace merchantsList and notify
 * the adapter, which always reads that field directly. A second path, getCategoryData, flattens a
 * category's booths and then calls getMerchantsAddressData, which fills in addresses and labels by
 * matching ids. Click handlers write a static id on another module before calling
 * MousekeTools.displayNextUi. Static helpers work out the open state from "H:MM" hours.
 */
package com.dalrator.sdk.ui.module.subsidy;

import android.annotation.SuppressLint;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.beans.PostImageState;
import com.dalrator.sdk.beans.merchants.Merchants;
import com.dalrator.sdk.beans.merchants.MerchantsAddress;
import com.dalrator.sdk.beans.merchants.MerchantsCategory;
import com.dalrator.sdk.beans.merchants.MerchantsImage;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.beans.merchants.MerchantsTool;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.pay.Goods;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.business_sales.BusinessSaleModule;
import com.dalrator.sdk.ui.module.html.HtmlDescModule;
import com.dalrator.sdk.ui.module.task.MerchantsSearchTask;
import com.dalrator.sdk.ui.module.task.MerchantsTask;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.AyListView;
import com.dalrator.sdk.ui.view.RefreshListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class MerchantsFragment extends Fragment {
	
	/**
	 * Host activity for view inflation, tasks, dialogs and navigation; onCreate replaces it with
	 * getActivity(), whichever constructor built the fragment.
	 */
	FragmentActivity activity;

	public static String[] defaultTimeSlot = new String[]{"8:30","18:30"};
	/**
	 * Search value taken from the "searchKey" argument; it is used directly as the search value
	 * unless it equals "全部".
	 */
	String categoryName;
	MerchantsSearchTask asyncTask;
	String id;
	
	
	/**
	 * Task for a category's booths (getCategoryData); getMerchantsAddress is the follow-up task
	 * that fetches their addresses.
	 */
	MerchantsTask merchantsTask;
	MerchantsTask getMerchantsAddress;
	
	RefreshListView listView;
	private LinearLayout load_more_layout;
	private LinearLayout moreView;
	BusinessAdapter businessAdapter;
	/**
	 * Shared by every callback and both adapters; callbacks may swap in a new list object, so code
	 * must read the field each time rather than keep a reference.
	 */
	List<Merchants> merchantsList;
	/**
	 * Title size is three less than AppHelper.defaultSpacing and the subtitle size two less than
	 * that, so the subtitle is always five below defaultSpacing.
	 */
	private int txtSize_title = AppHelper.defaultSpacing - 3;
	private int txtSize_subtitle = txtSize_title - 2;

	public MerchantsFragment() {
	}

	/**
	 * Stores the activity early, but onCreate overwrites it with getActivity() anyway.
	 */
	public MerchantsFragment(FragmentActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Re-read from the framework so a fragment rebuilt through the no-argument constructor
		// still has a non-null activity.
		activity = getActivity();
		Bundle bundle = getArguments();
		// Without arguments the value is the four-letter string "null", not a null reference, so
		// later equals calls on it cannot throw and it is sent to the search as that text.
		categoryName = bundle != null ? bundle.getString("searchKey") : "null";
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout and adapter must exist before the search starts, because the callbacks notify
		// businessAdapter when results arrive.
		initMainLayout();
		getMerchantsData();
		return listView;
	}

	private void initMainLayout() {
		listView = new RefreshListView(activity);
		moreView = (LinearLayout) View.inflate(activity, ResourceIndex.getResourceId("R.layout.listview_load_more_layout"), null);
		load_more_layout = (LinearLayout) moreView.findViewById(ResourceIndex.getResourceId("R.id.load_more_layout"));
		// The footer is added before setAdapter, and its load-more layout is then hidden.
		listView.addFooterView(moreView);

		load_more_layout.setVisibility(View.GONE);
		// Guarded so a rebuilt view keeps a list already loaded by this instance instead of
		// dropping it.
		if (merchantsList == null ) {
			merchantsList = new ArrayList<Merchants>();
		}

		businessAdapter = new BusinessAdapter();
		listView.setAdapter(businessAdapter);
	}
	
	private void getMerchantsData() {
		// "全部" selects the whole set, so no search value is sent; any other category name is
		// passed as the value.
		String lat = categoryName.equals("全部") ? null : categoryName;
		
		asyncTask = new MerchantsSearchTask(activity, "location", lat);
		asyncTask.setSearchMerchantsListener(new MerchantsSearchTask.SearchMerchantsListener() {

			@Override
			public void onSucessNoKeyWords(String jsonStr) {
				// The old list is cleared and then replaced by a freshly parsed and ordered list;
				// the adapter picks up the new object because getCount and getView read
				// merchantsList on each call.
				if (merchantsList != null) {
					merchantsList.clear();
				}
				merchantsList = Merchants.getMerchants(jsonStr);
				merchantsList = Merchants.getMerchantsByOrder(merchantsList);
				
				if (businessAdapter != null) {
					businessAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onSucessHasKeyWords(String jsonStr) {
				if (merchantsList != null) {
					merchantsList.clear();
				}
				merchantsList = Merchants.getMerchants(jsonStr);
				merchantsList = Merchants.getMerchantsByOrder(merchantsList);
				
				if (businessAdapter != null) {
					businessAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onFailed() {
				
			}
		});
		asyncTask.execute();
	}
	
	/**
	 * 获取分类下的商家列表以及商品
	 */
	private void getCategoryData() {
		// Requests the category's merchants with mode 6 and the category name; on success the
		// booth lists of all categories are flattened into merchantsList.
		merchantsTask = new MerchantsTask(activity, null, 6, categoryName, -1);
		merchantsTask.setMerchantsDataListener(new MerchantsTask.MerchantsDataListener() {
			
			@Override
			public void onSuccess(String jsonStr) {
	        	// Only the "options" member of the response is parsed; when it is absent or the
	        	// JSON is invalid nothing changes and no address lookup is made.
	        	String itemsJsonStr = getMerchantsJsonStr(jsonStr);
	        	if (itemsJsonStr != null) {
	        		if (merchantsList != null) {
						merchantsList.clear();
					}
	        		
	            	List<MerchantsCategory> merchantsCategories = MerchantsCategory.getMerchantsCategoriesFromStr(itemsJsonStr);
	        		int categorySize = merchantsCategories.size();
		        	for (int i = 0; i < categorySize; i++) {
		        		MerchantsCategory categroy = merchantsCategories.get(i);
		        		List<Merchants> booths = categroy.getBoothsList();
		        		if (booths != null) {
		        			for (Merchants merchant : booths) {
			        			merchantsList.add(merchant);
							}
		        		}
					}
		        	
		        	if (businessAdapter != null) {
						businessAdapter.notifyDataSetChanged();
					}
		        	
		        	//获取每个商家的地址
				  	String filter = getFilter(merchantsList);
				  	getMerchantsAddressData(filter);
	        	}
			}
			
			@Override
			public void onStart() {
				
			}
			
			@Override
			public void onFailed() {
				
			}
		});
		
		merchantsTask.execute();
	}
	
	/**
	 * 筛选获取merchantId
	 * @param merchantsList
	 */
	private String getFilter(List<Merchants> merchantsList) {
    	// Returns null for a null or empty list, and getMerchantsAddressData then does nothing.
    	// For ids 5, 7 and 9 the loop builds "boothIds=[5,7,9]": each id but the last is followed
    	// by a comma and the last one by the closing bracket.
    	String filter = null;
    	if (merchantsList != null) {
        	int size = merchantsList.size();
        	if (size != 0) {
        		StringBuffer sb = new StringBuffer();
        		sb.append("boothIds=[");
        		for (int i = 0; i < size; i++) {
        			Merchants merchant = merchantsList.get(i);
					if (i == (size -1)) {
						sb.append(merchant.getId()+"]");
					}else{
						sb.append(merchant.getId()+",");
					}
				}
        		filter = sb.toString();
			}
		}
    	return filter;
	}
	
	/**
	 * 获取每家商家的地址信息
	 * @param filter
	 */
	private void getMerchantsAddressData(String filter){
	    if (filter != null) {
	    	// Replaced by the first merchant's id whenever the list has entries, so the built-in
	    	// value is only sent when the list is empty.
	    	String id = "22";
			if (filter != null) {
				if (merchantsList != null && merchantsList.size() > 0) {
					id = merchantsList.get(0).getId()+"";
				}
			}
	        getMerchantsAddress = new MerchantsTask(activity, id, 4, filter, -1); 
	        // Runs without the progress dialog, since the rows are already on screen while
	        // addresses load.
	        getMerchantsAddress.hideDialog(true);
	        getMerchantsAddress.setMerchantsDataListener(new MerchantsTask.MerchantsDataListener() {
				
				@Override
				public void onSuccess(String jsonStr) {
				    if (merchantsList != null) {
				    	String merchantsJsonStr = getMerchantsJsonStr(jsonStr);
				    	if (merchantsJsonStr != null) {
				    		List<Merchants> merchants = Merchants.getMerchants(merchantsJsonStr);
				    		// Every merchant is compared with every returned entry. When the same
				    		// id is returned more than once, the last match's addresses and label
				    		// win; merchants with no match keep what they had.
				    		for (int i = 0, size = merchantsList.size(); i < size; i++) {
				    			Merchants merchant = merchantsList.get(i);
				    			for (Merchants merchant2 : merchants) {
				    				if (merchant.getId().equals(merchant2.getId())) {
										merchant.setAddressesList(merchant2.getAddressesList());
										merchant.setLable(merchant2.getLable());
									}
								}
							}
				    		
				    		if (businessAdapter != null) {
								businessAdapter.notifyDataSetChanged();
							}
				    	}
					}
					
				}
				
				@Override
				public void onStart() {
					
				}
				
				@Override
				public void onFailed() {
					
				}
			});
	        getMerchantsAddress.execute();
		}
	}
	
	/**
	 * Gives back the "options" member as a string. It returns null when the member is missing or
	 * the text is not a JSON object, because the JSONException is caught and only printed.
	 */
	public static String getMerchantsJsonStr(String jsonStr) {
		String optionsObj = null;
		JSONObject obj;
		try {
			obj = new JSONObject(jsonStr);
			optionsObj = obj.has("options") ? obj.getString("options") :null;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return optionsObj;
	}
	
	/**
	 * Caches the views of one merchant row: the nested product list with its header and footer,
	 * and their text and image views, so a recycled row skips the inflation and lookups.
	 */
	static class MainViewHolder {
		LinearLayout headView;
		LinearLayout footView;
		AyListView listView;
		BusinessItemAdapter itemAdapter;

		TextView head_name;
		TextView head_address;
		SpotliveImageView head_icon;
		TextView head_distance;
		TextView head_certification;
		TextView head_rating_title;
		TextView head_rating_value;

		TextView foot_state;
		TextView foot_time;
		TextView foot_in;
		PostImageState pis;
	}

	class BusinessAdapter extends BaseAdapter {

		LinearLayout.LayoutParams iconParams;
		public BusinessAdapter() {
			// Icons are square at one sixth of the screen width; on a 1080-pixel-wide screen each
			// icon is 180 by 180.
			int imgW = SpotliveTabBarRootActivity.getScreenWidth()/6;
			iconParams = new LinearLayout.LayoutParams(imgW, imgW);
		}
		@Override
		public int getCount() {
			// Reads the current merchantsList field, so a list swapped in by a callback is seen
			// after notifyDataSetChanged.
			return merchantsList.size();
		}

		@Override
		public Object getItem(int position) {
			return merchantsList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MainViewHolder holder;
			if (convertView == null) {
				holder = new MainViewHolder();
				// Each merchant row is a whole AyListView whose header and footer are the
				// merchant's info and whose items are its products.
				holder.listView = new AyListView(activity);

				holder.headView = (LinearLayout) View.inflate(activity, ResourceIndex.getResourceId("R.layout.business_item_list_head"), null);
				holder.footView = (LinearLayout) View.inflate(activity, ResourceIndex.getResourceId("R.layout.business_item_list_foot"), null);

				holder.headView.setBackgroundColor(ThemeColors.white);
				holder.footView.setBackgroundColor(ThemeColors.white);
				
				holder.listView.addHeaderView(holder.headView);
				holder.listView.addFooterView(holder.footView);

				holder.foot_state = (TextView) holder.footView.findViewById(ResourceIndex.getResourceId("R.id.business_item_list_foot_state"));
				holder.foot_time = (TextView) holder.footView.findViewById(ResourceIndex.getResourceId("R.id.business_item_list_foot_time"));
				holder.foot_in = (TextView) holder.footView.findViewById(ResourceIndex.getResourceId("R.id.business_item_list_foot_in"));
				
				holder.foot_in.setTextColor(ThemeColors.tangerine);

				/**
				 * 使用商家第一张图片做为店标
				 */
				holder.head_icon = (SpotliveImageView) holder.headView.findViewById(ResourceIndex.getResourceId("R.id.business_item_list_head_icon"));
				holder.head_icon.setLayoutParams(iconParams);
				holder.head_icon.setScaleType(ImageView.ScaleType.CENTER_CROP);

				holder.head_name = (TextView) holder.headView.findViewById(ResourceIndex.getResourceId("R.id.business_item_list_head_name"));
				holder.head_rating_title = (TextView) holder.headView.findViewById(ResourceIndex.getResourceId("R.id.business_item_list_head_rating_title"));
				holder.head_rating_value = (TextView) holder.headView.findViewById(ResourceIndex.getResourceId("R.id.business_item_list_head_rating_value"));
				holder.head_distance = (TextView) holder.headView.findViewById(ResourceIndex.getResourceId("R.id.business_item_list_head_distance"));
				holder.head_certification = (TextView) holder.headView.findViewById(ResourceIndex.getResourceId("R.id.business_item_list_head_certification"));
				holder.head_address = (TextView) holder.headView.findViewById(ResourceIndex.getResourceId("R.id.business_item_list_head_address"));

				holder.head_name.setSingleLine();
				holder.head_address.setSingleLine();
				holder.head_name.setEllipsize(TextUtils.TruncateAt.END);
				holder.head_address.setEllipsize(TextUtils.TruncateAt.END);

				holder.head_name.setTextSize(txtSize_title);
				holder.head_rating_title.setTextSize(txtSize_subtitle);
				holder.head_rating_value.setTextSize(txtSize_subtitle);
				holder.head_address.setTextSize(txtSize_subtitle);
				holder.head_distance.setTextSize(txtSize_subtitle);
				holder.head_certification.setTextSize(txtSize_subtitle);
				holder.foot_state.setTextSize(txtSize_subtitle);
				holder.foot_time.setTextSize(txtSize_subtitle);
				holder.foot_in.setTextSize(txtSize_subtitle);

				holder.foot_state.setTextColor(ThemeColors.white);
				holder.head_certification.setTextColor(ThemeColors.tangerine);
				holder.head_address.setTextColor(ThemeColors.slateGray);
				holder.head_rating_title.setTextColor(ThemeColors.slateGray);
				holder.head_distance.setTextColor(ThemeColors.slateGray);
				
				holder.foot_state.setBackgroundColor((ThemeColors.tangerine));
				// The nested list becomes the row view and carries the holder as its tag, so a
				// recycled row is expected to be one of these AyListViews.
				convertView = holder.listView;
				convertView.setTag(holder);
			} else {
				holder = (MainViewHolder) convertView.getTag();
			}
			
    		// Defaults to an empty list, so a merchant without a hot category shows header and
    		// footer with no product rows.
    		List<MerchantsProduct> mainProducts = new ArrayList<MerchantsProduct>();
			final Merchants mer = merchantsList.get(position);
			
			holder.head_certification.setText(mer.getLable());
    		MerchantsCategory mainCategory = mer.getHotCategory();
    		if (mainCategory != null) {
				mainProducts = mainCategory.getProducts();
			}
			
    		List<MerchantsImage> merchantImages = mer.getImages();
    		MerchantsImage coverImage = null;
    		// The first image is the shop icon; with no images a null image is passed to
    		// showPimgthumb.
    		if (merchantImages.size() > 0) {
        		coverImage = merchantImages.get(0);
			}
    		MerchantsImage.showPimgthumb(coverImage,holder.head_icon);
    		
    		List<MerchantsAddress> addressesList = mer.getAddressesList();
    		MerchantsAddress finalAddress = null;
    		// Single addresses skip the distance lookup. With no addresses the footer state and
    		// time are hidden, head_address shows "暂无" and head_distance is cleared.
    		if (addressesList != null && addressesList.size() > 0) {
        		int size = addressesList.size();
        		if (size == 1) {
					finalAddress = addressesList.get(0);
				}else{
					// 取距离最近的地址
					int lastDistance = 0,tempDistance;
					for (int i = 0; i < size; i++) {
						MerchantsAddress tempAddress = addressesList.get(i);
						tempDistance = MerchantsTool.getIntDistanceToSaleAddress(tempAddress);
						if (lastDistance == 0 || lastDistance > tempDistance) {
							finalAddress = tempAddress;
							lastDistance = tempDistance;
						}
					}
				}
			}
    		if (finalAddress != null) {
    			holder.foot_state.setVisibility(View.VISIBLE);
    			holder.foot_time.setVisibility(View.VISIBLE);
        		holder.head_address.setText(finalAddress.streetAddress == null ? "暂无" :finalAddress.streetAddress);
        		// Entries 0 and 1 are the morning opening and closing times and entries 2 and 3
        		// the afternoon ones; "-1" marks a missing value.
        		String[] businessHours = MerchantsAddress.getBusinessHours(finalAddress);
        		holder.foot_state.setText(getBusinessMFState(businessHours));
        		
        		String mornings = "暂无";
        		// A half shows as a range only when both its ends are set. For
        		// {"8:30","12:00","-1","-1"} the footer reads "上午:8:30-12:00 下午:暂无".
        		if (businessHours[0].equals("-1") == false && businessHours[1].equals("-1") == false) {
    				mornings = businessHours[0]+"-"+businessHours[1];
    			}
        		String afternoons = "暂无";
        		if (businessHours[2].equals("-1") == false && businessHours[3].equals("-1") == false) {
    				afternoons = businessHours[2]+"-"+businessHours[3];
    			}
        		holder.foot_time.setText("上午:"+mornings+" "+"下午:"+afternoons);
        		holder.head_distance.setText(MerchantsTool.getDistanceToSaleAddress(finalAddress));
    		}else{
    			holder.foot_time.setVisibility(View.GONE);
    			holder.foot_state.setVisibility(View.GONE);
    			holder.head_address.setText("暂无");
    			holder.head_distance.setText("");
    		}
    		
    		holder.head_name.setText(mer.getName());
    		holder.foot_in.setText("店内看看");
    		holder.foot_in.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The chosen merchant's id is stored in the static field before displayNextUi
					// runs; the header and the "店内看看" button do exactly the same thing.
					BusinessSaleModule.merchantsId = mer.getId();
					MousekeTools.displayNextUi(null, null, 10052, "",
							null, SpotLiveEngine.userInfo, activity);
				}
			});
    		
    		holder.headView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					BusinessSaleModule.merchantsId = mer.getId();
					MousekeTools.displayNextUi(null, null, 10052, "",
							null, SpotLiveEngine.userInfo, activity);
				}
			});
    		
    		// A new product adapter is made on every bind, so a recycled row never shows the
    		// previous merchant's products.
    		holder.itemAdapter = new BusinessItemAdapter();
    		holder.itemAdapter.setMainItem(mainProducts);
    		
    		holder.listView.setAdapter(holder.itemAdapter);
			return convertView;
		}
	}
	
	/**
	 * Caches the text views and pay button of one product row.
	 */
	static class ItemViewHolder {
		TextView title;
		TextView subtitle;
		TextView price_current;
		TextView price_old;
		AyButton pay;
	}
	
	/**
	 * Checks only the first pair of times (one open span) against the current time.
	 */
	public static String getOperatingState(String[] businessHours) {
		long now = System.currentTimeMillis();
		boolean shift = isShift(now, businessHours);
		return shift ? "营业中" : "暂停营业";
	}
	
	/**
	 * Returns null unless at least four times are given. With four, it splits them into morning
	 * and afternoon spans and reports "营业中" if now falls in either span, otherwise "休息中".
	 */
	public static String getBusinessMFState(String[] businessHours) {
		String state = null;
		/**
		 * 前两项为上午时段，后两项为下午时段
		 */
		if (businessHours != null && businessHours.length >= 4) {
			String morningHours[] = new String[]{businessHours[0],businessHours[1]};
			String afternoonHours[] = new String[]{businessHours[2],businessHours[3]};
			long now = System.currentTimeMillis();
			boolean morningShift = isShift(now, morningHours);
			boolean afternoonShift = isShift(now, afternoonHours);
			state = morningShift || afternoonShift ? "营业中" : "休息中";
		}
		return state;
	}

	/**
	 * 判断当前时间是否營业中
	 * @param businessHours
	 * @return
	 */
	public static boolean isShift(long now,String[] businessHours) {
		// The calendar starts at now, and only hour and minute are replaced, so start and end keep
		// the current seconds and milliseconds.
		Calendar startDate = Calendar.getInstance();
		startDate.setTimeInMillis(now);
		String startHms = businessHours[0];
		String[] startTime = startHms.split(":");	//小时-分钟
		// When an hour or minute cannot be parsed, start falls back to 8:30 and end to 21:30. A
		// time with no colon keeps its parsed hour and takes 30 as its minute.
		int startHour = 8;
		int startMS = 30;
		try {
			startHour = Integer.parseInt(startTime[0]);
		} catch (Exception e) {startHour = 8;}
		try {
			startMS = Integer.parseInt(startTime[1]);
		} catch (Exception e) {startMS = 30;}
		// Because only hour and minute change, at 8:30:15 a start of "8:30" also becomes 8:30:15,
		// and start < now is false for that whole minute. From 8:31 on it is true.
		startDate.clear(Calendar.HOUR_OF_DAY);
		startDate.clear(Calendar.MINUTE);
		startDate.set(Calendar.HOUR_OF_DAY, startHour);
		startDate.set(Calendar.MINUTE, startMS);
		long start = startDate.getTimeInMillis();
		
		String endHms = businessHours[1];
		String[] endTime = endHms.split(":");	//小时-分钟
		int endHour = 21;
		int endtMS = 30;
		try {
			endHour = Integer.parseInt(endTime[0]);
		} catch (Exception e) {endHour = 21;}
		try {
			endtMS = Integer.parseInt(endTime[1]);
		} catch (Exception e) {endtMS = 30;}
		// A closing hour of 0 means midnight at the end of today. For "18:00" to "0:00" at 23:00,
		// end moves to 00:00 tomorrow and the check is true. Start was already read, so it is not
		// moved.
		if(endHour == 0){//24点要+1成为第二天
			startDate.add(Calendar.DAY_OF_MONTH, 1);
		}
		startDate.clear(Calendar.HOUR_OF_DAY);
		startDate.clear(Calendar.MINUTE);
		startDate.set(Calendar.HOUR_OF_DAY, endHour);
		startDate.set(Calendar.MINUTE, endtMS);
		long end = startDate.getTimeInMillis();
		// The start is excluded and the end minute is included. A "-1" pair turns into hour -1,
		// which the lenient Calendar moves to 23:30 of the previous day for both ends, so that
		// pair never counts as open.
		return start < now && now <=end;
	}
	
	
	/**
	 * Lists the products of one merchant inside that merchant's row. setMainItem must be called
	 * before the list asks for a count, because products starts out null.
	 */
	class BusinessItemAdapter extends BaseAdapter {

		List<MerchantsProduct> products;

		@Override
		public int getCount() {
			return products.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the product.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemViewHolder holder;
			if (convertView == null) {
				holder = new ItemViewHolder();
				convertView = View.inflate(activity, ResourceIndex.getResourceId("R.layout.business_item_list_item"), null);
				holder.title = (TextView) convertView.findViewById(ResourceIndex.getResourceId("R.id.business_item_list_item_title"));
				holder.subtitle = (TextView) convertView.findViewById(ResourceIndex.getResourceId("R.id.business_item_list_item_subtitle"));
				holder.price_current = (TextView) convertView.findViewById(ResourceIndex.getResourceId("R.id.business_item_list_item_price"));
				holder.price_old = (TextView) convertView.findViewById(ResourceIndex.getResourceId("R.id.business_item_list_item_price_old"));
				holder.price_old.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
				
				holder.pay = (AyButton) convertView.findViewById(ResourceIndex.getResourceId("R.id.business_item_list_item_pay"));
				
				holder.title.setTextSize(txtSize_title);
				holder.subtitle.setTextSize(txtSize_subtitle);
				holder.price_current.setTextSize(txtSize_title);
				holder.price_old.setTextSize(txtSize_subtitle);

				holder.price_current.setTextColor(ThemeColors.tangerine);
				holder.subtitle.setTextColor(ThemeColors.slateGray);
				holder.price_old.setTextColor(ThemeColors.slateGray);

				convertView.setBackgroundColor(ThemeColors.white);
				holder.pay.setText("支付");
				holder.pay.setSpecialBtn(getActivity(),
						ThemeColors.white, ThemeColors.white,
						ThemeColors.tangerine);

				convertView.setTag(holder);
			} else {
				holder = (ItemViewHolder) convertView.getTag();
			}
			
			final MerchantsProduct child = products.get(position);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The uid is written to the static field before it is checked; when it is
					// null, empty or the text "null", a dialog is shown instead of opening the
					// description.
					HtmlDescModule.uid = child.getHtmlPageUID();
					if (HtmlDescModule.uid == null || HtmlDescModule.uid.equals("") ||
							HtmlDescModule.uid.equals("null")) {
						new AyDialog(activity).show("温馨提示","暂无详描");
					}else{
						MousekeTools.displayNextUi(null, null, 10072, "",
								null, SpotLiveEngine.userInfo, activity);
					}
				}
			});
			
			holder.title.setText(child.getName());
			holder.subtitle.setText(child.getShortDescription());
			
    		String current_price;
    		String old_price = null;
    		// Any failure while reading the pricing shows "暂无" as the price. If the failure
    		// happens on the first line, old_price stays null and the struck-through old price is
    		// hidden.
    		try {
				current_price = ShoppingPeople.RMB+child.getPricing().getDefaultPrice().price;
				old_price = ShoppingPeople.RMB+child.getPricing().getDefaultPrice().manufacturerRetailPrice;
			} catch (Exception e) {
				current_price = "暂无";
			}
			holder.price_current.setText(current_price);
			if (old_price != null) {
				holder.price_old.setVisibility(View.VISIBLE);
				holder.price_old.setText(old_price);
			}else{
				holder.price_old.setVisibility(View.GONE);
			}
			holder.pay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					payForShopSoon(MerchantsGoodsDetailsModule.getGoodsFromMerchantsGoods(child, null)); 
				}
			});

			return convertView;
		}

		/**
		 * The list passed in is sorted in place. When it has two items or fewer it is used as it
		 * is; otherwise its top two are copied into a new list.
		 */
		public void setMainItem(List<MerchantsProduct> products) {
			this.products = new ArrayList<MerchantsProduct>();
			//按优先级从高到低排序，只取前两个
			insertSort(products, true);
			int size = products.size();
			if (size <= 2) {
				this.products = products;
			}else{
				for (int i = 0; i < 2; i++) {
					this.products.add(products.get(i));
				}
			}
		}

		/**
		 * Insertion sort that moves each element left while it beats its neighbour. When like_big
		 * is true, higher priority comes first: priorities [1,5,3] become [5,3,1].
		 */
		private void insertSort(List<MerchantsProduct> products,
				boolean like_big) {
			int size = products.size();
			int left = 0, right = size - 1;
			for (int i = left + 1; i <= right; i++) {

				for (int j = i; j > left; j--) {
					MerchantsProduct a = products.get(j);
					MerchantsProduct b = products.get(j - 1);

					// A null on either side, or equal priorities, ends the inner pass, so items
					// with the same priority keep their order.
					boolean isLike = a == null || b == null ? false
							: like_big ? a.getPriority() > b.getPriority()
									: a.getPriority() < b.getPriority();
					if (isLike) {
						MerchantsProduct swap = products.get(j);
						products.set(j, products.get(j - 1));
						products.set(j - 1, swap);
					} else {
						break;
					}
				}
			}
		}
	}
	
	/**
	 * 立即支付的支付方法
	 * 
	 * @param buyGoods
	 */
	private void payForShopSoon(Goods buyGoods) {
		// A null goods does nothing. Otherwise the item is set to quantity 1 with the service tag
		// and added to the shared ShoppingPeople cart before the checkout screen is opened.
		if (buyGoods != null) {
			buyGoods.setGoodsNum(Float.valueOf(1));
			buyGoods.setServiceTag("服务类型商品");
			
			ShoppingPeople.shoppingPeople.addSingleShopToBuyShops(buyGoods);
			
			MousekeTools.displayNextUi(
					null,
					null,
					10033,
					"",
					null,
					SpotLiveEngine.userInfo,
					activity);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Only the search task is stopped here; a callback that fires later still writes to
		// merchantsList.
		if (asyncTask != null) {
			MousekeTools.stopAsyncTask(asyncTask);
		}
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// isVisible() is false until the view is attached, and merchantsList stays null until
		// initMainLayout runs, so the "no merchants nearby" dialog appears only for a built,
		// visible page with an empty list.
		if (isVisibleToUser && isVisible()) {
			if (merchantsList != null && merchantsList.size() == 0) {
				new AyDialog(activity).show("温馨提示","没有搜索到附近商家");
			}
		}
		super.setUserVisibleHint(isVisibleToUser);
	}
}
