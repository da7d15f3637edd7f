/*
 * Holds one album moment with public fields for id, image link, creation date, star count and a
 * starred flag. Only id, starCount and stared have accessors.
 */
package cn.com.elnetor.app.itasktour.funbase;

/**
 * 个人相册里的一条动态（图片），可点赞。
 */
public class MomentBean {

    public Long id;
    public String urlLink;
    public java.util.Date createDate;
    public int starCount;
    public boolean stared;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getStarCount() {
        return starCount;
    }

    public void setStarCount(int starCount) {
        this.starCount = starCount;
    }

    /**
     * The boolean getter is named getStared, not isStared.
     */
    public boolean getStared() {
        return stared;
    }

    public void setStared(boolean stared) {
        this.stared = stared;
    }

}
