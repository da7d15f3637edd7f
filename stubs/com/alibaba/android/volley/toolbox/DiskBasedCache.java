// Stand-in for the IM SDK's Volley fork's DiskBasedCache: Volley's disk cache, one for the
// process, in the app's cache folder.
package com.alibaba.android.volley.toolbox;

import com.alibaba.mobileim.channel.IMChannel;

import java.io.File;

public class DiskBasedCache extends com.android.volley.toolbox.DiskBasedCache {
    private static DiskBasedCache sInstance;

    private DiskBasedCache(File rootDirectory) {
        super(rootDirectory);
    }

    public static synchronized DiskBasedCache getInstance() {
        if (sInstance == null) {
            sInstance = new DiskBasedCache(new File(IMChannel.getApplication().getCacheDir(), "volley"));
        }
        return sInstance;
    }
}
