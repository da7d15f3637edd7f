/*
 * Shows a remote image in an ImageView through Glide and keeps a copy on disk for each chat. Each
 * of the three public loaders names the local file after the URL's last path segment, in a chatID
 * subfolder under the app's external "resource" directory. If that file exists, it is shown
 * directly. Otherwise Glide downloads the image to a file, shows that file and then hands it to
 * copyFile, so the next call finds it locally. The loaders differ in how they pick the
 * placeholder, the error image and the transformation, and in what they do when the download
 * fails.
 */
package cn.com.elnetor.app.itasktour.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import cn.com.elnetor.app.itasktour.R;

public class ImageLoader  {

    /**
     * Loads url with a white circle border of width 2 and placeholder and error images given as
     * resource ids. An empty url returns before any request, so the view keeps what it showed. The
     * download fetches the address built by CommonUtil.getImagePath, but the cache lookup depends
     * only on the raw url's last segment.
     */
    @SuppressLint("CheckResult")
    public static void loadImageWithPlaceholder(
            Context context,
            long chatID,
            final ImageView imageView,
            String url,
            int placeholderResourceId,
            int errorResourceId) {
        if (StringUtils.isEmpty(url)) {
            return;
        }


        // 创建一个RequestOptions实例，并使用它来设置占位符图片
        final int placeHolder_loading = placeholderResourceId;

        // Everything after the last slash becomes the file name. For a url ending in
        // "/img/pic.gif" and chatID 42 this gives pic.gif and the path
        // <external>/resource/42/pic.gif. A url with no slash gives lastIndexOf -1, so the whole
        // url becomes the name. Any query string is kept in the name.
        String subStringUrl = url.substring(url.lastIndexOf("/") + 1);
        String filePath = context.getExternalFilesDir("resource").getPath() + "/" + chatID;
        String path = filePath + "/" + subStringUrl;

        // The cached-file branch, the download request and the display after download all share
        // this one options object, so a change here affects all three.
        com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions()
                .placeholder(placeHolder_loading)
                .transform(new CircleBorderTransformation(context, 2, context.getResources().getColor(R.color.white)))
                .error(errorResourceId)
               ;

        // 如果缓存中有图片，直接使用
        File cacheFile = new File(path);
        // A hit is decided only by whether the file exists, not by its age or size. The suffix
        // test is case-sensitive and has no dot, so "pic.GIF" loads as a still bitmap, while any
        // name ending in gif loads as an animation.
        if (com.blankj.utilcode.util.FileUtils.isFileExists(cacheFile)) {
            // 如果图片在缓存中，直接加载
            if (path.endsWith("gif")) {
                com.bumptech.glide.Glide.with(context)
                        .asGif()
                        .load(cacheFile)
                        .apply(options)
                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC)
                        .into(imageView);
            } else {
                com.bumptech.glide.Glide.with(context)
                        .asBitmap()
                        .load(cacheFile)
                        .apply(options)
                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC)
                        .into(imageView);
            }

        } else {
            // Adds skipMemoryCache to a copy of the display options for the download step only.
            // The later display requests use options and can still use the memory cache.
            com.bumptech.glide.request.RequestOptions downloadOptions = new com.bumptech.glide.request.RequestOptions()
                    .apply(options)
                    .skipMemoryCache(true);

            // downloadOnly hands back the fetched file without decoding it, so the file can be
            // both shown and copied. The placeholder and error set on this request go to the
            // SimpleTarget, not the view, so the view shows neither while downloading. It changes
            // only in onResourceReady or in the failure fallback.
            com.bumptech.glide.Glide.with(context)
                    .load(CommonUtil.getImagePath(url, null, -1))
                    .apply(downloadOptions)
                    .downloadOnly(new com.bumptech.glide.request.target.SimpleTarget<File>() {
                        // The display requests here load resource, the file Glide downloaded,
                        // because the chat-folder copy does not exist yet at this point.
                        @Override
                        public void onResourceReady(@NonNull File resource, @Nullable com.bumptech.glide.request.transition.Transition<? super File> transition) {
                            // 加载图片并设置到ImageView
                            if (path.endsWith("gif")) {
                                com.bumptech.glide.Glide.with(context)
                                        .asGif()
                                        .load(resource)
                                        .apply(options)
                                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC)
                                        .into(imageView);

                            } else {
                                com.bumptech.glide.Glide.with(context)
                                        .asBitmap()
                                        .load(resource)
                                        .apply(options)
                                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC)
                                        .into(imageView);

                            }
                            // The copy starts after display is requested. The chat directory is
                            // created if missing. A failed copy is only printed, and
                            // the next call downloads again.
                            copyFile(resource, filePath, subStringUrl);

                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);

                            // Failure falls back to placeholderResourceId with the border, not to
                            // errorResourceId.
                            com.bumptech.glide.Glide.with(context)
                                    .asBitmap()
                                    .load(placeholderResourceId)
                                    .transform(new CircleBorderTransformation(context, 2, context.getResources().getColor(R.color.white)))
                                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC)
                                    .into(imageView);

                        }
                    });
        }
    }

    /**
     * Follows the same flow as loadImageWithPlaceholder, with three differences. Placeholder and
     * error images are looked up by name through SkinResourceLoader. A corner radius replaces the
     * circle border. The raw url is downloaded.
     */
    @SuppressLint("CheckResult")
    public static void loadImageWithDrawables(
            Context context,
            long chatID,
            final ImageView imageView,
            String url,
            String placeholderResourceIdName,
            String errorResourceIdName, int cornerRadius
    ) {


        String subStringUrl = url.substring(url.lastIndexOf("/") + 1);
        String filePath = context.getExternalFilesDir("resource").getPath() + "/" + chatID;
        String path = filePath + "/" + subStringUrl;


        Drawable placeholderDrawable = SkinResourceLoader.loadSkinDrawable(placeholderResourceIdName);
        Drawable errorDrawable = SkinResourceLoader.loadSkinDrawable(errorResourceIdName);


        com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions()
                .placeholder(placeholderDrawable)
                .error(errorDrawable);

        // Only a positive radius adds RoundedCorners; 0 or a negative value leaves the corners
        // square. The returned options are ignored, so this relies on the fresh RequestOptions
        // being changed in place, which is why CheckResult is suppressed.
        if (cornerRadius > 0) {
            options.transform(new RoundedCorners(cornerRadius));
        }


        // 如果缓存中有图片，直接使用
        File cacheFile = new File(path);
        if (com.blankj.utilcode.util.FileUtils.isFileExists(cacheFile)) {
            // 如果图片在缓存中，直接加载
            if (path.endsWith("gif")) {
                com.bumptech.glide.Glide.with(context)
                        .asGif()
                        .load(cacheFile)
                        .apply(options)
                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC)
                        .into(imageView);
            } else {
                com.bumptech.glide.Glide.with(context)
                        .asBitmap()
                        .load(cacheFile)
                        .apply(options)
                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC)
                        .into(imageView);
            }
        } else {
            com.bumptech.glide.request.RequestOptions downloadOptions = new com.bumptech.glide.request.RequestOptions()
                    .apply(options)
                    .skipMemoryCache(true);

            com.bumptech.glide.Glide.with(context)
                    .load(url)
                    .apply(downloadOptions)
                    .downloadOnly(new com.bumptech.glide.request.target.SimpleTarget<File>() {

                        // This only calls the superclass and loads no fallback image, so after a
                        // failed download the view keeps its earlier content.
                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);
                        }

                        @Override
                        public void onResourceReady(@NonNull File resource, @Nullable com.bumptech.glide.request.transition.Transition<? super File> transition) {
                            // 加载图片并设置到ImageView
                            if (path.endsWith("gif")) {
                                com.bumptech.glide.Glide.with(context)
                                        .asGif()
                                        .load(resource)
                                        .apply(options)
                                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC)
                                        .into(imageView);
                            } else {
                                com.bumptech.glide.Glide.with(context)
                                        .asBitmap()
                                        .load(resource)
                                        .apply(options)
                                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC)
                                        .into(imageView);
                            }
                            // Display is requested before the copy, as in the first loader. A
                            // failed copy only means the next call downloads again.
                            copyFile(resource, filePath, subStringUrl);

                        }
                    });
        }
    }


    /**
     * Works like loadImageWithDrawables but takes resource ids. On download failure it loads
     * placeholderResourceId into the view without rounded corners, because that fallback request
     * does not apply options.
     */
    @SuppressLint("CheckResult")
    public static void loadRoundedImage(
            Context context,
            long chatID,
            final ImageView imageView,
            String url,
            int placeholderResourceId,
            int errorResourceId, int cornerRadius
    ) {


        String subStringUrl = url.substring(url.lastIndexOf("/") + 1);
        String filePath = context.getExternalFilesDir("resource").getPath() + "/" + chatID;
        String path = filePath + "/" + subStringUrl;


        com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions()
                .placeholder(placeholderResourceId)
                .error(errorResourceId);

        // Same rule as the other radius check: a value of 0 or below skips rounding, and options
        // is changed in place.
        if (cornerRadius > 0) {
            options.transform(new RoundedCorners(cornerRadius));
        }


        // 如果缓存中有图片，直接使用
        File cacheFile = new File(path);
        if (com.blankj.utilcode.util.FileUtils.isFileExists(cacheFile)) {
            // 如果图片在缓存中，直接加载
            if (path.endsWith("gif")) {
                com.bumptech.glide.Glide.with(context)
                        .asGif()
                        .load(cacheFile)
                        .apply(options)
                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC)
                        .into(imageView);
            } else {
                com.bumptech.glide.Glide.with(context)
                        .asBitmap()
                        .load(cacheFile)
                        .apply(options)
                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC)
                        .into(imageView);
            }
        } else {
            com.bumptech.glide.request.RequestOptions downloadOptions = new com.bumptech.glide.request.RequestOptions()
                    .apply(options)
                    .skipMemoryCache(true);

            com.bumptech.glide.Glide.with(context)
                    .load(url)
                    .apply(downloadOptions)
                    .downloadOnly(new com.bumptech.glide.request.target.SimpleTarget<File>() {
                        @Override
                        public void onResourceReady(@NonNull File resource, @Nullable com.bumptech.glide.request.transition.Transition<? super File> transition) {
                            // 加载图片并设置到ImageView
                            if (path.endsWith("gif")) {
                                com.bumptech.glide.Glide.with(context)
                                        .asGif()
                                        .load(resource)
                                        .apply(options)
                                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC)
                                        .into(imageView);
                            } else {
                                com.bumptech.glide.Glide.with(context)
                                        .asBitmap()
                                        .load(resource)
                                        .apply(options)
                                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC)
                                        .into(imageView);
                            }
                            copyFile(resource, filePath, subStringUrl);

                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);
                            com.bumptech.glide.Glide.with(context)
                                    .asBitmap()
                                    .load(placeholderResourceId)
                                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC)
                                    .into(imageView);
                        }
                    });
        }
    }


    /**
     * Copies file to saveFilePath/fileName, creating the folder first and overwriting any existing
     * file with that name. Errors are caught and printed and never thrown, so callers get no sign
     * that the copy failed.
     */
    public static void copyFile(File file, String saveFilePath, String fileName) {
        File dir = new File(saveFilePath);
        // The mkdirs result is not checked. If the folder already exists, the call returns false
        // and the copy goes ahead. If the folder cannot be created, opening the output stream
        // fails and control reaches the catch.
        dir.mkdirs();
        File destFile = new File(dir, fileName);

        InputStream is = null;
        OutputStream os = null;
        try {
            is = new FileInputStream(file);
            os = new FileOutputStream(destFile);
            // Copies in 1 KB chunks; read returns -1 at end of file, which ends the loop.
            byte[] buffer = new byte[1024];
            int length;
            while ((length = is.read(buffer)) > 0) {
                os.write(buffer, 0, length);
            }
            os.flush();
            os.close();
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
            // The output is closed before the delete. os is non-null only once the destination has
            // been opened, so a failure while opening deletes nothing. A failure during the copy
            // removes the partial file, which would otherwise count as a cache hit next time.
            closeQuietly(os);
            if (os != null) {
                destFile.delete();
            }
        } finally {
            // Runs after both success and failure. The streams may already be closed, and
            // closeQuietly absorbs the repeated close.
            closeQuietly(os);
            closeQuietly(is);
        }

    }

    /**
     * Accepts null and swallows any exception from close, so cleanup can never throw over an
     * earlier error.
     */
    private static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (Exception ignored) {
        }
    }

}
