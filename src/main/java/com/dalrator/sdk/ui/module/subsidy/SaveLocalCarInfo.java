/*
 * Keeps a list of car entries as one JSON array string in shared preferences under
 * saveLocalCarInfoKey. Each change reads the whole list with getLocalCarsList, edits it in memory
 * and writes it all back with saveAllCarInfo2SharedP, matching entries by carItemTypeitemId.
 * Adding an entry or changing the selection leaves only the matched entry marked selected.
 * SpotLiveEngine.userInfo is the preferences object, opened as "next_ui" when it is still null.
 * The public fields hold one entry, and the Key_ constants name its JSON fields.
 */
package com.dalrator.sdk.ui.module.subsidy;

import android.content.Context;

import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.tools.AyLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SaveLocalCarInfo {
    /**
     * Preferences key holding the JSON array of all entries.
     */
    public static final String saveLocalCarInfoKey = "saveLocalCarInfoKey";

    public static final String Key_childName = "Key_childName";
    public static final String Key_carItemTypeitemId = "Key_carItemTypeitemId";
    public static final String Key_carMainTypeitemId = "Key_carMainTypeitemId";
    public static final String Key_carMainTypeParentId = "Key_carMainTypeParentId";
    public static final String Key_isSelect = "Key_isSelect";
    public static final String Key_mainName = "Key_mainName";
    public static final String Key_modifyTime = "Key_modifyTime";
    public static final String Key_pailiang = "Key_pailiang";
    public static final String Key_productionYear = "Key_productionYear";

    public static final String Key_kinds = "Key_Kinds";
    public static final String Key_selectKind = "Key_selectKind";

    public String childName;
    public Long carItemTypeitemId;
    public Long carMainTypeitemId;
    public Long carMainTypeParentId;
    public boolean isSelect = false;
    public String mainName;
    public String modifyTime;
    public String pailiang;
    public String productionYear;
    public String kinds;
    public String selectKind;

    /**
     * Copies the new entry's fields onto the old one and returns it. kinds and selectKind are not
     * copied, so the old entry keeps its own values for them.
     */
    private static SaveLocalCarInfo updateCarInfo(SaveLocalCarInfo newInfo, SaveLocalCarInfo oldInfo) {
        oldInfo.carItemTypeitemId = newInfo.carItemTypeitemId;
        oldInfo.carMainTypeitemId = newInfo.carMainTypeitemId;
        oldInfo.carMainTypeParentId = newInfo.carMainTypeParentId;
        oldInfo.childName = newInfo.childName;
        oldInfo.isSelect = newInfo.isSelect;
        oldInfo.mainName = newInfo.mainName;
        oldInfo.modifyTime = newInfo.modifyTime;
        oldInfo.pailiang = newInfo.pailiang;
        oldInfo.productionYear = newInfo.productionYear;
        oldInfo.isSelect = newInfo.isSelect;
        return oldInfo;
    }

    /**
     * Adds or updates an entry. If a stored entry has the same carItemTypeitemId, it takes the new
     * values, including isSelect, and every other entry is deselected. Otherwise all stored
     * entries are deselected and the new one is added as selected. Both ids must be non-null,
     * because subtracting the Long values unboxes them.
     */
    public static void addNewCarInfo(SaveLocalCarInfo info, Context context) {
        List<SaveLocalCarInfo> cars = getLocalCarsList(context);
        boolean addNew = true;
        for (SaveLocalCarInfo saveLocalCarInfo : cars) {
            // Subtraction compares the numeric values, whereas == on two Long objects would
            // compare references.
            if (saveLocalCarInfo.carItemTypeitemId - info.carItemTypeitemId == 0) {
                updateCarInfo(info, saveLocalCarInfo);
                addNew = false;
            } else {
                saveLocalCarInfo.isSelect = false;
            }
        }
        if (addNew) {
            for (SaveLocalCarInfo saveLocalCarInfo : cars) {
                saveLocalCarInfo.isSelect = false;
            }
            info.isSelect = true;
            cars.add(info);
        }
        saveAllCarInfo2SharedP(cars, context);
    }

    /**
     * Removes every entry whose carItemTypeitemId equals the given one and saves the rest.
     */
    public static void deleteCarInfo(SaveLocalCarInfo info, Context context) {
        List<SaveLocalCarInfo> cars = getLocalCarsList(context);
        List<SaveLocalCarInfo> temp = new ArrayList<SaveLocalCarInfo>();
        if (cars.size() == 0) {
            return;
        }
        for (SaveLocalCarInfo saveLocalCarInfo : cars) {
            if (saveLocalCarInfo.carItemTypeitemId - info.carItemTypeitemId != 0) {
                temp.add(saveLocalCarInfo);
            }
        }
        // An empty result removes the key outright, because saveAllCarInfo2SharedP returns without
        // writing for an empty list and would leave the old data in place.
        if (temp.size() == 0) {
            SpotLiveEngine.userInfo.edit().remove(saveLocalCarInfoKey).commit();
            return;
        }
        saveAllCarInfo2SharedP(temp, context);
    }

    /**
     * Selects the entry whose carItemTypeitemId matches, deselects all others, then saves. If no
     * id matches, every entry ends up unselected.
     */
    public static void changeSelectCar(SaveLocalCarInfo info, Context context) {
        List<SaveLocalCarInfo> cars = getLocalCarsList(context);
        if (cars.size() == 0) {
            return;
        }
        for (SaveLocalCarInfo saveLocalCarInfo : cars) {
            if (saveLocalCarInfo.carItemTypeitemId - info.carItemTypeitemId == 0) {
                saveLocalCarInfo.isSelect = true;
            } else {
                saveLocalCarInfo.isSelect = false;
            }
        }
        saveAllCarInfo2SharedP(cars, context);
    }

    /**
     * Returns the entries with isSelect false, in list order, as a new list.
     */
    public static List<SaveLocalCarInfo> getUnselectCars(List<SaveLocalCarInfo> cars) {
        List<SaveLocalCarInfo> unselectCars = new ArrayList<SaveLocalCarInfo>();
        for (SaveLocalCarInfo saveLocalCarInfo : cars) {
            if (!saveLocalCarInfo.isSelect) {
                unselectCars.add(saveLocalCarInfo);
            }
        }
        return unselectCars;
    }

    /**
     * Returns the last entry with isSelect true, or null if there is none.
     */
    public static SaveLocalCarInfo getSelectCars(List<SaveLocalCarInfo> cars) {
        SaveLocalCarInfo selectCar = null;
        for (SaveLocalCarInfo saveLocalCarInfo : cars) {
            if (saveLocalCarInfo.isSelect) {
                selectCar = saveLocalCarInfo;
            }
        }
        return selectCar;
    }

    /**
     * Reads and parses the stored array, and a missing or empty string gives an empty list. Each
     * key is read only if present, so absent fields keep their defaults: null, or false for
     * isSelect.
     */
    public static List<SaveLocalCarInfo> getLocalCarsList(Context context) {
        if (SpotLiveEngine.userInfo == null) {
            SpotLiveEngine.userInfo = context.getSharedPreferences("next_ui", Context.MODE_PRIVATE);
        }
        List<SaveLocalCarInfo> cars = new ArrayList<SaveLocalCarInfo>();
        String json = SpotLiveEngine.userInfo.getString(saveLocalCarInfoKey, "");
        if (json.equals("") == false) {
            JSONArray jsonArray;
            try {
                jsonArray = new JSONArray(json);
                int size = jsonArray.length();
                for (int i = 0; i < size; i++) {
                    // Each array element must be a JSON object for this cast to succeed.
                    JSONObject jsonOgj = (JSONObject) jsonArray.opt(i);

                    SaveLocalCarInfo info = new SaveLocalCarInfo();
                    if (jsonOgj.has(Key_childName)) {
                        info.childName = jsonOgj.getString(Key_childName);
                    }
                    if (jsonOgj.has(Key_carItemTypeitemId)) {
                        info.carItemTypeitemId = jsonOgj.getLong(Key_carItemTypeitemId);
                    }
                    if (jsonOgj.has(Key_carMainTypeitemId)) {
                        info.carMainTypeitemId = jsonOgj.getLong(Key_carMainTypeitemId);
                    }
                    if (jsonOgj.has(Key_carMainTypeParentId)) {
                        info.carMainTypeParentId = jsonOgj.getLong(Key_carMainTypeParentId);
                    }
                    if (jsonOgj.has(Key_isSelect)) {
                        info.isSelect = jsonOgj.getBoolean(Key_isSelect);
                    }
                    if (jsonOgj.has(Key_mainName)) {
                        info.mainName = jsonOgj.getString(Key_mainName);
                    }
                    if (jsonOgj.has(Key_modifyTime)) {
                        info.modifyTime = jsonOgj.getString(Key_modifyTime);
                    }
                    if (jsonOgj.has(Key_pailiang)) {
                        info.pailiang = jsonOgj.getString(Key_pailiang);
                    }
                    if (jsonOgj.has(Key_productionYear)) {
                        info.productionYear = jsonOgj.getString(Key_productionYear);
                    }
                    if (jsonOgj.has(Key_kinds)) {
                        info.kinds = jsonOgj.getString(Key_kinds);
                    }
                    if (jsonOgj.has(Key_selectKind)) {
                        info.selectKind = jsonOgj.getString(Key_selectKind);
                    }
                    cars.add(info);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                AyLog.d("SaveLocal", "getLocalCarsList e  => " + e.getMessage());
            }
            AyLog.d("SaveLocal", "json => " + json);
        }
        return cars;
    }

    /**
     * Serialises every entry to a JSON object and stores the array under saveLocalCarInfoKey with
     * a synchronous commit. An empty list writes nothing, so deleteCarInfo removes the key itself
     * for that case.
     */
    public static void saveAllCarInfo2SharedP(List<SaveLocalCarInfo> cars, Context context) {
        int size = cars.size();
        if (size == 0) {
            return;
        }
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < size; i++) {
            SaveLocalCarInfo info = cars.get(i);
            JSONObject jsonObj = new JSONObject();
            try {
                // With org.json, a null value leaves its key out of the object, and the has checks
                // in getLocalCarsList read it back as null.
                jsonObj.put(SaveLocalCarInfo.Key_childName, info.childName);
                jsonObj.put(SaveLocalCarInfo.Key_carItemTypeitemId, info.carItemTypeitemId);
                jsonObj.put(SaveLocalCarInfo.Key_carMainTypeitemId, info.carMainTypeitemId);
                jsonObj.put(SaveLocalCarInfo.Key_carMainTypeParentId, info.carMainTypeParentId);
                jsonObj.put(SaveLocalCarInfo.Key_isSelect, info.isSelect);
                jsonObj.put(SaveLocalCarInfo.Key_mainName, info.mainName);
                jsonObj.put(SaveLocalCarInfo.Key_modifyTime, info.modifyTime);
                jsonObj.put(SaveLocalCarInfo.Key_pailiang, info.pailiang);
                jsonObj.put(SaveLocalCarInfo.Key_productionYear, info.productionYear);
                jsonObj.put(SaveLocalCarInfo.Key_kinds, info.kinds);
                jsonObj.put(SaveLocalCarInfo.Key_selectKind, info.selectKind);
                jsonArray.put(jsonObj);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        String json = jsonArray.toString();
        if (SpotLiveEngine.userInfo == null) {
            SpotLiveEngine.userInfo = context.getSharedPreferences("next_ui", Context.MODE_PRIVATE);
        }
        SpotLiveEngine.userInfo.edit().putString(saveLocalCarInfoKey, json).commit();
    }

    /**
     * Finds the entry matching both carItemTypeitemId and carMainTypeitemId and returns the last
     * match, or null. The stored ids must be non-null for the subtraction.
     */
    public static SaveLocalCarInfo getSaveLocalCarInfoFromShared(Context context, long childId, long parentId) {
        SaveLocalCarInfo info = null;
        List<SaveLocalCarInfo> cars = getLocalCarsList(context);
        int size = cars.size();
        for (int i = 0; i < size; i++) {
            SaveLocalCarInfo childInfo = cars.get(i);
            if (childInfo.carItemTypeitemId - childId == 0 && childInfo.carMainTypeitemId - parentId == 0) {
                info = childInfo;
            }
        }
        return info;
    }
}
