/*
 * Keeps a per-day, per-order income ledger as a JSON array in preferences under the key
 * "incomeInfo". saveIncomeInfo reads the whole list, adds the amounts to the entry for today's
 * date and the given order number or appends a new entry, then writes the whole list back.
 * getShowIncomeInfos collapses the stored entries into one total per date, and getIncomeInfosToday
 * picks today's total from those. Every call reloads from preferences, so no state is held between
 * calls.
 */
package com.dalrator.sdk.ui.module.lazyboss.tools;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.tools.DoubleOperationUtil;
import com.dalrator.sdk.tools.PreferenceUtil;
import com.dalrator.sdk.ui.module.lazyboss.bean.IncomeInfo;

import java.util.ArrayList;
import java.util.List;

public class IncomeInfoTools {
    public static List<IncomeInfo> getIncomeInfos(Context context) {
        PreferenceUtil.init(context);
        String incomeInfoStrs = PreferenceUtil.getString("incomeInfo", "");

        // An empty string means nothing has been stored yet, and the caller gets an empty list.
        if (incomeInfoStrs.equals("")) {
            return new ArrayList<>();
        } else {
            List<IncomeInfo> incomeInfoList = JSON.parseArray(incomeInfoStrs, IncomeInfo.class);
            return incomeInfoList;
        }
    }


    public static void saveIncomeInfo(Context context, String orderNumber, double dueFrom, double realIncome) {
        // Seconds since the epoch, formatted as yyyy-MM-dd, so entries group by calendar day.
        long current = System.currentTimeMillis() / 1000;
        String date = MousekeTools.getDateFromTime(String.valueOf(current), "yyyy-MM-dd");
        boolean isExisted = false;
        IncomeInfo info = null;
        List<IncomeInfo> infos = getIncomeInfos(context);
        if (infos.size() > 0) {
            for (IncomeInfo incomeInfo : infos) {
                // An entry matches only if both the date and the order number are equal; the same
                // order on another day gets its own entry.
                if (incomeInfo.getDate().equals(date) && incomeInfo.getOrderNumber().equals(orderNumber)) {
                    isExisted = true;
                    info = incomeInfo;
                    break;
                }
            }
        }
        if (isExisted) {
            // Amounts accumulate; e.g. order A saved today with dueFrom 10 and then with 5 leaves
            // one entry with dueFrom 15.
            info.setDueFrom(DoubleOperationUtil.add(info.getDueFrom(), dueFrom));
            info.setRealIncome(DoubleOperationUtil.add(info.getRealIncome(), realIncome));

            int s = infos.size();
            // Writes the updated entry back at every position whose date and order number match.
            for (int i = 0; i < s; i++) {
                IncomeInfo incomeInfo = infos.get(i);
                if (incomeInfo.getDate().equals(info.getDate()) && incomeInfo.getOrderNumber().equals(info.getOrderNumber())) {
                    infos.set(i, info);
                }
            }
        } else {
            info = new IncomeInfo();
            info.setDate(date);
            info.setDueFrom(dueFrom);
            info.setRealIncome(realIncome);
            info.setOrderNumber(orderNumber);
            infos.add(info);
        }
        // The whole list is serialized and rewritten on each save.
        saveIncomeInfos(infos, context);
    }

    private static void saveIncomeInfos(List<IncomeInfo> infoList, Context context) {
        String infos = JSON.toJSONString(infoList);
        PreferenceUtil.init(context);
        PreferenceUtil.commitString("incomeInfo", infos);
    }

    public static IncomeInfo getIncomeInfosToday(Context context) {
        List<IncomeInfo> incomeInfos = getShowIncomeInfos(context);
        // Returns null both when nothing is stored and when no entry has today's date.
        if (incomeInfos.size() == 0) {
            return null;
        }
        long current = System.currentTimeMillis() / 1000;
        String date = MousekeTools.getDateFromTime(String.valueOf(current), "yyyy-MM-dd");
        for (IncomeInfo info : incomeInfos) {
            if (info.getDate().equals(date)) {
                return info;
            }
        }
        return null;
    }

    public static List<IncomeInfo> getShowIncomeInfos(Context context) {
        List<IncomeInfo> infos = new ArrayList<>();
        List<IncomeInfo> incomeInfos = getIncomeInfos(context);
        int size = incomeInfos.size();
        if (size != 0) {
            // Collects distinct dates in the order they first appear, which fixes the order of the
            // returned totals.
            List<String> date = new ArrayList<>();
            for (IncomeInfo incomeInfo : incomeInfos) {
                String d = incomeInfo.getDate();
                if (!date.contains(d)) {
                    date.add(d);
                }
            }
            for (String d : date) {
                IncomeInfo info = new IncomeInfo();
                double dueFrom = 0, realIncome = 0;
                info.setDate(d);
                // e.g. entries (day1, A, 10, 8), (day1, B, 5, 5) and (day2, A, 3, 3) give day1
                // totals of 15 and 13 and day2 totals of 3 and 3; the totals carry no order
                // number.
                for (int i = 0; i < size; i++) {
                    IncomeInfo incomeInfo = incomeInfos.get(i);
                    if (incomeInfo.getDate().equals(d)) {
                        dueFrom = DoubleOperationUtil.add(dueFrom, incomeInfo.getDueFrom());
                        realIncome = DoubleOperationUtil.add(realIncome, incomeInfo.getRealIncome());
                    }
                }
                info.setDueFrom(dueFrom);
                info.setRealIncome(realIncome);

                infos.add(info);
            }
        }

        return infos;
    }
}
