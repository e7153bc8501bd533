/*
 * Maps PushHistory objects to and from the five-column PUSH_HISTORY table as a greenDAO
 * AbstractDao, using the same hooks as ItemDao. bindValues fills statement parameters 1 to 5, and
 * readKey and the two readEntity methods read cursor columns offset+0 to offset+4.
 * updateKeyAfterInsert stores the row id that SQLite assigns back into the entity. Ordinal n in
 * Properties, column n in createTable, parameter n+1 and cursor column offset+n must stay aligned.
 */
package com.dalrator.sdk.ormdb.entities.CoreData;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table PUSH_HISTORY.
*/
public class PushHistoryDao extends AbstractDao<PushHistory, Long> {

    /**
     * The SQL in createTable and dropTable spells 'PUSH_HISTORY' out literally, so this constant
     * and those strings must be changed together.
     */
    public static final String TABLENAME = "PUSH_HISTORY";

    /**
     * Properties of entity PushHistory.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property AppName = new Property(1, String.class, "appName", false, "APP_NAME");
        public final static Property PushContent = new Property(2, String.class, "pushContent", false, "PUSH_CONTENT");
        /**
         * PushTime is the only non-key Long property; it is stored in an INTEGER column, bound
         * with bindLong and read with getLong.
         */
        public final static Property PushTime = new Property(3, Long.class, "pushTime", false, "PUSH_TIME");
        public final static Property AppIcon = new Property(4, String.class, "appIcon", false, "APP_ICON");
    };


    public PushHistoryDao(DaoConfig config) {
        super(config);
    }
    
    public PushHistoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // '_id' INTEGER PRIMARY KEY makes _id an alias of the SQLite row id, so an insert that
        // leaves it NULL gets a new id. With ifNotExists true, an existing table is left as it is,
        // columns included.
        db.execSQL("CREATE TABLE " + constraint + "'PUSH_HISTORY' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'APP_NAME' TEXT," + // 1: appName
                "'PUSH_CONTENT' TEXT," + // 2: pushContent
                "'PUSH_TIME' INTEGER," + // 3: pushTime
                "'APP_ICON' TEXT);"); // 4: appIcon
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, execSQL throws an SQLException when the table does not exist.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'PUSH_HISTORY'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, PushHistory entity) {
        // Cleared first so that a null field of this entity is written as NULL instead of keeping
        // a value bound for an earlier entity. Non-null fields go to parameter ordinal+1; for
        // example pushTime, ordinal 3, goes to parameter 4.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String appName = entity.getAppName();
        if (appName != null) {
            stmt.bindString(2, appName);
        }
 
        String pushContent = entity.getPushContent();
        if (pushContent != null) {
            stmt.bindString(3, pushContent);
        }
 
        Long pushTime = entity.getPushTime();
        if (pushTime != null) {
            stmt.bindLong(4, pushTime);
        }
 
        String appIcon = entity.getAppIcon();
        if (appIcon != null) {
            stmt.bindString(5, appIcon);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The isNull check returns null for a NULL _id instead of a number.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public PushHistory readEntity(Cursor cursor, int offset) {
        // The argument order must follow the PushHistory constructor: appName and pushContent are
        // both String, so swapping them would compile but put each value in the other field.
        PushHistory entity = new PushHistory( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // appName
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // pushContent
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // pushTime
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // appIcon
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, PushHistory entity, int offset) {
        // Overwrites every field of the given object, the id included; NULL columns become null.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAppName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPushContent(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPushTime(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setAppIcon(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(PushHistory entity, long rowId) {
        // Stores the new row id as the entity's key, so later updates and deletes through getKey
        // find this row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(PushHistory entity) {
        // A null entity gives a null key instead of a NullPointerException.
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
