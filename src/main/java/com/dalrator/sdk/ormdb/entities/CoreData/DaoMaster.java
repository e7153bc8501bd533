/*
 * Sets up the SQLite schema for eight entity tables and hands out sessions over it.
 * createAllTables and dropAllTables call each DAO's static table method in the same order.
 * OpenHelper creates the tables when Android first creates the database file, and DevOpenHelper
 * rebuilds them on a version change. The constructor registers each DAO class so its config lands
 * in daoConfigMap, which each newSession call passes to a fresh DaoSession.
 */
package com.dalrator.sdk.ormdb.entities.CoreData;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/** 
 * Master of DAO (schema version 1): knows all DAOs.
*/
public class DaoMaster extends AbstractDaoMaster {
    /**
     * SCHEMA_VERSION is handed to both SQLiteOpenHelper and the base master. Raising it makes
     * Android call onUpgrade on databases still at version 1, and with DevOpenHelper that erases
     * every stored row.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        ItemDao.createTable(db, ifNotExists);
        UserMessageDao.createTable(db, ifNotExists);
        VarSettingDao.createTable(db, ifNotExists);
        FavoriteDao.createTable(db, ifNotExists);
        HistoryDao.createTable(db, ifNotExists);
        RatingsDao.createTable(db, ifNotExists);
        PushHistoryDao.createTable(db, ifNotExists);
        FollowingDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        ItemDao.dropTable(db, ifExists);
        UserMessageDao.dropTable(db, ifExists);
        VarSettingDao.dropTable(db, ifExists);
        FavoriteDao.dropTable(db, ifExists);
        HistoryDao.dropTable(db, ifExists);
        RatingsDao.dropTable(db, ifExists);
        PushHistoryDao.dropTable(db, ifExists);
        FollowingDao.dropTable(db, ifExists);
    }
    
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // Passing false is enough here because SQLiteOpenHelper calls onCreate only for a
            // newly created database, where none of the tables exist yet.
            createAllTables(db, false);
        }
    }
    
    /** WARNING: Drops all table on Upgrade! Use only during development. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // Passing ifExists true lets the drop pass even when a table is absent; onCreate then
            // recreates all eight tables empty.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        // Registration puts each DAO's config into daoConfigMap, which DaoSession reads by DAO
        // class. Adding a table therefore needs a line here and a matching lookup in DaoSession.
        registerDaoClass(ItemDao.class);
        registerDaoClass(UserMessageDao.class);
        registerDaoClass(VarSettingDao.class);
        registerDaoClass(FavoriteDao.class);
        registerDaoClass(HistoryDao.class);
        registerDaoClass(RatingsDao.class);
        registerDaoClass(PushHistoryDao.class);
        registerDaoClass(FollowingDao.class);
    }
    
    public DaoSession newSession() {
        // Session scope makes greenDAO keep one cached object per key within the returned session.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
    
}
