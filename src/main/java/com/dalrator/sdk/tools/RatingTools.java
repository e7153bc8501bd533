/*
 * Keeps a local table of ratings per item in step with a server and builds the JSON requests that
 * create or delete a rating. Outgoing requests are a one-element JSON array that wraps a formname
 * and a data object. They are passed to MousekeTools.saveRatingJson, and its returned string is
 * sent with MousekeTools.sendToServer, but only after DalratorLoginAdapter.hasLogin confirms a
 * login; otherwise the login screen opens instead. Server replies are parsed by saveRatingsJson,
 * which matches each entry on item id and rating id to choose between insert and in-place update.
 * All reads and writes go through SpotLiveEngine.ratingsDao.
 */
package com.dalrator.sdk.tools;

import android.content.Context;
import android.content.Intent;

import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.beans.handler.DalratorRatings;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.ormdb.entities.CoreData.Ratings;
import com.dalrator.sdk.ormdb.entities.CoreData.RatingsDao;
import com.dalrator.sdk.ui.module.protocole.RatingListener;
import com.dalrator.sdk.ui.stage.LoginUiActivity;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RatingTools {
    /**
     * Scans every stored rating of the item and returns the largest modified time as a decimal
     * string, or "0" when the item has none; e.g. times "5", "12", "9" give "12".
     */
    public static String getMaxTimeFromRatings(Long free_id) {
        int max = 0;
        List<Ratings> alRatings = getRatingsFromItemId(free_id);
        Ratings rating;
        for (int i = 0; i < alRatings.size(); i++) {
            rating = alRatings.get(i);
            // parseInt throws NumberFormatException on a null, non-numeric or out-of-int-range
            // value; saveRatingsJson stores "0" in place of a literal "null" so those rows still
            // parse.
            int modifiedTime = Integer.parseInt(rating.getModifiedTime());
            max = max > modifiedTime ? max : modifiedTime;
        }
        return max + "";
    }

    public static List<Ratings> getRatingsFromItemId(Long free_id) {

        // Both where conditions are the same ItemId match, so the result is every row for the item
        // in ascending Id order.
        List<Ratings> alRatings = SpotLiveEngine.ratingsDao.queryBuilder().where(RatingsDao.Properties.ItemId.eq(free_id), RatingsDao.Properties.ItemId.eq(free_id)).orderAsc(RatingsDao.Properties.Id).build().list();
        AyLog.d("RatingTools", "ratings:" + alRatings.size());
        return alRatings;
    }

    /**
     * Returns the first stored row for the item/rating id pair, or null when there is none;
     * saveRatingsJson relies on that null to pick insert over update.
     */
    public static Ratings getRatingsFromRatingId(Long free_id, Long ratingId) {

        List<Ratings> alRatings = SpotLiveEngine.ratingsDao.queryBuilder().where(RatingsDao.Properties.ItemId.eq(free_id), RatingsDao.Properties.ratingId.eq(ratingId)).list();
        if (alRatings.size() == 0) {
            return null;
        }
        return alRatings.get(0);
    }

    /**
     * Builds [{"formname": ..., "data": {"item_id", "rating_id", "action": 2}}]; on a
     * JSONException the trace is printed and the array may come back empty.
     */
    private static JSONArray makeDeleteRatingJson(Long itemId, Long ratingId) {
        JSONObject datajson = new JSONObject();
        JSONObject mainjson = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        try {
            datajson.put("item_id", itemId);
            datajson.put("rating_id", ratingId);
            datajson.put("action", 2);
            mainjson.put("formname", DalratorRatings.FROM_NAME);
            mainjson.put("data", datajson);
            jsonArray.put(mainjson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonArray;
    }

    /**
     * Same envelope as the delete request, but the data carries item_id, rating and evaluation
     * from params and has no action field.
     */
    public static JSONArray makeRatingJson(DalratorRatings params) {
        JSONObject datajson = new JSONObject();
        JSONObject mainjson = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        try {
            datajson.put("item_id", params.getItemId());
            datajson.put("rating", params.getRating());
            datajson.put("evaluation", params.getEvaluation());
            mainjson.put("formname", DalratorRatings.FROM_NAME);
            mainjson.put("data", datajson);
            jsonArray.put(mainjson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonArray;
    }

    /**
     * Parses a JSON array string of ratings and upserts each one. Any exception, such as a
     * non-object element or a missing required key, stops the loop and is only logged, so entries
     * before the failing one stay saved and later ones are skipped.
     */
    public static void saveRatingsJson(String resultJson, Long free_id_input) {
        try {
            JSONArray rJsonArray = new JSONArray(resultJson);
            JSONObject iJson;
            int length = rJsonArray.length();

            for (int i = 0; i < length; i++) {
                iJson = (JSONObject) rJsonArray.opt(i);
                Ratings ratings = new Ratings();
                // Optional fields are set only when present; absent ones keep the new entity's
                // defaults, and on update updateRatingItem copies those defaults over the stored
                // values too.
                if (iJson.has("created")) {
                    String created = iJson.getString("created");
                    // A literal "null" string becomes "0" for the time fields and "" for the text
                    // fields; socialUser is kept exactly as given.
                    if ("null".equals(created)) {
                        created = "0";
                    }
                    ratings.setCreatedTime(created);
                }
                if (iJson.has("description")) {
                    String description = iJson.getString("description");
                    if ("null".equals(description)) {
                        description = "";
                    }
                    ratings.setDescription(description);
                }
                if (iJson.has("evaluation")) {
                    String evaluation = iJson.getString("evaluation");
                    if ("null".equals(evaluation)) {
                        evaluation = "";
                    }
                    ratings.setEvaluation(evaluation);
                }
                if (iJson.has("modified")) {
                    String modified = iJson.getString("modified");
                    if ("null".equals(modified)) {
                        modified = "0";
                    }
                    ratings.setModifiedTime(modified);
                }
                if (iJson.has("socialUser")) {
                    String socialUser = iJson.getString("socialUser");
                    ratings.setSocialUser(socialUser);
                }
                // These three keys are required: getLong and getInt throw JSONException when a key
                // is missing, which ends the whole batch.
                Long itemId = iJson.getLong("item_id");
                ratings.setItemId(itemId);
                int rating = iJson.getInt("rating");
                ratings.setRating(rating);
                Long ratingId = iJson.getLong("rating_id");
                ratings.setRatingId(ratingId);
                Ratings iRatings = getRatingsFromRatingId(itemId, ratingId);
                if (iRatings == null) {
                    SpotLiveEngine.ratingsDao.insert(ratings);
                    AyLog.d("Rating", "insert成功");
                } else {
                    updateRatingItem(iRatings, ratings);
                    AyLog.d("Rating", "update成功");
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            AyLog.d("Rating", "Exception:" + e.getMessage());
        }
    }

    public static void sendDeleteRatingRequest(Long itemId, Long ratingId,
            RatingListener ratingListener, Context mContext) {
        // Without a login the request is dropped, not queued: the login activity is started from
        // mContext and the method returns.
        if (!DalratorLoginAdapter.hasLogin()) {
            Intent intent = new Intent();
            intent.setClass(mContext, LoginUiActivity.class);
            mContext.startActivity(intent);
            return;
        }
        String sparams = makeDeleteRatingJson(itemId, ratingId).toString();
        String result = sparams;
        AyLog.d("RatingTools", "result:" + result);
        AyLog.d("RatingTools", "itemId:" + itemId);
        // saveRatingJson receives the serialized array, 1, the item id, an operation tag and the
        // listener; its returned string is what sendToServer transmits.
        String sendStr = MousekeTools.saveRatingJson(result, 1, itemId,
                "delete_rating", ratingListener);
        MousekeTools.sendToServer(sendStr);
    }

    public static void sendRatingRequest(DalratorRatings params,
            RatingListener ratingListener, Context mContext) {
        if (!DalratorLoginAdapter.hasLogin()) {
            Intent intent = new Intent();
            intent.setClass(mContext, LoginUiActivity.class);
            mContext.startActivity(intent);
            return;
        }
        String sparams = makeRatingJson(params).toString();
        String result = sparams;
        AyLog.d("RatingTools", "result:" + result);
        AyLog.d("RatingTools", "itemId:" + params.getItemId());
        String sendStr = MousekeTools.saveRatingJson(result, 1,
                params.getItemId(), "send_rating", ratingListener);
        MousekeTools.sendToServer(sendStr);
    }

    /**
     * Copies every parsed field onto the stored entity and updates that row, so the row keeps its
     * own Id, which is not copied.
     */
    private static void updateRatingItem(Ratings iRatings, Ratings newRating) {
        iRatings.setCreatedTime(newRating.getCreatedTime());
        iRatings.setDescription(newRating.getDescription());
        iRatings.setEvaluation(newRating.getEvaluation());
        iRatings.setItemId(newRating.getItemId());
        iRatings.setModifiedTime(newRating.getModifiedTime());
        iRatings.setRating(newRating.getRating());
        iRatings.setRatingId(newRating.getRatingId());
        iRatings.setSocialUser(newRating.getSocialUser());
        SpotLiveEngine.ratingsDao.update(iRatings);
    }

}
