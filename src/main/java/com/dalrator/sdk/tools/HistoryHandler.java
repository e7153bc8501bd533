/*
 * Keeps one history row per secret key in the shared historyDao, inserting on the first write and
 * updating on later ones.
 */
package com.dalrator.sdk.tools;

import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.ormdb.entities.CoreData.History;
import com.dalrator.sdk.ormdb.entities.CoreData.HistoryDao;

import java.util.ArrayList;
import java.util.List;

public class HistoryHandler {

	public List<History> readAllHistory() {
		return SpotLiveEngine.historyDao.loadAll();
	}

	public History readSingleHistoryWithSecretKey(String secretKey) {
		List<History> rows = new ArrayList<History>();
		rows = SpotLiveEngine.historyDao.queryBuilder()
				.where(HistoryDao.Properties.SecretKey.eq(secretKey),
						HistoryDao.Properties.SecretKey.eq(secretKey))
				.build().list();
		// Returns the first row with this secret key, or null when there is none.
		if (rows.size() == 0) {
			return null;
		}
		return rows.get(0);
	}

	public void writeHistory(String cityName, String appName, String secretKey,
			String version,String zappType) {

		History history = readSingleHistoryWithSecretKey(secretKey);
		if (null == history) {
			history = new History(null, cityName, appName, secretKey, version, zappType);
			SpotLiveEngine.historyDao.insert(history);

		} else {
			// An existing row is left untouched when zappType is "0". Otherwise its app name, link
			// and key are rewritten, with cityName going into the link field, while version and
			// zappType keep their first values.
			if("0".equals(zappType)) return;
			history.setAppName(appName);
			history.setHistoryLink(cityName);
			history.setSecretKey(secretKey);
			SpotLiveEngine.historyDao.update(history);
		}

	}

}
