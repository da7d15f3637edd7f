/*
 * Holds one process-wide sound player built from a SoundPool and the device vibrator. The private
 * constructor needs an Activity context, routes the volume keys to the music stream and queues
 * twenty-six raw sounds into a static map keyed by the numeric constants. getInstance creates this
 * object once, with double-checked locking. Callers either play a preloaded sound by key, or load
 * any raw resource with loadSound, which plays it once loading completes. release clears the
 * singleton and frees the pool, so a later getInstance builds a fresh one.
 */
package cn.com.elnetor.app.itasktour.util;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

import cn.com.elnetor.app.itasktour.R;

import java.util.HashMap;
import java.util.Map;

public class SoundManager {

    /**
     * 按键音
     */
    private static final int SOUND_BUTTON = 1;
    /**
     * 科技感音1
     */
    private static final int SOUND_KEJI = 2;
    /**
     * 科技感鬼灵
     */
    private static final int SOUND_SOUL = 3;
    /**
     * 科技滴滴
     */
    private static final int SOUND_DIDI = 4;
    /**
     * 雷达扫描
     */
    private static final int SOUND_RADAR = 5;
    /**
     * 菜单按键
     */
    private static final int SOUND_BUTTON_INNER = 6;
    private static final int SOUND_DIG_GOLD = 7;
    /**
     * 雷达循环声
     */
    private static final int SOUND_DIG_LOOP = 8;
    private static final int SOUND_DIG_NONE = 9;
    /**
     * 扫描本地地图
     */
    private static final int SOUND_SCAN_MAP = 10;
    /**
     * 领取赏金任务
     */
    private static final int SOUND_GET_TASK = 11;
    private static final int SOUND_MEETING = 12;
    /**
     * 城市爆炸
     */
    private static final int SOUND_EXPLOSION = 13;
    private static final int SOUND_FIND = 14;
    private static final int SOUND_TREASURE = 15;
    /**
     * 装备
     */
    private static final int SOUND_EQUIP = 16;
    /**
     * 修理
     */
    private static final int SOUND_REPAIR = 17;
    /**
     * 隐身
     */
    private static final int SOUND_HIDE = 18;
    private static final int SOUND_SHARE = 19;
    /**
     * 合成
     */
    private static final int SOUND_MAKE = 20;
    private static final int SOUND_FENCE = 21;
    /**
     * 任务按键
     */
    private static final int SOUND_TASK_CLICK = 22;
    private static final int SOUND_TASK_SUCCESS = 23;
    private static final int SOUND_TASK_FAIL = 24;
    private static final int SOUND_TASK_LOCK = 25;
    /**
     * 合成
     */
    private static final int SOUND_SYNTHETIC = 26;

    /**
     * The map is static but filled by the constructor, mapping each SOUND_ constant to the sample
     * id that load returned.
     */
    private static Map<Integer, Integer> soundIds;

    /**
     * Sample id last returned by loadSound; it is zero until the first load, and loadSound treats
     * zero as nothing to unload.
     */
    private int loadedSoundId;

    private int currentResId;

    private Context context;

    private AudioManager audioManager;

    private SoundPool soundPool;

    private Vibrator vibrator;

    /**
     * volatile so the double-checked lock in getInstance cannot publish a half-built instance.
     */
    private static volatile SoundManager instance;

    /**
     * 私有化 创建新对象
     *
     * @param context
     */
    private SoundManager(Context context) {
        // The context must be an Activity, or the cast below throws ClassCastException; it is kept
        // for the instance's whole life.
        this.context = context;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        ((Activity) this.context).setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // At most 25 streams play at once.
        soundPool = new SoundPool.Builder().setMaxStreams(25).build();
        soundIds = new HashMap<>();
        // load returns a sample id at once and loads in the background, so a play call made before
        // loading finishes can be silent.
        soundIds.put(SOUND_BUTTON, soundPool.load(this.context, R.raw.button_click, 1));
        soundIds.put(SOUND_KEJI, soundPool.load(this.context, R.raw.keji, 1));
        soundIds.put(SOUND_SOUL, soundPool.load(this.context, R.raw.soul, 1));
        soundIds.put(SOUND_DIDI, soundPool.load(this.context, R.raw.didi, 1));
        soundIds.put(SOUND_RADAR, soundPool.load(this.context, R.raw.radar_load, 1));
        soundIds.put(SOUND_BUTTON_INNER,
                soundPool.load(this.context, R.raw.button_click_inner, 1));
        soundIds.put(SOUND_DIG_GOLD, soundPool.load(this.context, R.raw.put_mine, 1));
        soundIds.put(SOUND_DIG_LOOP, soundPool.load(this.context, R.raw.radar_sound, 1));
        soundIds.put(SOUND_DIG_NONE, soundPool.load(this.context, R.raw.new_tracker_add, 1));
        soundIds.put(SOUND_SCAN_MAP, soundPool.load(this.context, R.raw.scan_grid_sound, 1));
        soundIds.put(SOUND_GET_TASK, soundPool.load(this.context, R.raw.receive_job, 1));
        soundIds.put(SOUND_MEETING, soundPool.load(this.context, R.raw.explosion, 1));
        soundIds.put(SOUND_EXPLOSION, soundPool.load(this.context, R.raw.boom_guzhang, 1));
        soundIds.put(SOUND_FIND, soundPool.load(this.context, R.raw.detected, 1));
        soundIds.put(SOUND_TREASURE, soundPool.load(this.context, R.raw.metal, -1));
        soundIds.put(SOUND_EQUIP, soundPool.load(this.context, R.raw.equip_sound, -1));
        soundIds.put(SOUND_REPAIR, soundPool.load(this.context, R.raw.repair_sound, -1));
        soundIds.put(SOUND_HIDE, soundPool.load(this.context, R.raw.hide_visibility, -1));
        soundIds.put(SOUND_SHARE, soundPool.load(this.context, R.raw.put_package, -1));
        soundIds.put(SOUND_MAKE, soundPool.load(this.context, R.raw.equip_make_sound, -1));
        soundIds.put(SOUND_FENCE, soundPool.load(this.context, R.raw.out_game_fence, -1));
        soundIds.put(SOUND_TASK_CLICK, soundPool.load(this.context, R.raw.task_click, -1));
        soundIds.put(SOUND_TASK_SUCCESS, soundPool.load(this.context, R.raw.task_success, -1));
        soundIds.put(SOUND_TASK_FAIL, soundPool.load(this.context, R.raw.task_fail, -1));
        soundIds.put(SOUND_TASK_LOCK, soundPool.load(this.context, R.raw.task_lock, -1));
        soundIds.put(SOUND_SYNTHETIC, soundPool.load(this.context, R.raw.synthetic, -1));
        initVibrator();
    }

