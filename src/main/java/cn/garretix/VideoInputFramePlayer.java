package cn.garretix;

/**
 * 视频文件播放器。
 */
@TypeId("C161DAA0B")
public class VideoInputFramePlayer extends RefBase
{
    /**
     * Instances come from create. start takes a file path and shares MethodId CCCED28C6 with the
     * no-argument start of other types, but its descriptor is (Ljava/lang/String;)Z. totalTime
     * returns a boxed Double, registered as ()Ljava/lang/Double;, while currentTime returns double
     * as ()D. Unboxing a null totalTime throws NullPointerException. Each sensor getter returns a
     * Source whose connect accepts the matching Sink type, such as the magnetometer sink that
     * VideoInputFrameRecorder exposes.
     */
    protected VideoInputFramePlayer(long cdata, RefBase ref) { super(cdata, ref); }

    /**
     * 判断当前设备是否支持视频文件播放功能。
     *
     * @return boolean {@code true}支持{@code false}不支持
     */
    @MethodId("CE93DF2A9")
    public static native boolean isAvailable();

    /**
     * 创建视频文件播放器。
     *
     * @return 视频文件播放器
     */
    @MethodId("CFA8847B0")
    public static native VideoInputFramePlayer create();

    /**
     * 播放视频文件。
     *
     * @param videofile 视频文件路径
     * @return 开始播放：返回true，否则返回false。
     */
    @MethodId("CCCED28C6")
    public native boolean start(String videofile);

    /**
     * 停止播放视频。
     */
    @MethodId("C6C45CB72")
    public native void stop();

    /**
     * 获取视频文件的总时长。
     *
     * @return 总时长
     */
    @MethodId("C0697B6B5")
    public native Double totalTime();

    /**
     * 获取当前播放到的时间。
     *
     * @return 当前时间
     */
    @MethodId("CCCE1F55E")
    public native double currentTime();

    /**
     * 是否可以跳跃(seek)。
     *
     * @return {@code true}可以跳跃,{@code false}不可以
     */
    @MethodId("C3B4425AA")
    public native boolean isSeekable();

    /**
     * 暂停播放。
     */
    @MethodId("C6210C0BF")
    public native void pause();

    /**
     * 由暂停状态恢复继续播放。
     *
     * @return 成功播放:返回true,否则返回false
     */
    @MethodId("CA83A3132")
    public native boolean resume();

    /**
     * 跳跃到某一时刻继续播放。
     *
     * @param seconds 需要跳跃至的时间
     * @return 跳跃成功：返回true,否则返回false。
     */
    @MethodId("CCBD345D6")
    public native boolean seek(double seconds);

    /**
     * 设置播放速度。
     *
     * @param speed 播放速度
     */
    @MethodId("C9A10C95B")
    public native void setSpeed(double speed);

    /**
     * 获取播放速度。
     *
     * @return 播放速度
     */
    @MethodId("CBBCCB9C0")
    public native double speed();

    /**
     * 视频的metadata。
     *
     * @return String
     */
    @MethodId("C45447B7A")
    public native String metadata();

    /**
     * 是否播放完成。
     *
     * @return 是否播放完成
     */
    @MethodId("C3B43E764")
    public native boolean isCompleted();

    /**
     * 获取视频的初始屏幕旋转。
     *
     * @return 初始屏幕旋转
     */
    @MethodId("C6BEDFE53")
    public native int initalScreenRotation();

    /**
     * 获得视频文件输出帧数据输出组件。
     *
     * @return 帧数据输出组件
     */
    @MethodId("CE0EE8BB5")
    public native InputFrameSource output();

    /**
     * 获得设备加速度计传感器数据输出组件。
     *
     * @return 设备传感器加速度计传感器数据输出组件
     */
    @MethodId("C496797BA")
    public native AccelerometerResultSource accelerometerResultSource();

    /**
     * 获得设备陀螺仪传感器数据输出组件。
     *
     * @return 设备陀螺仪传感器数据输出组件
     */
    @MethodId("C94E76E2D")
    public native GyroscopeResultSource gyroscopeResultSource();

    /**
     * 获得设备姿态传感器数据输出组件。
     *
     * @return 设备姿态传感器数据输出组件
     */
    @MethodId("C50FB46D6")
    public native AttitudeSensorResultSource attitudeSensorResultSource();

    /**
     * 获得设备位置传感器数据输出组件。
     *
     * @return 设备位置传感器数据输出组件
     */
    @MethodId("CFBE97870")
    public native LocationResultSource locationResultSource();

    /**
     * 获得设备磁场传感器数据输出组件
     *
     * @return 设备磁场传感器数据输出组件
     */
    @MethodId("C429CBDD4")
    public native MagnetometerResultSource magnetometerResultSource();

    /**
     * 获得邻近传感器数据输出组件。
     *
     * @return 地址匹配信号组件
     */
    @MethodId("CECF24DD2")
    public native ProximityLocationResultSource proximityLocationResultSource();

}
