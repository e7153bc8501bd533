package com.dalrator.sdk.pay.paymoduleitem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseOption {
    public String showName;
    public String targetValue;

    /**
     * Parses a JSON array of objects; a malformed string yields whatever was read before the
     * error, or an empty list. Missing keys leave fields null, and a non-object entry is
     * skipped.
     */
    public static List<ChooseOption> getOptions(String jsonString) {
        List<ChooseOption> list = new ArrayList<ChooseOption>();
        try {
            JSONArray jsonArray = new JSONArray(jsonString);
            int length = jsonArray.length();
            for (int i = 0; i < length; i++) {
                JSONObject object = jsonArray.optJSONObject(i);
                if (object == null) {
                    continue;
                }
                ChooseOption ch = new ChooseOption();
                if (object.has("showName")) {
                    ch.showName = object.getString("showName");
                }
                // The key here is capitalised, unlike showName.
                if (object.has("TargetValue")) {
                    ch.targetValue = object.getString("TargetValue");
                }
                list.add(ch);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }
}
