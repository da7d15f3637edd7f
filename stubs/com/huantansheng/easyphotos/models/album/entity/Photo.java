// Stand-in for EasyPhotos (com.huantansheng.easyphotos): a picked picture or video.
package com.huantansheng.easyphotos.models.album.entity;

import android.net.Uri;

public class Photo {
    public String name;
    public Uri uri;
    public String path;
    public String type;
    public long size;
    public boolean selectedOriginal;

    public Photo(String name, Uri uri, String path, long size, String type) {
        this.name = name;
        this.uri = uri;
        this.path = path;
        this.size = size;
        this.type = type;
    }

    /** The file path to use: the picked item copied into the app's cache. */
    public String getAvailablePath() {
        return path;
    }
}
