/*
 * Wraps the generated greenDAO DAOs for trips, teams, users, tasks, location tasks, messages,
 * cached files, jammer records and triggered geofences behind one shared instance. Each method
 * first checks its DAO field and, when it is null, takes the DAO from the session that DBHelper
 * returns and keeps it in the field, so callers need no setup call before use. clearAllDao,
 * clearAllData and deleteCacheFiles set some of those fields back to null, which only makes the
 * next call fetch the DAO again. Trips carry a LocalType column, and several methods filter on the
 * value "MY_JOINED".
 */
package cn.com.elnetor.app.itasktour.db;

import cn.com.elnetor.app.itasktour.db.greendao.BoomedGeofenceBeanDao;
import cn.com.elnetor.app.itasktour.db.greendao.CacheFilesBeanDao;
import cn.com.elnetor.app.itasktour.db.greendao.LocationTaskBeanDao;
import cn.com.elnetor.app.itasktour.db.greendao.NormalMessageBeanDao;
import cn.com.elnetor.app.itasktour.db.greendao.TaskBeanDao;
import cn.com.elnetor.app.itasktour.db.greendao.TeamInfoBeanDao;
import cn.com.elnetor.app.itasktour.db.greendao.TripBeanDao;
import cn.com.elnetor.app.itasktour.db.greendao.UseJammerDao;
import cn.com.elnetor.app.itasktour.db.greendao.UserInfoBeanDao;
import cn.com.elnetor.app.itasktour.funbase.BoomedGeofenceBean;
import cn.com.elnetor.app.itasktour.funbase.CacheFilesBean;
import cn.com.elnetor.app.itasktour.funbase.LocationTaskBean;
import cn.com.elnetor.app.itasktour.funbase.NormalMessageBean;
import cn.com.elnetor.app.itasktour.funbase.TaskBean;
import cn.com.elnetor.app.itasktour.funbase.TeamInfoBean;
import cn.com.elnetor.app.itasktour.funbase.TripBean;
import cn.com.elnetor.app.itasktour.funbase.UserInfoBean;
import cn.com.elnetor.app.itasktour.funbase.traceMessageEvent.UseJammer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import config.AppConfig;

/**
 * Description:table 的 CRUD管理
 */
public class DBManager {
    /**
     * The single instance, created by the first getInsatance call and never reset in this class.
     */
    private static DBManager instance;


    private String TAG = DBManager.class.getName();
    /**
     * 消息
     */
    private NormalMessageBeanDao mNormalMessageBeanDao;
    /**
     * 任务
     */
    private TaskBeanDao mTaskBeanDao;
    /**
     * 地点任务
     */
    private LocationTaskBeanDao mLocationTaskBeanDao;
    /**
     * 队伍
     */
    private TeamInfoBeanDao mTeamBeanDao;
    /**
     * 游乐
     */
    private TripBeanDao mTripBeanDao;

    /**
     * 用户信息
     */
    private UserInfoBeanDao mUserInfoBeanDao;


    /**
     * 干扰器信息
     * */
    private UseJammerDao useJammerDao;


    /***
     * 缓存音频
     * */
    private    CacheFilesBeanDao cacheFilesBeanDao;


    /**
     * 触发过的geofence
     * */
    private BoomedGeofenceBeanDao boomedGeofenceBeanDao;


