/*
 * Keeps bitmaps in memory keyed by URI string, in size-bounded LRU caches that getInstance creates
 * lazily, one per slot, each capped at a fraction of the VM's maximum heap. Callers store and
 * fetch with save and get; entries are weighed in bytes, so each cap is a byte budget. Each cache
 * registers with MemoryManager when it is built, reports its byte total through onGetMemory and
 * drops everything in onLowMemory. The class also builds default head bitmaps once, in static
 * fields shared by every instance and guarded by one lock, with grayscale variants for the offline
 * state. clearCache empties the existing caches, and recycleCache also drops the instances so that
 * the next getInstance builds fresh ones.
 */
package com.alibaba.mobileim.utility;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import androidx.collection.LruCache;
import android.text.TextUtils;

import com.alibaba.mobileim.YWChannel;
import com.alibaba.mobileim.aop.AdviceObjectInitUtil;
import com.alibaba.mobileim.aop.AspectHeadImage;
import com.alibaba.mobileim.aop.BaseAdvice;
import com.alibaba.mobileim.aop.PointCutEnum;
import com.alibaba.sdk.android.R;

/**
 * IM需要用到的一些缓存，Bitmap缓存.
 *
 */
public class IMBitmapCache extends AspectHeadImage implements MemoryManager.MemoryManagerListener {


    /**
     * Type codes for getInstance; any other value falls to the anonymous cache slot.
     */
    public static final int HEAD_CACHE = 1;
    public static final int IMAGE_CACHE = 2;
    public static final int ROUND_HEAD_CACHE = 3;
    public static final int CIRCLE_HEAD_CACHE = 4;
    
    private BaseAdvice advice = AdviceObjectInitUtil.initAdvice(PointCutEnum.CHATTING_FRAGMENT_POINTCUT, this);
    private BaseAdvice uiAdvice = AdviceObjectInitUtil.initAdvice(PointCutEnum.CHATTING_FRAGMENT_UI_POINTCUT, this);

    /**
     * Lazily created singletons, one per slot, set by getInstance and reset to null by
     * recycleCache.
     */
    private static IMBitmapCache headCache;
    private static IMBitmapCache imageCache;
    private static IMBitmapCache anonymousCache;
    private static IMBitmapCache roundHeadCache;
    private static IMBitmapCache circleHeadCache;
    private LruCache<String, Bitmap> mBitmaps;
    private int mCacheType;
    private int defaultHeadImageResId;// 默认头像

