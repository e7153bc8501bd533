/*
 * Lists the products of the user's first booth, limited to the one category whose name matches the
 * label chosen by the tag. The first load chains four steps: getBooth, then getBoothCatesProducts,
 * which reads categories from "option9", then getProducts, which turns the matching category into
 * "[id]" and reads "options", and finally notifySuccessResult. Later loads call getProducts
 * directly and reuse the cached categories. Deleting asks for confirmation, posts the product,
 * removes it locally and quietly reloads 5 s later. tag_current is saved and restored, so a
 * recreated fragment picks the same adapter and keyword.
 */
package com.dalrator.sdk.ui.module.jixie.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalrator.myapp.config.ServerConfig;
import com.dalrator.sdk.beans.merchants.Merchants;
import com.dalrator.sdk.beans.merchants.MerchantsCategory;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.thread.ThreadEngine;
import com.dalrator.sdk.thread.UploadRunnable;
import com.dalrator.sdk.tools.AyResponseTool;
import com.dalrator.sdk.ui.fragment.base.BaseListFragment;
import com.dalrator.sdk.ui.module.jixie.adapter.JXBaseProductAdapter;
import com.dalrator.sdk.ui.module.jixie.adapter.JXChushouAdapter;
import com.dalrator.sdk.ui.module.jixie.adapter.JXChuzuAdapter;
import com.dalrator.sdk.ui.module.jixie.adapter.JXQiushouAdapter;
import com.dalrator.sdk.ui.module.jixie.adapter.JXQiuzhiAdapter;
import com.dalrator.sdk.ui.module.jixie.adapter.JXQiuzuAdapter;
import com.dalrator.sdk.ui.module.lazyboss.LazyBossReleaseProductModule;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.TaskJsonBody;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JXListFragment extends
		BaseListFragment<MerchantsProduct> {
	/**
	 * These values are the cases onCreateView switches on to choose an adapter and a category
	 * keyword.
	 */
	public static final int tag_qiuzu = 1;
	public static final int tag_chuzu = 2;
	public static final int tag_qiushou = 3;
	public static final int tag_chushou = 4;
	public static final int tag_qiuzhi = 5;
	/**
	 * Stays null until a category named cateKeyWord is found; when a later lookup finds none, the
	 * previous value stays.
	 */
	private String categoryIds;
	private String cateKeyWord;
	/**
	 * Stays -1 unless setTag is called or a saved state restores it. With -1, onCreateView sets no
	 * adapter and no cateKeyWord.
	 */
	private int tag_current = -1;// 默认标识为-1

	/**
	 * Set from the first booth returned by getBooth; deletion needs it and is skipped while it is
	 * null.
	 */
	private Merchants booth;

	public JXListFragment() {
		super();
	}

	/**
	 * Posts the product map built with the booth and updates the list only when the reply has no
	 * error. The delayed call reloads with no listener attached, and this method does nothing with
	 * that reply.
	 */
	private void deleteProduct(final MerchantsProduct product,
			Merchants booth) {
		if (product == null || booth == null) {
			return;
		}
		String url = ServerConfig.cloudAddItemUrl;
		UploadRunnable upRunnable = new UploadRunnable(getActivity(), url, null,
				MerchantsProduct.getMySelfPostMap(product, booth));
		upRunnable.hideDialog(false);
		upRunnable.setResponseListener(new BaseTask.ResponseListener() {
			@Override
			public void onSuccess(String body) {
				if (!AyResponseTool.hasError(body)) {
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							getProducts(true, null, false);
						}
					}, 5 * 1000);
					// The break right after remove ends the iteration before the for-each iterator
					// can hit a ConcurrentModificationException.
					for (MerchantsProduct mp : showList) {
						if (mp.getId() == product.getId()) {
							showList.remove(mp);
							break;
						}
					}
					notifyAdapter();
					checkForums();
					MousekeTools.showToast("删除成功", getActivity());
				} else {
					MousekeTools.showToast("删除失败", getActivity());
				}
			}

			@Override
			public void onFailed(String message) {
				MousekeTools.showToast("删除失败", getActivity());
			}
		});
		ThreadEngine.getTe().postRunnable(upRunnable);
	}

	/**
	 * Only the first booth in the reply is used. An empty or null list ends the pull-to-refresh
	 * with a failure instead of going on to categories.
	 */
	private void getBooth(final boolean hideDialog,
			final PullToRefreshLayout pullToRefreshLayout) {
		Task_Body_JsonEntity jsonEntity = new Task_Body_JsonEntity(
				getActivity());
		jsonEntity.setRequestUrl(ServerConfig.cloudBoothAssetUrl, null);
		jsonEntity.hideDialog(hideDialog);
		jsonEntity.setResponseListener(new BaseTask.ResponseListener() {
			@Override
			public void onSuccess(String body) {
				List<Merchants> mas = Merchants.getBoothList(body);
				if (mas != null && mas.size() > 0) {
					booth = mas.get(0);
					getBoothCatesProducts(booth.getId(), hideDialog,
							pullToRefreshLayout);
				} else {
					notifyFailedResult(pullToRefreshLayout);
				}
			}

			@Override
			public void onFailed(String message) {
				notifyFailedResult(pullToRefreshLayout);
			}
		});
		jsonEntity.execute();
	}

	/**
	 * Counts items flagged as edited by the manager; an empty list gives 0.
	 */
	private int getCountBeEdit(List<MerchantsProduct> products) {
		int count = 0;
		for (MerchantsProduct mp : products) {
			if (mp.beEditByManager) {
				count++;
			}
		}
		return count;
	}

	/**
	 * With no category id resolved, the request is not sent and the refresh is marked failed. With
	 * setResponseListener false, no listener is attached, which the delayed background reloads use
	 * together with a null refresh layout.
	 */
	private void getProducts(boolean hideDialog,
			final PullToRefreshLayout pullToRefreshLayout,
			boolean setResponseListener) {
		resetCategoryIds();
		if (categoryIds == null) {
			notifyFailedResult(pullToRefreshLayout);
			return;
		}
		Task_Body_JsonEntity jsonEntity2 = new Task_Body_JsonEntity(
				getActivity());
		JSONObject obj = TaskJsonBody.json_GetProductWithCategoryIds(
				"categoryIds=" + categoryIds, null, getCurrentPage());
		jsonEntity2.setRequestUrl(ServerConfig.syncUrl, obj);
		jsonEntity2.hideDialog(hideDialog);
		if (setResponseListener) {
			jsonEntity2.setResponseListener(new BaseTask.ResponseListener() {
				@Override
				public void onFailed(String message) {
					notifyFailedResult(pullToRefreshLayout);
				}

				@Override
				public void onSuccess(String body) {
					// A body that is not JSON, or that has no "options", still reports success
					// with an empty list.
					List<MerchantsProduct> products = new ArrayList<MerchantsProduct>();
					try {
						if (MousekeTools.isJsonString(body)) {
							JSONObject json = new JSONObject(body);
							if (json.has("options")) {
								products = MerchantsProduct
										.getMerchantsProductsFromStr(json
												.getString("options"));
							}
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
					notifySuccessResult(products, pullToRefreshLayout);
				}

			});
		}
		jsonEntity2.execute();
	}

	/**
	 * Matches category names exactly against cateKeyWord and wraps the first match's id in
	 * brackets, e.g. id 12 gives "[12]". A null cateKeyWord matches nothing.
	 */
	private void resetCategoryIds() {
		if (cates == null || cates.size() == 0) {
			return;
		}

		MerchantsCategory cateGoal = null;
		for (MerchantsCategory cate : cates) {
			if (cate.getName().equals(cateKeyWord)) {
				cateGoal = cate;
				break;
			}
		}
		StringBuffer stringBuffer = new StringBuffer();
		if (cateGoal != null) {
			categoryIds = stringBuffer.append("[").append(cateGoal.getId())
					.append("]").toString();
		}
	}

	@Override
	public void firstGetData(final boolean hideDialog,
			final PullToRefreshLayout pullToRefreshLayout) {
		getBooth(hideDialog, pullToRefreshLayout);
	}

	protected void getBoothCatesProducts(String boothId,
			final boolean hideDialog,
			final PullToRefreshLayout pullToRefreshLayout) {
		Task_Body_JsonEntity jsonEntity = new Task_Body_JsonEntity(
				getActivity());
		// The booth id goes into a bracketed filter, e.g. "boothIds=[7]".
		JSONObject body = TaskJsonBody
				.json_GetCateNamesWithBoothIdAndCateId("boothIds=[" + boothId
						+ "]", 1);
		jsonEntity.hideDialog(hideDialog);
		jsonEntity.setRequestUrl(ServerConfig.syncUrl, body);
		jsonEntity.setResponseListener(new BaseTask.ResponseListener() {
			@Override
			public void onFailed(String message) {
				notifyFailedResult(pullToRefreshLayout);
			}

			@Override
			public void onSuccess(String body) {
				try {
					JSONObject json = new JSONObject(body);
					// Without "option9", cates keeps any earlier list and products are still
					// requested.
					if (json.has("option9")) {
						String catestr = json.getString("option9");
						cates = MerchantsCategory
								.getMerchantsCategoriesFromJsonArray(catestr);
					}
					// The product request always shows its dialog, whatever hideDialog was for
					// this step.
					getProducts(false, pullToRefreshLayout, true);
				} catch (JSONException e) {
					e.printStackTrace();
					notifyFailedResult(pullToRefreshLayout);
				}
			}
		});
		jsonEntity.execute();
	}

	private List<MerchantsCategory> cates;

	@Override
	protected void filterShowList() {
	}

	/**
	 * Paging and refreshes skip the booth and category steps and rely on cates and booth from the
	 * first load.
	 */
	@Override
	public void getData(final boolean hideDialog,
			final PullToRefreshLayout pullToRefreshLayout) {
		getProducts(hideDialog, pullToRefreshLayout, true);
	}

	public void notifyFragment() {
		// Does nothing before an adapter exists, i.e. for a fragment created with tag -1.
		if (listViewAdapter != null) {
			listViewAdapter.notifyDataSetChanged();
			if(getCountBeEdit(showList) > 0){
				long currentSeconds = System.currentTimeMillis()/1000;
				// The elapsed value is the current time in seconds minus modifySuccessTime. When
				// it is at least 5000 the reload is posted with no delay; otherwise the delay
				// passed to postDelayed is 5000 minus that value.
				long seconds = currentSeconds - LazyBossReleaseProductModule.modifySuccessTime;
				long delay;
				if(seconds >= 5*1000){
					delay = 0;
				}else{
					delay = 5*1000 - seconds;
				}
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						getProducts(true, null, false);
					}
				}, delay);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// The current value is the default, so a missing key keeps whatever setTag set.
			tag_current = savedInstanceState.getInt("tag_current", tag_current);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("tag_current", tag_current);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Each real tag builds its adapter on the shared showList and sets the keyword that
		// resolveCategoryIds matches. Tag -1 sets neither.
		switch (tag_current) {
		case -1:
			break;

		case tag_qiuzu:
			JXQiuzuAdapter qiuzuAdapter = new JXQiuzuAdapter(showList);
			qiuzuAdapter.setShowEditView(true);
			qiuzuAdapter.setDeleteProductListener(deleteProductListener);
			cateKeyWord = "求租";
			setListAdapter(qiuzuAdapter);
			break;
		case tag_chuzu:
			JXChuzuAdapter chuzuAdapter = new JXChuzuAdapter(showList);
			chuzuAdapter.setShowEditView(true);
			chuzuAdapter.setDeleteProductListener(deleteProductListener);
			cateKeyWord = "出租";
			setListAdapter(chuzuAdapter);
			break;
		case tag_qiushou:
			JXQiushouAdapter qiushouAdapter = new JXQiushouAdapter(showList);
			qiushouAdapter.setShowEditView(true);
			qiushouAdapter.setDeleteProductListener(deleteProductListener);
			cateKeyWord = "求售";
			setListAdapter(qiushouAdapter);
			break;
		case tag_chushou:
			JXChushouAdapter chushouAdapter = new JXChushouAdapter(showList);
			chushouAdapter.setShowEditView(true);
			chushouAdapter.setDeleteProductListener(deleteProductListener);
			cateKeyWord = "出售";
			setListAdapter(chushouAdapter);
			break;
		case tag_qiuzhi:
			JXQiuzhiAdapter qiuzhiAdapter = new JXQiuzhiAdapter(showList);
			qiuzhiAdapter.setShowEditView(true);
			qiuzhiAdapter.setDeleteProductListener(deleteProductListener);
			cateKeyWord = "求职";
			setListAdapter(qiuzhiAdapter);
			break;
		}
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	public void setTag(int tag_current) {
		this.tag_current = tag_current;
	}

	/**
	 * Shared by all five adapters: it confirms with a dialog and then deletes using the booth
	 * known at click time.
	 */
	JXBaseProductAdapter.DeleteProductListener deleteProductListener = new JXBaseProductAdapter.DeleteProductListener() {

		@Override
		public void delete(final MerchantsProduct mp) {
			AyDialog.showSimpleMsg(getActivity(), "确定删除吗?",
					new AyDialog.AyDialogListener() {

						@Override
						public void afterClick() {
							deleteProduct(mp, booth);
						}
					});

		}

	};
}
