/*
 * Receives the events of the ARCore package download started by SettingActivity and updates the
 * popup's progress bar on the UI thread. On success it dismisses the popup and installs the file
 * only when its MD5 matches SettingActivity.downloadApkMd5; otherwise it deletes the file. On
 * failure it deletes the partial file in the "resource" folder, cancels the downloader's current
 * call and clears SettingActivity.downloadExecutor.
 */
package cn.com.elnetor.app.itasktour.setting;

import android.app.Activity;
import android.widget.ProgressBar;

import cn.com.elnetor.app.itasktour.update.utils.Md5Utils;
import cn.com.elnetor.app.itasktour.util.SkinDownloader;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.LogUtils;
import com.lxj.xpopup.core.BasePopupView;

import java.io.File;

import okhttp3.Call;

class DownloadCallback implements SkinDownloader.DownloadCallback {

    private final Activity activity;
    private final BasePopupView popupView;
    private final ProgressBar progressBar;
    private final String url;

    DownloadCallback(Activity activity, BasePopupView popupView, ProgressBar progressBar, String url) {
        this.activity = activity;
        this.popupView = popupView;
        this.progressBar = progressBar;
        this.url = url;
    }

    private static void setBarProgress(ProgressBar progressBar, int progress) {
        progressBar.setProgress(progress);
    }

    @Override
    public void onDownloadSuccess(File apkFile) {
        // The download is started from an IO pool thread, so the dismiss is posted to the main
        // thread rather than called directly.
        activity.runOnUiThread(popupView::dismiss);
        String expectedMd5 = SettingActivity.downloadApkMd5;
        String fileMd5 = Md5Utils.getFileMD5(apkFile);
        // A null on either side, or any mismatch, takes the delete branch, so a file whose hash
        // was not confirmed is not installed here.
        if (expectedMd5 != null && fileMd5 != null && fileMd5.equalsIgnoreCase(expectedMd5)) {
            AppUtils.installApp(apkFile);
        } else {
            FileUtils.delete(apkFile.getPath());
            ToastUtils.showShort("ARCore安装包校验失败，请重新下载");
        }
    }

    @Override
    public void onDownloading(int progress) {
        // The progress is logged as text at error level on every update before the bar is changed.
        LogUtils.e(String.valueOf(progress));
        activity.runOnUiThread(() -> setBarProgress(progressBar, progress));
    }

    @Override
    public void onDownloadFailed(Exception e) {
        LogUtils.e(e.getMessage());
        //下载失败，删除下载文件夹内文件
        String apkPath = activity.getExternalFilesDir("resource").getPath() + "/" + FileUtils.getFileName(url);
        //判断文件是否存在
        if (FileUtils.isFileExists(apkPath)) {
            //删除文件夹内已经下载过的文件
            FileUtils.delete(apkPath);
        }
        //取消下载
        Call call = SkinDownloader.getInstance().getCurrentCall();
        if (call != null) {
            call.cancel();
        }
        //取消下载任务线程池
        if (SettingActivity.downloadExecutor != null) {
            // Only the static reference is dropped; the pool itself came from
            // ThreadUtils.getIoPool.
            SettingActivity.downloadExecutor = null;
        }
    }
}
