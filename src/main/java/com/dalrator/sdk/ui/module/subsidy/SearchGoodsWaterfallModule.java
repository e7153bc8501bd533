/*
 * Shows products for a search keyword in a two-column staggered grid and loads more when the user
 * scrolls to the end. setAndStart drives it: it reads the saved car, splits its kinds, builds the
 * layout and adapter, resolves the item, then requests the first page through a MerchantsTask
 * whose keyword joins the car details with the item's option2. The "options" string of each
 * response is parsed into products and appended to the adapter. isRequesting and showProducts
 * together let only one load-more run at a time, and none starts before the first page succeeds.
 * clearChildMemery stops both tasks.
 */
package com.dalrator.sdk.ui.module.subsidy;

import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.LinearLayout;

import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.task.MerchantsTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索商品的瀑布流的module
 */
public class SearchGoodsWaterfallModule extends SpotliveModule {

  private RecyclerView mRecyclerView;
  private SearchGoodsWaterAdapter goodsAdapter;
  private StaggeredGridLayoutManager gridLayoutManager;
  /**
   * Passed as the span count, but the scroll listener reads only indices 0 and 1 of the
   * last-visible array, so this must stay at least 2.
   */
  private int waterfallColumn = 2;// 瀑布流列数
  private LinearLayout waterfallLayout;// 主布局
  private LinearLayout loadingLayout;
  /**
   * Set true before a load-more request and reset on its success or failure, so repeated
   * onScrolled calls at the bottom start only one request.
   */
  private boolean isRequesting = false;// 是否正在加载
  private MerchantsTask loadMore;
  private List<MerchantsProduct> mDatas = new ArrayList<MerchantsProduct>();
  private SaveLocalCarInfo selectCar;
  private List<String> selectKinds;
  /**
   * Holds the first page plus every appended page, and serves as the source of the paging cursor;
   * it stays null until the first request succeeds, which keeps paging from starting.
   */
  private List<MerchantsProduct> showProducts;
  private MerchantsTask mt;
  private String keyWords;// 搜索关键词

  public SearchGoodsWaterfallModule(Context context) {
    super(context);
  }

  /**
   * Sends the first request with priority -1, where load-more instead passes the smallest priority
   * already loaded; the transaction id is turned into a String by concatenation.
   */
  private void getCategoryData(Item item) {

    initKeyWords(item);

    mt = new MerchantsTask(context, "" + transaction.getTransactionId(), 7,
        keyWords, -1);
    mt.setMerchantsDataListener(new MerchantsTask.MerchantsDataListener() {

      @Override
      public void onSuccess(String data) {
        // Replaces showProducts with the first page, so later pages are appended to this list.
        showProducts = MerchantsProduct
            .getMerchantsProductsFromStr(getGoodsStr(data));
        if (showProducts.size() == 0) {
          whenNoData();
        } else {
          hideNodataLayout();
          goodsAdapter.addDates(showProducts);
          goodsAdapter.notifyDataSetChanged();
        }
      }

      @Override
      public void onStart() {

      }

      @Override
      public void onFailed() {
        whenNoData();
      }
    });
    mt.execute();

  }

