/*
 * Holds one list row in public fields. The full constructor fills every field, including the
 * tracker list, while the three-argument constructor sets only the id, avatar and name.
 */
package cn.com.elnetor.app.itasktour.cathchmore.funbase;

import java.util.List;

/**
 * @备注：逃犯列表实体类。
 */
public class FugitiveDataBean {
        public int userid;
        public String avatar;
        public String name;
        public double distance;
        public String oid;
        public int fugitiveStatus;
        public boolean isInvisible;

    /**
     * This list is stored as the given reference; a null argument leaves it null.
     */
    public List<fugitiveBean.DataBean.TrackerListBean> trackerListBeanList;


    public FugitiveDataBean(int userid, String avatar, String name, String oid, int fugitiveStatus, boolean isInvisible, double distance, List<fugitiveBean.DataBean.TrackerListBean> trackerListBeanList) {
        this.userid = userid;
        this.avatar = avatar;
        this.name = name;
        this.oid = oid;
        this.fugitiveStatus = fugitiveStatus;
        this.isInvisible = isInvisible;
        this.distance = distance;
        this.trackerListBeanList = trackerListBeanList;
    }

    /**
     * Leaves distance at 0.0, fugitiveStatus at 0, isInvisible false, and oid and
     * trackerListBeanList null.
     */
    public FugitiveDataBean(int userid, String avatar, String name) {
        this.userid = userid;
        this.avatar = avatar;
        this.name = name;
    }
}
