/*
 * Plain data holder for a banner ad, with public id, title, image and link fields.
 */
package cn.com.elnetor.app.itasktour.funbase;

/**
 * 首页横幅广告。
 */
public class AD {

    public Long id;
    public String title;
    public String image;
    public String link;

}
