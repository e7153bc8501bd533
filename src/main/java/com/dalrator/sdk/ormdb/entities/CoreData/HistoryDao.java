/*
 * Maps History objects to table HISTORY, which has six columns with _id as the key. Properties and
 * createTable set the column order 0 to 5. bindValues (parameters 1 to 6) and both readEntity
 * methods index by that same order, so all four must change together. greenDAO calls
 * updateKeyAfterInsert after an insert so the object learns its row id.
 */
package com.dalrator.sdk.ormdb.entities.CoreData;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table HISTORY.
*/
public class HistoryDao extends AbstractDao<History, Long> {

    public static final String TABLENAME = "HISTORY";

    /**
     * Properties of entity History.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * No column except _id carries a constraint. SECRET_KEY has no UNIQUE, so keeping one row
         * per secret key is up to the callers.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property HistoryLink = new Property(1, String.class, "historyLink", false, "HISTORY_LINK");
        public final static Property AppName = new Property(2, String.class, "appName", false, "APP_NAME");
        public final static Property SecretKey = new Property(3, String.class, "secretKey", false, "SECRET_KEY");
        public final static Property Version = new Property(4, String.class, "version", false, "VERSION");
        public final static Property ZappType = new Property(5, String.class, "zappType", false, "ZAPP_TYPE");
    };


    public HistoryDao(DaoConfig config) {
        super(config);
    }
    
    public HistoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, repeat calls do nothing. With false, a second call throws because
        // HISTORY already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Every column other than _id accepts NULL, and that is how null fields left unbound by
        // bindValues are stored.
        db.execSQL("CREATE TABLE " + constraint + "'HISTORY' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'HISTORY_LINK' TEXT," + // 1: historyLink
                "'APP_NAME' TEXT," + // 2: appName
                "'SECRET_KEY' TEXT," + // 3: secretKey
                "'VERSION' TEXT," + // 4: version
                "'ZAPP_TYPE' TEXT);"); // 5: zappType
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'HISTORY'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, History entity) {
        // Clears the parameters left by the statement's previous entity, so any null field here is
        // stored as NULL.
        stmt.clearBindings();
 
        // Each bind index is the column position plus one. For example, id at position 0 binds to
        // 1, and zappType at 5 binds to 6.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String historyLink = entity.getHistoryLink();
        if (historyLink != null) {
            stmt.bindString(2, historyLink);
        }
 
        String appName = entity.getAppName();
        if (appName != null) {
            stmt.bindString(3, appName);
        }
 
        String secretKey = entity.getSecretKey();
        if (secretKey != null) {
            stmt.bindString(4, secretKey);
        }
 
        String version = entity.getVersion();
        if (version != null) {
            stmt.bindString(5, version);
        }
 
        String zappType = entity.getZappType();
        if (zappType != null) {
            stmt.bindString(6, zappType);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key sits at offset + 0, so with offset 0 it is cursor column 0. A NULL value there
        // gives null rather than a number.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public History readEntity(Cursor cursor, int offset) {
        // Builds a new object from six consecutive columns starting at offset. For example, offset
        // 4 reads columns 4 to 9.
        History entity = new History( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // historyLink
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // appName
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // secretKey
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // version
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // zappType
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, History entity, int offset) {
        // Performs the same reads as the constructing form but writes them into a given object,
        // replacing every field including id.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setHistoryLink(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAppName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSecretKey(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setVersion(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setZappType(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(History entity, long rowId) {
        // Called with the id SQLite returned for the insert. After this call, the object's id
        // equals its row's _id.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(History entity) {
        // Returns null both for a null entity and for one never inserted, whose id is still null.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
