/*
 * Maps Favorite objects to rows of table FAVORITE. Properties fixes each field's column position
 * and name, and createTable lays out the columns in the same order. bindValues therefore writes
 * parameters 1 to 8, and both readEntity methods read offsets 0 to 7. A null id on insert lets
 * SQLite choose the row id, which updateKeyAfterInsert writes back into the object.
 */
package com.dalrator.sdk.ormdb.entities.CoreData;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table FAVORITE.
*/
public class FavoriteDao extends AbstractDao<Favorite, Long> {

    public static final String TABLENAME = "FAVORITE";

    /**
     * Properties of entity Favorite.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first number is the column's position and must match createTable's order and the
         * indexes used in bindValues and readEntity. Only Id is marked as the primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ItemId = new Property(1, Long.class, "itemId", false, "ITEM_ID");
        public final static Property Path = new Property(2, String.class, "path", false, "PATH");
        public final static Property Type = new Property(3, String.class, "type", false, "TYPE");
        public final static Property Number = new Property(4, String.class, "number", false, "NUMBER");
        public final static Property SaveDbType = new Property(5, String.class, "saveDbType", false, "SAVE_DB_TYPE");
        public final static Property IsDeleting = new Property(6, String.class, "isDeleting", false, "IS_DELETING");
        public final static Property UserName = new Property(7, String.class, "userName", false, "USER_NAME");
    };


    public FavoriteDao(DaoConfig config) {
        super(config);
    }
    
    public FavoriteDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement does nothing on an existing table, even one whose
        // columns differ from these.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Declaring _id as INTEGER PRIMARY KEY makes it the SQLite row id, so an insert that
        // leaves it NULL gets a fresh one. Every other column accepts NULL.
        db.execSQL("CREATE TABLE " + constraint + "'FAVORITE' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'ITEM_ID' INTEGER," + // 1: itemId
                "'PATH' TEXT," + // 2: path
                "'TYPE' TEXT," + // 3: type
                "'NUMBER' TEXT," + // 4: number
                "'SAVE_DB_TYPE' TEXT," + // 5: saveDbType
                "'IS_DELETING' TEXT," + // 6: isDeleting
                "'USER_NAME' TEXT);"); // 7: userName
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'FAVORITE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Favorite entity) {
        // The statement is reused across entities, so bindings are cleared first. Without this, a
        // null field would keep the previous entity's value instead of being written as NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves parameter 1 unbound, i.e. NULL, so SQLite picks the row id. For
        // example, when the largest _id is 7 the new row usually gets 8.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long itemId = entity.getItemId();
        if (itemId != null) {
            stmt.bindLong(2, itemId);
        }
 
        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(3, path);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(4, type);
        }
 
        String number = entity.getNumber();
        if (number != null) {
            stmt.bindString(5, number);
        }
 
        String saveDbType = entity.getSaveDbType();
        if (saveDbType != null) {
            stmt.bindString(6, saveDbType);
        }
 
        String isDeleting = entity.getIsDeleting();
        if (isDeleting != null) {
            stmt.bindString(7, isDeleting);
        }
 
        String userName = entity.getUserName();
        if (userName != null) {
            stmt.bindString(8, userName);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is read from column offset + 0, so a caller reading joined columns passes the
        // position where this table's columns begin. For example, offset 3 reads the key from
        // cursor column 3.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Favorite readEntity(Cursor cursor, int offset) {
        // Each NULL column becomes a null field rather than whatever getLong or getString would
        // yield for NULL.
        Favorite entity = new Favorite( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // itemId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // path
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // type
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // number
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // saveDbType
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // isDeleting
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7) // userName
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Favorite entity, int offset) {
        // Overwrites every field of an existing object in place, nulls included, using the same
        // column order as the constructing form.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setItemId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setPath(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setType(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setNumber(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setSaveDbType(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setIsDeleting(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setUserName(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Favorite entity, long rowId) {
        // rowId is the id SQLite reported for the insert. Storing it lets the object serve as a
        // key for later updates or deletes.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Favorite entity) {
        // A null entity gives a null key, and so does an entity not yet inserted.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets greenDAO update existing rows of this table.
        return true;
    }
    
}
