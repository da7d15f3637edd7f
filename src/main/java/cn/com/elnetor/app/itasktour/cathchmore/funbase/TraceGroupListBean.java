/*
 * Mutable holder for oid, name and avatar: each field starts null and is read and written only
 * through its plain getter and setter, so it can be filled one field at a time.
 */
package cn.com.elnetor.app.itasktour.cathchmore.funbase;

/**
 * 分组列表里的一名成员：编号、名字和头像。
 */
public class TraceGroupListBean {

    private String oid;
    private String name;
    private String avatar;

    public String getOid() {
        return oid;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
