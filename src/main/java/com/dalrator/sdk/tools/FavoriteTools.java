/*
 * Keeps a local table of favorites for each signed-in user in step with the server. Every per-user
 * query filters on the static userName, which setUserName builds from the stored login info and
 * clearUserName empties, so it has to be set before lookups return that user's rows. The send
 * methods post a one-element JSON form array through the ThreadEngine. From the server's reply
 * they insert, delete or restore local rows, then notify the FavoriteListener. Deletion takes two
 * steps: a row is first flagged as deleting so the list readers hide it, and the flag is cleared
 * again if the server call does not confirm.
 */
package com.dalrator.sdk.tools;

import android.content.Context;
import android.util.Log;

import com.dalrator.myapp.config.ServerConfig;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.beans.UserInfo;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.ormdb.entities.CoreData.Favorite;
import com.dalrator.sdk.ormdb.entities.CoreData.FavoriteDao;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.ormdb.entities.CoreData.ItemDao;
import com.dalrator.sdk.thread.ThreadEngine;
import com.dalrator.sdk.thread.UploadRunnable;
import com.dalrator.sdk.ui.module.protocole.FavoriteListener;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.stage.LoginUiActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteTools {
    public static final String TAG = "FavoriteTools";
    public static final String FAVORITE_TYPE_Goods = "goods";
    public static final String FAVORITE_TYPE_MAP = "map";
    public static final String FAVORITE_TYPE_PICTURE = "picture";
    public static final String FAVORITE_TYPE_Switch_zAPPS = "zpps";
    public static final String FAVORITE_TYPE_YAOYIYAO = "yaoyiyao";
    public static final String FAVORITE_TYPE_DAZIBAO = "dazibao";
    public static final String FAVORITE_TYPE_EVENT = "event";
    public static final String FAVORITE_TYPE_FLYER = "flyer";
    public static final String FAVORITE_TYPE_CONTACT = "contact";

    public static boolean isShowMyfavoritePicture = false;

    public static final String aySpit = "/";

    /**
     * Prefix of each favorite's path: addFavoriteItem stores collectionPath + "/" + itemId, so a
     * prefix of "7" and item 42 give "7/42". initFavoritePath resets it to the default user id.
     */
    public static String collectionPath = "" + ServerConfig.defaultUserId;

    /**
     * Key for every per-user query; until setUserName runs it is empty, and lookups then match
     * only rows saved with an empty name.
     */
    public static String userName = "";

    /**
     * ACTION 1: 添加新收藏 2: 删除以前的收藏 3: 修改以前的收藏
     **/
    public static final String ACTION_ADD = "1";
    public static final String ACTION_DELETE = "2";
    public static final String ACTION_EDIT = "3";


    public static void clearUserName() {
        userName = "";
    }

    private static List<Favorite> getAllFavoritesFromUserName() {
        List<Favorite> list = SpotLiveEngine.favoriteDao.queryBuilder()
                .where(FavoriteDao.Properties.UserName.eq(userName), FavoriteDao.Properties.UserName.eq(userName))
                .build().list();
        return list;
    }

    /**
     * 获取某个数据库类型里所有收藏的Items
     *
     * @param dbType
     */
    public static List<Item> getAllMyFavoriteItems(String dbType) {

        List<Item> result = new ArrayList<Item>();

        List<Favorite> collections = getAllFavoritesFromUserName();

        if (collections.size() > 0) {
            for (Favorite favorite : collections) {
                // Each favorite is resolved to its cached item. A favorite whose item no longer
                // exists is deleted from the table, so reading the list also prunes dangling
                // favorites.
                Item item = getItemFromItemId(favorite.getItemId());
                if (item != null) {
                    // A row is kept only when the db type matches and its deletion flag parses to
                    // the same integer as isDeleting_No, which hides rows that are mid-deletion; a
                    // non-numeric flag makes parseInt throw NumberFormatException.
                    if (favorite.getSaveDbType().equals(dbType) && Integer.parseInt(favorite.getIsDeleting()) ==
                            Integer.parseInt(Favorite.isDeleting_No))
                        result.add(item);
                } else {
                    SpotLiveEngine.favoriteDao.delete(favorite);
                }
            }
        }

        AyLog.d("Favorite", "获取我的收藏里的数据。个数为" + result.size());
        return result;
    }

    /**
     * 获取某个数据库类型里所有未删除的收藏
     *
     * @param dbType
     */
    public static List<Favorite> getAllMyFavorites(String dbType) {

        List<Item> itemList = new ArrayList<Item>();

        List<Favorite> collections = getAllFavoritesFromUserName();

        List<Favorite> result = new ArrayList<Favorite>();

        if (collections.size() > 0) {
            for (Favorite favorite : collections) {
                Item item = getItemFromItemId(favorite.getItemId());
                if (item != null) {
                    // Same filter and pruning as getAllMyFavoriteItems, but the Favorite rows are
                    // returned, so callers keep the server number that sendFavoriteDeleteRequest
                    // sends.
                    if (favorite.getSaveDbType().equals(dbType) && Integer.parseInt(favorite.getIsDeleting()) ==
                            Integer.parseInt(Favorite.isDeleting_No))
                        result.add(favorite);
                } else {
                    SpotLiveEngine.favoriteDao.delete(favorite);
                }
            }
        }

        AyLog.d("Favorite", "获取我的收藏里的数据。个数为" + itemList.size());
        return result;
    }


    /**
     * Looks up the cached item by item id without regard to user, and returns the first match or
     * null.
     */
    public static Item getItemFromItemId(Long id) {
        List<Item> list = SpotLiveEngine.itemDao.queryBuilder()
                .where(ItemDao.Properties.ItemId.eq(id), ItemDao.Properties.ItemId.eq(id)).build().list();
        if (list.size() > 0) {
            return list.get(0);
        }

        return null;
    }

    public static Favorite getFavoriteItemFromItemId(Long id) {
        List<Favorite> list = SpotLiveEngine.favoriteDao.queryBuilder()
                .where(FavoriteDao.Properties.ItemId.eq(id), FavoriteDao.Properties.UserName.eq(userName)).build().list();
        if (list.size() > 0) {
            return list.get(0);
        }
        return null;
    }


    public static void initFavoritePath() {
        collectionPath = "" + ServerConfig.defaultUserId;
    }

    /**
     * Builds the name as socialId-provider, so social id 123 with provider "google" gives
     * "123-google". If the stored string or the parsed UserInfo is null, the previous value stays.
     */
    public static void setUserName() {

        String userStr = DalratorLoginAdapter.getUserInfoStr();
        Log.d("UserName", "userStr-->" + userStr);
        if (userStr != null) {
            UserInfo userInfo = UserInfo.getUserInfo(userStr);
            if (userInfo != null)
                userName = userInfo.getSocialId() + "-" + userInfo.getProvider();

        }
    }

    /**
     * True when any row exists for this item and user, including one flagged as deleting.
     */
    public static boolean currentItemHasFavorite(Long id) {
        List<Favorite> list = SpotLiveEngine.favoriteDao.queryBuilder()
                .where(FavoriteDao.Properties.ItemId.eq(id), FavoriteDao.Properties.UserName.eq(userName)).build().list();
        return list.size() > 0;
    }

    /**
     * Upserts on the pair of itemId and userName: an existing row is updated in place, otherwise a
     * new one is inserted. In both cases every field is rewritten and the deletion flag is reset
     * to isDeleting_No, so re-adding an item that is mid-deletion makes it visible again.
     */
    public static void addFavoriteItem(Long itemId, String favoriteId, int type, String dbType) {
        boolean isUpdate = false;
        Favorite favoriteItem = null;
        List<Favorite> collections = SpotLiveEngine.favoriteDao.queryBuilder().where(FavoriteDao.Properties.ItemId.eq(itemId),
                FavoriteDao.Properties.UserName.eq(userName)).build().list();
        if (collections.size() > 0) {
            favoriteItem = collections.get(0);
            isUpdate = true;
        }
        if (favoriteItem == null) {
            favoriteItem = new Favorite();
            isUpdate = false;
        }
        favoriteItem.setItemId(itemId);
        favoriteItem.setPath(collectionPath + aySpit + itemId);
        favoriteItem.setType(type + "");
        favoriteItem.setNumber(favoriteId);
        favoriteItem.setSaveDbType(dbType);
        favoriteItem.setIsDeleting(Favorite.isDeleting_No);
        favoriteItem.setUserName(userName);

        if (isUpdate) {
            SpotLiveEngine.favoriteDao.update(favoriteItem);
            AyLog.d("Collection", "更新已收藏的数据:" + itemId + "  number:" + favoriteId);
        } else {
            SpotLiveEngine.favoriteDao.insert(favoriteItem);
            AyLog.d("Collection", "插入新数据:" + itemId + "  number:" + favoriteId);
        }
    }

    /**
     * Removes only the first row matching the item and the current user; the table counts before
     * and after are logged.
     */
    public static void deleteFavoriteItem(Long itemId) {
        AyLog.d(TAG, "删除之前的数据个数:" + SpotLiveEngine.favoriteDao.count());
        List<Favorite> list = SpotLiveEngine.favoriteDao.queryBuilder()
                .where(FavoriteDao.Properties.ItemId.eq(itemId), FavoriteDao.Properties.UserName.eq(userName)).build().list();
        if (list.size() > 0) {
            Favorite favorite = list.get(0);
            SpotLiveEngine.favoriteDao.delete(favorite);
        }
        AyLog.d(TAG, "删除之后的数据个数:" + SpotLiveEngine.favoriteDao.count());
    }

    public static void sendFavoriteAddRequest(final Item item, final Context context, final int starCount, final FavoriteListener favoriteListener, final String dbType) {
        // Returns silently when login is needed or the item already has a row for this user, so in
        // those cases there is no request and no callback.
        if (LoginUiActivity.needLoginFromLoginActivity(context)) return;
        if (currentItemHasFavorite(item.getItemId())) return;
        Map<String, String> form = new HashMap<String, String>();
        form.put("data", makeAddFavoriteJson("add favorite", ACTION_ADD, item.getItemId()).toString());
        // The form array is sent as the string value of the single "data" field, posted to
        // ServerConfig.postUrl.
        UploadRunnable ur = new UploadRunnable(context, ServerConfig.postUrl, null, form);
        ur.hideDialog(true);
        ur.setResponseListener(new BaseTask.ResponseListener() {

            @Override
            public void onSuccess(String resultJson) {
                // The reply should be a JSON array whose first element is the new server id, so
                // "[315]" gives 315. A reply that won't parse, or a first element that is not an
                // integer, leaves it at 0.
                int collectionId = 0;
                try {
                    JSONArray array = new JSONArray(resultJson);
                    if (array.length() > 0) {
                        collectionId = array.getInt(0);
                    }
                } catch (JSONException e) {

                    e.printStackTrace();
                }
                // Only a positive id stores the favorite locally, with the star count as its type,
                // and fires both callbacks; in every other case no listener method is called.
                if (collectionId > 0) {
                    FavoriteTools.addFavoriteItem(item.getItemId(), String.valueOf(collectionId), starCount, dbType);

                    if (null != favoriteListener) {
                        favoriteListener.setFavorite();
                        favoriteListener.addSuccess();
                    }
                }
            }

            @Override
            public void onFailed(String resultJson) {
                if (null != favoriteListener) {
                    // On failure nothing is stored and only setFavorite is called.
                    favoriteListener.setFavorite();
                }
            }
        });
        ThreadEngine.getTe().postRunnable(ur);
    }

    private static JSONArray makeAddFavoriteJson(String description,
                                                 String action, long itemId) {
        JSONObject formDataJson = new JSONObject();
        JSONObject formJson = new JSONObject();
        JSONArray array1 = new JSONArray();
        try {
            formDataJson.put("item_id", itemId);
            // The server id is not known before the reply, so "0" is sent. The id that comes back
            // is stored as the favorite's number, and the delete form sends it later.
            formDataJson.put("favorite_id", "0");
            formDataJson.put("action", action);
            formDataJson.put("description", description);
            formJson.put("formname", "favorite");
            formJson.put("data", formDataJson);
            array1.put(formJson);
            AyLog.d("Favorite_test", "array1 = " + array1.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return array1;
    }

    private static JSONArray makeDeleteFavoriteJson(String description,
                                                    String action, Favorite favorite) {
        JSONObject formDataJson = new JSONObject();
        JSONObject formJson = new JSONObject();
        JSONArray array1 = new JSONArray();
        try {
            formDataJson.put("item_id", favorite.getItemId());
            // favorite_id is the number column, which addFavoriteItem fills with the id returned
            // by the add request.
            formDataJson.put("favorite_id", favorite.getNumber());
            formDataJson.put("action", action);
            formDataJson.put("description", description);
            formJson.put("formname", "favorite");
            formJson.put("data", formDataJson);
            array1.put(formJson);
            AyLog.d("Action_delete", "action=" + action + "   array1=="
                    + array1.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return array1;
    }

    public static void disPlayFavoriteNextUi(Context context, int type, Long startItemId, Long startParentItemId, String title, Long itemId) {
        // Type 10012 is displayed as type 10007; every other type goes to displayNextUi unchanged.
        if (type == 10012) {
            MousekeTools.displayNextUi(startItemId, startParentItemId, 10007, title, itemId, SpotLiveEngine.userInfo, context);
            return;
        }
        MousekeTools.displayNextUi(startItemId, startParentItemId, type, title, itemId, SpotLiveEngine.userInfo, context);
    }

    public static void sendFavoriteDeleteRequest(
            final Favorite favoriteItem,
            final Context context, final FavoriteListener aFavoriteListener, String dbType) {
        if (LoginUiActivity.needLoginFromLoginActivity(context)) return;

        // The row is flagged and saved before the request, so the list readers hide it at once.
        // Every reply path below either removes the row or clears the flag again.
        favoriteItem.setIsDeleting(Favorite.isDeleting_Yes);
        SpotLiveEngine.favoriteDao.update(favoriteItem);

        Map<String, String> form = new HashMap<String, String>();
        form.put("data", makeDeleteFavoriteJson("delete favorite", ACTION_DELETE, favoriteItem).toString());
        UploadRunnable ur = new UploadRunnable(context, ServerConfig.postUrl, null, form);

        ur.hideDialog(true);
        ur.setResponseListener(new BaseTask.ResponseListener() {

            @Override
            public void onSuccess(String resultJson) {
                int collectionId = 0;
                try {
                    JSONArray array = new JSONArray(resultJson);
                    if (array.length() > 0) {
                        collectionId = array.getInt(0);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A positive id removes the row by item and user. The reply "[null]" parses, but
                // getInt(0) throws on the null element and leaves the id at 0, so that reply is
                // matched by its raw text and the row is deleted directly. Any other reply
                // restores the flag.
                if (collectionId > 0) {
                    deleteFavoriteItem(favoriteItem.getItemId());
                } else if (resultJson.equals("[null]")) {
                    SpotLiveEngine.favoriteDao.delete(favoriteItem);
                } else {
                    favoriteItem.setIsDeleting(Favorite.isDeleting_No);
                    SpotLiveEngine.favoriteDao.update(favoriteItem);
                }

                // Both callbacks fire after every successful reply, including the branch that
                // restored the row.
                if (null != aFavoriteListener) {
                    aFavoriteListener.setFavorite();
                    aFavoriteListener.cancelSuccess();
                }
            }

            @Override
            public void onFailed(String resultJson) {
                // A failed request clears the deletion flag so the favorite shows again, and only
                // setFavorite is called.
                favoriteItem.setIsDeleting(Favorite.isDeleting_No);
                SpotLiveEngine.favoriteDao.update(favoriteItem);
                if (null != aFavoriteListener) {
                    aFavoriteListener.setFavorite();
                }
            }
        });
        ThreadEngine.getTe().postRunnable(ur);
    }

}
