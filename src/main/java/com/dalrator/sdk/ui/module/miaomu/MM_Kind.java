/*
 * Parses server JSON into plain data: getMMKinds builds a list of MM_Kind, each a named group of
 * MM_Tree entries, and getProductKeysOfChucheng reads a string array. The public static lists are
 * shared across the process and are not filled by this code.
 */
package com.dalrator.sdk.ui.module.miaomu;

import com.dalrator.sdk.engine.MousekeTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MM_Kind {

    public String kindName;
    public List<MM_Tree> trees;
    public static List<String> ChuchengClassifyData;
    public static List<String> danweiList;// 计量单位data

    public static List<MM_Kind> LZRegionData;
    public static List<MM_Kind> TwoLevelDistrictData;
    public static List<MM_Kind> LZClassifyData;
    public static List<MM_Kind> LZClassifyData_2;

    public static List<MM_Kind> mmkinds;

    /**
     * Expects hostKeys (an ordered array of group names), detailData (each group name mapped to an
     * array of tree names) and optionally targetValue (group|tree paths mapped to product ids).
     * Example: hostKeys ["Pine"], detailData {"Pine":["Black","Red"]} and targetValue
     * {"Pine|Red":"42"} give one kind with two trees, where only Red gets productId "42".
     */
    public static List<MM_Kind> getMMKinds(String jsonString) {
        List<MM_Kind> mmKinds = new ArrayList<MM_Kind>();
        try {
            JSONObject jo = new JSONObject(jsonString);
            List<String> hks = new ArrayList<String>();

            if (jo.has("hostKeys")) {
                JSONArray ja = jo.getJSONArray("hostKeys");
                int halfSize = ja.length();
                for (int i = 0; i < halfSize; i++) {
                    hks.add(ja.getString(i));
                }
            }

            Map<String, String> productTargetValue = new HashMap<String, String>();
            if (jo.has("targetValue")) {
                JSONObject targetValueJson = jo.getJSONObject("targetValue");
                Iterator<String> iterator = targetValueJson.keys();
                while (iterator.hasNext()) {
                    String targetKey = iterator.next();
                    String targetValue = targetValueJson.getString(targetKey);
                    productTargetValue.put(targetKey, targetValue);
                }
            }

            // Groups follow hostKeys order; a host key missing from detailData throws
            // JSONException, caught below, so the kinds built before it are returned. Malformed
            // input yields an empty or partial list, never null.
            if (jo.has("detailData")) {
                JSONObject dd = jo.getJSONObject("detailData");
                int hksSize = hks.size();
                for (int i = 0; i < hksSize; i++) {
                    MM_Kind mmKind = new MM_Kind();
                    String hk = hks.get(i);
                    mmKind.kindName = hk;
                    JSONArray ns = dd.getJSONArray(hk);
                    List<MM_Tree> allTrees = new ArrayList<MM_Tree>();
                    for (int j = 0; j < ns.length(); j++) {
                        MM_Tree childTree = new MM_Tree();
                        childTree.name = ns.getString(j);
                        childTree.parentName = hk;
                        String pathName = hk + "|" + childTree.name;
                        if (productTargetValue.containsKey(pathName))
                            childTree.productId = productTargetValue.get(pathName);
                        allTrees.add(childTree);
                    }
                    mmKind.trees = allTrees;
                    mmKinds.add(mmKind);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mmKinds;
    }

    public static List<String> getProductKeysOfChucheng(String JsonString) {
        List<String> productKeysOfChucheng = new ArrayList<String>();
        // Returns an empty list when MousekeTools does not see a JSON array; any error while
        // reading elements is swallowed and the elements read so far are kept.
        if (MousekeTools.isJsonArrayString(JsonString))
            try {
                JSONArray ja = new JSONArray(JsonString);
                int size = ja.length();
                for (int i = 0; i < size; i++) {
                    productKeysOfChucheng.add(ja.getString(i));
                }
            } catch (Exception e) {
            }
        return productKeysOfChucheng;
    }

}
