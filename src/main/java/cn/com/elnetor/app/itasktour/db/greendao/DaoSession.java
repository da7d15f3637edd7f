/*
 * Builds and holds one greenDAO DAO per entity type for a single database session. The constructor
 * copies each DAO's shared configuration and gives the copy an identity scope of the requested
 * type. It then creates the DAO on that copy with this session as owner and registers it under its
 * entity class. Callers fetch a DAO through its getter or use the inherited session methods, which
 * find the DAO by entity class. clear empties every entity cache without touching stored rows.
 */
package cn.com.elnetor.app.itasktour.db.greendao;

import cn.com.elnetor.app.itasktour.funbase.AD;
import cn.com.elnetor.app.itasktour.funbase.CommentBean;
import cn.com.elnetor.app.itasktour.funbase.EquipBean;
import cn.com.elnetor.app.itasktour.funbase.LocationTaskBean;
import cn.com.elnetor.app.itasktour.funbase.MessageRelationData;
import cn.com.elnetor.app.itasktour.funbase.MessageTeamBean;
import cn.com.elnetor.app.itasktour.funbase.MomentBean;
import cn.com.elnetor.app.itasktour.funbase.TTLocationBean;
import cn.com.elnetor.app.itasktour.funbase.TeamInfoBean;
import cn.com.elnetor.app.itasktour.funbase.TripBean;
import cn.com.elnetor.app.itasktour.funbase.UserInfoBean;
import cn.com.elnetor.app.itasktour.funbase.UserLocalData;
import cn.com.elnetor.app.itasktour.funbase.ArModel;
import cn.com.elnetor.app.itasktour.funbase.BoomedGeofenceBean;
import cn.com.elnetor.app.itasktour.funbase.CacheFilesBean;
import cn.com.elnetor.app.itasktour.funbase.Config;
import cn.com.elnetor.app.itasktour.funbase.CoverConfig;
import cn.com.elnetor.app.itasktour.funbase.NormalMessageBean;
import cn.com.elnetor.app.itasktour.funbase.TaskBean;
import cn.com.elnetor.app.itasktour.funbase.traceMessageEvent.UseJammer;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Twenty entity types are wired the same way. Adding one needs a config field and a DAO field, the
 * clone and scope steps, construction, registration, a line in clear and a getter.
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session configuration copies; each holds the identity scope that caches entities loaded
     * or saved through its DAO during this session.
     */
    private final DaoConfig aDDaoConfig;
    private final DaoConfig commentBeanDaoConfig;
    private final DaoConfig equipBeanDaoConfig;
    private final DaoConfig locationTaskBeanDaoConfig;
    private final DaoConfig messageRelationDataDaoConfig;
    private final DaoConfig messageTeamBeanDaoConfig;
    private final DaoConfig momentBeanDaoConfig;
    private final DaoConfig teamInfoBeanDaoConfig;
    private final DaoConfig tripBeanDaoConfig;
    private final DaoConfig tTLocationBeanDaoConfig;
    private final DaoConfig userInfoBeanDaoConfig;
    private final DaoConfig userLocalDataDaoConfig;
    private final DaoConfig arModelDaoConfig;
    private final DaoConfig boomedGeofenceBeanDaoConfig;
    private final DaoConfig cacheFilesBeanDaoConfig;
    private final DaoConfig configDaoConfig;
    private final DaoConfig coverConfigDaoConfig;
    private final DaoConfig normalMessageBeanDaoConfig;
    private final DaoConfig taskBeanDaoConfig;
    private final DaoConfig useJammerDaoConfig;

    /**
     * DAOs are built once in the constructor and kept for the session's lifetime, so each getter
     * returns the same object on every call.
     */
    private final ADDao aDDao;
    private final CommentBeanDao commentBeanDao;
    private final EquipBeanDao equipBeanDao;
    private final LocationTaskBeanDao locationTaskBeanDao;
    private final MessageRelationDataDao messageRelationDataDao;
    private final MessageTeamBeanDao messageTeamBeanDao;
    private final MomentBeanDao momentBeanDao;
    private final TeamInfoBeanDao teamInfoBeanDao;
    private final TripBeanDao tripBeanDao;
    private final TTLocationBeanDao tTLocationBeanDao;
    private final UserInfoBeanDao userInfoBeanDao;
    private final UserLocalDataDao userLocalDataDao;
    private final ArModelDao arModelDao;
    private final BoomedGeofenceBeanDao boomedGeofenceBeanDao;
    private final CacheFilesBeanDao cacheFilesBeanDao;
    private final ConfigDao configDao;
    private final CoverConfigDao coverConfigDao;
    private final NormalMessageBeanDao normalMessageBeanDao;
    private final TaskBeanDao taskBeanDao;
    private final UseJammerDao useJammerDao;

    /**
     * The map is keyed by DAO class and must hold an entry for every DAO below. A missing entry
     * makes get return null, and the following clone throws NullPointerException, so no session is
     * created. The type decides whether entities are cached by key in this session.
     */
    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        // The base class keeps the database handle that this session and its registered DAOs work
        // against.
        super(db);

        // The session works on its own copy, so the identity scope set up next belongs to this
        // session only. Other sessions built from the same map keep separate caches.
        aDDaoConfig = daoConfigMap.get(ADDao.class).clone();
        // With IdentityScopeType.Session this sets up a key-to-entity cache, so loading the same
        // key twice yields the same object. With None no cache is kept and each load builds a new
        // object.
        aDDaoConfig.initIdentityScope(type);

        commentBeanDaoConfig = daoConfigMap.get(CommentBeanDao.class).clone();
        commentBeanDaoConfig.initIdentityScope(type);

        equipBeanDaoConfig = daoConfigMap.get(EquipBeanDao.class).clone();
        equipBeanDaoConfig.initIdentityScope(type);

        locationTaskBeanDaoConfig = daoConfigMap.get(LocationTaskBeanDao.class).clone();
        locationTaskBeanDaoConfig.initIdentityScope(type);

        messageRelationDataDaoConfig = daoConfigMap.get(MessageRelationDataDao.class).clone();
        messageRelationDataDaoConfig.initIdentityScope(type);

        messageTeamBeanDaoConfig = daoConfigMap.get(MessageTeamBeanDao.class).clone();
        messageTeamBeanDaoConfig.initIdentityScope(type);

        momentBeanDaoConfig = daoConfigMap.get(MomentBeanDao.class).clone();
        momentBeanDaoConfig.initIdentityScope(type);

        teamInfoBeanDaoConfig = daoConfigMap.get(TeamInfoBeanDao.class).clone();
        teamInfoBeanDaoConfig.initIdentityScope(type);

        tripBeanDaoConfig = daoConfigMap.get(TripBeanDao.class).clone();
        tripBeanDaoConfig.initIdentityScope(type);

        tTLocationBeanDaoConfig = daoConfigMap.get(TTLocationBeanDao.class).clone();
        tTLocationBeanDaoConfig.initIdentityScope(type);

        userInfoBeanDaoConfig = daoConfigMap.get(UserInfoBeanDao.class).clone();
        userInfoBeanDaoConfig.initIdentityScope(type);

        userLocalDataDaoConfig = daoConfigMap.get(UserLocalDataDao.class).clone();
        userLocalDataDaoConfig.initIdentityScope(type);

        arModelDaoConfig = daoConfigMap.get(ArModelDao.class).clone();
        arModelDaoConfig.initIdentityScope(type);

        boomedGeofenceBeanDaoConfig = daoConfigMap.get(BoomedGeofenceBeanDao.class).clone();
        boomedGeofenceBeanDaoConfig.initIdentityScope(type);

        cacheFilesBeanDaoConfig = daoConfigMap.get(CacheFilesBeanDao.class).clone();
        cacheFilesBeanDaoConfig.initIdentityScope(type);

        configDaoConfig = daoConfigMap.get(ConfigDao.class).clone();
        configDaoConfig.initIdentityScope(type);

        coverConfigDaoConfig = daoConfigMap.get(CoverConfigDao.class).clone();
        coverConfigDaoConfig.initIdentityScope(type);

        normalMessageBeanDaoConfig = daoConfigMap.get(NormalMessageBeanDao.class).clone();
        normalMessageBeanDaoConfig.initIdentityScope(type);

        taskBeanDaoConfig = daoConfigMap.get(TaskBeanDao.class).clone();
        taskBeanDaoConfig.initIdentityScope(type);

        useJammerDaoConfig = daoConfigMap.get(UseJammerDao.class).clone();
        useJammerDaoConfig.initIdentityScope(type);

        // DAOs are created only after every config is cloned and scoped, because each constructor
        // takes its finished config. Passing this gives each DAO its owning session.
        aDDao = new ADDao(aDDaoConfig, this);
        commentBeanDao = new CommentBeanDao(commentBeanDaoConfig, this);
        equipBeanDao = new EquipBeanDao(equipBeanDaoConfig, this);
        locationTaskBeanDao = new LocationTaskBeanDao(locationTaskBeanDaoConfig, this);
        messageRelationDataDao = new MessageRelationDataDao(messageRelationDataDaoConfig, this);
        messageTeamBeanDao = new MessageTeamBeanDao(messageTeamBeanDaoConfig, this);
        momentBeanDao = new MomentBeanDao(momentBeanDaoConfig, this);
        teamInfoBeanDao = new TeamInfoBeanDao(teamInfoBeanDaoConfig, this);
        tripBeanDao = new TripBeanDao(tripBeanDaoConfig, this);
        tTLocationBeanDao = new TTLocationBeanDao(tTLocationBeanDaoConfig, this);
        userInfoBeanDao = new UserInfoBeanDao(userInfoBeanDaoConfig, this);
        userLocalDataDao = new UserLocalDataDao(userLocalDataDaoConfig, this);
        arModelDao = new ArModelDao(arModelDaoConfig, this);
        boomedGeofenceBeanDao = new BoomedGeofenceBeanDao(boomedGeofenceBeanDaoConfig, this);
        cacheFilesBeanDao = new CacheFilesBeanDao(cacheFilesBeanDaoConfig, this);
        configDao = new ConfigDao(configDaoConfig, this);
        coverConfigDao = new CoverConfigDao(coverConfigDaoConfig, this);
        normalMessageBeanDao = new NormalMessageBeanDao(normalMessageBeanDaoConfig, this);
        taskBeanDao = new TaskBeanDao(taskBeanDaoConfig, this);
        useJammerDao = new UseJammerDao(useJammerDaoConfig, this);

        // Registration maps each entity class to its DAO. Inherited calls such as insert(entity)
        // or load(Class, key) pick the DAO from the entity's or argument's class, and they fail
        // for any class not registered here.
        registerDao(AD.class, aDDao);
        registerDao(CommentBean.class, commentBeanDao);
        registerDao(EquipBean.class, equipBeanDao);
        registerDao(LocationTaskBean.class, locationTaskBeanDao);
        registerDao(MessageRelationData.class, messageRelationDataDao);
        registerDao(MessageTeamBean.class, messageTeamBeanDao);
        registerDao(MomentBean.class, momentBeanDao);
        registerDao(TeamInfoBean.class, teamInfoBeanDao);
        registerDao(TripBean.class, tripBeanDao);
        registerDao(TTLocationBean.class, tTLocationBeanDao);
        registerDao(UserInfoBean.class, userInfoBeanDao);
        registerDao(UserLocalData.class, userLocalDataDao);
        registerDao(ArModel.class, arModelDao);
        registerDao(BoomedGeofenceBean.class, boomedGeofenceBeanDao);
        registerDao(CacheFilesBean.class, cacheFilesBeanDao);
        registerDao(Config.class, configDao);
        registerDao(CoverConfig.class, coverConfigDao);
        registerDao(NormalMessageBean.class, normalMessageBeanDao);
        registerDao(TaskBean.class, taskBeanDao);
        registerDao(UseJammer.class, useJammerDao);
    }

    /**
     * Drops cached entities in every scope, so later loads read current rows from the database.
     * Objects already handed out keep their field values, and no rows are changed or deleted.
     */
    public void clear() {
        aDDaoConfig.clearIdentityScope();
        commentBeanDaoConfig.clearIdentityScope();
        equipBeanDaoConfig.clearIdentityScope();
        locationTaskBeanDaoConfig.clearIdentityScope();
        messageRelationDataDaoConfig.clearIdentityScope();
        messageTeamBeanDaoConfig.clearIdentityScope();
        momentBeanDaoConfig.clearIdentityScope();
        teamInfoBeanDaoConfig.clearIdentityScope();
        tripBeanDaoConfig.clearIdentityScope();
        tTLocationBeanDaoConfig.clearIdentityScope();
        userInfoBeanDaoConfig.clearIdentityScope();
        userLocalDataDaoConfig.clearIdentityScope();
        arModelDaoConfig.clearIdentityScope();
        boomedGeofenceBeanDaoConfig.clearIdentityScope();
        cacheFilesBeanDaoConfig.clearIdentityScope();
        configDaoConfig.clearIdentityScope();
        coverConfigDaoConfig.clearIdentityScope();
        normalMessageBeanDaoConfig.clearIdentityScope();
        taskBeanDaoConfig.clearIdentityScope();
        useJammerDaoConfig.clearIdentityScope();
    }

    /**
     * Returns the DAO registered for AD. A call on it and an inherited session call with an AD
     * entity reach the same DAO and the same cache.
     */
    public ADDao getADDao() {
        return aDDao;
    }

    public CommentBeanDao getCommentBeanDao() {
        return commentBeanDao;
    }

    public EquipBeanDao getEquipBeanDao() {
        return equipBeanDao;
    }

    public LocationTaskBeanDao getLocationTaskBeanDao() {
        return locationTaskBeanDao;
    }

    public MessageRelationDataDao getMessageRelationDataDao() {
        return messageRelationDataDao;
    }

    public MessageTeamBeanDao getMessageTeamBeanDao() {
        return messageTeamBeanDao;
    }

    public MomentBeanDao getMomentBeanDao() {
        return momentBeanDao;
    }

    public TeamInfoBeanDao getTeamInfoBeanDao() {
        return teamInfoBeanDao;
    }

    public TripBeanDao getTripBeanDao() {
        return tripBeanDao;
    }

    public TTLocationBeanDao getTTLocationBeanDao() {
        return tTLocationBeanDao;
    }

    public UserInfoBeanDao getUserInfoBeanDao() {
        return userInfoBeanDao;
    }

    public UserLocalDataDao getUserLocalDataDao() {
        return userLocalDataDao;
    }

    public ArModelDao getArModelDao() {
        return arModelDao;
    }

    public BoomedGeofenceBeanDao getBoomedGeofenceBeanDao() {
        return boomedGeofenceBeanDao;
    }

    public CacheFilesBeanDao getCacheFilesBeanDao() {
        return cacheFilesBeanDao;
    }

    public ConfigDao getConfigDao() {
        return configDao;
    }

    public CoverConfigDao getCoverConfigDao() {
        return coverConfigDao;
    }

    public NormalMessageBeanDao getNormalMessageBeanDao() {
        return normalMessageBeanDao;
    }

    public TaskBeanDao getTaskBeanDao() {
        return taskBeanDao;
    }

    /**
     * Like the other getters, returns the single DAO created for UseJammer entities. It is the
     * same object the session looks up when an inherited method receives a UseJammer.
     */
    public UseJammerDao getUseJammerDao() {
        return useJammerDao;
    }

}
