/*
 * Mutable set of share parameters: title, description, URL, image URL, thumbnail bitmap, app name
 * and app icon id. Every field is null or 0 until its setter is called, and nothing here checks
 * that required values are present before use.
 */
package cn.com.elnetor.app.itasktour.funbase;

/**
 * 分享的内容：标题、描述、链接、图片和应用信息。
 */
public class Share {

    private String title;
    private String description;
    private String url;
    private String imageUrl;
    /**
     * Holds a direct Bitmap reference, so the bitmap's memory stays reachable for as long as this
     * Share object is.
     */
    private android.graphics.Bitmap thumbBitmap;
    private String appName;
    private int appShareIcon;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public android.graphics.Bitmap getThumbBitmap() {
        return thumbBitmap;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setThumbBitmap(android.graphics.Bitmap thumbBitmap) {
        this.thumbBitmap = thumbBitmap;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setAppShareIcon(int appShareIcon) {
        this.appShareIcon = appShareIcon;
    }

}
