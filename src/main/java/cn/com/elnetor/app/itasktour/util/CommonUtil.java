/*
 * Static helpers for a few separate jobs. Login state is kept as user strings in SpManager. Server
 * image paths are turned into full addresses, and every Glide loader below resolves its url
 * through getImagePath first. Files are kept under a single cache root returned by getCachePath;
 * video thumbnails, copied photos, map styles, AR images and resource caches all sit below that
 * root, so deleteCacheFile clears them together with the system cache directories. Navigation
 * checks three map packages in a fixed order and launches the first one installed through
 * startMapApp, with a route URI built for that app. Methods that take no Context use the
 * application context from TasktourApplication, so that instance must exist before they are
 * called.
 */
package cn.com.elnetor.app.itasktour.util;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.LongSparseArray;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.application.TasktourApplication;
import cn.com.elnetor.app.itasktour.funbase.TTLocationBean;
import cn.com.elnetor.app.itasktour.funbase.TripBean;
import cn.com.elnetor.app.itasktour.funbase.UserInfoBean;

import com.amap.api.maps.model.CustomMapStyleOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import app.net.HttpRequestHelper;

/**
 * 通用工具：登录状态与凭据、图片地址与加载、缓存目录、地图导航、文件和位图的小操作。
 */
public class CommonUtil {

    /**
     * Preference keys for the per-user strings in SpManager. A cleared value is stored as an empty
     * string, and getToken and getCookie turn that empty string back into null.
     */
    private static final String KEY_TOKEN = "access_token";
    private static final String KEY_COOKIE = "cookie";
    private static final String KEY_MSG_URL = "msg_url";

    /**
     * One timestamp shared by every caller of isFastClick(int), across all views and screens. It
     * starts at 0, so the first click after launch always passes.
     */
    private static long lastClickTime = 0;

    /**
     * Receives the intrinsic width and height of the drawable that loadWithSize delivers, so the
     * caller can size its view to match.
     */
    public interface ImageLoadListener {
        void onLoaded(int width, int height);
    }

    public interface QRDecodeCallback {
        /**
         * status 1000: 识别到二维码，obj 为结果；其他值表示没有识别到。
         */
        void onDecodeResult(int status, HmsScan obj);
    }

    /**
     * Methods with no Context parameter use this application context, so they work outside an
     * Activity.
     */
    private static Context appContext() {
        return TasktourApplication.getInstance().getApplicationContext();
    }

    // ---------------------------------------------------------------- 登录状态

    public static boolean isLogin() {
        // A null id or an id of 0 or less in the cached user info counts as logged out.
        Long id = UserInfoBean.getMyInfo().getId();
        return id != null && id > 0;
    }

    public static String getToken() {
        // An empty or missing stored token comes back as null, so callers only need a null check.
        String token = SpManager.getInstance().getUserString(KEY_TOKEN);
        return StringUtils.isEmpty(token) ? null : token;
    }

    public static void setAccessToken(String token) {
        // Null is stored as an empty string, which getToken reports as null.
        SpManager.getInstance().saveUserString(KEY_TOKEN, token == null ? "" : token);
    }

    /**
     * Clears the token and the cookie together; the message URL and the login type stay stored.
     */
    public static void clearToken() {
        SpManager.getInstance().saveUserString(KEY_TOKEN, "");
        SpManager.getInstance().saveUserString(KEY_COOKIE, "");
    }

    public static String getCookie() {
        String cookie = SpManager.getInstance().getUserString(KEY_COOKIE);
        return StringUtils.isEmpty(cookie) ? null : cookie;
    }

    public static void setCookie(String cookie) {
        SpManager.getInstance().saveUserString(KEY_COOKIE, cookie == null ? "" : cookie);
    }

    public static String getMsgUrl() {
        // Unlike the token and the cookie, this returns the raw stored value, so it may be an
        // empty string.
        return SpManager.getInstance().getUserString(KEY_MSG_URL);
    }

    public static void setMsgUrl(String msgUrl) {
        SpManager.getInstance().saveUserString(KEY_MSG_URL, msgUrl == null ? "" : msgUrl);
    }

    public static boolean isWeixinLogin() {
        // Exact, case-sensitive match on the stored login type.
        return "WECHAT".equals(SpManager.getInstance().getUserString("login_type"));
    }