    /**
     * 创建单例对象
     *
     * @param context
     */
    public static SoundManager getInstance(Context context) {
        // Only the first call's context is used; later calls ignore their argument until release
        // clears the instance.
        if (instance == null) {
            synchronized (SoundManager.class) {
                if (instance == null) {
                    instance = new SoundManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * 初始化  震动管理器
     */
    private void initVibrator() {
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    /**
     * Plays, once and at full volume, the sound whose id loadSound stored in loadedSoundId.
     */
    private void playCurrent() {
        try {
            soundPool.play(loadedSoundId, 1, // 左耳道音量【0~1】
                    1, // 右耳道音量【0~1】
                    0, // 播放優先級【0表示最低優先级】
                    0, // 循环模式【0表示不循环，-1表示一直循环，其他数字n表示再循环n次】
                    1); // 播放速度【1是正常，范围从0.5~2】
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 暂停所有音频并停止震动
     */
    public void pauseAll() {
        if (null != soundPool) {
            // autoPause pauses every active stream without freeing any samples.
            soundPool.autoPause();
        }
        if (null != vibrator) {
            vibrator.cancel();
        }
    }

    public void playSound(int index) {
        if (soundIds != null) {
            // An unknown key makes get return null, and unboxing it into play's int parameter
            // throws NullPointerException.
            soundPool.play(soundIds.get(index), 1.0f, 1.0f, 0, 0, 1f);
        }
    }

    public void playSoftSound(int index) {
        if (soundIds != null) {
            // Plays at half volume on both channels, then adds a 1 ms vibration.
            soundPool.play(soundIds.get(index), 0.5f, 0.5f, 0, 0, 1f);
            vibrate(1);
        }
    }

    public void loadSound(int resId) {
        currentResId = resId;
        // Only one dynamic sound is kept: the previous sample is unloaded before the new one
        // loads.
        if (loadedSoundId != 0) {
            soundPool.unload(loadedSoundId);
        }
        loadedSoundId = soundPool.load(context, resId, 1);
        // The listener is replaced on every call and compares sample ids, so a late completion for
        // an older id does not play.
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                // status 0 means the load succeeded.
                if (sampleId == loadedSoundId && status == 0) {
                    playCurrent();
                }
            }
        });
    }

    public void playSoundEffect(int index) {
        if (soundIds != null) {
            soundPool.play(soundIds.get(index), 1.0f, 1.0f, 0, 0, 1f);
        }
    }

    public void playDoubleSound() {
        // Both sounds start together on separate streams.
        soundPool.play(soundIds.get(SOUND_KEJI), 1.0f, 1.0f, 0, 0, 1f);
        soundPool.play(soundIds.get(SOUND_SOUL), 1.0f, 1.0f, 0, 0, 1f);
    }

    /**
     * 回收音效资源
     */
    public void release() {
        // The singleton is cleared first so the next getInstance builds a new pool and reloads all
        // sounds.
        instance = null;
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
        if (vibrator != null) {
            vibrator.cancel();
            vibrator = null;
        }
    }

    public void vibrate(long milliseconds) {
        // release sets the vibrator to null, so it is fetched again here.
        if (vibrator == null) {
            initVibrator();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Amplitude 10 on the 1 to 255 scale gives a weak pulse.
            VibrationEffect vibrationEffect = VibrationEffect.createOneShot(milliseconds, 10);
            vibrator.vibrate(vibrationEffect);
        } else {
            // Releases before O use the duration-only call.
            vibrator.vibrate(milliseconds);
        }
    }
}
