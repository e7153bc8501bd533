/*
 * Shows the user's cards in a pull-to-refresh list that is loaded from a remote collection
 * service, and keeps a local copy of the cards. setAndStart builds the adapter, sends item taps to
 * the detail screen and starts the first fetch. getCollections takes the card collection out of
 * the response, saves it locally and shows it. A right-swipe delete removes the card from cardList
 * and sends back the whole remaining list as a write. On success or failure, updateUiByResult then
 * rebuilds the list from local storage. When there are no cards, the add-card view is shown and
 * the list layout and title add button are hidden.
 */
package com.dalrator.sdk.ui.module.kayidai;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.collection.CollectionOperator;
import com.dalrator.sdk.tools.collection.ShunfengcheCollection;
import com.dalrator.sdk.ui.module.base.refreshlist.ListViewModule;
import com.dalrator.sdk.ui.module.kayidai.adapter.KydCardAdapter;
import com.dalrator.sdk.ui.module.kayidai.entity.KYD_Card;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 卡片列表
 * 
 */
public class M_KYDCard_List extends ListViewModule<KYD_Card> {
	/**
	 * Created in setAndStart; item taps read the tapped card from it by position.
	 */
	KydCardAdapter kydCardAdapter;

	/**
	 * Cards last fetched from the server or reloaded from local storage; a right-swipe delete
	 * removes from this list, and the remaining list is sent back.
	 */
	private List<KYD_Card> cardList;

	/**
	 * Runs both the fetch in getCollections and the write in sendCollections.
	 */
	private CollectionOperator operator;
	/**
	 * Never reassigned, so every delete is sent as "write", both inside the collection and as the
	 * sendRequest operation.
	 */
	private String currentOperation = "write";
	private List<ShunfengcheCollection> requestCollections, responseCollections;

	public M_KYDCard_List(Context context) {
		super(context);
		requestCollections = new ArrayList<ShunfengcheCollection>();
		responseCollections = new ArrayList<ShunfengcheCollection>();
		operator = new CollectionOperator(context);
		cardList = new ArrayList<KYD_Card>();
	}

	@Override
	protected void filterShowList() {
	}

	@Override
	public void getData(boolean hideDialog, PullToRefreshLayout pullToRefreshLayout) {
		getCollections(hideDialog, pullToRefreshLayout);
	}

	/**
	 * A blank card with isEmpty set goes to the same detail screen as a tapped card; the flag
	 * travels inside the serialized JSON.
	 */
	private void addCard() {
		KYD_Card newCard = new KYD_Card();
		newCard.isEmpty = true;
		displayDetails(newCard);
	}
	
	/**
	 * Stays null until initCustomHeadView runs, which is why the show and hide helpers check it
	 * first.
	 */
	private View addCardView;

