/*
 * Extends the live streaming config with the local audio and video tracks to push and an
 * internal-forward flag. toJsonObject serializes the stream ID, a publish URL with the internal
 * flag appended, an audio-only flag and the track IDs. hashCode uses only the stream ID and URL
 * inherited from the parent, so the chosen tracks and flag do not affect it.
 */
package com.qiniu.droid.rtc;

import util.HashHelper;
import util.JsonHelper;
import util.Logger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.qnwebrtc.CalledByNative;

/**
 * 直播推流配置信息类。
 */
public class QNDirectLiveStreamingConfig extends QNLiveStreamingConfig {
    public static final String TAG = "QNDirectLiveStreamingConfig";
    public QNLocalAudioTrack mAudioTrack;
    public QNLocalVideoTrack mVideoTrack;

    /**
     * Defaults to true and is appended to the publish URL as the internal query parameter.
     */
    public boolean mInternalForward = true;

    /**
     * 获取直播推流地址
     *
     * @return 直播推流地址
     */
    private String getPublishUrlInternal() {
        // Chooses the separator from whether the URL already has a query. A URL without a question
        // mark gets "?internal=true", and one that already has a query gets "&internal=true".
        String operator = getUrl().contains("?") ? "&" : "?";
        return getUrl() + operator + "internal=" + mInternalForward;
    }

    /**
     * 获取需要推送到直播的音频轨 {@link QNLocalAudioTrack}
     *
     * @return 输入的需要推送到直播的音频轨 {@link QNLocalAudioTrack}
     */
    @CalledByNative
    public QNLocalAudioTrack getAudioTrack() {
        return mAudioTrack;
    }

    /**
     * 设置需要推送到直播的音频轨，具体见 {@link QNLocalAudioTrack}
     */
    public void setAudioTrack(QNLocalAudioTrack audioTrack) {
        this.mAudioTrack = audioTrack;
    }

    /**
     * 获取需要推送到直播的视频轨 {@link QNLocalVideoTrack}
     *
     * @return 输入的需要推送到直播的视频轨 {@link QNLocalVideoTrack}
     */
    @CalledByNative
    public QNLocalVideoTrack getVideoTrack() {
        return mVideoTrack;
    }

    /**
     * 设置需要推送到直播的视频轨，具体见 {@link QNLocalVideoTrack}
     */
    public void setVideoTrack(QNLocalVideoTrack videoTrack) {
        this.mVideoTrack = videoTrack;
    }

    @Override
    public int hashCode() {
        // Starts from 23 and folds in the stream ID and then the URL, so two configs with the same
        // pair hash alike even if their tracks differ.
        int result = 23;
        result = HashHelper.combineHash(result, mStreamID);
        result = HashHelper.combineHash(result, mUrl);
        return result;
    }

    /**
     * 获取直播推流配置信息 JSON 对象
     */
    public JSONObject toJsonObject() {
        JSONObject jsonObject = new JSONObject();
        JsonHelper.put(jsonObject, "id", getStreamID());
        JsonHelper.put(jsonObject, "publishUrl", getPublishUrlInternal());
        // True only when an audio track is set and no video track is set. Both null, or only
        // video, gives false.
        JsonHelper.put(jsonObject, "audioOnly", getAudioTrack() != null && getVideoTrack() == null);
        // The tracks array is added only when at least one track is set. Audio comes first, then
        // video, each as an object holding its track ID.
        if (mAudioTrack != null || mVideoTrack != null) {
            JSONArray tracks = new JSONArray();
            if (mAudioTrack != null) {
                JSONObject audio = new JSONObject();
                JsonHelper.put(audio, "trackid", mAudioTrack.getTrackID());
                tracks.put(audio);
            }

            if (mVideoTrack != null) {
                JSONObject video = new JSONObject();
                JsonHelper.put(video, "trackid", mVideoTrack.getTrackID());
                tracks.put(video);
            }
            JsonHelper.put(jsonObject, "tracks", tracks);
        }

        Logger.d(TAG, "QNDirectLiveStreamingConfig json : " + jsonObject.toString());

        return jsonObject;
    }
}
