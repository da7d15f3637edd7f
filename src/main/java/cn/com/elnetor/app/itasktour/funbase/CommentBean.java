/*
 * Mutable holder for one comment. It carries its own id, the trip it belongs to (id, title, image
 * and comment count), the author's name and avatar, the text and the creation time, each with a
 * getter and a setter.
 */
package cn.com.elnetor.app.itasktour.funbase;

/**
 * 用户对活动的评论。
 */
public class CommentBean {

    /**
     * Boxed Long, so it can be null before being set, while tripId is a primitive long that
     * defaults to 0.
     */
    private Long id;
    private long tripId;
    private String tripTitle;
    private String tripImg;
    private int tripCommentCount;
    private String userName;
    private String userAvatar;
    private String content;
    /**
     * The same Date reference is stored and returned, so changes made to it by a caller show up in
     * this object.
     */
    private java.util.Date createDate;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getTripId() {
        return tripId;
    }

    public void setTripId(long tripId) {
        this.tripId = tripId;
    }

    public String getTripTitle() {
        return tripTitle;
    }

    public void setTripTitle(String tripTitle) {
        this.tripTitle = tripTitle;
    }

    public String getTripImg() {
        return tripImg;
    }

    public void setTripImg(String tripImg) {
        this.tripImg = tripImg;
    }

    public int getTripCommentCount() {
        return tripCommentCount;
    }

    public void setTripCommentCount(int tripCommentCount) {
        this.tripCommentCount = tripCommentCount;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public java.util.Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(java.util.Date createDate) {
        this.createDate = createDate;
    }

}
