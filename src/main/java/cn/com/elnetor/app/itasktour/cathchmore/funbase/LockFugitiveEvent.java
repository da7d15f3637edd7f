/*
 * Mutable holder for a long user id and three string lock fields. It has only the implicit
 * no-argument constructor, so each value is set through its setter.
 */
package cn.com.elnetor.app.itasktour.cathchmore.funbase;

public class LockFugitiveEvent {
    /**
     * userId reads 0 and the strings read null until set.
     */
    private long userId;
    private String lockOid;
    private String lockName;
    private String lockAvatar;

    public String getLockAvatar() {
        return lockAvatar;
    }

    public String getLockName() {
        return lockName;
    }

    public String getLockOid() {
        return lockOid;
    }

    public long getUserId() {
        return userId;
    }

    public void setLockAvatar(String lockAvatar) {
        this.lockAvatar = lockAvatar;
    }

    public void setLockName(String lockName) {
        this.lockName = lockName;
    }

    public void setLockOid(String lockOid) {
        this.lockOid = lockOid;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }
}