    private IMBitmapCache(int memCacheSize, int cacheType) {

        // The cap memCacheSize is compared against the sum of sizeOf over all entries, so it is a
        // byte budget; a put that pushes the total past it evicts least recently used entries
        // first.
        mBitmaps = new LruCache<String, Bitmap>(memCacheSize) {
            @SuppressLint("NewApi")
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // 重写此方法来衡量每张图片的大小，默认返回图片数量。
                int byteCountType = 0;
                // Bitmap.getByteCount exists from API level 12; older releases compute the same
                // figure as bytes per row times rows. For example, a 100x100 ARGB_8888 bitmap
                // weighs 400 x 100 = 40,000 bytes.
                if (Build.VERSION.SDK_INT >= 12) {
                    byteCountType = bitmap.getByteCount();
                } else {
                    byteCountType = bitmap.getRowBytes() * bitmap.getHeight();
                }
                return byteCountType;
            }
        };
        // Registers under a key built from the type, such as BitmapCache1 for HEAD_CACHE, so each
        // cache gets its own listener entry.
        MemoryManager.getInstance().addListener("BitmapCache" + cacheType, this);
        mCacheType = cacheType;
    }

    public int getCacheType() {
        return mCacheType;
    }

    public void setCacheType(int cacheType) {
        mCacheType = cacheType;
    }

    /**
     * Synchronized on the class so that two threads cannot both see a null slot and build two
     * caches. With a 256 MB heap, HEAD_CACHE and the default slot get 8 MB and the other types get
     * 16 MB.
     */
    public static synchronized IMBitmapCache getInstance(int type) {
        switch (type) {
        case HEAD_CACHE:
            if (headCache == null) {
                // Get max available VM memory, exceeding this amount will
                // throw an
                // OutOfMemory exception.
                final int maxMemory = (int) Runtime.getRuntime().maxMemory();
                // 加入LRUCache，使用LRU算法的缓存，移除最近最少使用的对象
                // Use 1/32th of the available memory for this memory cache.
                final int cacheSize = maxMemory / 32;
                headCache = new IMBitmapCache(cacheSize, type);
            }
            return headCache;
        // IMAGE_CACHE and CIRCLE_HEAD_CACHE share the circleHeadCache slot, so both return one
        // instance whose mCacheType and listener key come from whichever type was requested first.
        case CIRCLE_HEAD_CACHE:
        case IMAGE_CACHE:
            if (circleHeadCache == null) {
                final int maxMemory = (int) Runtime.getRuntime().maxMemory();
                final int cacheSize = maxMemory / 16;
                circleHeadCache = new IMBitmapCache(cacheSize, type);
            }
            
            return circleHeadCache;
        case ROUND_HEAD_CACHE:
            if (roundHeadCache == null) {
                // Get max available VM memory, exceeding this amount will
                // throw an
                // OutOfMemory exception.
                final int maxMemory = (int) Runtime.getRuntime().maxMemory();
                // 加入LRUCache，使用LRU算法的缓存，移除最近最少使用的对象
                // Use 1/16th of the available memory for this memory cache.
                final int cacheSize = maxMemory / 16;
                roundHeadCache = new IMBitmapCache(cacheSize, type);
            }

            return roundHeadCache;
        default:
            if (anonymousCache == null) {
                // Get max available VM memory, exceeding this amount will
                // throw an
                // OutOfMemory exception.
                final int maxMemory = (int) Runtime.getRuntime().maxMemory();
                // 加入LRUCache，使用LRU算法的缓存，移除最近最少使用的对象
                // Use 1/32th of the available memory for this memory cache.
                final int cacheSize = maxMemory / 32;
                anonymousCache = new IMBitmapCache(cacheSize, type);
            }
            return anonymousCache;

        }
    }

    /***
     * 保存
     * @param uri
     * @param bitmap
     */
    public synchronized void save(String uri, Bitmap bitmap) {
        // Empty URIs and null bitmaps are ignored silently. Saving an existing URI replaces its
        // bitmap and may evict older entries to stay within the byte budget.
        if (!TextUtils.isEmpty(uri) && bitmap != null) {
            mBitmaps.put(uri, bitmap);
        }

    }

    /***
     * 读取
     * @param uri
     */
    public synchronized Bitmap get(String uri) {
        if (!TextUtils.isEmpty(uri)) {
            // A hit also marks the entry as most recently used; misses and empty URIs return null.
            return mBitmaps.get(uri);
        }
        return null;

    }

    private synchronized void clear() {
        mBitmaps.evictAll();
    }

    /**
     * These are static, so the defaults are shared by every cache instance. They are volatile so
     * that the unlocked null checks in the getters see a fully published bitmap.
     */
    private static volatile  Bitmap defaultHead;//默认头像
    private static volatile  Bitmap defaultTribeHead;//默认群头像
    private static volatile  Bitmap offlineDefaultHead;//离线时的灰色默认头像
    private static volatile  Bitmap offlineDefaultTribeHead;//离线时的灰色默认群头像
    private static volatile  Bitmap defaultRoomHead;//群头像
    private static final Object myLock = new Object();

    /**
     * Double-checked locking: the outer check skips the lock once both bitmaps exist, and the
     * inner checks stop a second thread from repeating the decode. The shape chosen on the first
     * build is kept afterwards. If decoding fails, both fields stay null, null is returned, and
     * the next call tries again.
     */
    public Bitmap getDefaultHead(boolean isOnline) {
        if (defaultHead == null || offlineDefaultHead == null) {
            synchronized (myLock) {
                if (defaultHead == null) {
                    Bitmap buffer;
                    // 0 is never a valid Android resource id, so it selects the bundled default
                    // drawable.
                    if (getDefaultHeadImageResId() == 0) {
                        buffer = BitmapFactory.decodeResource(YWChannel.getApplication().getResources(),
                                R.drawable.aliwx_head_default);
                    } else {
                        buffer = BitmapFactory.decodeResource(YWChannel.getApplication().getResources(), getDefaultHeadImageResId());
                    }
                    if (buffer != null) {
                        if (isNeedRoundRectHead()) {
                            defaultHead = IMImageUtils.getRoundBitmap(buffer, buffer.getWidth() / 2, getRoundRectRadius());
                        } else{
                            defaultHead = IMImageUtils.getCircleBitmap(buffer, buffer.getWidth() / 2);
                        }
                        buffer.recycle();
                    }
                }
                // The gray variant is derived from the already cropped head so both have the same
                // shape, and it is only built once the colored one exists.
                if (offlineDefaultHead == null && defaultHead != null) {
                    offlineDefaultHead = IMImageUtils.toGrayscale(defaultHead);
                }
            }
        }
        return isOnline ? defaultHead : offlineDefaultHead;
    }
    
    /**
     * The same lazy build as getDefaultHead, using the tribe drawable and with no custom resource
     * option.
     */
    public Bitmap getDefaultTribeHead(boolean isOnline) {
        if (defaultTribeHead == null || offlineDefaultTribeHead == null) {
            synchronized (myLock) {
                if (defaultTribeHead == null) {
                    Bitmap buffer;
                    buffer = BitmapFactory.decodeResource(YWChannel.getApplication().getResources(), R.drawable.aliwx_tribe_head_default);
                    if (buffer != null) {
                        if (isNeedRoundRectHead()) {
                            defaultTribeHead = IMImageUtils.getRoundBitmap(buffer, buffer.getWidth() / 2, getRoundRectRadius());
                        } else{
                            defaultTribeHead = IMImageUtils.getCircleBitmap(buffer, buffer.getWidth() / 2);
                        }
                        buffer.recycle();
                    }
                }
                if (offlineDefaultTribeHead == null && defaultTribeHead != null) {
                    offlineDefaultTribeHead = IMImageUtils.toGrayscale(defaultTribeHead);
                }
            }
        }
        return isOnline ? defaultTribeHead : offlineDefaultTribeHead;
    }


    /**
     * Built like the tribe head but with no offline variant, so a single null check covers it.
     */
    public Bitmap getDefaultRoomHead() {
        if (defaultRoomHead == null) {
            synchronized (myLock) {
                if (defaultRoomHead == null) {
                    Bitmap buffer;
                    buffer = BitmapFactory.decodeResource(YWChannel.getApplication().getResources(), R.drawable.aliwx_room_head_default);
                    if (buffer != null) {
                        if (isNeedRoundRectHead()) {
                            defaultRoomHead = IMImageUtils.getRoundBitmap(buffer, buffer.getWidth() / 2, getRoundRectRadius());
                        } else{
                            defaultRoomHead = IMImageUtils.getCircleBitmap(buffer, buffer.getWidth() / 2);
                        }
                        buffer.recycle();
                    }
                }
            }
        }
        return defaultRoomHead;
    }

    /**
     * Empties every cache created so far but keeps the instances, so later saves reuse the same
     * budgets.
     */
    public static synchronized void clearCache() {
        if (headCache != null) {
            headCache.clear();
        }
        if (imageCache != null) {
            imageCache.clear();
        }
        if (anonymousCache != null) {
            anonymousCache.clear();
        }
        if (roundHeadCache != null) {
            roundHeadCache.clear();
        }
        if (circleHeadCache != null) {
            circleHeadCache.clear();
        }
    }

    /**
     * 获取内存管理返回占用内存大小（单位：Bytes）
     * 
     * @return 当前占用内存大小
     */
    @Override
    public synchronized int onGetMemory() {
        if (mBitmaps != null) {
            // LruCache.size returns the summed sizeOf values, so this is the number of bytes
            // currently held, not an entry count.
            return mBitmaps.size();
        }
        return 0;
    }

    /**
     * 内存不足时，释放缓存
     */
    @Override
    public synchronized void onLowMemory() {
        if (mBitmaps != null) {
            mBitmaps.evictAll();
        }
    }
    
    /**
     * Order matters: the caches are emptied before the references are dropped, and the next
     * getInstance call then builds new caches.
     */
    public static synchronized void recycleCache() {
        clearCache();
        headCache = null;
        imageCache = null;
        anonymousCache = null;
        roundHeadCache = null;
        circleHeadCache = null;
    }
}
