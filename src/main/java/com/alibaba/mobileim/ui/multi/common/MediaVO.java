/*
 * Plain public-field record for one media item's path, orientation and bucket.
 */
package com.alibaba.mobileim.ui.multi.common;

public class MediaVO {
    public int orientation;
    public String id;
    public String path;
    public String dateAdded;
    public String bucketId;
    public String bucketName;

}
