/*
 * Keeps a list of edit entries as one fastjson array string in preferences under
 * "zizhuan_edit_his". Each change reads the whole list with getHistories, changes it in memory and
 * writes it all back with saveEditHistories. saveOneEditHistory marks one entry as selected and
 * appends it if it is new, and deleteOneEditHistory removes the first matching entry.
 */
package com.dalrator.sdk.ui.module.zizhuan.entity;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.dalrator.sdk.tools.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;

public class EditHistory {
    public String imgPath;
    public String title;
    public String subTitle;
    public String linkUrl = "";
    public boolean isSelect = false;

    /**
     * True only when both values are non-null and equal, so two nulls do not match here, unlike in
     * isTheSame.
     */
    private static boolean check(String one, String two) {
        if (one != null && two != null && one.equals(two))
            return true;
        return false;
    }

    public static void deleteOneEditHistory(Context context, EditHistory editHistory) {
        List<EditHistory> editHistories = getHistories(context);
        String imgPath = editHistory.imgPath;
        String title = editHistory.title;
        String subTitle = editHistory.subTitle;

        // Matching ignores linkUrl, so this can remove an entry that isTheSame would treat as
        // different.
        for (EditHistory editHistory2 : editHistories) {
            String imgPath2 = editHistory2.imgPath;
            String title2 = editHistory2.title;
            String subTitle2 = editHistory2.subTitle;
            if (check(imgPath, imgPath2) && check(title, title2) && check(subTitle, subTitle2)) {
                editHistories.remove(editHistory2);
                // Breaking right after remove matters: carrying on with the for-each loop after
                // removing from the list risks a ConcurrentModificationException from its
                // iterator. It also means only the first match is removed.
                break;
            }
        }
        saveEditHistories(context, editHistories);
    }

    public static List<EditHistory> getHistories(Context context) {
        PreferenceUtil.init(context);
        String string = PreferenceUtil.getString("zizhuan_edit_his", "");
        // An empty stored string means nothing was saved yet, so a new empty list is returned that
        // callers can add to.
        if (string.equals("")) {
            return new ArrayList<EditHistory>();
        }
        List<EditHistory> histories = JSON.parseArray(string, EditHistory.class);
        return histories;
    }

    /**
     * Compares all four fields including linkUrl; two null fields count as equal.
     */
    public static boolean isTheSame(EditHistory editHistory, EditHistory editHistory2) {
        boolean sameImgPath = TextUtils.equals(editHistory2.imgPath, editHistory.imgPath);
        boolean sameTitle = TextUtils.equals(editHistory2.title, editHistory.title);
        boolean sameSubTitle = TextUtils.equals(editHistory2.subTitle, editHistory.subTitle);
        boolean sameLinkUrl = TextUtils.equals(editHistory2.linkUrl, editHistory.linkUrl);
        return sameImgPath && sameTitle && sameSubTitle && sameLinkUrl;
    }

    public static void saveEditHistories(Context context, List<EditHistory> editHistories) {
        String editHistoryJson = JSON.toJSONString(editHistories);
        // init runs before each preference access, on reads and writes alike.
        PreferenceUtil.init(context);
        PreferenceUtil.commitString("zizhuan_edit_his", editHistoryJson);
    }

    public static void saveOneEditHistory(Context context, EditHistory editHistory) {
        List<EditHistory> editHistories = getHistories(context);
        // Ends true only if no stored entry equals the given one.
        boolean thatItemSaved = true;
        // For example, with [A, B] stored, saving B again sets A.isSelect false and B.isSelect
        // true and appends nothing. Saving C sets both false and appends C with whatever isSelect
        // value C already has.
        for (EditHistory editHistory2 : editHistories) {
            if (isTheSame(editHistory, editHistory2)) {
                editHistory2.isSelect = true;
                thatItemSaved = false;
            } else {
                editHistory2.isSelect = false;
            }
        }
        if (thatItemSaved) {
            editHistories.add(editHistory);
        }
        saveEditHistories(context, editHistories);
    }
}
