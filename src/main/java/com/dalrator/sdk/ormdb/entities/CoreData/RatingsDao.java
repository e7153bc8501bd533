/*
 * Maps Ratings objects to the SQLite table RATINGS on top of greenDAO's AbstractDao. createTable
 * and dropTable manage the schema, bindValues writes an entity into an insert or update statement,
 * readEntity builds or refills one from a cursor row, and updateKeyAfterInsert writes the new row
 * id back. All of these rely on one column order, id first and socialUser last, so the property
 * ordinal, the CREATE TABLE position, the cursor offset and the bind index minus one must stay
 * equal. Adding or moving a column means changing all four together.
 */
package com.dalrator.sdk.ormdb.entities.CoreData;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table RATINGS.
*/
public class RatingsDao extends AbstractDao<Ratings, Long> {

    public static final String TABLENAME = "RATINGS";

    /**
     * Properties of entity Ratings.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The true flag marks the primary key, and its column is _id, not ID like the rest.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ItemId = new Property(1, Long.class, "itemId", false, "ITEM_ID");
        public final static Property ratingId = new Property(2, Long.class, "ratingId", false, "RATING_ID");
        public final static Property Rating = new Property(3, Integer.class, "rating", false, "RATING");
        public final static Property Evaluation = new Property(4, String.class, "evaluation", false, "EVALUATION");
        public final static Property Description = new Property(5, String.class, "description", false, "DESCRIPTION");
        public final static Property CreatedTime = new Property(6, String.class, "createdTime", false, "CREATED_TIME");
        public final static Property ModifiedTime = new Property(7, String.class, "modifiedTime", false, "MODIFIED_TIME");
        public final static Property SocialUser = new Property(8, String.class, "socialUser", false, "SOCIAL_USER");
    };


    public RatingsDao(DaoConfig config) {
        super(config);
    }
    
    public RatingsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, calling this on a database that already has the table does
        // nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // An INTEGER PRIMARY KEY column is an alias of SQLite's rowid, so an insert that leaves
        // _id unbound gets a new id from SQLite.
        db.execSQL("CREATE TABLE " + constraint + "'RATINGS' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'ITEM_ID' INTEGER," + // 1: itemId
                "'RATING_ID' INTEGER," + // 2: ratingId
                "'RATING' INTEGER," + // 3: rating
                "'EVALUATION' TEXT," + // 4: evaluation
                "'DESCRIPTION' TEXT," + // 5: description
                "'CREATED_TIME' TEXT," + // 6: createdTime
                "'MODIFIED_TIME' TEXT," + // 7: modifiedTime
                "'SOCIAL_USER' TEXT);"); // 8: socialUser
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, SQLite reports an error when the table is missing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'RATINGS'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Ratings entity) {
        // The statement is reused between entities and null fields are skipped below. Without
        // clearing, a value from the previous entity would stay bound at that index instead of
        // NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // SQLite parameters count from 1, so each bind index is the property ordinal plus one.
            // An unbound id stays NULL and lets SQLite pick the key.
            stmt.bindLong(1, id);
        }
 
        Long itemId = entity.getItemId();
        if (itemId != null) {
            stmt.bindLong(2, itemId);
        }
 
        Long ratingId = entity.getRatingId();
        if (ratingId != null) {
            stmt.bindLong(3, ratingId);
        }
 
        Integer rating = entity.getRating();
        if (rating != null) {
            stmt.bindLong(4, rating);
        }
 
        String evaluation = entity.getEvaluation();
        if (evaluation != null) {
            stmt.bindString(5, evaluation);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(6, description);
        }
 
        String createdTime = entity.getCreatedTime();
        if (createdTime != null) {
            stmt.bindString(7, createdTime);
        }
 
        String modifiedTime = entity.getModifiedTime();
        if (modifiedTime != null) {
            stmt.bindString(8, modifiedTime);
        }
 
        String socialUser = entity.getSocialUser();
        if (socialUser != null) {
            stmt.bindString(9, socialUser);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the entity's first column, found at offset itself.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Ratings readEntity(Cursor cursor, int offset) {
        // Cursor.getLong and getInt return 0 for NULL, so isNull is checked first to keep a
        // missing value null. offset is where this entity's columns begin in the row: with offset
        // 3, id comes from column 3 and socialUser from column 11.
        Ratings entity = new Ratings( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // itemId
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // ratingId
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // rating
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // evaluation
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // description
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // createdTime
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // modifiedTime
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8) // socialUser
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Ratings entity, int offset) {
        // Refills an existing object instead of making a new one. Every field is set, nulls
        // included, so nothing of its old state survives.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setItemId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setRatingId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setRating(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setEvaluation(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setDescription(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setCreatedTime(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setModifiedTime(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setSocialUser(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Ratings entity, long rowId) {
        // rowId is the new row's rowid, which equals _id through the INTEGER PRIMARY KEY alias.
        // Storing it lets later updates and deletes by key find the row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Ratings entity) {
        // A null entity gives a null key rather than a NullPointerException.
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
