/*
 * Plays one bundled short sound through a single SoundPool held by a lazily created singleton. The
 * constructor loads the clip and binds the Activity's volume keys to the music stream. play starts
 * the clip, and release stops the last stream, frees the pool and clears the singleton so a later
 * getInstance builds a new player.
 */
package cn.com.elnetor.app.itasktour.util;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import cn.com.elnetor.app.itasktour.R;

public class SoundEffectPlayer {
    // 使用volatile关键字确保线程安全
    private volatile static SoundEffectPlayer instance;
    private Context context;
    private AudioManager audioManager;
    private SoundPool soundPool ;
    /**
     * Returned by load, which works asynchronously; a play call made before loading finishes may
     * produce no sound.
     */
    private int soundId  ; //音频id
    /**
     * Holds the id of the latest play call, which release uses to stop that stream.
     */
    private int streamId;

    // 私有构造函数，防止外部实例化
    private SoundEffectPlayer(Context context) {
        // The context must be an Activity, because the constructor casts it to set the volume
        // control stream.
        this.context  = context ;
        audioManager  = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        ((Activity)this.context).setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // The pool holds at most one stream at a time.
        soundPool = new SoundPool(1,AudioManager.STREAM_MUSIC,0);
        soundId = soundPool.load(context,R.raw.didi,1);
    }
    // 静态方法，获取单例实例
    public static SoundEffectPlayer getInstance(Context context) {
        if (instance == null) {
            synchronized (SoundEffectPlayer.class) {
                if (instance == null) {
                    instance = new SoundEffectPlayer(context);
                }
            }
        }
        return instance;
    }
    // 音效播放音乐
    private void playSound() {
        // Plays at full volume on both channels, priority 0, no looping and normal rate.
        streamId = soundPool.play(soundId, // 音频id
                1, 1,  // 左右声道音量
                0,//优先级
                0,  // 循环 -1为无限循环   0 不循环
                1);
    }
    // 公共方法，供外部调用以播放声音
    public void play() {

          playSound () ;
    }
    // 释放资源的方法
    public void release() {
        // The pool is released but the field keeps its value, so play on this same object after
        // release uses a released pool.
        if ( soundPool != null){
            // 使用streamid停止此音频流
            soundPool.stop(streamId);
            // 使用完毕后回收资源
            soundPool.release();
        }

        if(instance != null) {
            instance = null;
        }
    }
}
