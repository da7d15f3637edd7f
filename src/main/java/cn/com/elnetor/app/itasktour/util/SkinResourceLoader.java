/*
 * Loads skin assets from files under the app's external "skin" folder and applies them to views.
 * The active skin id is read from the MMKV "skin" store on every call, so a change to it takes
 * effect on the next call. Image and font paths resolve as skinDir/<skinId>/UI_config followed by
 * the given path, while the JSON config sits at skinDir/<id>/skinConfig.json. Missing image files
 * make views fall back to a gray background. The view setters catch and log any exception instead
 * of throwing.
 */
package cn.com.elnetor.app.itasktour.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.elnetor.app.itasktour.application.TasktourApplication;
import cn.com.elnetor.app.itasktour.funbase.SkinBean;
import cn.com.elnetor.app.itasktour.funbase.TripBean;

import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.FileUtils;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.tencent.mmkv.MMKV;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import config.AppConfig;

public class SkinResourceLoader {

    /**
     * Resolved once when the class is first loaded; every later path is built from this string.
     */
    private static final String skinDir = TasktourApplication.getInstance()
                            .getExternalFilesDir("skin")
                            .getPath();
    /**
     * Typefaces are held through weak references keyed by full file path, so the collector may
     * drop one and the next request reloads it from disk.
     */
    public static Map<String, WeakReference<Typeface>> typefaceCache = new HashMap<>(); // 缓存字体

    public static Bitmap loadSkinBitmap(String path) {
        int skinId = MMKV.mmkvWithID("skin").decodeInt("skinId");
        // The path argument is appended directly, so it needs a leading "/". For example, skin 3
        // and "/Global/bg.png" give skinDir/3/UI_config/Global/bg.png.
        String imgPath = skinDir + "/" + skinId + "/UI_config" + path;
        // decodeFile returns null for a missing or undecodable file, and that null is returned to
        // the caller.
        Bitmap bitmap = BitmapFactory.decodeFile(imgPath);
        return bitmap;
    }

    public static String readSkinConfig(long tripId) {
        String skinPath = TasktourApplication.getInstance()
                .getExternalFilesDir("skin")
                .getPath();
        // The id picks the folder directly, so loadSkinConfig passes a skin id here even though
        // the parameter is named tripId.
        String skinConfigPath = skinPath + "/" + tripId + "/skinConfig.json"; //皮肤配置路径
        File skinConfigFile = FileUtils.getFileByPath(skinConfigPath);
        String skinConfigJson = FileIOUtils.readFile2String(skinConfigFile);
        return skinConfigJson;
    }

    /**
     * 加载皮肤Drawable
     * @return  皮肤Drawable
     */
    public static Drawable loadSkinDrawable(String path)  {
        int skinId = MMKV.mmkvWithID("skin").decodeInt("skinId");
        String imgPath = skinDir + "/" + skinId + "/UI_config" + path;
        Bitmap bitmap = BitmapFactory.decodeFile(imgPath);
        // The drawable is built even when decodeFile returned null.
        return new BitmapDrawable(TasktourApplication.getInstance().getResources(), bitmap);
    }

    /**
     * 加載皮膚配置
     * @return 皮膚配置
     */
    public static SkinBean loadSkinConfig() {
        int skinId = MMKV.mmkvWithID("skin").decodeInt("skinId");
        String configJson = readSkinConfig(skinId);
        Gson gson = new Gson();
        // Gson parses the file text into a SkinBean, so the result depends on that file being
        // present and well-formed.
        return gson.fromJson(configJson, SkinBean.class);
    }

    /**
     * Runs only while the view is still reachable; it removes the drawable's callback and then
     * drops the weak reference.
     */
    private static void clearDrawableCallback(WeakReference weakReference, Drawable drawable) {
        if (weakReference.get() != null) {
            drawable.setCallback(null);
            weakReference.clear();
        }
    }

