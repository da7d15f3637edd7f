package cn.garretix;

/**
 * 视频文件录制器。
 */
@TypeId("C5D358B2D")
public class VideoInputFrameRecorder extends RefBase
{
    /**
     * Instances come from create. start is registered as
     * (Ljava/lang/String;IIIIIIDLjava/lang/String;)Z, with six int values from width through
     * audioChannels and a double maxDuration. Reordering or retyping any parameter changes that
     * string. The recorder exposes both an input sink and an output source for frames.
     * bufferRequirement shares MethodId C5DE59913 with MegaTracker.
     */
    protected VideoInputFrameRecorder(long cdata, RefBase ref) { super(cdata, ref); }

    /**
     * 判断当前设备是否支持视频录制功能。
     *
     * @return boolean {@code true}支持{@code false}不支持
     */
    @MethodId("CE93DF2A9")
    public static native boolean isAvailable();

    /**
     * 创建视频录制器。
     *
     * @return 视频录制器
     */
    @MethodId("CFA8847B0")
    public static native VideoInputFrameRecorder create();

    /**
     * 开始视频录制。
     *
     * @param path 视频文件路径
     * @param width 视频宽度(像素)
     * @param height 视频高度(像素)
     * @param frameRate 视频帧率
     * @param videoBitrate 视频比特率
     * @param audioSampleRate 音频采样率
     * @param audioChannels 音频通道数量
     * @param maxDuration 视频最大长度
     * @param metadata 视频的metadata
     * @return 开始录制：返回true，否则返回false。
     */
    @MethodId("CCCED28C6")
    public native boolean start(String path, int width, int height, int frameRate, int videoBitrate, int audioSampleRate, int audioChannels, double maxDuration, String metadata);

    /**
     * 停止视频录制。
     */
    @MethodId("C6C45CB72")
    public native void stop();

    /**
     * 获得视频录制器帧数据输出组件。
     *
     * @return 帧数据输出组件
     */
    @MethodId("CE0EE8BB5")
    public native InputFrameSource output();

    /**
     * 获得视频录制器帧数据输入组件。
     *
     * @return 帧数据输入组件
     */
    @MethodId("CC96C6D5B")
    public native InputFrameSink input();

    /**
     * 获得录制器所需的buffer数量。
     *
     * @return buffer数量
     */
    @MethodId("C5DE59913")
    public native int bufferRequirement();

    /**
     * 设置录制自动完成时的回调。
     *
     * @param scheduler 回调线程代理
     * @param callback 回调
     */
    @MethodId("CF1F103A0")
    public native void setAutomaticCompletionCallback(CallbackScheduler scheduler, FunctorOfVoidFromVideoInputFrameRecorderCompletionReason callback);

    /**
     * 获得设备加速度计传感器数据输入组件。
     *
     * @return 设备传感器加速度计传感器数据输入组件
     */
    @MethodId("C2FB61C05")
    public native AccelerometerResultSink accelerometerResultSink();

    /**
     * 获得设备陀螺仪传感器数据输入组件。
     *
     * @return 设备陀螺仪传感器数据输入组件
     */
    @MethodId("C98EEB7B5")
    public native GyroscopeResultSink gyroscopeResultSink();

    /**
     * 获得设备姿态传感器数据输入组件。
     *
     * @return 设备姿态传感器数据输入组件
     */
    @MethodId("C3F529A6B")
    public native AttitudeSensorResultSink attitudeSensorResultSink();

    /**
     * 获得设备位置传感器数据输入组件。
     *
     * @return 设备位置传感器数据输入组件
     */
    @MethodId("CB25B2010")
    public native LocationResultSink locationResultSink();

    /**
     * 获得设备磁场传感器数据输入组件
     *
     * @return 设备磁场传感器数据输入组件
     */
    @MethodId("C765DFA06")
    public native MagnetometerResultSink magnetometerResultSink();

    /**
     * 获得邻近传感器数据输入组件。
     *
     * @return 地址匹配信号输入组件
     */
    @MethodId("CAC35FF74")
    public native ProximityLocationResultSink proximityLocationResultSink();

}
