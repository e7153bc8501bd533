/*
 * Reads stored push-history rows through the shared SpotLiveEngine.pushHistoryDao, either every
 * row as loaded or the highest-id rows first, cut to a caller-given count.
 */
package com.dalrator.sdk.tools;

import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.ormdb.entities.CoreData.PushHistory;
import com.dalrator.sdk.ormdb.entities.CoreData.PushHistoryDao;

import java.util.ArrayList;
import java.util.List;

public class PushedHistoryTools {

    public static List<PushHistory> getPushMsgList(boolean isAll, int limit) {
        if (isAll) {
            List<PushHistory> list = SpotLiveEngine.pushHistoryDao.loadAll();
            return list;
        } else {
            // Sorting by Id descending puts the highest ids first, so the copy below keeps those;
            // with limit 3 and 10 rows, the three largest ids come back in that order.
            List<PushHistory> list = SpotLiveEngine.pushHistoryDao
                    .queryBuilder()
                    .orderDesc(PushHistoryDao.Properties.Id)
                    .list();
            // When the row count is at or under limit, the query's own list is returned rather
            // than a copy.
            if (list != null && list.size() > limit) {
                List<PushHistory> resultList = new ArrayList<PushHistory>();
                for (int i = 0; i < limit; i++) {
                    resultList.add(list.get(i));
                }
                return resultList;
            } else {
                return list;
            }
        }
    }

}