    /**
     * 已实名认证：当前用户填写了真实姓名和身份证号。
     */
    public static boolean isCertificated() {
        UserInfoBean me = UserInfoBean.getMyInfo();
        // Both the real name and the ID number must be non-empty; either one missing means not
        // certified.
        return !StringUtils.isEmpty(me.getRealName()) && !StringUtils.isEmpty(me.getIdCard());
    }

    /**
     * 教练端网页只对设计者和管理员开放。
     */
    public static boolean canEnterCoachWeb(List<String> authorities) {
        // A null list means no access; holding any one of the three roles is enough.
        return authorities != null && (authorities.contains("ROLE_USERDESIGN")
                || authorities.contains("ROLE_ADMIN") || authorities.contains("ROLE_SUPER"));
    }

    public static boolean isNetworkAvailabel() {
        // With no connectivity service, or no active network, the device counts as offline.
        ConnectivityManager cm = (ConnectivityManager) appContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 距上次放行的点击已过 interval 毫秒时返回 true（本次点击可继续）；间隔内的点击返回 false。
     */
    public static boolean isFastClick(int interval) {
        // The result is true when the click may go ahead. With interval 500 and clicks at 1000,
        // 1300 and 1600 ms, the results are true, false and true: the blocked click at 1300 leaves
        // lastClickTime at 1000, so 1600 is 600 ms later.
        long now = System.currentTimeMillis();
        boolean pass = now - lastClickTime >= interval;
        if (pass) {
            lastClickTime = now;
        }
        return pass;
    }

    // ---------------------------------------------------------------- 任务解锁

    /**
     * preCondition 是以逗号分隔的任务 id，全部已完成（状态 finish）才解锁。
     */
    public static boolean isUnLock(LongSparseArray<String> statusArray, String preCondition) {
        // An empty or blank condition means the task has no prerequisites and is unlocked.
        if (StringUtils.isBlank(preCondition)) {
            return true;
        }
        // A nonblank condition with no status data cannot be checked, so the task stays locked.
        if (statusArray == null) {
            return false;
        }
        // Splits on both the ASCII comma and the full-width comma, because either may appear in
        // the condition.
        for (String part : preCondition.split("[,，]")) {
            String idText = part.trim();
            // Empty pieces, such as those from a trailing comma, are skipped. A condition made
            // only of commas therefore unlocks.
            if (idText.length() == 0) {
                continue;
            }
            long id;
            try {
                id = Long.parseLong(idText);
            } catch (NumberFormatException e) {
                // Any piece that is not a whole number keeps the task locked.
                return false;
            }
            String status = statusArray.get(id);
            // Every listed id must have the status "finish", in any letter case. For "3, 5" where
            // 3 is finish and 5 has no entry, id 5 returns false.
            if (status == null || !"finish".equalsIgnoreCase(status)) {
                return false;
            }
        }
        return true;
    }

    public static boolean isNumeric(String str) {
        // Accepts an optional minus sign, then digits, then an optional dot followed by digits.
        // "-2.5" passes, while "1.", ".5" and "+1" fail. The pattern is compiled again on every
        // call.
        return str != null && Pattern.compile("^-?[0-9]+(\\.[0-9]+)?$").matcher(str).matches();
    }

    // ---------------------------------------------------------------- 图片地址

    /**
     * 服务器返回的相对路径补全为图片服务器地址；完整地址和本地文件原样返回。
     * style 不为空时作为图片处理参数附在后面；size 大于 0 时取该宽度的缩略图。
     */
    public static String getImagePath(String path, String style, int size) {
        // A null or empty path gives an empty string, not null.
        if (StringUtils.isEmpty(path)) {
            return "";
        }
        String url;
        // Full http or https addresses and existing local files are used as they are; everything
        // else is treated as relative to the image server.
        if (path.startsWith("http://") || path.startsWith("https://") || isLocalFilePath(path)) {
            url = path;
        } else {
            String base = HttpRequestHelper.imageBaseUrl;
            // Joins base and path with exactly one slash: a base that ends in "/" plus "/a.jpg"
            // drops one slash, and a base with no slash plus "a.jpg" gets one added.
            if (base.endsWith("/") && path.startsWith("/")) {
                url = base + path.substring(1);
            } else if (!base.endsWith("/") && !path.startsWith("/")) {
                url = base + "/" + path;
            } else {
                url = base + path;
            }
        }
        // Local files never get image-processing parameters appended.
        if (isLocalFilePath(url)) {
            return url;
        }
        // style takes precedence, and size is ignored when style is set. With no style and size
        // 300, "imageView2/2/w/300" is added after "?", or after "&" if the url already has a
        // query.
        if (!StringUtils.isEmpty(style)) {
            url = url + (url.contains("?") ? "&" : "?") + style;
        } else if (size > 0) {
            url = url + (url.contains("?") ? "&" : "?") + "imageView2/2/w/" + size;
        }
        return url;
    }

    /**
     * AR 识别图在本地缓存里的路径。
     */
    public static String getImagePath(String name, Class<?> owner) {
        // Keeps only the part after the last slash, or the whole name if there is no slash, and
        // places it in the ARResult cache directory.
        String fileName = name.substring(name.lastIndexOf("/") + 1);
        return getARResultPath() + fileName;
    }

    public static boolean isLocalFilePath(String path) {
        if (path == null) {
            return false;
        }
        if (path.startsWith("file://")) {
            return true;
        }
        return path.startsWith("/") && new File(path).exists();
    }

    // ---------------------------------------------------------------- 缓存目录

    public static String getCachePath() {
        // The external files directory can be null when shared storage is unavailable, so the
        // internal files directory is used instead. Files written under one root are not visible
        // under the other.
        File dir = appContext().getExternalFilesDir(null);
        if (dir == null) {
            dir = appContext().getFilesDir();
        }
        return dir.getAbsolutePath();
    }

    public static String getOtherResourceCachePath() {
        // The trailing slash lets callers append a file name directly.
        return getCachePath() + "/OtherResource/";
    }

    public static String getARResultPath() {
        return getCachePath() + "/ARResult/";
    }

    private static String getVideoThumbnailDir() {
        return getCachePath() + "/VideoThumbnail/";
    }

    /**
     * 资源名对应的下载地址。
     */
    public static String getHttpPathByName(String name) {
        // The same resolution as getImagePath, with no style and no size.
        return getImagePath(name, null, -1);
    }

    /**
     * 资源名对应的本地缓存文件：去掉协议和主机，保留路径。
     */
    public static String tranmferLocalPath(String name) {
        // Removes the scheme and host and keeps the path. A name with host "h" and path
        // "/a/b.mp4?v=2" maps to the cache root plus "/Cache/a/b.mp4". A host with no path becomes
        // "/h", and a plain "a/b.mp4" becomes "/a/b.mp4".
        String path = name;
        int scheme = path.indexOf("://");
        if (scheme >= 0) {
            int slash = path.indexOf('/', scheme + 3);
            path = slash >= 0 ? path.substring(slash) : "/" + path.substring(scheme + 3);
        }
        // The query string is dropped, so the same file with different query parameters maps to
        // one cache file.
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        if (!path.startsWith("/")) {
            path = "/" + path;
        }
        return getCachePath() + "/Cache" + path;
    }

    /**
     * 视频的缩略图已存在时返回其路径，否则返回 null。
     */
    public static String isVideoThumbnailSaved(String video) {
        // Looks in the VideoThumbnail directory for the name that thumbnailName produces from the
        // video.
        File thumb = new File(getVideoThumbnailDir() + thumbnailName(video));
        return thumb.exists() ? thumb.getAbsolutePath() : null;
    }

    /**
     * 取已缓存视频的缩略图路径，没有时从本地视频文件生成。视频尚未缓存时返回 null。
     */
    public static String getLocalVideoThumbnailPath(String video) {
        // A saved thumbnail is reused, so the frame is extracted at most once per video name.
        String saved = isVideoThumbnailSaved(video);
        if (saved != null) {
            return saved;
        }
        // Remote names are mapped to their cache file through tranmferLocalPath; a video that has
        // not been downloaded yields null.
        String local = isLocalFilePath(video) ? video : tranmferLocalPath(video);
        if (!new File(local).exists()) {
            return null;
        }
        // Extracts a small frame from the video file. A null bitmap, for example from a file that
        // cannot be decoded, gives null.
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(local, MediaStore.Images.Thumbnails.MINI_KIND);
        if (bitmap == null) {
            return null;
        }
        File thumb = new File(getVideoThumbnailDir() + thumbnailName(video));
        // The directory may not exist yet on the first thumbnail.
        thumb.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(thumb)) {
            // Saved as JPEG at quality 85. A write failure returns null instead of a partial path.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, os);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return thumb.getAbsolutePath();
    }

    private static String thumbnailName(String video) {
        // "a/b.mp4?x=1" becomes "b.mp4.jpg": the folder and the query are removed, and ".jpg" is
        // appended to the full file name.
        String name = video.substring(video.lastIndexOf('/') + 1);
        int query = name.indexOf('?');
        if (query >= 0) {
            name = name.substring(0, query);
        }
        return name + ".jpg";
    }

    /**
     * 把拍摄的照片原样复制到缓存目录，返回新路径。
     */
    public static String copyFileToCatchPath(String photoPath) {
        File src = new File(photoPath);
        // The millisecond prefix keeps repeated copies of a photo with the same name from
        // overwriting each other.
        File dest = new File(getCachePath() + "/Photo/" + System.currentTimeMillis() + "_" + src.getName());
        dest.getParentFile().mkdirs();
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dest)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // If the copy fails, the original path is returned, so callers always get some path
            // back.
            return photoPath;
        }
        return dest.getAbsolutePath();
    }

    public static boolean deleteFile(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        // A missing file gives false, the same as a failed delete.
        return file.exists() && file.delete();
    }

    /**
     * Empties a directory depth-first but keeps the directory itself. Subdirectories are emptied
     * before child.delete runs on them, because a directory can only be deleted when it is empty.
     */
    private static void deleteDir(File dir) {
        if (dir == null || !dir.exists()) {
            return;
        }
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    deleteDir(child);
                }
                child.delete();
            }
        }
    }

    /**
     * A null or missing entry adds 0, which covers getExternalCacheDir returning null. Files add
     * their length, and directories add the sizes of their children recursively.
     */
    private static long dirSize(File dir) {
        if (dir == null || !dir.exists()) {
            return 0;
        }
        if (dir.isFile()) {
            return dir.length();
        }
        long size = 0;
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                size += dirSize(child);
            }
        }
        return size;
    }

    /**
     * 应用缓存目录大小（MB）。
     */
    public static double getCachehDataSize() {
        // Sums the internal and external cache directories and divides by 1024 twice: 3,145,728
        // bytes gives 3.0.
        return (dirSize(appContext().getCacheDir()) + dirSize(appContext().getExternalCacheDir())) / 1024.0 / 1024.0;
    }

    /**
     * 下载的活动资源大小（MB）。
     */
    public static double getFileDataSize() {
        // Measures the whole getCachePath root, including map styles, thumbnails and copied
        // photos.
        return dirSize(new File(getCachePath())) / 1024.0 / 1024.0;
    }

    public static void deleteCacheFile() {
        deleteDir(appContext().getCacheDir());
        deleteDir(appContext().getExternalCacheDir());
        // Clears the system cache directories and everything under the app's own cache root.
        deleteDir(new File(getCachePath()));
    }

    public static void deleteDbFile() {
        // getDatabasePath with any name gives a file inside the databases directory, so its parent
        // is that directory.
        File dbDir = appContext().getDatabasePath("x").getParentFile();
        deleteDir(dbDir);
    }

    public static String bytes2kb(long bytes) {
        // Picks the largest unit that fits and shows one decimal place: 1536 gives "1.5KB", and
        // 500 gives "500B" with no decimal.
        DecimalFormat format = new DecimalFormat("###.0");
        if (bytes >= 1024L * 1024 * 1024) {
            return format.format(bytes / 1024.0 / 1024.0 / 1024.0) + "GB";
        } else if (bytes >= 1024L * 1024) {
            return format.format(bytes / 1024.0 / 1024.0) + "MB";
        } else if (bytes >= 1024) {
            return format.format(bytes / 1024.0) + "KB";
        }
        return bytes + "B";
    }

    /**
     * 小端序的 4 字节整数（wav 文件头用）。
     */
    public static int bytesToInt(byte[] src, int offset) {
        // Reads four bytes starting at offset, lowest byte first: 1, 2, 0, 0 gives 1 + 2·256 =
        // 513. The caller must ensure offset + 3 is inside the array.
        return (src[offset] & 0xFF)
                | ((src[offset + 1] & 0xFF) << 8)
                | ((src[offset + 2] & 0xFF) << 16)
                | ((src[offset + 3] & 0xFF) << 24);
    }

    public static String getAppVersionName(Context context) {
        try {
            // Gives an empty string if the package cannot be found.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static boolean isCameraCanUse() {
        Camera camera = null;
        try {
            // Opening the camera and setting parameters on it fails if the camera is busy or
            // permission is missing. Camera.open returns null when there is no back camera, and
            // that failure is caught too, so it also gives false.
            camera = Camera.open();
            camera.setParameters(camera.getParameters());
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            // The camera is released in every case, so this check does not keep it locked.
            if (camera != null) {
                camera.release();
            }
        }
    }

    /**
     * 底部虚拟导航栏的高度（像素），不显示时为 0。
     */
    public static int isNavigationBarShow(Activity activity) {
        // Compares the full display size with the app's usable size. Real height 2340 and usable
        // height 2210 give 130. Taking the larger of the height and width gaps also covers a bar
        // on the side in landscape.
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics real = new DisplayMetrics();
        display.getRealMetrics(real);
        DisplayMetrics shown = new DisplayMetrics();
        display.getMetrics(shown);
        return Math.max(real.heightPixels - shown.heightPixels, real.widthPixels - shown.widthPixels);
    }

    /**
     * 由相册返回的 Uri 取图片文件的绝对路径。
     */
    public static String getImageAbsolutePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                String[] split = docId.split(":");
                // Only the primary volume is mapped. Other volumes, or a document id without a
                // colon, fall through to null.
                if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                try {
                    // Download document ids must be numeric; any other id gives null.
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
                    return queryDataColumn(context, contentUri, null, null);
                } catch (NumberFormatException e) {
                    return null;
                }
            } else if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                String[] split = docId.split(":");
                // Uses the part after the colon as the row id and always queries the image table,
                // whatever type is named before the colon.
                return queryDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        MediaStore.Images.Media._ID + "=?", new String[]{split.length > 1 ? split[1] : split[0]});
            }
            return null;
        }
        // Any other URI, such as a plain content URI, is queried for its data column directly.
        return queryDataColumn(context, uri, null, null);
    }

    private static String queryDataColumn(Context context, Uri uri, String selection, String[] args) {
        String column = MediaStore.Images.Media.DATA;
        // Returns the data column of the first row. No row, a null cursor or any exception gives
        // null; try-with-resources closes the cursor.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{column}, selection, args, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(column));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // ---------------------------------------------------------------- 位图

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            // A BitmapDrawable's bitmap is returned directly, without drawing.
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables with no intrinsic size report -1, such as a plain color, so both sides are
        // clamped to at least 1 and a color gives a 1×1 bitmap.
        int w = Math.max(1, drawable.getIntrinsicWidth());
        int h = Math.max(1, drawable.getIntrinsicHeight());
        // Opaque drawables use RGB_565, which takes half the memory; anything with transparency
        // needs ARGB_8888.
        Bitmap bitmap = Bitmap.createBitmap(w, h,
                drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    public static Bitmap adjustPhotoRotation(Bitmap bitmap, int degrees) {
        // A null bitmap, or any multiple of 360 including 0, returns the same bitmap. Negative
        // angles such as -90 are rotated.
        if (bitmap == null || degrees % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // Returns a new rotated bitmap with filtering on; the input bitmap is not changed.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    // ---------------------------------------------------------------- 图片加载

    public static void showLocalImage(Context context, ImageView imageView, int resId) {
        Glide.with(context).load(resId).into(imageView);
    }

    public static void showLocalCircleImage(Context context, ImageView imageView, int resId) {
        Glide.with(context).load(resId).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(imageView);
    }

    /**
     * 把本地图片设为视图背景。
     */
    public static void setViewBackground(Context context, View view, int resId) {
        view.setBackgroundResource(resId);
    }

    /**
     * 加载网络图片作为 ImageView 的背景，失败时用占位图。
     */
    public static void setViewBackground(Context context, ImageView view, String url, int placeholder) {
        // The placeholder is set first and replaced only when the load succeeds. There is no
        // failure handler, so on failure the placeholder stays.
        view.setBackgroundResource(placeholder);
        Glide.with(context).load(getImagePath(url, null, -1)).into(new CustomTarget<Drawable>() {
            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                view.setBackground(resource);
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholderDrawable) {
            }
        });
    }

    public static void showNetImage(Context context, ImageView imageView, String url) {
        // Uses the large default placeholder for both the loading state and errors.
        showNetImage(context, imageView, R.drawable.place_holder_big, url);
    }

    public static void showNetImage(Context context, ImageView imageView, int placeholder, String url) {
        // The same drawable is shown while loading and when the load fails.
        Glide.with(context).load(getImagePath(url, null, -1))
                .apply(new RequestOptions().placeholder(placeholder).error(placeholder))
                .into(imageView);
    }

    /**
     * 加载图片，结果交给 listener（可为 null）。
     */
    public static void showNetImage(Context context, ImageView imageView, String url, RequestListener<Drawable> listener) {
        Glide.with(context).load(getImagePath(url, null, -1))
                .apply(new RequestOptions().placeholder(R.drawable.place_holder_big).error(R.drawable.place_holder_big))
                .listener(listener)
                .into(imageView);
    }

    public static void showCircleNetImage(Context context, ImageView imageView, int placeholder, String url) {
        Glide.with(context).load(getImagePath(url, null, -1))
                .apply(RequestOptions.bitmapTransform(new CircleCrop()).placeholder(placeholder).error(placeholder))
                .into(imageView);
    }

    /**
     * style 与 size 同 getImagePath。
     */
    public static void showCircleNetImage(Context context, ImageView imageView, int placeholder, String url, String style, int size) {
        Glide.with(context).load(getImagePath(url, style, size))
                .apply(RequestOptions.bitmapTransform(new CircleCrop()).placeholder(placeholder).error(placeholder))
                .into(imageView);
    }

    /**
     * radius 为圆角半径（dp）。
     */
    public static void showRoundNetImage(Context context, ImageView imageView, int placeholder, String url, int radius) {
        // Converts dp to pixels and clamps the result to at least 1, since Glide's RoundedCorners
        // requires a positive radius.
        int px = Math.max(1, DensityUtil.dp2px(context, radius));
        Glide.with(context).load(getImagePath(url, null, -1))
                .apply(RequestOptions.bitmapTransform(new RoundedCorners(px)).placeholder(placeholder).error(placeholder))
                .into(imageView);
    }

    /**
     * 单张封面图（列表和加入页用）。
     */
    public static void showOneRadioImage(Context context, ImageView imageView, String url) {
        showNetImage(context, imageView, R.drawable.place_holder_big, url);
    }

    /**
     * 加载活动的图片，加载完成后告诉 listener 图片的宽高，以便调整视图大小。
     */
    public static void showNetImageWithListener(Context context, TripBean trip, ImageView imageView, int placeholder, String url, ImageLoadListener listener) {
        // Loads with no transformation and reports the loaded size through loadWithSize.
        loadWithSize(context, imageView, placeholder, getImagePath(url, null, -1), new RequestOptions(), listener);
    }

    /**
     * corners 为圆角半径（dp），0 表示直角。
     */
    public static void showNetImageWithCornersAndListener(Context context, ImageView imageView, int placeholder, String url, int corners, ImageLoadListener listener) {
        // corners of 0 or less means no transformation; a positive value is converted from dp to
        // pixels.
        RequestOptions options = corners > 0
                ? RequestOptions.bitmapTransform(new RoundedCorners(DensityUtil.dp2px(context, corners)))
                : new RequestOptions();
        loadWithSize(context, imageView, placeholder, getImagePath(url, null, -1), options, listener);
    }

    private static void loadWithSize(Context context, ImageView imageView, int placeholder, String url,
                                     RequestOptions options, ImageLoadListener listener) {
        Glide.with(context).load(url)
                .apply(options.placeholder(placeholder).error(placeholder))
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // Returning false lets Glide show the error drawable as usual. listener is
                        // not told about failures, so it only ever hears about successful loads.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        if (listener != null) {
                            // Reports the drawable's intrinsic size. Returning false afterwards
                            // lets Glide still put the image into imageView.
                            listener.onLoaded(resource.getIntrinsicWidth(), resource.getIntrinsicHeight());
                        }
                        return false;
                    }
                })
                .into(imageView);
    }

    /**
     * 全屏查看图片，从第 position 张开始。
     */
    public static void showImageInScreen(Context context, List<String> urls, ImageView srcView, int position) {
        // A null or empty list shows nothing.
        if (urls == null || urls.isEmpty()) {
            return;
        }
        List<Object> paths = new ArrayList<>();
        for (String url : urls) {
            // Every entry is resolved through getImagePath before it goes to the full-screen image
            // viewer.
            paths.add(getImagePath(url, null, -1));
        }
        new com.lxj.xpopup.XPopup.Builder(context)
                .asImageViewer(srcView, position, paths, null, new com.lxj.xpopup.util.SmartGlideImageLoader(R.drawable.place_holder_big))
                .show();
    }

    public static void setGenderImg(String gender, ImageView imageView) {
        // Accepts the English codes in any letter case, or the single Chinese characters; any
        // other value, including null, hides the icon.
        if ("MALE".equalsIgnoreCase(gender) || "男".equals(gender)) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(R.mipmap.male);
        } else if ("FEMALE".equalsIgnoreCase(gender) || "女".equals(gender)) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(R.mipmap.female);
        } else {
            imageView.setVisibility(View.GONE);
        }
    }

    /**
     * 长按图片时识别其中的二维码；结果在主线程回调。
     */
    public static void decodeQRCodeOnLongPress(Context context, Object data, QRDecodeCallback callback) {
        // A String is resolved through getImagePath; any other model is passed to Glide unchanged.
        Glide.with(context).asBitmap().load(data instanceof String ? getImagePath((String) data, null, -1) : data)
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                        // Photo mode is used because the input is a still image, not a camera
                        // frame.
                        HmsScanAnalyzerOptions options = new HmsScanAnalyzerOptions.Creator().setPhotoMode(true).create();
                        HmsScan[] scans = ScanUtil.decodeWithBitmap(context, bitmap, options);
                        // Only the first result is used, and only when it has non-empty text.
                        // Every other outcome reports status -1 with a null result.
                        if (scans != null && scans.length > 0 && scans[0] != null
                                && !StringUtils.isEmpty(scans[0].getOriginalValue())) {
                            callback.onDecodeResult(1000, scans[0]);
                        } else {
                            callback.onDecodeResult(-1, null);
                        }
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        // A failed image load also reports -1, so the callback is called whether
                        // or not the load succeeds.
                        callback.onDecodeResult(-1, null);
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }
                });
    }

    // ---------------------------------------------------------------- 地图

    /**
     * 活动的地图样式：样式文件在缓存目录的 MapStyle 下，文件不在时用默认样式。
     */
    public static CustomMapStyleOptions getMapCustomStyleOption(Context context, Integer mapStyle) {
        CustomMapStyleOptions options = new CustomMapStyleOptions();
        // A null or 0 style id means the default map style.
        if (mapStyle == null || mapStyle == 0) {
            return options.setEnable(false);
        }
        // Each style id has its own folder under MapStyle. Without style.data the style stays off,
        // even if the folder exists.
        String dir = getCachePath() + "/MapStyle/" + mapStyle + "/";
        File data = new File(dir + "style.data");
        if (!data.exists()) {
            return options.setEnable(false);
        }
        options.setEnable(true).setStyleDataPath(data.getAbsolutePath());
        File extra = new File(dir + "style_extra.data");
        // The extra style file is optional and is set only when it is present.
        if (extra.exists()) {
            options.setStyleExtraPath(extra.getAbsolutePath());
        }
        return options;
    }

    public static boolean checkMapAppsIsExist(Context context, String packageName) {
        try {
            // Any installed package counts; the app version is not checked.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 用已安装的地图应用（高德、百度、腾讯）从 from 导航到 to；from 为 null 时从当前位置出发。
     */
    public static void navigationTo(Activity activity, TTLocationBean from, TTLocationBean to) {
        // A null start becomes coordinates 0,0. Each opener treats 0,0 as no start, so the map app
        // begins at the current location. A real start at exactly 0,0 is treated the same way.
        double fromLat = from != null ? from.getLatitude() : 0;
        double fromLon = from != null ? from.getLongitude() : 0;
        String fromName = from != null ? from.getAddress() : "";
        // The packages are tried in a fixed order, and only the first one installed is launched.
        // to must not be null.
        if (checkMapAppsIsExist(activity, "com.autonavi.minimap")) {
            openGaoDeNavi(activity, fromLat, fromLon, fromName, to.getLatitude(), to.getLongitude(), to.getAddress());
        } else if (checkMapAppsIsExist(activity, "com.baidu.BaiduMap")) {
            openBaiDuNavi(activity, fromLat, fromLon, fromName, to.getLatitude(), to.getLongitude(), to.getAddress());
        } else if (checkMapAppsIsExist(activity, "com.tencent.map")) {
            openTencentMap(activity, fromLat, fromLon, fromName, to.getLatitude(), to.getLongitude(), to.getAddress());
        } else {
            ToastUtil.show("请先安装地图应用");
        }
    }

    public static void openGaoDeNavi(Context context, double sLat, double sLon, String sName, double dLat, double dLon, String dName) {
        StringBuilder uri = new StringBuilder("amapuri://route/plan?sourceApplication=")
                .append(context.getPackageName());
        if (sLat != 0 || sLon != 0) {
            // The start is added only when a coordinate is non-zero. Names are URI-encoded, and a
            // null name becomes empty.
            uri.append("&slat=").append(sLat).append("&slon=").append(sLon).append("&sname=").append(Uri.encode(sName == null ? "" : sName));
        }
        uri.append("&dlat=").append(dLat).append("&dlon=").append(dLon).append("&dname=").append(Uri.encode(dName == null ? "" : dName))
                .append("&dev=0&t=0");
        startMapApp(context, "com.autonavi.minimap", uri.toString());
    }

    public static void openBaiDuNavi(Context context, double sLat, double sLon, String sName, double dLat, double dLon, String dName) {
        StringBuilder uri = new StringBuilder("baidumap://map/direction?");
        if (sLat != 0 || sLon != 0) {
            // The start is omitted when both coordinates are 0. The destination is sent with
            // coord_type gcj02 and walking mode.
            uri.append("origin=latlng:").append(sLat).append(",").append(sLon).append("|name:").append(Uri.encode(sName == null ? "" : sName)).append("&");
        }
        uri.append("destination=latlng:").append(dLat).append(",").append(dLon).append("|name:").append(Uri.encode(dName == null ? "" : dName))
                .append("&coord_type=gcj02&mode=walking&src=").append(context.getPackageName());
        startMapApp(context, "com.baidu.BaiduMap", uri.toString());
    }

    public static void openTencentMap(Context context, double sLat, double sLon, String sName, double dLat, double dLon, String dName) {
        StringBuilder uri = new StringBuilder("qqmap://map/routeplan?type=walk");
        if (sLat != 0 || sLon != 0) {
            uri.append("&from=").append(Uri.encode(sName == null ? "" : sName)).append("&fromcoord=").append(sLat).append(",").append(sLon);
        } else {
            // With no start, this app is asked to use the current location explicitly instead of
            // leaving the start out.
            uri.append("&fromcoord=CurrentLocation");
        }
        uri.append("&to=").append(Uri.encode(dName == null ? "" : dName)).append("&tocoord=").append(dLat).append(",").append(dLon)
                .append("&referer=").append(context.getPackageName());
        startMapApp(context, "com.tencent.map", uri.toString());
    }

    private static void startMapApp(Context context, String packageName, String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // Setting the package makes sure the app that was checked for is the one that handles the
        // intent.
        intent.setPackage(packageName);
        if (!(context instanceof Activity)) {
            // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, or
            // startActivity throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            // Any launch failure, such as the app rejecting the URI, is shown as a toast instead
            // of crashing.
            ToastUtil.show("打开地图失败");
        }
    }
}
