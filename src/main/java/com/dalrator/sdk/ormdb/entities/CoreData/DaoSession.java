/*
 * Builds one DAO per table for a single session and exposes each through a getter. The constructor
 * clones each config from the map DaoMaster supplies and gives the clone an identity scope of the
 * requested type, so entity caches are not shared between sessions. It then creates each DAO on
 * its clone and registers it under its entity class so the base session can route entity calls.
 * All fields are final and fixed once construction ends.
 */
package com.dalrator.sdk.ormdb.entities.CoreData;

import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * {@inheritDoc}
 * 
 * @see de.greenrobot.dao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * These are this session's own copies of the configs, and each holds this session's identity
     * scope.
     */
    private final DaoConfig itemDaoConfig;
    private final DaoConfig userMessageDaoConfig;
    private final DaoConfig varSettingDaoConfig;
    private final DaoConfig favoriteDaoConfig;
    private final DaoConfig historyDaoConfig;
    private final DaoConfig ratingsDaoConfig;
    private final DaoConfig pushHistoryDaoConfig;
    private final DaoConfig followingDaoConfig;

    private final ItemDao itemDao;
    private final UserMessageDao userMessageDao;
    private final VarSettingDao varSettingDao;
    private final FavoriteDao favoriteDao;
    private final HistoryDao historyDao;
    private final RatingsDao ratingsDao;
    private final PushHistoryDao pushHistoryDao;
    private final FollowingDao followingDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The clone is taken before initIdentityScope so the scope lands on this session's copy.
        // The map's entry, shared by every session from the same DaoMaster, stays untouched. A DAO
        // class missing from the map makes get return null and this line throw.
        itemDaoConfig = daoConfigMap.get(ItemDao.class).clone();
        itemDaoConfig.initIdentityScope(type);

        userMessageDaoConfig = daoConfigMap.get(UserMessageDao.class).clone();
        userMessageDaoConfig.initIdentityScope(type);

        varSettingDaoConfig = daoConfigMap.get(VarSettingDao.class).clone();
        varSettingDaoConfig.initIdentityScope(type);

        favoriteDaoConfig = daoConfigMap.get(FavoriteDao.class).clone();
        favoriteDaoConfig.initIdentityScope(type);

        historyDaoConfig = daoConfigMap.get(HistoryDao.class).clone();
        historyDaoConfig.initIdentityScope(type);

        ratingsDaoConfig = daoConfigMap.get(RatingsDao.class).clone();
        ratingsDaoConfig.initIdentityScope(type);

        pushHistoryDaoConfig = daoConfigMap.get(PushHistoryDao.class).clone();
        pushHistoryDaoConfig.initIdentityScope(type);

        followingDaoConfig = daoConfigMap.get(FollowingDao.class).clone();
        followingDaoConfig.initIdentityScope(type);

        // Each DAO is built from its own cloned config together with this session.
        itemDao = new ItemDao(itemDaoConfig, this);
        userMessageDao = new UserMessageDao(userMessageDaoConfig, this);
        varSettingDao = new VarSettingDao(varSettingDaoConfig, this);
        favoriteDao = new FavoriteDao(favoriteDaoConfig, this);
        historyDao = new HistoryDao(historyDaoConfig, this);
        ratingsDao = new RatingsDao(ratingsDaoConfig, this);
        pushHistoryDao = new PushHistoryDao(pushHistoryDaoConfig, this);
        followingDao = new FollowingDao(followingDaoConfig, this);

        // Registration maps each entity class to its DAO, so base-session calls such as
        // insert(entity) find the DAO from the entity's class. An entity class left out here has
        // no DAO to reach.
        registerDao(Item.class, itemDao);
        registerDao(UserMessage.class, userMessageDao);
        registerDao(VarSetting.class, varSettingDao);
        registerDao(Favorite.class, favoriteDao);
        registerDao(History.class, historyDao);
        registerDao(Ratings.class, ratingsDao);
        registerDao(PushHistory.class, pushHistoryDao);
        registerDao(Following.class, followingDao);
    }

    /**
     * Returns the DAO of Item entities.
     */
    public ItemDao getNoteDao() {
        return itemDao;
    }

    public UserMessageDao getUserMessageDao() {
        return userMessageDao;
    }

    public VarSettingDao getVarSettingDao() {
        return varSettingDao;
    }

    /**
     * Returns the DAO of Favorite entities, table FAVORITE.
     */
    public FavoriteDao getCollectionDao() {
        return favoriteDao;
    }

    public HistoryDao getHistoryDao() {
        return historyDao;
    }

    public RatingsDao getRatingsDao() {
        return ratingsDao;
    }

    public PushHistoryDao getPushHistoryDao() {
        return pushHistoryDao;
    }

    public FollowingDao getFollowingDao() {
        return followingDao;
    }

}
