/*
 * Receives SkinDownloader events for one SkinDownloadTask. Progress is posted to the main thread
 * onto the activity's shared progress view. Success stores the trip's skin update time under
 * skinTime_<skin id>, which later skin checks compare, then unzips. Failure deletes the skin
 * folder, closes the skin dialog and shows a toast.
 */
package cn.com.elnetor.app.itasktour.event;

import android.util.Log;

import cn.com.elnetor.app.itasktour.util.SkinDownloader;
import cn.com.elnetor.app.itasktour.util.ToastUtil;

import com.blankj.utilcode.util.FileUtils;
import com.tencent.mmkv.MMKV;

import java.io.File;

class SkinDownloadCallback implements SkinDownloader.DownloadCallback {
    final SkinDownloadTask task;
    SkinDownloadCallback(SkinDownloadTask task) {
        this.task  = task;
    }

    @Override
    public void onDownloading(int i) {
        task.activity.runOnUiThread(()-> showDownloadProgress(i));
    }

    private void showDownloadProgress(int i){
        Log.e("SkinUtils", "onDownloading:.................皮肤包下载中："+i+"%.................");
        task.activity.progressView.setProgress(i);
    }

    @Override
    public void onDownloadSuccess(File file) {
        Log.e("SkinUtils", "onDownloadSuccess:.................皮肤包下载成功.................");
        MMKV mmkv = MMKV.mmkvWithID("skin");
        //保存皮肤包标识
        mmkv.encode("skinTime_"+task.activity.trip.getSkinId(),task.activity.trip.getSkinUpdateTime());
        task.activity.unzipSkin(task.dirPath, task.fileName);
    }

    @Override
    public void onDownloadFailed(Exception e) {
        Log.e("SkinUtils", "onDownloadFailed:.................皮肤包下载失败................." + e.getMessage());
        // The whole folder is removed, so the next check finds no zip and downloads again.
        FileUtils.delete(task.dirPath);
        task.activity.dismissPopupsOnUi(false,true);
        task.activity.runOnUiThread(()-> showDownloadFailedToast());
    }

    private static void showDownloadFailedToast() {
        ToastUtil.show("皮肤包下载失败");
    }
}
