/*
 * Picks an output for communication-mode audio: applyRoute tries a wired headset first, then a
 * Bluetooth A2DP link, and otherwise uses the loudspeaker. Each route method fetches AudioManager
 * afresh and sets the mode, the Bluetooth SCO flags and speakerphone. These are device-wide
 * settings, so whichever method ran last decides the route.
 */
package cn.com.elnetor.app.itasktour.util;

import android.content.Context;
import android.media.AudioManager;

public class AudioRouteUtil {

    // 切换到蓝牙音频输出
    public static void routeToBluetooth(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        am.setMode(AudioManager.MODE_IN_COMMUNICATION);
        // startBluetoothSco connects asynchronously, so audio may reach the headset only once the
        // SCO link is up.
        am.startBluetoothSco();
        am.setBluetoothScoOn(true);
        am.setSpeakerphoneOn(false); // 停止扬声器
    }

    public static void routeToEarpiece(Context context){
            AudioManager mAudioManager=(AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            mAudioManager.setSpeakerphoneOn(false);
            // With speakerphone off in communication mode, output goes to the wired headset or the
            // earpiece.
            mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);

    }

    // 切换到扬声器
    public static void routeToSpeaker(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        am.setMode(AudioManager.MODE_IN_COMMUNICATION);
        // Any SCO link opened by routeToBluetooth is torn down before the speaker is turned on.
        am.stopBluetoothSco();
        am.setBluetoothScoOn(false);
        am.setSpeakerphoneOn(true);
    }

    public static  void applyRoute(Context context){
        if (isWiredHeadsetConnected(context)) {
            // 切换到有线耳机
            routeToEarpiece(context);
        } else if (isBluetoothA2dpConnected(context)) {
            // 切换到蓝牙
            routeToBluetooth(context);
        } else {
            // 切换到扬声器
            routeToSpeaker(context);
        }
    }


    public static boolean isBluetoothA2dpConnected(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return am.isBluetoothA2dpOn();
    }

    public static boolean isWiredHeadsetConnected(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return am.isWiredHeadsetOn();
    }

}
