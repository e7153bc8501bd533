/*
 * Maps Following objects to table FOLLOWING, which has three columns: the _id key, ITEM_ID and
 * STATUS. Properties, createTable, bindValues and both readEntity methods share the column order 0
 * to 2. Bind indexes run one higher because SQLite parameters count from 1. An insert with a null
 * id lets SQLite choose the id, and updateKeyAfterInsert copies the new row id back.
 */
package com.dalrator.sdk.ormdb.entities.CoreData;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table FOLLOWING.
*/
public class FollowingDao extends AbstractDao<Following, Long> {

    public static final String TABLENAME = "FOLLOWING";

    /**
     * Properties of entity Following.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Reordering these positions requires the same change in createTable, bindValues and
         * readEntity, since all of them index by position.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ItemId = new Property(1, Long.class, "itemId", false, "ITEM_ID");
        public final static Property Status = new Property(2, String.class, "status", false, "STATUS");
    };


    public FollowingDao(DaoConfig config) {
        super(config);
    }
    
    public FollowingDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists false, a second create on the same database makes execSQL throw because
        // the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'FOLLOWING' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'ITEM_ID' INTEGER," + // 1: itemId
                "'STATUS' TEXT);"); // 2: status
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a missing table makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'FOLLOWING'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Following entity) {
        // Bindings are cleared first so a null itemId or status from this entity is written as
        // NULL, not left over from the statement's previous use.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long itemId = entity.getItemId();
        if (itemId != null) {
            stmt.bindLong(2, itemId);
        }
 
        String status = entity.getStatus();
        if (status != null) {
            stmt.bindString(3, status);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Returns null when the _id column at this offset is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Following readEntity(Cursor cursor, int offset) {
        Following entity = new Following( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // itemId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // status
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Following entity, int offset) {
        // Refills an existing object. The offset shifts every index, so offset 2 reads id, itemId
        // and status from columns 2, 3 and 4.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setItemId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setStatus(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Following entity, long rowId) {
        // After this the object holds its row id, so inserting the same object again binds that id
        // and clashes with the existing primary key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Following entity) {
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
