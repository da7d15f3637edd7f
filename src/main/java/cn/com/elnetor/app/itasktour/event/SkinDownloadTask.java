/*
 * Runs the skin download off the main thread, resolving the URL with CommonUtil.getImagePath and
 * passing the target folder, file name and a SkinDownloadCallback that reaches back to the
 * activity.
 */
package cn.com.elnetor.app.itasktour.event;

import cn.com.elnetor.app.itasktour.util.CommonUtil;
import cn.com.elnetor.app.itasktour.util.SkinDownloader;

class SkinDownloadTask implements Runnable{
    final EventDetailAty activity;
    final String url;
    final String dirPath;
    final String fileName;

    SkinDownloadTask(EventDetailAty activity, String url, String dirPath, String fileName) {
        this.activity = activity;
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
    }

    @Override
    public void run() {
        SkinDownloader.getInstance().download(CommonUtil.getImagePath(url, null, -1), dirPath, fileName, new SkinDownloadCallback(this));
    }
}
