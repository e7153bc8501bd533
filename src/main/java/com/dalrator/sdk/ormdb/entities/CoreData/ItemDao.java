/*
 * Maps Item objects to and from the 45-column ITEM table as a greenDAO AbstractDao, which drives
 * every read and write through the hooks below. On insert or update the base class passes a
 * compiled statement to bindValues, which fills parameters 1 to 45 from the Item getters. On load
 * it passes a cursor and a starting column offset to readKey or to one of the readEntity methods,
 * which read columns offset+0 to offset+44 back into an Item. The Properties ordinals, the column
 * order in createTable, the bind indexes and the cursor offsets must stay in step: ordinal n is
 * column n, parameter n+1 and cursor column offset+n. After an insert, updateKeyAfterInsert writes
 * the row id that SQLite assigned into the entity as its key.
 */
package com.dalrator.sdk.ormdb.entities.CoreData;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table ITEM.
*/
public class ItemDao extends AbstractDao<Item, Long> {

    /**
     * createTable and dropTable spell 'ITEM' out literally in their SQL, so this constant and
     * those strings must be changed together.
     */
    public static final String TABLENAME = "ITEM";

    /**
     * Properties of entity Item.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 and the only property flagged as primary key; its column is named _id,
         * matching the '_id' INTEGER PRIMARY KEY column in createTable.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Each Property gives the ordinal, Java type, entity property name, primary-key flag and
         * column name, in that order; String properties map to TEXT columns and Long properties to
         * INTEGER columns.
         */
        public final static Property Content = new Property(1, String.class, "content", false, "CONTENT");
        /**
         * Latitude and Longitude are String properties in TEXT columns, so ordering or range
         * conditions on them compare text, not numbers: '10.5' sorts before '9.1'.
         */
        public final static Property Latitude = new Property(2, String.class, "latitude", false, "LATITUDE");
        public final static Property Longitude = new Property(3, String.class, "longitude", false, "LONGITUDE");
        /**
         * Long properties are bound with bindLong and read with getLong; besides Id they are
         * ParentId, ItemId, Myorder, Next_access_level, SpotLayout, HoodTag, Syncing and Browse,
         * all plain INTEGER columns with no constraint in createTable.
         */
        public final static Property ParentId = new Property(4, Long.class, "parentId", false, "PARENT_ID");
        public final static Property Subtitle = new Property(5, String.class, "subtitle", false, "SUBTITLE");
        public final static Property Title = new Property(6, String.class, "title", false, "TITLE");
        public final static Property Time = new Property(7, String.class, "time", false, "TIME");
        public final static Property Category = new Property(8, String.class, "category", false, "CATEGORY");
        public final static Property ItemId = new Property(9, Long.class, "itemId", false, "ITEM_ID");
        public final static Property Screentitle = new Property(10, String.class, "screentitle", false, "SCREENTITLE");
        public final static Property Type = new Property(11, String.class, "type", false, "TYPE");
        public final static Property Description = new Property(12, String.class, "description", false, "DESCRIPTION");
        /**
         * Column MYORDER and property name myorder, but bindValues and readEntity reach the entity
         * through getOrder and setOrder, not through accessors named after myorder.
         */
        public final static Property Myorder = new Property(13, Long.class, "myorder", false, "MYORDER");
        public final static Property Options = new Property(14, String.class, "options", false, "OPTIONS");
        public final static Property Option0 = new Property(15, String.class, "option0", false, "OPTION0");
        public final static Property Option1 = new Property(16, String.class, "option1", false, "OPTION1");
        public final static Property Option2 = new Property(17, String.class, "option2", false, "OPTION2");
        public final static Property Option3 = new Property(18, String.class, "option3", false, "OPTION3");
        public final static Property Option4 = new Property(19, String.class, "option4", false, "OPTION4");
        public final static Property Option5 = new Property(20, String.class, "option5", false, "OPTION5");
        public final static Property Option6 = new Property(21, String.class, "option6", false, "OPTION6");
        public final static Property Option7 = new Property(22, String.class, "option7", false, "OPTION7");
        public final static Property Option8 = new Property(23, String.class, "option8", false, "OPTION8");
        public final static Property Option9 = new Property(24, String.class, "option9", false, "OPTION9");
        public final static Property ChildChangedDate = new Property(25, String.class, "childChangedDate", false, "CHILD_CHANGED_DATE");
        public final static Property Rating = new Property(26, String.class, "rating", false, "RATING");
        public final static Property Image = new Property(27, String.class, "image", false, "IMAGE");
        public final static Property Next_access_level = new Property(28, Long.class, "next_access_level", false, "NEXT_ACCESS_LEVEL");
        public final static Property SocialUser = new Property(29, String.class, "socialUser", false, "SOCIAL_USER");
        public final static Property AppName = new Property(30, String.class, "appName", false, "APP_NAME");
        public final static Property UseAsMacro = new Property(31, String.class, "useAsMacro", false, "USE_AS_MACRO");
        public final static Property TouchSetItemType = new Property(32, String.class, "touchSetItemType", false, "TOUCH_SET_ITEM_TYPE");
        public final static Property SpotLayout = new Property(33, Long.class, "spotLayout", false, "SPOT_LAYOUT");
        public final static Property HoodTag = new Property(34, Long.class, "hoodTag", false, "HOOD_TAG");
        public final static Property Syncing = new Property(35, Long.class, "syncing", false, "SYNCING");
        public final static Property Screen_dpi = new Property(36, String.class, "screen_dpi", false, "SCREEN_DPI");
        public final static Property Hood_type = new Property(37, String.class, "hood_type", false, "HOOD_TYPE");
        public final static Property Desc_url = new Property(38, String.class, "desc_url", false, "DESC_URL");
        public final static Property Desc_html = new Property(39, String.class, "desc_html", false, "DESC_HTML");
        public final static Property Desc_info = new Property(40, String.class, "desc_info", false, "DESC_INFO");
        public final static Property Browse = new Property(41, Long.class, "browse", false, "BROWSE");
        public final static Property HideTitle = new Property(42, String.class, "hideTitle", false, "HIDE_TITLE");
        public final static Property TapImg = new Property(43, String.class, "tapImg", false, "TAP_IMG");
        /**
         * Ordinal 44 is the last one; another property would take ordinal 45, a new last column in
         * createTable, parameter 46 in bindValues, cursor column offset+45 in both readEntity
         * methods and a matching Item constructor argument.
         */
        public final static Property ItemSid = new Property(44, String.class, "itemSid", false, "ITEM_SID");
    };


    /**
     * Passes only the config to AbstractDao; the two constructors differ only in whether a
     * DaoSession is passed on as well.
     */
    public ItemDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Variant that also hands the DaoSession to AbstractDao.
     */
    public ItemDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the SQL becomes CREATE TABLE IF NOT EXISTS 'ITEM' (...), which
        // does nothing on a database that already has the table; that table keeps its existing
        // columns even if they differ from the list below.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Columns are listed in ordinal order, 0 to 44. Because '_id' INTEGER PRIMARY KEY makes
        // _id an alias of the SQLite row id, an insert that leaves _id NULL gets a new id from
        // SQLite.
        db.execSQL("CREATE TABLE " + constraint + "'ITEM' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'CONTENT' TEXT," + // 1: content
                "'LATITUDE' TEXT," + // 2: latitude
                "'LONGITUDE' TEXT," + // 3: longitude
                "'PARENT_ID' INTEGER," + // 4: parentId
                "'SUBTITLE' TEXT," + // 5: subtitle
                "'TITLE' TEXT," + // 6: title
                "'TIME' TEXT," + // 7: time
                "'CATEGORY' TEXT," + // 8: category
                "'ITEM_ID' INTEGER," + // 9: itemId
                "'SCREENTITLE' TEXT," + // 10: screentitle
                "'TYPE' TEXT," + // 11: type
                "'DESCRIPTION' TEXT," + // 12: description
                "'MYORDER' INTEGER," + // 13: myorder
                "'OPTIONS' TEXT," + // 14: options
                "'OPTION0' TEXT," + // 15: option0
                "'OPTION1' TEXT," + // 16: option1
                "'OPTION2' TEXT," + // 17: option2
                "'OPTION3' TEXT," + // 18: option3
                "'OPTION4' TEXT," + // 19: option4
                "'OPTION5' TEXT," + // 20: option5
                "'OPTION6' TEXT," + // 21: option6
                "'OPTION7' TEXT," + // 22: option7
                "'OPTION8' TEXT," + // 23: option8
                "'OPTION9' TEXT," + // 24: option9
                "'CHILD_CHANGED_DATE' TEXT," + // 25: childChangedDate
                "'RATING' TEXT," + // 26: rating
                "'IMAGE' TEXT," + // 27: image
                "'NEXT_ACCESS_LEVEL' INTEGER," + // 28: next_access_level
                "'SOCIAL_USER' TEXT," + // 29: socialUser
                "'APP_NAME' TEXT," + // 30: appName
                "'USE_AS_MACRO' TEXT," + // 31: useAsMacro
                "'TOUCH_SET_ITEM_TYPE' TEXT," + // 32: touchSetItemType
                "'SPOT_LAYOUT' INTEGER," + // 33: spotLayout
                "'HOOD_TAG' INTEGER," + // 34: hoodTag
                "'SYNCING' INTEGER," + // 35: syncing
                "'SCREEN_DPI' TEXT," + // 36: screen_dpi
                "'HOOD_TYPE' TEXT," + // 37: hood_type
                "'DESC_URL' TEXT," + // 38: desc_url
                "'DESC_HTML' TEXT," + // 39: desc_html
                "'DESC_INFO' TEXT," + // 40: desc_info
                "'BROWSE' INTEGER," + // 41: browse
                "'HIDE_TITLE' TEXT," + // 42: hideTitle
                "'TAP_IMG' TEXT," + // 43: tapImg
                "'ITEM_SID' TEXT);"); // 44: itemSid
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // ifExists true gives DROP TABLE IF EXISTS 'ITEM', which succeeds when the table is
        // absent; false gives DROP TABLE 'ITEM', and execSQL then throws an SQLException if there
        // is no such table.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ITEM'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Item entity) {
        // Clears every parameter first because a compiled statement can be used for one entity
        // after another; without this, a field that is null now would keep the value bound for the
        // previous entity instead of being written as NULL.
        stmt.clearBindings();
 
        // Parameters are 1-based, so ordinal n goes to parameter n+1. The id is bound only when
        // set, and a NULL _id on insert lets SQLite choose the row id.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        // Every field follows this pattern: it is read once through its getter, bound only when
        // non-null, and otherwise left NULL by clearBindings. An empty string is not null and is
        // stored as empty TEXT.
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(2, content);
        }
 
        String latitude = entity.getLatitude();
        if (latitude != null) {
            stmt.bindString(3, latitude);
        }
 
        String longitude = entity.getLongitude();
        if (longitude != null) {
            stmt.bindString(4, longitude);
        }
 
        Long parentId = entity.getParentId();
        if (parentId != null) {
            stmt.bindLong(5, parentId);
        }
 
        String subtitle = entity.getSubtitle();
        if (subtitle != null) {
            stmt.bindString(6, subtitle);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(7, title);
        }
 
        String time = entity.getTime();
        if (time != null) {
            stmt.bindString(8, time);
        }
 
        String category = entity.getCategory();
        if (category != null) {
            stmt.bindString(9, category);
        }
 
        Long itemId = entity.getItemId();
        if (itemId != null) {
            stmt.bindLong(10, itemId);
        }
 
        String screentitle = entity.getScreentitle();
        if (screentitle != null) {
            stmt.bindString(11, screentitle);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(12, type);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(13, description);
        }
 
        // MYORDER, ordinal 13, takes parameter 14 and is read from the entity through getOrder.
        Long myorder = entity.getOrder();
        if (myorder != null) {
            stmt.bindLong(14, myorder);
        }
 
        String options = entity.getOptions();
        if (options != null) {
            stmt.bindString(15, options);
        }
 
        String option0 = entity.getOption0();
        if (option0 != null) {
            stmt.bindString(16, option0);
        }
 
        String option1 = entity.getOption1();
        if (option1 != null) {
            stmt.bindString(17, option1);
        }
 
        String option2 = entity.getOption2();
        if (option2 != null) {
            stmt.bindString(18, option2);
        }
 
        String option3 = entity.getOption3();
        if (option3 != null) {
            stmt.bindString(19, option3);
        }
 
        String option4 = entity.getOption4();
        if (option4 != null) {
            stmt.bindString(20, option4);
        }
 
        String option5 = entity.getOption5();
        if (option5 != null) {
            stmt.bindString(21, option5);
        }
 
        String option6 = entity.getOption6();
        if (option6 != null) {
            stmt.bindString(22, option6);
        }
 
        String option7 = entity.getOption7();
        if (option7 != null) {
            stmt.bindString(23, option7);
        }
 
        String option8 = entity.getOption8();
        if (option8 != null) {
            stmt.bindString(24, option8);
        }
 
        String option9 = entity.getOption9();
        if (option9 != null) {
            stmt.bindString(25, option9);
        }
 
        String childChangedDate = entity.getChildChangedDate();
        if (childChangedDate != null) {
            stmt.bindString(26, childChangedDate);
        }
 
        String rating = entity.getRating();
        if (rating != null) {
            stmt.bindString(27, rating);
        }
 
        String image = entity.getImage();
        if (image != null) {
            stmt.bindString(28, image);
        }
 
        // next_access_level is ordinal 28, so it binds with bindLong to parameter 29 for its
        // INTEGER column.
        Long next_access_level = entity.getNext_access_level();
        if (next_access_level != null) {
            stmt.bindLong(29, next_access_level);
        }
 
        String socialUser = entity.getSocialUser();
        if (socialUser != null) {
            stmt.bindString(30, socialUser);
        }
 
        String appName = entity.getAppName();
        if (appName != null) {
            stmt.bindString(31, appName);
        }
 
        String useAsMacro = entity.getUseAsMacro();
        if (useAsMacro != null) {
            stmt.bindString(32, useAsMacro);
        }
 
        String touchSetItemType = entity.getTouchSetItemType();
        if (touchSetItemType != null) {
            stmt.bindString(33, touchSetItemType);
        }
 
        Long spotLayout = entity.getSpotLayout();
        if (spotLayout != null) {
            stmt.bindLong(34, spotLayout);
        }
 
        Long hoodTag = entity.getHoodTag();
        if (hoodTag != null) {
            stmt.bindLong(35, hoodTag);
        }
 
        Long syncing = entity.getSyncing();
        if (syncing != null) {
            stmt.bindLong(36, syncing);
        }
 
        String screen_dpi = entity.getScreen_dpi();
        if (screen_dpi != null) {
            stmt.bindString(37, screen_dpi);
        }
 
        String hood_type = entity.getHood_type();
        if (hood_type != null) {
            stmt.bindString(38, hood_type);
        }
 
        String desc_url = entity.getDesc_url();
        if (desc_url != null) {
            stmt.bindString(39, desc_url);
        }
 
        String desc_html = entity.getDesc_html();
        if (desc_html != null) {
            stmt.bindString(40, desc_html);
        }
 
        String desc_info = entity.getDesc_info();
        if (desc_info != null) {
            stmt.bindString(41, desc_info);
        }
 
        Long browse = entity.getBrowse();
        if (browse != null) {
            stmt.bindLong(42, browse);
        }
 
        String hideTitle = entity.getHideTitle();
        if (hideTitle != null) {
            stmt.bindString(43, hideTitle);
        }
 
        String tapImg = entity.getTapImg();
        if (tapImg != null) {
            stmt.bindString(44, tapImg);
        }
 
        // Parameter 45 is the last; the count of parameters bound here must equal the 45 columns
        // in createTable, or values land in the wrong columns.
        String itemSid = entity.getItemSid();
        if (itemSid != null) {
            stmt.bindString(45, itemSid);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is column offset+0. The isNull check returns null for a NULL _id, because
        // getLong has no null result.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Item readEntity(Cursor cursor, int offset) {
        // Builds a new Item from columns offset+0 to offset+44 in ordinal order; offset is the
        // cursor index of this entity's first column, so the same mapping can read an entity whose
        // columns start further along a wider cursor. The argument order must match the Item
        // constructor exactly: many neighbours are both String or both Long, so a shift would
        // still compile but fill the wrong fields. With offset 0 and a row whose TITLE is NULL,
        // the seventh argument is null.
        Item entity = new Item( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // content
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // latitude
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // longitude
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // parentId
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // subtitle
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // title
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // time
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // category
            cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9), // itemId
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // screentitle
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // type
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // description
            cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13), // myorder
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // options
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // option0
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // option1
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // option2
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // option3
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // option4
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // option5
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // option6
            cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // option7
            cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23), // option8
            cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24), // option9
            cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25), // childChangedDate
            cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26), // rating
            cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27), // image
            cursor.isNull(offset + 28) ? null : cursor.getLong(offset + 28), // next_access_level
            cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29), // socialUser
            cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30), // appName
            cursor.isNull(offset + 31) ? null : cursor.getString(offset + 31), // useAsMacro
            cursor.isNull(offset + 32) ? null : cursor.getString(offset + 32), // touchSetItemType
            cursor.isNull(offset + 33) ? null : cursor.getLong(offset + 33), // spotLayout
            cursor.isNull(offset + 34) ? null : cursor.getLong(offset + 34), // hoodTag
            cursor.isNull(offset + 35) ? null : cursor.getLong(offset + 35), // syncing
            cursor.isNull(offset + 36) ? null : cursor.getString(offset + 36), // screen_dpi
            cursor.isNull(offset + 37) ? null : cursor.getString(offset + 37), // hood_type
            cursor.isNull(offset + 38) ? null : cursor.getString(offset + 38), // desc_url
            cursor.isNull(offset + 39) ? null : cursor.getString(offset + 39), // desc_html
            cursor.isNull(offset + 40) ? null : cursor.getString(offset + 40), // desc_info
            cursor.isNull(offset + 41) ? null : cursor.getLong(offset + 41), // browse
            cursor.isNull(offset + 42) ? null : cursor.getString(offset + 42), // hideTitle
            cursor.isNull(offset + 43) ? null : cursor.getString(offset + 43), // tapImg
            cursor.isNull(offset + 44) ? null : cursor.getString(offset + 44) // itemSid
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Item entity, int offset) {
        // Refreshes an existing Item in place and overwrites every field, the id included; a NULL
        // column sets its field to null rather than keeping the old value.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setContent(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setLatitude(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setLongitude(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setParentId(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setSubtitle(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setTitle(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setTime(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setCategory(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setItemId(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
        entity.setScreentitle(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setType(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setDescription(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        // MYORDER, at offset+13, goes into the entity through setOrder.
        entity.setOrder(cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13));
        entity.setOptions(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setOption0(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setOption1(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setOption2(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setOption3(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setOption4(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setOption5(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setOption6(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setOption7(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setOption8(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        entity.setOption9(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        entity.setChildChangedDate(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
        entity.setRating(cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26));
        entity.setImage(cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27));
        entity.setNext_access_level(cursor.isNull(offset + 28) ? null : cursor.getLong(offset + 28));
        entity.setSocialUser(cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29));
        entity.setAppName(cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30));
        entity.setUseAsMacro(cursor.isNull(offset + 31) ? null : cursor.getString(offset + 31));
        entity.setTouchSetItemType(cursor.isNull(offset + 32) ? null : cursor.getString(offset + 32));
        entity.setSpotLayout(cursor.isNull(offset + 33) ? null : cursor.getLong(offset + 33));
        entity.setHoodTag(cursor.isNull(offset + 34) ? null : cursor.getLong(offset + 34));
        entity.setSyncing(cursor.isNull(offset + 35) ? null : cursor.getLong(offset + 35));
        entity.setScreen_dpi(cursor.isNull(offset + 36) ? null : cursor.getString(offset + 36));
        entity.setHood_type(cursor.isNull(offset + 37) ? null : cursor.getString(offset + 37));
        entity.setDesc_url(cursor.isNull(offset + 38) ? null : cursor.getString(offset + 38));
        entity.setDesc_html(cursor.isNull(offset + 39) ? null : cursor.getString(offset + 39));
        entity.setDesc_info(cursor.isNull(offset + 40) ? null : cursor.getString(offset + 40));
        entity.setBrowse(cursor.isNull(offset + 41) ? null : cursor.getLong(offset + 41));
        entity.setHideTitle(cursor.isNull(offset + 42) ? null : cursor.getString(offset + 42));
        entity.setTapImg(cursor.isNull(offset + 43) ? null : cursor.getString(offset + 43));
        // Last field, offset+44. A new column must be read here as well as in the
        // constructor-based readEntity, or refreshing an entity would leave that field unchanged.
        entity.setItemSid(cursor.isNull(offset + 44) ? null : cursor.getString(offset + 44));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Item entity, long rowId) {
        // Receives the row id of the new row; since _id is an alias of the row id, this is the
        // primary key, and storing it lets getKey return it for later updates and deletes.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Item entity) {
        // A null entity gives a null key instead of a NullPointerException; an entity whose id was
        // never set also yields null.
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
