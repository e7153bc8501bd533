/*
 * Holds paging counts and a price average read from a rating response's info object.
 */
package com.dalrator.sdk.ui.module.rate;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class RateBodyInfo {

    public int currentPage;
    public int pageSize;
    public int totalPages;
    public int totalRows;
    /**
     * Both ratings start at 5. Only priceRat is recomputed here, so it keeps 5 when "abstract" is
     * missing or every total is zero.
     */
    public double priceRat = 5;
    public double qualityRat = 5;

    public static RateBodyInfo getRateBodyInfo(String responseString) {
        if (responseString == null || responseString.equals(""))
            return null;
        RateBodyInfo info = new RateBodyInfo();
        try {
            JSONObject jsonObject = new JSONObject(responseString);
            if (jsonObject.has("currentPage"))
                info.currentPage = jsonObject.getInt("currentPage");
            if (jsonObject.has("pageSize"))
                info.pageSize = jsonObject.getInt("pageSize");
            if (jsonObject.has("totalPages"))
                info.totalPages = jsonObject.getInt("totalPages");
            if (jsonObject.has("totalRows"))
                info.totalRows = jsonObject.getInt("totalRows");
            // "abstract" maps each key to an object with price and total. Each entry overwrites
            // priceRat, so the last key the iterator visits wins; for example price 18 with total
            // 4 gives 4.5. Entries that lack either field are skipped by the inner catch.
            if (jsonObject.has("abstract")) {
                JSONObject abstj = new JSONObject(jsonObject.getString("abstract"));
                Iterator<String> iterator = abstj.keys();
                while (iterator.hasNext()) {
                    String str = iterator.next();
                    JSONObject abstj2 = new JSONObject(abstj.getString(str));
                    try {
                        Double price = abstj2.getDouble("price");
                        int total = abstj2.getInt("total");
                        if (total != 0)
                            info.priceRat = price / total;
                    } catch (Exception e) {

                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info;
    }

}