  /**
   * Returns the "options" value, or null when the key is missing or the body is not valid JSON;
   * for example, {"options":"[...]"} gives "[...]".
   */
  private String getGoodsStr(String body) {
    String options = null;
    try {
      JSONObject jo = new JSONObject(body);
      if (jo.has("options")) {
        options = jo.getString("options");
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return options;
  }

  /**
   * Appends each ';'-separated part of the car's kinds without clearing first, so a second call
   * would add duplicates; "a;b;" gives ["a","b"] because split drops trailing empty strings.
   */
  private void getSearchGoodsType() {
    if (selectKinds == null) {
      selectKinds = new ArrayList<String>();
    }
    if (selectCar != null && selectCar.kinds != null) {
      String kinds = selectCar.kinds;
      String[] split = kinds.split(";");
      for (String s : split) {
        selectKinds.add(s);
      }
    }
  }

  private void initEvent() {
    goodsAdapter
        .setOnItemClickLitener(new SearchGoodsWaterAdapter.OnItemClickLitener() {

          @Override
          public void onItemClick(View view, int position) {
            // Clicks are throttled, and any exception from the position lookup in mDatas (the list
            // handed to the adapter) or from opening the details is ignored.
            if (AvoidDoubleClick.clickAble()) {
              try {
                MerchantsProduct.showProductDetailsById(context, "" + mDatas.get(position).getId());
              } catch (Exception e) {
              }
            }
          }

          @Override
          public void onItemLongClick(View view, int position) {

          }
        });
  }

  /**
   * 初始化关键词
   * 
   * @param item
   *          栏目
   */
  private void initKeyWords(Item item) {
    // With no saved cars the keyword is just option2; otherwise the example main "A", child "B",
    // empty pailiang gives "A-B;" plus option2, and a pailiang "P" with year "Y" gives "A-B-P-Y;"
    // plus option2, and null fields append the text "null".
    StringBuffer sb = new StringBuffer();
    List<SaveLocalCarInfo> cars = SaveLocalCarInfo
        .getLocalCarsList(context);
    if (cars.size() == 0) {// 没有选车
      sb.append(item.getOption2());
    } else {
      SaveLocalCarInfo selectCars = SaveLocalCarInfo
          .getSelectCars(cars);
      String mainName = selectCars.mainName;
      String childName = selectCars.childName;
      String pailiang = selectCars.pailiang;
      String productionYear = selectCars.productionYear;

      sb.append(mainName + "-");
      if (pailiang == null || "".equals(pailiang)) {
        sb.append(childName + ";");
      } else {
        sb.append(childName + "-");
        sb.append(pailiang + "-");
        sb.append(productionYear + ";");
      }
      sb.append(item.getOption2());
    }

    keyWords = sb.toString();
  }

  /**
   * 添加主布局到当前的Layout
   */
  private void initMainLayout() {
    waterfallLayout = (LinearLayout) View.inflate(context, ResourceIndex.getResourceId("R.layout.waterfall"), null);

    loadingLayout = (LinearLayout) findViewById(waterfallLayout, ResourceIndex.getResourceId("R.id.loading_foot"));

    // The layout is added to the base class's currentLayout with its params before the
    // RecyclerView is looked up inside it.
    currentLayout.addView(waterfallLayout, params);
    mRecyclerView = (RecyclerView) findViewById(waterfallLayout, ResourceIndex.getResourceId("R.id.waterfall_recyclerview"));

    goodsAdapter = new SearchGoodsWaterAdapter(context);
    goodsAdapter.setDatas(mDatas);

    // 构造函数的第一个参数等于几，就是几列
    // 第二个参数是控制 瀑布流的 排列方向
    // StaggeredGridLayoutManager.VERTICAL 竖直方向，类似于listview ;
    // StaggeredGridLayoutManager.HORIZONTAL 水平方向，
    gridLayoutManager = new StaggeredGridLayoutManager(waterfallColumn,
        StaggeredGridLayoutManager.VERTICAL);
    mRecyclerView.setLayoutManager(gridLayoutManager);
    mRecyclerView.setAdapter(goodsAdapter);
    mRecyclerView.setItemAnimator(new DefaultItemAnimator());// 设置添加和删除item的时候，
    // item的过度动画

    initEvent();

    // 监听 滑到底部就加载更多
    mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {

      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        // Returns one last-visible position per span.
        int[] lastPositions = gridLayoutManager.findLastVisibleItemPositions(null);

        // Takes the larger of the first two spans' last positions, so with 20 items, reaching
        // position 19 in either column triggers paging.
        int m = Math.max(Math.max(lastPositions[0], lastPositions[1]), lastPositions[1]);

        // Fires on every scroll event while the end is visible; the flag below is what prevents
        // repeated requests.
        if (m == goodsAdapter.getItemCount() - 1) {
          if (!isRequesting && showProducts != null) {
            isRequesting = true;
            AyLog.d("setOnScrollListener", "滑到底了");
            loadingLayout.setVisibility(View.VISIBLE);

            // 取已加载商品中最小的priority
            int priority = -1;
            // Finds the smallest loaded priority, with -1 replaced by the first value; priorities
            // 5, 3, 8 give 3, and that value is sent as the cursor for the next page.
            for (MerchantsProduct p : showProducts) {
              int pre = p.getPriority();
              priority = priority == -1 ? pre : priority;
              priority = priority < pre ? priority : pre;
            }
            loadMore = new MerchantsTask(context, "" + transaction.getTransactionId(), 7,
                keyWords, priority);
            loadMore.setMerchantsDataListener(new MerchantsTask.MerchantsDataListener() {

              @Override
              public void onSuccess(String data) {

                List<MerchantsProduct> newItems = MerchantsProduct
                    .getMerchantsProductsFromStr(getGoodsStr(data));

                // Appended to showProducts as well, so the next cursor takes this page into
                // account.
                for (MerchantsProduct p : newItems) {
                  showProducts.add(p);
                }

                goodsAdapter.addDates(newItems);
                goodsAdapter.notifyDataSetChanged();
                loadingLayout.setVisibility(View.GONE);
                isRequesting = false;
              }

              @Override
              public void onStart() {

              }

              // Only the flag is reset, so the next scroll to the end tries again.
              @Override
              public void onFailed() {
                isRequesting = false;
              }
            });
            loadMore.execute();
          }
        }
      }
    });
  }

  /**
   * 获取本地保存的当前选择的车
   */
  private void initSelectCar() {
    // selectCar stays null when no car is saved, and getSearchGoodsType then adds nothing.
    List<SaveLocalCarInfo> cars = SaveLocalCarInfo
        .getLocalCarsList(context);
    if (cars.size() > 0) {
      selectCar = SaveLocalCarInfo.getSelectCars(cars);
    }
  }

  /**
   * 当获取到数据为空
   */
  private void whenNoData() {
    showNodataLayout();
    setNodataDesc("没有找到指定的商品");
  }

  @Override
  public void clearChildMemery() {
    super.clearChildMemery();
    MousekeTools.stopAsyncTask(loadMore);
    MousekeTools.stopAsyncTask(mt);
  }

  @Override
  public void setAndStart(AyTransaction t) {
    transaction = t;
    initSelectCar();
    getSearchGoodsType();
    initMainLayout();
    item = MousekeTools.getItemFromItemId(transaction.getTransactionId(),
        transaction.getParentId());
    getCategoryData(item);
  }

  @Override
  public void spotliveOnResume() {
    super.spotliveOnResume();
    // item is assigned in setAndStart, so that must run before the module resumes.
    setTitle(item.getTitle());
  }

}
