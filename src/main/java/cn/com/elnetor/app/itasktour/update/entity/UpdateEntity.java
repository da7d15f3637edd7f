/*
 * Plain holder for one parsed version result, filled by a parser through chainable setters that
 * each return this. The update flow in XUpdate reads hasUpdate, isForce, versionName,
 * updateContent, downloadUrl and md5 from it.
 */
package cn.com.elnetor.app.itasktour.update.entity;

/**
 * 解析出的新版本信息。
 */
public class UpdateEntity {

    /**
     * False by default, so no prompt appears unless the parser sets it to true.
     */
    private boolean hasUpdate;
    private boolean isIgnorable;
    /**
     * When true, the prompt cannot be cancelled and has no "later" button.
     */
    private boolean isForce;
    private int versionCode;
    private String versionName;
    private String updateContent;
    /**
     * Must be non-null once hasUpdate is true, since the download step takes the saved file's name
     * from its last path segment.
     */
    private String downloadUrl;
    /**
     * Optional: null or empty skips checksum verification of the downloaded file.
     */
    private String md5;
    private long size;

    public UpdateEntity setHasUpdate(boolean hasUpdate) {
        this.hasUpdate = hasUpdate;
        return this;
    }

    public UpdateEntity setIsIgnorable(boolean isIgnorable) {
        this.isIgnorable = isIgnorable;
        return this;
    }

    public UpdateEntity setForce(boolean force) {
        this.isForce = force;
        return this;
    }

    public UpdateEntity setVersionCode(int versionCode) {
        this.versionCode = versionCode;
        return this;
    }

    public UpdateEntity setVersionName(String versionName) {
        this.versionName = versionName;
        return this;
    }

    public UpdateEntity setUpdateContent(String updateContent) {
        this.updateContent = updateContent;
        return this;
    }

    public UpdateEntity setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
        return this;
    }

    public UpdateEntity setMd5(String md5) {
        this.md5 = md5;
        return this;
    }

    public UpdateEntity setSize(long size) {
        this.size = size;
        return this;
    }

    public boolean isHasUpdate() {
        return hasUpdate;
    }

    public boolean isIgnorable() {
        return isIgnorable;
    }

    public boolean isForce() {
        return isForce;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getUpdateContent() {
        return updateContent;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getMd5() {
        return md5;
    }

    public long getSize() {
        return size;
    }
}
