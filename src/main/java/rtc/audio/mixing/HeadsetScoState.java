/*
 * Steps of headset availability and of SCO connection setup and teardown.
 */
package rtc.audio.mixing;

public enum HeadsetScoState {
    UNINITIALIZED,
    HEADSET_UNAVAILABLE,
    HEADSET_AVAILABLE,
    SCO_DISCONNECTING,
    SCO_CONNECTING,
    SCO_CONNECTED
}
