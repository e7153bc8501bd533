package com.dalrator.sdk.engine;

import com.dalrator.sdk.ormdb.entities.CoreData.VarSetting;
import com.dalrator.sdk.ormdb.entities.CoreData.VarSettingDao;

import java.util.List;

/**
 * Reads and writes the app's key/value settings in the VarSetting table. A setting is found by
 * its name together with its domain, so the same name can be kept apart under two domains.
 */
public class AppSettingHandler {

	/**
	 * Returns the first row with this name and domain, or null when there is none.
	 */
	public VarSetting readSingleSettingWithKey(String name, String domain) {
		List<VarSetting> rows = SpotLiveEngine.varSettingDao.queryBuilder()
				.where(VarSettingDao.Properties.Name.eq(name), VarSettingDao.Properties.Domain.eq(domain))
				.build().list();
		// Several rows can share a name and domain. The query has no order, so the row returned is
		// whichever the database lists first.
		if (rows.size() == 0) {
			return null;
		}
		return rows.get(0);
	}

	/**
	 * Inserts the setting, or replaces the value of the row already stored under name and domain.
	 */
	public void writeSetting(String name, String value, String domain) {
		VarSetting setting = readSingleSettingWithKey(name, domain);
		// Only that first row is updated. Any other rows with the same name and domain keep their
		// old values until deleteSingleSetting removes them all.
		if (setting == null) {
			// A null id lets the DAO assign the row key on insert.
			setting = new VarSetting(null, name, value, domain);
			SpotLiveEngine.varSettingDao.insert(setting);
		} else {
			setting.setValue(value);
			SpotLiveEngine.varSettingDao.update(setting);
		}
	}

	/**
	 * Removes every row stored under name and domain.
	 */
	public void deleteSingleSetting(String name, String domain) {
		List<VarSetting> rows = SpotLiveEngine.varSettingDao.queryBuilder()
				.where(VarSettingDao.Properties.Name.eq(name), VarSettingDao.Properties.Domain.eq(domain))
				.build().list();
		for (VarSetting row : rows) {
			SpotLiveEngine.varSettingDao.delete(row);
		}
	}
}