	@Override
	public void setAndStart(AyTransaction transaction) {
		syncDate(false);
		setCanLoadMore(false);
		super.setAndStart(transaction);
		setMustHideNodataLayout(true);
		// Built after super.setAndStart, and takes the right-swipe view width from
		// pullableListView.
		kydCardAdapter = new KydCardAdapter(showList,
				pullableListView.getRightViewWidth(),
				new KydCardAdapter.IOnItemRightClickListener() {
					@Override
					public void onRightClick(View v, int position) {
						// This removes the card only in memory; the local copy is updated only
						// after the server accepts the write.
						cardList.remove(position);
						sendCollections();
					}
				});
		setCanDeleteByPull(true);
		setListAdapter(kydCardAdapter);
		setListViewDividerHeight(0);
		
		pullableListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				KYD_Card cardItem = kydCardAdapter.getItem(position);
				displayDetails(cardItem);
			}
		});
		// The first load passes no pull layout, so there is no refresh spinner to close.
		getCollections(true, null);
		editQrcode2Add();
	}

	private void displayDetails(KYD_Card cardItem) {
		// fastjson turns the card into a string, and that string is stored under key_KYD_Card in
		// an org.json object; if put throws, the error is only logged and the screen opens without
		// the key.
		String jsonString = JSON.toJSONString(cardItem);
		JSONObject jsonobject = new JSONObject();
		try {
			jsonobject.put("key_KYD_Card", jsonString);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		MousekeTools.displayNextUi(
				10183, context, jsonobject);
	}

	@Override
	public void spotliveOnResume() {
		super.spotliveOnResume();
		// On return the list is rebuilt from the local copy instead of being fetched again.
		updateUiByResult();
	}

	@Override
	public View initCustomHeadView() {
		addCardView = View.inflate(context, ResourceIndex
						.getResourceId("R.layout.kyd_add_card"), null);
		addCardView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!AvoidDoubleClick.clickAble())
					return;
				addCard();
				
			}
		});
		return addCardView;
	}

	/**
	 * 标题栏添加按钮
	 */
	private void editQrcode2Add() {
		title_qrcode.setImageResource(ResourceIndex.getResourceId("R.drawable.add_white"));
		title_qrcode.setVisibility(View.VISIBLE);
		title_qrcode.setEnabled(true);
		title_qrcode.setClickable(true);
		title_qrcode.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!AvoidDoubleClick.clickAble())
					return;
				addCard();
			}
		});
	}
	
	/**
	 * 获取数据
	 */
	private void getCollections(boolean hideDialog,
			final PullToRefreshLayout pullToRefreshLayout) {
		// On failure the list keeps its old contents, the pull-refresh spinner (when a pull started
		// the fetch) closes as failed, and a toast tells the user.
		operator.getResponse(context, hideDialog,
				new CollectionOperator.CollectionResultListener() {
					@Override
					public void onFailed(String msg) {
						if(pullToRefreshLayout != null)pullToRefreshLayout.refreshFinish(1);
						MousekeTools.showToast("获取失败", context);
					}

					@Override
					public void onSuccess(String json) {
						responseCollections.clear();
						// Only the first card collection is used because of the break; if the
						// response has none, cardList keeps what it held before.
						responseCollections = ShunfengcheCollection.getShunfengcheCollections(json);
						for (ShunfengcheCollection shunfengcheCollection : responseCollections) {
							if (shunfengcheCollection.isKYDCardCollection()) {
								String cardJson = shunfengcheCollection.getValue();
								cardList = KYD_Card.getCardList(cardJson);
								// Saving here lets updateUiByResult read back this same list
								// later.
								KYD_Card.saveCardList2Local(context, cardList);
								break;
							}
						}
						// An empty card list empties the list and closes the pull-refresh spinner
						// too, then shows the add-card header in place of the list.
						if(cardList.size()==0){
							notifySuccessResult(cardList, pullToRefreshLayout);
							showAddCardView();
						}else {
							notifySuccessResult(cardList, pullToRefreshLayout);
							hideAddCardView();
						}
					}
				});
	}

	/**
	 * 删除后发送请求
	 */
	private void sendCollections() {
		requestCollections.clear();
		// The whole remaining list is serialized, not just the removed card, so the server gets
		// the full new state.
		ShunfengcheCollection collection = ShunfengcheCollection
				.creatKYDCardCollection(KYD_Card.creatCardArrayStr(cardList),
						currentOperation);
		requestCollections.add(collection);
		String str = ShunfengcheCollection.getEntity(requestCollections);
		operator.hideDialog(false);
		operator.sendRequest(str, currentOperation,
				new CollectionOperator.CollectionResultListener() {
					@Override
					public void onFailed(String msg) {
						// The local copy still holds the list from before the delete, so reloading
						// it brings the removed card back.
						updateUiByResult();
					}

					@Override
					public void onSuccess(String json) {
						// The shortened list is stored only once the write succeeds.
						KYD_Card.saveCardList2Local(context, cardList);;
						pullableListView.hideParItem();
						updateUiByResult();
					}
				});
	}

	private void hideAddCardView() {
		if(addCardView != null){
			addCardView.setVisibility(View.GONE);
			refreshLayout.setVisibility(View.VISIBLE);
			title_qrcode.setVisibility(View.VISIBLE);
		}
	}
	
	private void showAddCardView() {
		if(addCardView != null){
			addCardView.setVisibility(View.VISIBLE);
			refreshLayout.setVisibility(View.GONE);
			title_qrcode.setVisibility(View.GONE);
		}
	}
	
	private void updateUiByResult() {
		showList.clear();
		List<KYD_Card> cardList=KYD_Card.getCardListFromLocal(context);
		// The cards are copied into a new list so that later removals leave the list given to
		// notifySuccessResult untouched; a null result becomes an empty list.
		this.cardList = cardList != null ? new ArrayList<KYD_Card>(cardList) : new ArrayList<KYD_Card>();
		notifySuccessResult(cardList, null);
		if (cardList != null && cardList.size() > 0) {
			hideAddCardView();
		} else {
			showAddCardView();
		}
	}
}
