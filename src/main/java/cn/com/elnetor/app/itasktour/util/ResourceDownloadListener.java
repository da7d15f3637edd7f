/*
 * Receives SkinDownloader callbacks for one AR package download started by ArSupportHelper. It
 * moves the shared dialog's progress bar and, on success, checks the MD5 when one was given,
 * launches the installer and returns the dialog to its prompt state. Every UI change is posted
 * with runOnUiThread. A failure or checksum mismatch deletes the file and cancels the call through
 * ArSupportHelper.cancelDownload.
 */
package cn.com.elnetor.app.itasktour.util;

import android.app.Activity;
import android.widget.ProgressBar;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.update.utils.Md5Utils;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.LogUtils;

import java.io.File;
import java.io.IOException;

class ResourceDownloadListener implements SkinDownloader.DownloadCallback {
        private final Activity activity;
        private final int kind;
        private final String resourceUrl;
        /**
         * null skips the checksum test on success.
         */
        private final String expectedMd5;

        ResourceDownloadListener(Activity activity, int kind, String resourceUrl) {
            this(activity, kind, resourceUrl, null);
        }

        ResourceDownloadListener(Activity activity, int kind, String resourceUrl, String expectedMd5) {
            this.activity = activity;
            this.kind = kind;
            this.resourceUrl = resourceUrl;
            this.expectedMd5 = expectedMd5;
        }

        @Override
        public void onDownloading(int progress) {
            LogUtils.e(String.valueOf(progress));
            activity.runOnUiThread(() -> updateProgress(progress));
        }

        @Override
        public void onDownloadSuccess(File file) {
            // A mismatch reuses the failure path, so the bad file is deleted instead of installed.
            if (expectedMd5 != null && !expectedMd5.equalsIgnoreCase(Md5Utils.getFileMD5(file))) {
                onDownloadFailed(new IOException("Checksum mismatch for downloaded file"));
                return;
            }
            AppUtils.installApp(file);
            // Once the installer is launched, the dialog returns to state 0 so the user can tap
            // re-check.
            activity.runOnUiThread(() -> resetPopupAfterSuccess(activity, kind));
        }

        @Override
        public void onDownloadFailed(Exception e) {
            LogUtils.e(e.getMessage());
            ArSupportHelper.cancelDownload(activity, resourceUrl);
            activity.runOnUiThread(() -> resetPopupAfterFailure(activity, kind));
        }

        private static void updateProgress(int progress) {
            // Reads ArSupportHelper.popup, so that dialog must still be set when the progress
            // callback runs.
            ProgressBar progressBar = ArSupportHelper.popup.findViewById(R.id.progressBar);
            progressBar.setProgress(progress);
        }

        private static void resetPopupAfterSuccess(Activity activity, int kind) {
            ArSupportHelper.setupArPopup(activity, 0, kind);
        }

        private static void resetPopupAfterFailure(Activity activity, int kind) {
            ArSupportHelper.setupArPopup(activity, 0, kind);
        }
    }