    /**
     * 设置背景皮肤
     */
    public static void setSkinBackground(View view, String imgUrl) {
        try {
            int skinId = MMKV.mmkvWithID("skin").decodeInt("skinId");
            File file = new File(skinDir + "/" + skinId + "/UI_config" + imgUrl);
            // Held weakly so that the posted clean-up task does not keep the view alive.
            WeakReference weakViewReference = new WeakReference(view);
            // Only an existing file is decoded; otherwise the view gets a plain gray background.
            if (file.exists()) {
                Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                Drawable drawable = new BitmapDrawable(view.getResources(), bitmap);
                // The callback is cleared through view.post, so it runs on the main thread after
                // the background has been set.
                view.setBackground(drawable);
                // 通过view.post在主线程清除drawable回调
                view.post(() -> clearDrawableCallback(weakViewReference, drawable));
            } else {
                view.setBackgroundColor(Color.GRAY);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
    * 设置图片皮肤
    */
    public static void setSkinImage(ImageView view, String imgUrl) {
        try {
            int skinId = MMKV.mmkvWithID("skin").decodeInt("skinId");
            //单独处理积分图标
            boolean bol = imgUrl.contains("/Global/score.png") || imgUrl.contains("/Game_missions/Story_plot/score_big.png");
            // The two score icons can be replaced by the current trip's own icon. This happens
            // only when that trip uses the active skin and has an icon value that is neither null,
            // "null" nor empty.
            if (bol) {
                TripBean trip = AppConfig.getInstance().currentTrip; //当前行程
                if (trip != null && trip.getSkinId() == skinId) {
                    String scoreIcon = trip.getTripConfigBean().getScoreIcon();
                    if (scoreIcon != null && !"null".equals(scoreIcon) && !"".equals(scoreIcon)) {
                        // Glide loads the trip icon asynchronously and caches it on disk; the
                        // early return skips the skin file.
                        Glide.with(TasktourApplication.getInstance()).asBitmap()
                                .load(CommonUtil.getImagePath(scoreIcon,null,-1))
                                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                                .into((ImageView) view);
                        return; //不走后面的逻辑
                    }
                }
            }
            File file = new File(skinDir + "/" + skinId + "/UI_config" + imgUrl);
            // RGB_565 stores two bytes per pixel instead of four but has no alpha channel, so
            // transparent areas do not stay transparent.
            if (file.exists()) {
                // 初始化BitmapFactory.Options
                BitmapFactory.Options options = new BitmapFactory.Options();
                // 使用RGB_565解码以减少内存占用
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                // 解码图片文件为Bitmap
                Bitmap bitmap = BitmapFactory.decodeFile(file .getAbsolutePath(), options);
                WeakReference weakViewReference = new WeakReference(view);
                WeakReference weakbBmReference = new WeakReference(bitmap);
                // The view parameter and the bitmap local still hold strong references here, so
                // both get() calls return live objects.
                ImageView imageView = (ImageView) weakViewReference.get();
                if (imageView != null) {
                    imageView.setImageBitmap((Bitmap) weakbBmReference.get());
                }
                // 清空弱引用
                weakbBmReference.clear();
                weakViewReference.clear();
            } else {
                // A missing image file sets a gray background rather than clearing the image.
                view.setBackgroundColor(Color.GRAY);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 应用皮肤文本
     */
    public static void applySkinText(TextView textView, String fontPath, String fontColor) {
        try {
            int skinId = MMKV.mmkvWithID("skin").decodeInt("skinId");
            // 应用字体
            if (!StringUtils.isEmpty(fontPath)) {
                // The cache key is this full path, so the same font under two different skin ids
                // is cached twice.
                String path = skinDir + "/" + skinId + "/UI_config" + fontPath;
                Typeface typeface = null;
                if (typefaceCache.containsKey(path)) {
                    WeakReference<Typeface> typefaceRef = typefaceCache.get(path);
                    if (typefaceRef != null) {
                        typeface = typefaceRef.get();
                    }
                }
                // Reached on a cache miss or when the weak reference was already cleared; a
                // missing font file leaves the current typeface unchanged.
                if (typeface == null) {
                    try {
                        File fontFile = new File(path);
                        if (fontFile.exists()) {
                            typeface = Typeface.createFromFile(fontFile);
                            typefaceCache.put(path, new WeakReference<>(typeface));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (typeface != null) {
                    textView.setTypeface(typeface);
                }
            }
            // 应用字体颜色
            if (!StringUtils.isEmpty(fontColor)) {
                // parseColor throws on a malformed color string, and the outer catch logs it. The
                // font applied earlier stays in place.
                textView.setTextColor(Color.parseColor(fontColor));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