    private DBManager() {

    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static final DBManager getInsatance() {
        if (null != instance) {
            return instance;
        }
        instance = new DBManager();
        return instance;
    }

    /**
     * 请在需要用时初始化,不用时设置为null!!
     */
    public void clearAllDao() {
        // Drops only the team, trip, user, location task and task DAO references. The message,
        // jammer, cache file and geofence DAOs stay cached. No rows are deleted; later calls fetch
        // these DAOs from DBHelper again.
        if (null != this.mTeamBeanDao) {
            this.mTeamBeanDao = null;
        }
        if (null != this.mTripBeanDao) {
            this.mTripBeanDao = null;
        }
        if (null != this.mUserInfoBeanDao) {
            this.mUserInfoBeanDao = null;
        }
        if (null != this.mLocationTaskBeanDao) {
            this.mLocationTaskBeanDao = null;
        }
        if (null != this.mTaskBeanDao) {
            this.mTaskBeanDao = null;
        }

    }

    /**
     * 清除数据
     */
    public void clearAllData() {
        if (null == this.mTripBeanDao) {
            this.mTripBeanDao = DBHelper.getInstance().getSession().getTripBeanDao();
        }


        // AppConfig is released before the trip table is emptied. clearAllDao then drops the
        // cached DAOs, including the trip DAO used here.
        AppConfig.getInstance().release();
        this.mTripBeanDao.deleteAll();
        clearAllDao();
    }
    /**
     * Deletes every trip row of every LocalType but, unlike clearAllData, keeps the trip DAO
     * cached.
     */
    public void clearAllTrips() {
        if (null == this.mTripBeanDao) {
            this.mTripBeanDao = DBHelper.getInstance().getSession().getTripBeanDao();
        }

        this.mTripBeanDao.deleteAll();
    }

    /**
     * 清除我加入的行程
     */
    public void deleteAllLocalTrip(String type) {
        if (null == mTripBeanDao) {
            mTripBeanDao = DBHelper.getInstance().getSession().getTripBeanDao();
        }

        // The type argument plays no part in the query: only rows whose LocalType is "MY_JOINED"
        // are deleted, whatever is passed. The delete runs as SQL without detaching entities, so
        // trip objects already loaded into greenDAO's identity scope can still be returned from
        // its cache.
        mTripBeanDao.queryBuilder()
                .where(TripBeanDao.Properties.LocalType.eq("MY_JOINED"))
                .buildDelete()
                .executeDeleteWithoutDetachingEntities();

    }
    /**
     * 清除数据
     */
    public void deleteAllLocalTrip() {
        if (null == mTripBeanDao) {
            mTripBeanDao = DBHelper.getInstance().getSession().getTripBeanDao();
        }

        // Same effect as clearAllTrips: every trip row is removed, whatever its LocalType.
        mTripBeanDao.deleteAll();

    }
    public void deleteCacheFiles(){
        if (null == cacheFilesBeanDao) {
            cacheFilesBeanDao = DBHelper.getInstance().getSession().getCacheFilesBeanDao();
        }
        cacheFilesBeanDao.deleteAll();
        // Resetting the field after the wipe means the next cache-file call fetches the DAO from
        // DBHelper again.
        cacheFilesBeanDao=null;
    }

    /**
     * 删除一项我加入的行程
     */
    public void removeOneMyTrip(Long plId) {
        if (null == this.mTripBeanDao) {
            this.mTripBeanDao = DBHelper.getInstance().getSession().getTripBeanDao();
        }

        // Both conditions must match, so a trip with this id but another LocalType is kept. The
        // identity scope is not cleared, as in deleteAllLocalTrip.
        this.mTripBeanDao.queryBuilder()
                .where(TripBeanDao.Properties.LocalType.eq("MY_JOINED"), TripBeanDao.Properties.Id.eq(plId))
                .buildDelete()
                .executeDeleteWithoutDetachingEntities();
    }

    /**
     * 更新行程名称
     */
    public void updateTripName(TripBean t, String tripName) {
        if (null == t) {
            return;
        }
        if (null == this.mTripBeanDao) {
            this.mTripBeanDao = DBHelper.getInstance().getSession().getTripBeanDao();
        }


        // Reloads the stored row by the given bean's id instead of writing the passed bean. Only
        // the title changes, and every other column keeps its stored value. If no row has that id,
        // nothing is written.
        TripBean temp = this.mTripBeanDao
                .queryBuilder().where(TripBeanDao.Properties.Id.eq(t.getId())).build().unique();
        if (null != temp) {
            temp.setId(temp.getId());
            temp.setTitle(tripName);
            mTripBeanDao.update(temp);
        }
    }
    /**
     * 更新行程状态
     */
    public void updateTrip(TripBean t, String tripstates) {
        if (null == t) {
            return;
        }
        if (null == this.mTripBeanDao) {
            this.mTripBeanDao = DBHelper.getInstance().getSession().getTripBeanDao();
        }


        // Same reload-and-update pattern as updateTripName, but only the trip status column
        // changes.
        TripBean temp = this.mTripBeanDao
                .queryBuilder().where(TripBeanDao.Properties.Id.eq(t.getId())).build().unique();
        if (null != temp) {
            temp.setId(temp.getId());
            temp.setTripStatus(tripstates);
            mTripBeanDao.update(temp);
        }
    }


    /**
     * 根据TeamId 获得队内详情
     */
    public TeamInfoBean getTeamDetailById(long teamId) {
        if (null == this.mTeamBeanDao) {
            this.mTeamBeanDao = DBHelper.getInstance().getSession().getTeamInfoBeanDao();
        }
        // unique() returns null when no team has this id, and greenDAO throws if more than one row
        // matches.
        return this.mTeamBeanDao
                .queryBuilder()
                .where(TeamInfoBeanDao.Properties.Id.eq(teamId)).unique();
    }


    /**
     * 根据uid获得用户
     */
    public UserInfoBean getUserById(long userId) {
        if (null == this.mUserInfoBeanDao) {
            this.mUserInfoBeanDao = DBHelper.getInstance().getSession().getUserInfoBeanDao();
        }
        // Returns null when no stored user has this id.
        UserInfoBean u = this.mUserInfoBeanDao.queryBuilder()
                .where(UserInfoBeanDao.Properties.Id.eq(userId)).unique();
        return u;
    }

    /**
     * 缓存某条trip的文件信息
     */
    public void saveCacheFiles(CacheFilesBean bean) {
        if (null == bean) return;


        if (null == cacheFilesBeanDao) {
            cacheFilesBeanDao = DBHelper.getInstance().getSession().getCacheFilesBeanDao();
        }
        // greenDAO save updates when the bean has a key and inserts otherwise. A bean without an
        // id therefore adds a row even if its tripModelId is already stored. updateCacheFiles and
        // getCacheFiles expect at most one row per tripModelId, because unique() throws on more.
        cacheFilesBeanDao.save(bean);
    }


    public void updateCacheFiles(CacheFilesBean bean) {
        if (null == bean) return;
        if (null == cacheFilesBeanDao) {
            cacheFilesBeanDao = DBHelper.getInstance().getSession().getCacheFilesBeanDao();
        }
        // Finds the stored row by tripModelId and copies its primary key onto the incoming bean.
        // update then overwrites that row with every field of the bean. When no row exists the
        // method returns without inserting.
        CacheFilesBean temp = cacheFilesBeanDao.queryBuilder().where(CacheFilesBeanDao.Properties.TripModelId.eq(bean.getTripModelId())).build().unique();
        if (null == temp) return;
        bean.setId(temp.getId());
        cacheFilesBeanDao.update(bean);

    }


    /**
     * 获得一个tripModel的缓存信息
     */
    public CacheFilesBean getCacheFiles(long tripModelId) {
        if (null == cacheFilesBeanDao) {
            cacheFilesBeanDao = DBHelper.getInstance().getSession().getCacheFilesBeanDao();
        }
        // Returns null when nothing is cached for this tripModelId.
        CacheFilesBean cacheFilesBean = cacheFilesBeanDao.queryBuilder().where(CacheFilesBeanDao.Properties.TripModelId.eq(tripModelId)).build().unique();
        return cacheFilesBean;
    }


    /**
     * 存一条完整的trip
     */
    public void saveTrip(TripBean trip) {
        if (null == trip) {
            return;
        }
        try {
            if (null == this.mTripBeanDao) {
                this.mTripBeanDao = DBHelper.getInstance().getSession().getTripBeanDao();
            }
            // If a joined trip with the same id is already stored, its localKey is copied onto the
            // incoming bean before saving. Without this step the stored localKey would be replaced
            // by whatever the incoming bean holds.
            TripBean oldTB = this.mTripBeanDao.queryBuilder().where(TripBeanDao.Properties.LocalType.eq("MY_JOINED"),
                    TripBeanDao.Properties.Id.eq(trip.getId())).build().unique();
            if(null!=oldTB){
                trip.setLocalKey(oldTB.getLocalKey());
            }
            // Inserts or updates by the bean's key. Any exception is printed and swallowed, so the
            // caller gets no failure signal.
            mTripBeanDao.save(trip);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 根据Type获得某一级Tab下的所有trip
     */
    public List<TripBean> getAllTripByType(String tripType) {
        if (null == this.mTripBeanDao) {
            this.mTripBeanDao = DBHelper.getInstance().getSession().getTripBeanDao();
        }
        List<TripBean> queryList;
        // "all" returns every trip ordered by Index, and "newest" returns only MY_JOINED trips
        // with the latest LastPlayDate first. Both words are matched case-insensitively, so "ALL"
        // also selects everything. Any other value is compared literally against LocalType, with
        // no ordering.
        if ("all".equalsIgnoreCase(tripType)) {
            queryList = this.mTripBeanDao.queryBuilder()
                    .orderAsc(TripBeanDao.Properties.Index)
                    .build().list();
        } else if ("newest".equalsIgnoreCase(tripType)) {

            queryList = this.mTripBeanDao.queryBuilder()
                    .orderDesc(TripBeanDao.Properties.LastPlayDate)
                    .where(TripBeanDao.Properties.LocalType.eq("MY_JOINED"))
                    .build().list();

        } else {
            queryList = this.mTripBeanDao.queryBuilder().where(TripBeanDao.Properties.LocalType.eq(tripType)).build().list();
        }

        return queryList;
    }

    /**
     * 根据关键字查询相应trip
     */
    public List<TripBean> queryTripsByTypeAndKeyWord(String tripType, String keyword) {
        if (null == this.mTripBeanDao) {
            this.mTripBeanDao = DBHelper.getInstance().getSession().getTripBeanDao();
        }
        // The keyword is wrapped in % for SQL LIKE, so % or _ inside it act as wildcards. A null
        // keyword becomes the pattern "%null%" through string concatenation.
        return this.mTripBeanDao
                .queryBuilder()
                .where(TripBeanDao.Properties.LocalType.eq(tripType))
                .where(TripBeanDao.Properties.Title.like("%" + keyword + "%"))
                .build().list();
    }

    /**
     * 根据type book page size
     *
     * @param page 页码
     * @param pageCount 每页条数
     */
    public List<TripBean> getTripsByPageAndType(int page, int pageCount, String type) {
        if (null == this.mTripBeanDao) {
            this.mTripBeanDao = DBHelper.getInstance().getSession().getTripBeanDao();
        }

        // page is zero-based. For example, page 2 with pageCount 10 gives offset 20, which returns
        // rows 21 to 30 of that type in Index order.
        return this.mTripBeanDao.queryBuilder()
                .where(TripBeanDao.Properties.LocalType.eq(type))
                .orderAsc(TripBeanDao.Properties.Index)
                .limit(pageCount)
                .offset(page * pageCount)
                .list();
    }




    /**
     * 储存一条干扰器信息,同一用户只保留一条
     * */
    public void saveUseJammer(UseJammer bean){
        if(null==useJammerDao){
            useJammerDao=  DBHelper.getInstance().getSession().getUseJammerDao();
        }

        // bean must not be null, because its userid is read inside the transaction. Any stored row
        // for the same userid is deleted first. The bean is then inserted, or it replaces the row
        // with the same key. Lookup, delete and insert are committed together in one transaction.
        useJammerDao.getSession().runInTx(()->{
            UseJammer tbj= useJammerDao.queryBuilder().where(UseJammerDao.Properties.Userid.eq(bean.getUserid())).unique();
            if(null!=tbj){
                useJammerDao.delete(tbj);
            }
            useJammerDao.insertOrReplace(bean);
        });

    }
    /**
     * 获取某用户的干扰器信息
     * */
    public List<UseJammer> getUseJammer(long userid){
        if(null==useJammerDao){ useJammerDao=  DBHelper.getInstance().getSession().getUseJammerDao();    }
        // Returns a list even though saveUseJammer keeps one row per userid, so the list normally
        // holds zero or one element.
        return useJammerDao.queryBuilder().where(UseJammerDao.Properties.Userid.eq(userid)).list();
    }


    public List<UseJammer> getUseJammerList(){
        if(null==useJammerDao){ useJammerDao=  DBHelper.getInstance().getSession().getUseJammerDao();    }
        return useJammerDao.queryBuilder().list();
    }


    /**
     * 删除一条干扰器信息
     * */
    public void deleteUseJammer(UseJammer bean){
        if(null==useJammerDao){
            useJammerDao=  DBHelper.getInstance().getSession().getUseJammerDao();
        }
        // Deletes by the bean's key.
        useJammerDao.delete(bean);
    }




    /**
     * 储存一条触发过的geofence
     * */
    public void saveBoomedGeofences(BoomedGeofenceBean bean){
        if(null==boomedGeofenceBeanDao){
            boomedGeofenceBeanDao=  DBHelper.getInstance().getSession().getBoomedGeofenceBeanDao();
        }
        // Saves by key, with no check for an existing row with the same customId.
        // getBoomedGeofence reads with unique() and throws if several rows share a customId.
        boomedGeofenceBeanDao.save(bean);
    }

    /**
     * 根据customId获得触发过的geofence
     */
    public BoomedGeofenceBean getBoomedGeofence(String customId) {
        if (null == customId) { return null; }
        if (null == this.boomedGeofenceBeanDao) {
            this.boomedGeofenceBeanDao = DBHelper.getInstance().getSession().getBoomedGeofenceBeanDao();
        }

        // Returns null when no triggered geofence has this customId.
        BoomedGeofenceBean u = this.boomedGeofenceBeanDao.queryBuilder().where(BoomedGeofenceBeanDao.Properties.CustomId.eq(customId)).unique();
        return u;
    }


    /**
     * 存一个trip列表
     */
    public void saveTrips(List<TripBean> listTrip) {
        if (null == listTrip || 0 == listTrip.size())
        {
            return;
        }

        try {
            if (null == this.mTripBeanDao) {
                this.mTripBeanDao = DBHelper.getInstance().getSession().getTripBeanDao();
            }
        // saveInTx writes the whole list in one transaction, so a failure commits none of it. The
        // exception is only printed, and the caller is not told.
        mTripBeanDao.saveInTx(listTrip);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void saveTrips(List<TripBean> listTrip,int pageIndex,String type) {
        if (null == listTrip || 0 == listTrip.size())
        {
            return;
        }

        try {
            if (null == this.mTripBeanDao) {
                this.mTripBeanDao = DBHelper.getInstance().getSession().getTripBeanDao();
            }
            // On page 0, every stored trip of this type is deleted before saving, so loading the
            // first page replaces the local list for that type. Later pages only add or update.
            // The delete and the save are two separate transactions.
            if( pageIndex==0){
                List<TripBean> listTrip2Del = this.mTripBeanDao
                        .queryBuilder()
                        .where(TripBeanDao.Properties.LocalType.eq(type))
                        .list();
                mTripBeanDao.deleteInTx(listTrip2Del);
            }
            mTripBeanDao.saveInTx(listTrip);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据plId判断数据库中是否含有该行程
     */
    public boolean isLocalContainsTrip(Long plId) {

        TripBean t = null;
        try {
            if (null == this.mTripBeanDao) {
                this.mTripBeanDao = DBHelper.getInstance().getSession().getTripBeanDao();
            }

            // Only joined trips count: a stored trip with this id but another LocalType gives
            // false. Any exception is printed and also gives false.
            t = this.mTripBeanDao.queryBuilder()
                    .where(TripBeanDao.Properties.LocalType.eq("MY_JOINED"),
                            TripBeanDao.Properties.Id.eq(plId)).build().unique();
        } catch (Exception e) {
            e.printStackTrace();
        }


        return null != t;
    }

    /**
     * 存用户
     */
    public void saveUser(UserInfoBean user) {
        if (null == this.mUserInfoBeanDao) {
            this.mUserInfoBeanDao = DBHelper.getInstance().getSession().getUserInfoBeanDao();
        }

        // Inserts when the user has no key, otherwise updates the row with that key.
        mUserInfoBeanDao.save(user);
    }

    /**
     * 队伍列表
     */
    public List<TeamInfoBean> getAllTeams() {
        if (null == this.mTeamBeanDao) {
            this.mTeamBeanDao = DBHelper.getInstance().getSession().getTeamInfoBeanDao();
        }

        // Returns every stored team, with no ordering requested.
        return this.mTeamBeanDao.loadAll();
    }

    /**
     * 用户列表
     */
    public List<UserInfoBean> getALLUsers() {
        if (null == this.mUserInfoBeanDao) {
            this.mUserInfoBeanDao = DBHelper.getInstance().getSession().getUserInfoBeanDao();
        }

        // Returns every stored user, with no ordering requested.
        return this.mUserInfoBeanDao.loadAll();
    }

    /**
     * 拆解TeamBean的成员保存
     */
    public void saveTeamsInTrip(TripBean t) {
        if (null == t || null == t.getHasTeams()) {
            return;
        }
        //团队
        if (null == this.mTeamBeanDao) {
            this.mTeamBeanDao = DBHelper.getInstance().getSession().getTeamInfoBeanDao();
        }
        // The teams are saved in one transaction. The members of every team are then collected
        // into one list and saved in a second transaction. A team whose hasMembers is null makes
        // addAll throw after the teams have already been committed.
        mTeamBeanDao.saveInTx(t.getHasTeams());

        //队员
        if (null == mUserInfoBeanDao) {
            this.mUserInfoBeanDao = DBHelper.getInstance().getSession().getUserInfoBeanDao();
        }
        List<UserInfoBean> temp = new ArrayList<>();
        for (TeamInfoBean tn : t.getHasTeams()) {
            temp.addAll(tn.hasMembers);
        }
        mUserInfoBeanDao.saveInTx(temp);


    }


    /**
     * 存一个任务列表
     */
    public void saveTaskes(List<TaskBean> listTaskes) {
        if (null == listTaskes || 0 == listTaskes.size()) {
            return;
        }
        if (null == mTaskBeanDao) {
            this.mTaskBeanDao = DBHelper.getInstance().getSession().getTaskBeanDao();
        }
        // Inserts or updates each task by key, all in one transaction.
        mTaskBeanDao.saveInTx(listTaskes);
    }

    /**
     * 根据位置任务id取任务列表
     */
    public List<TaskBean> getAllTaskesByLocationTaskId(Long locationTaskId) {
        if (null == mTaskBeanDao) {
            this.mTaskBeanDao = DBHelper.getInstance().getSession().getTaskBeanDao();
        }

        // Returns the tasks of this location task ordered by Seq ascending.
        List<TaskBean> temp = mTaskBeanDao.queryBuilder().where(TaskBeanDao.Properties.MyLocationTaskId.eq(locationTaskId))
                .orderAsc(TaskBeanDao.Properties.Seq)
                .list();
        return temp;
    }

    /**
     * 移除给定的已入库task
     */
    public void deleteTaskBeans(List<TaskBean> tempTaskes) {
        if (null == mTaskBeanDao) {
            this.mTaskBeanDao = DBHelper.getInstance().getSession().getTaskBeanDao();
        }
        if (null == tempTaskes || 0 == tempTaskes.size()) {
            return;
        }
        // Removes entries with a null localId from the caller's own list, so the passed list is
        // modified and must support removal. Those beans have no key to delete by. The remaining
        // beans are deleted in one transaction.
        Iterator<TaskBean> it=tempTaskes.iterator();
        while(it.hasNext()){
            if(null==it.next().getLocalId())
                it.remove();
        }
        if (tempTaskes.size() > 0) mTaskBeanDao.deleteInTx(tempTaskes);
    }


    /**
     * 保存所有位置任务
     */
    public void saveLocationTaskes(List<LocationTaskBean> listLocationTaskes) {
        if (null == mLocationTaskBeanDao) {
            this.mLocationTaskBeanDao = DBHelper.getInstance().getSession().getLocationTaskBeanDao();
        }
        // Unlike saveTaskes, there is no null or empty check here, so the list goes straight to
        // saveInTx.
        mLocationTaskBeanDao.saveInTx(listLocationTaskes);
    }


    public void deleteLocationTaskes(List<LocationTaskBean> tempTaskes) {
        if (null == mLocationTaskBeanDao) {
            this.mLocationTaskBeanDao = DBHelper.getInstance().getSession().getLocationTaskBeanDao();
        }
        if (null == tempTaskes || 0 == tempTaskes.size()) {
            return;
        }
        // Same filtering as deleteTaskBeans: entries without a localId are removed from the
        // caller's list before the batch delete.
        Iterator<LocationTaskBean> it=tempTaskes.iterator();
        while(it.hasNext()){
            if(null==it.next().getLocalId())
                it.remove();
        }
        if (tempTaskes.size() > 0) mLocationTaskBeanDao.deleteInTx(tempTaskes);
    }

    /**
     * 取一个行程的所有位置任务
     */
    public List<LocationTaskBean> getAllLocatontasksByModelId(Long myModelId) {

        // A null id gives null rather than an empty list, so callers must handle both.
        if (null == myModelId) return null;

        if (null == mLocationTaskBeanDao) {
            this.mLocationTaskBeanDao = DBHelper.getInstance().getSession().getLocationTaskBeanDao();
        }
        // Returns the location tasks of this trip model ordered by Seq ascending.
        return mLocationTaskBeanDao
                .queryBuilder()
                .where(LocationTaskBeanDao.Properties.MyTripModelId.eq(myModelId))
                .orderAsc(LocationTaskBeanDao.Properties.Seq)
                .build().list();
    }

    /**
     * 存消息
     */
    public void saveNormalMessage(NormalMessageBean bean) {
        if (null == mNormalMessageBeanDao) {
            this.mNormalMessageBeanDao = DBHelper.getInstance().getSession().getNormalMessageBeanDao();
        }

        // The send time serves as the primary key for the lookup. A message whose send time
        // matches a stored row overwrites that row; otherwise the message is inserted.
        NormalMessageBean old = mNormalMessageBeanDao.load(bean.getSendTime());
        if (null == old) {
            mNormalMessageBeanDao.insert(bean);
        } else {
            mNormalMessageBeanDao.update(bean);
        }
    }

    /**
     * 获取全团队消息
     *
     * @param team_sendTime 此时间之前的20条消息，为空时取当前时间
     */
    public List<NormalMessageBean> getTripMessage(long tripId, Date team_sendTime) {
        // A tripId of 0 returns null, not an empty list.
        if (tripId == 0) {
            return null;
        }
        if (null == mNormalMessageBeanDao) {
            this.mNormalMessageBeanDao = DBHelper.getInstance().getSession().getNormalMessageBeanDao();
        }

        if (null == team_sendTime) {
            team_sendTime = new Date();//当前sendTime
        }
        long s = team_sendTime.getTime();
        // Selects team-wide messages (Mtype 2) of this trip whose Sd is below the given time in
        // milliseconds. They are ordered newest first and capped at 20, so the query picks the 20
        // most recent before that time. The list is then reversed, so callers receive those 20 in
        // ascending Sd order.
        List<NormalMessageBean> list = this.mNormalMessageBeanDao
                .queryBuilder()
                .where(NormalMessageBeanDao.Properties.TripId.eq(tripId))
                .where(NormalMessageBeanDao.Properties.Mtype.eq(2))
                .where(NormalMessageBeanDao.Properties.Sd.lt(s))
                .orderDesc(NormalMessageBeanDao.Properties.Sd)
                .limit(20)
                .build().list();
        Collections.reverse(list);//反转

        return list;
    }

    /**
     * 获取全团队消息
     *
     * @param from_team_SendTime 从此时间到现在的所有消息
     */
    public List<NormalMessageBean> getAllTripMessageFrom(long tripId, Date from_team_SendTime) {
        if (tripId == 0) {
            return null;
        }
        if (null == from_team_SendTime) {
            return null;
        }
        if (null == mNormalMessageBeanDao) {
            this.mNormalMessageBeanDao = DBHelper.getInstance().getSession().getNormalMessageBeanDao();
        }

        long s = from_team_SendTime.getTime();
        // Returns every Mtype 2 message whose Sd lies between the given time and now, both ends
        // included by SQL BETWEEN, in ascending order. Unlike getTripMessage, there is no 20-row
        // cap, and a null time returns null instead of defaulting to now.
        List<NormalMessageBean> list = this.mNormalMessageBeanDao
                .queryBuilder()
                .where(NormalMessageBeanDao.Properties.TripId.eq(tripId))
                .where(NormalMessageBeanDao.Properties.Mtype.eq(2))
                .where(NormalMessageBeanDao.Properties.Sd.between(s, (new Date()).getTime()))
                .orderAsc(NormalMessageBeanDao.Properties.Sd)
                .build().list();

        return list;
    }

    /**
     * 获取小队消息
     *
     * @param team_sendTime 此时间之前的20条消息，为空时取当前时间
     */
    public List<NormalMessageBean> getTeamMessage(long tripId, long teamId, Date team_sendTime) {
        // Returns null if either id is 0.
        if (tripId == 0 || teamId == 0) {
            return null;
        }
        if (null == mNormalMessageBeanDao) {
            this.mNormalMessageBeanDao = DBHelper.getInstance().getSession().getNormalMessageBeanDao();
        }

        if (null == team_sendTime) {
            team_sendTime = new Date();//当前sendTime
        }
        long s = team_sendTime.getTime();
        // Same 20-row window as getTripMessage, but only Mtype 1 messages that match both the trip
        // and the team. The list is reversed afterwards into ascending Sd order.
        List<NormalMessageBean> list = this.mNormalMessageBeanDao
                .queryBuilder()
                .where(NormalMessageBeanDao.Properties.TripId.eq(tripId))
                .where(NormalMessageBeanDao.Properties.TeamId.eq(teamId))
                .where(NormalMessageBeanDao.Properties.Mtype.eq(1))
                .where(NormalMessageBeanDao.Properties.Sd.lt(s))
                .orderDesc(NormalMessageBeanDao.Properties.Sd)
                .limit(20)
                .build().list();
        Collections.reverse(list);//反转

        return list;
    }

    /**
     * 获取小队从某时间到现在的所有消息
     */
    public List<NormalMessageBean> getAllTeamMessageFrom(long tripId, long teamId, Date team_sendTime) {
        if (tripId == 0 || teamId == 0 || null == team_sendTime) {
            return null;
        }
        if (null == mNormalMessageBeanDao) {
            this.mNormalMessageBeanDao = DBHelper.getInstance().getSession().getNormalMessageBeanDao();
        }


        long s = team_sendTime.getTime();
        // Every Mtype 1 message for this trip and team from the given time up to now, both ends
        // included, in ascending order and with no row limit.
        List<NormalMessageBean> list = this.mNormalMessageBeanDao
                .queryBuilder()
                .where(NormalMessageBeanDao.Properties.TripId.eq(tripId))
                .where(NormalMessageBeanDao.Properties.TeamId.eq(teamId))
                .where(NormalMessageBeanDao.Properties.Mtype.eq(1))
                .where(NormalMessageBeanDao.Properties.Sd.between(s, (new Date()).getTime()))
                .orderAsc(NormalMessageBeanDao.Properties.Sd)
                .build().list();

        return list;
    }
}
