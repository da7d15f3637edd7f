/*
 * Holds app-wide shared state in one lazily created instance: cached trip and social lists, the
 * selected trip and user, the main screen's fragment position, and a keyed store for passing
 * objects between screens. getRelationship classifies a user by checking the cached lists and the
 * user's own relation string. putBundleData stores an object under a key, and getBundleData hands
 * it back once by removing it.
 */
package cn.com.elnetor.app.itasktour.application;

import cn.com.elnetor.app.itasktour.funbase.TripBean;
import cn.com.elnetor.app.itasktour.funbase.UserInfoBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class iTaskTourManager {
    public static iTaskTourManager instance;
    private List<TripBean> allTripList ;
    private List<UserInfoBean> followList;
    private List<UserInfoBean> friendsList;
    private List<UserInfoBean> followerList;
    public int mainActivityFragmentPosition;
    public TripBean selectTrip;
    public UserInfoBean selectedUser;
    /**
     * Created on the first putBundleData; entries are consumed by getBundleData, so each stored
     * object can be read once.
     */
    private Map<String,Object> bundleData;
    //行程任务页面是否需要finish之前的
    public boolean commonTripNeedFinish = false;

    public List<TripBean> getAllTripList() {
        return allTripList;
    }

    public void setAllTripList(List<TripBean> allTripList) {
        this.allTripList = allTripList;
    }

    public List<UserInfoBean> getFollowList() {
        return followList;
    }

    public void setFollowList(List<UserInfoBean> followList) {
        this.followList = followList;
    }

    public List<UserInfoBean> getFriendsList() {
        return friendsList;
    }

    public void setFriendsList(List<UserInfoBean> friendsList) {
        this.friendsList = friendsList;
    }

    public List<UserInfoBean> getFollowerList() {
        return followerList;
    }

    public void setFollowerList(List<UserInfoBean> followerList) {
        this.followerList = followerList;
    }

    public int getMainActivityFragmentPosition() {
        return mainActivityFragmentPosition;
    }

    public void setMainActivityFragmentPosition(int mainActivityFragmentPosition) {
        this.mainActivityFragmentPosition = mainActivityFragmentPosition;
    }

    private iTaskTourManager(){

    }

    // 0:陌生人:1:关注:2:粉丝:3:好友:4:自己
    public int getRelationship(UserInfoBean userInfo){
        // Checks run in priority order: self, friend, follower, follow. The first match wins, so a
        // user in both friendsList and followList gives 3. A list hit or the matching relation
        // string each counts on its own, and a null list is skipped so only the string decides;
        // with no match the result stays 0.
        int relation = 0;

        if(userInfo.getId().equals(UserInfoBean.getMyInfo().getId())){
            relation = 4;
        }else if(null != this.friendsList && this.friendsList.contains(userInfo)
                || "FRIEND".equals(userInfo.getRelation())){
            relation = 3;
        }else if(null != this.followerList && this.followerList.contains(userInfo)
                || "FOLLOWER".equals(userInfo.getRelation())){
            relation = 2;
        }else if(null != this.followList && this.followList.contains(userInfo)
                || "FOLLOW".equals(userInfo.getRelation())){
            relation = 1;
        }

        return relation;
    }

    /**
     * Creates the instance on the first call and returns the same one afterwards.
     */
    public static iTaskTourManager getInstance() {
        if (instance == null) {
            instance = new iTaskTourManager();
        }
        return instance;
    }

    public void putBundleData(String uuid,Object obj){
        if(bundleData == null){
            bundleData = new HashMap<>();
        }
        bundleData.put(uuid,obj);
    }
    public Object getBundleData(String uuid){
        if(bundleData == null || bundleData.isEmpty()){
            return null;
        }

        // Removing the entry means a second call with the same key returns null; a key never
        // stored also returns null.
        Object obj = bundleData.remove(uuid);

        return obj;
    }
}
