/*
 * Callback telling which audio device has focus after the route changes.
 */
package rtc.audio.mixing;

import com.qiniu.droid.rtc.model.QNAudioDevice;

public interface AudioRouteListener {
    public void onAudioRouteChanged(QNAudioDevice focusedDevice);
}
