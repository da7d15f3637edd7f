/*
 * Serializable holder of a title and a list of ChildBean entries; each entry has an oid, image,
 * name, user id, status and two tracker counts. Every member is a plain getter or setter with no
 * checks, and both classes fix serialVersionUID at 1 so Java serialization does not derive it from
 * the class shape.
 */
package cn.com.elnetor.app.itasktour.funbase;

import java.io.Serializable;
import java.util.List;

public class TraceFinishBean implements Serializable {
    private static final long serialVersionUID = 1L;
    private String title;

    /**
     * Null until setChildBeanList is called; the getter returns this same list, so a caller that
     * changes it also changes this bean.
     */
    private List<ChildBean> childBeanList;

    public List<ChildBean> getChildBeanList() {
        return childBeanList;
    }

    public String getTitle() {
        return title;
    }

    public void setChildBeanList(List<ChildBean> childBeanList) {
        this.childBeanList = childBeanList;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * It must itself be Serializable, or serializing the outer bean with a non-empty list fails
     * with NotSerializableException.
     */
    public static class ChildBean implements Serializable {

        private static final long serialVersionUID = 1L;
        private String oid;
        private String image;
        private String name;
        private int userId;         //发起任务的人的id
        /**任务状态*/
        private int status;
        /**最大人数*/
        private int maxTeamTrackers;
        /**全员当前派驻人数*/
        private int countTrackers;

        /**
         * Static accessor for the fixed serialization id, which is 1.
         */
        public static long getSerialVersionUID() {
            return serialVersionUID;
        }
        public int getCountTrackers() {
            return countTrackers;
        }
        public String getImage() {
            return image;
        }
        public int getMaxTeamTrackers() {
            return maxTeamTrackers;
        }

        public String getName() {
            return name;
        }
        public String getOid() {
            return oid;
        }
        public int getStatus() {
            return status;
        }
        public int getUserId() {
            return userId;
        }
        public void setCountTrackers(int countTrackers) {
            this.countTrackers = countTrackers;
        }
        public void setImage(String image) {
            this.image = image;
        }
        public void setMaxTeamTrackers(int maxTeamTrackers) {
            this.maxTeamTrackers = maxTeamTrackers;
        }
        public void setName(String name) {
            this.name = name;
        }

        public void setOid(String oid) {
            this.oid = oid;
        }
        public void setStatus(int status) {
            this.status = status;
        }
        public void setUserId(int userId) {
            this.userId = userId;
        }
    }
}
