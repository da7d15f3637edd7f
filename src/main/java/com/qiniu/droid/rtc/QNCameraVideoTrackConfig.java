/*
 * Holds the settings for a camera video track: tag, multi-profile flag, camera facing, capture
 * config and encoder config. Each setter returns the same instance, so calls can be chained. The
 * annotated getters are what the native layer reads back. Values left unset fall back to the front
 * camera, the 640x480 capture preset, and an encoder config built from 640, 480, 20 and 800.
 */
package com.qiniu.droid.rtc;

import org.qnwebrtc.CalledByNative;

/**
 * 相机视轨配置信息类。
 */
public class QNCameraVideoTrackConfig {
    public String mTag;
    public boolean mMultiProfileEnabled;
    public QNCameraFacing mCameraFacing = QNCameraFacing.FRONT;
    /**
     * The capture default is a reference to the shared preset object, while the encoder default
     * below is a new object for each config instance.
     */
    public QNVideoCaptureConfig mVideoCaptureConfig = QNVideoCaptureConfigPreset.CAPTURE_640x480;
    public QNVideoEncoderConfig mVideoEncoderConfig = new QNVideoEncoderConfig(640, 480, 20, 800);

    /**
     * QNCameraVideoTrackConfig 的构造函数。
     */
    public QNCameraVideoTrackConfig() {
        // Delegates with an empty tag, so getTag returns an empty string rather than null when no
        // tag is given.
        this("");
    }

    /**
     * QNCameraVideoTrackConfig 的构造函数。
     *
     * @param tag 视频轨标签
     */
    public QNCameraVideoTrackConfig(String tag) {
        // The tag is fixed at construction, since no setter exists for it.
        this.mTag = tag;
    }

    /**
     * 获取相机采集配置信息
     *
     * @return 相机采集配置信息类 {@link QNVideoCaptureConfig}
     */
    @CalledByNative
    public QNVideoCaptureConfig getVideoCaptureConfig() {
        return mVideoCaptureConfig;
    }

    /**
     * 设置相机采集配置信息
     *
     * @return {@link QNCameraVideoTrackConfig}
     */
    public QNCameraVideoTrackConfig setVideoCaptureConfig(QNVideoCaptureConfig videoCaptureConfig) {
        // Stores the reference as given. Passing null replaces the default, and the getter then
        // hands that null to native code.
        this.mVideoCaptureConfig = videoCaptureConfig;
        return this;
    }

    /**
     * 获取相机编码配置信息
     *
     * @return 编码配置信息类 {@link QNVideoEncoderConfig}
     */
    @CalledByNative
    public QNVideoEncoderConfig getVideoEncoderConfig() {
        return mVideoEncoderConfig;
    }

    /**
     * 设置相机编码配置信息
     *
     * @return {@link QNCameraVideoTrackConfig}
     */
    public QNCameraVideoTrackConfig setVideoEncoderConfig(QNVideoEncoderConfig videoEncoderConfig) {
        // Replaces the per-instance default encoder config object with the caller's reference.
        this.mVideoEncoderConfig = videoEncoderConfig;
        return this;
    }

    /**
     * 是否启用多流功能
     *
     * @return 是否启用多流功能
     */
    @CalledByNative
    public boolean isMultiProfileEnabled() {
        return mMultiProfileEnabled;
    }

    /**
     * 设置是否启用多流功能
     *
     * @return {@link QNCameraVideoTrackConfig}
     */
    public QNCameraVideoTrackConfig setMultiProfileEnabled(boolean multiProfileEnable) {
        this.mMultiProfileEnabled = multiProfileEnable;
        return this;
    }

    /**
     * Read by native code. It returns FRONT unless setCameraFacing was called.
     */
    @CalledByNative
    public QNCameraFacing getCameraFacing() {
        return mCameraFacing;
    }

    /**
     * 设置前置或者后置摄像头采集
     *
     * @return {@link QNCameraVideoTrackConfig}
     */
    public QNCameraVideoTrackConfig setCameraFacing(QNCameraFacing cameraFacing) {
        this.mCameraFacing = cameraFacing;
        return this;
    }

    /**
     * 获取视轨标识
     *
     * @return 视轨标识
     */
    @CalledByNative
    public String getTag() {
        return mTag;
    }
}
