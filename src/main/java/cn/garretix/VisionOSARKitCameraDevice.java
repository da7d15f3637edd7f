package cn.garretix;

/**
 * visionOS上的相机采集。使用ARKit设备默认相机。
 */
@TypeId("C1036F863")
public class VisionOSARKitCameraDevice extends RefBase
{
    /**
     * Unlike ThreeDofCameraDevice and XREALCameraDevice, this type declares no open, so the shown
     * lifecycle runs from construction to start, stop and close. requestPermissions reports its
     * result through the given scheduler and callback rather than a return value.
     */
    protected VisionOSARKitCameraDevice(long cdata, RefBase ref) { super(cdata, ref); }

    /**
     * visionOS平台上的ARKit相机是否可用。
     *
     * @return boolean
     */
    @MethodId("CE93DF2A9")
    public static native boolean isAvailable();

    /**
     * The triple is _ctor, CD33483F0, ()J, the same id and descriptor as the other camera devices.
     */
    @MethodId("CD33483F0")
    private static native long _ctor();
    /**
     * _ctor runs before super, so the handle exists before any member can be called.
     */
    public VisionOSARKitCameraDevice() { super(_ctor(), null); }

    /**
     * 相机捕获的图片尺寸。一般将相机数据作为图像使用时关心。
     *
     * @return Vec2I
     */
    @MethodId("CCCDCBE84")
    public native Vec2I size();

    /**
     * 相机捕获的图片数据buffer数量配置。
     *
     * @return int
     */
    @MethodId("C0D416B9B")
    public native int bufferCapacity();

    /**
     * 设置相机捕获的图片数据buffer数量。
     *
     * @param capacity buffer数量
     */
    @MethodId("C657F58C2")
    public native void setBufferCapacity(int capacity);

    /**
     * 最小帧率。
     *
     * @return double
     */
    @MethodId("C1E3164AD")
    public native double frameRateRangeLower();

    /**
     * 最大帧率。
     *
     * @return double
     */
    @MethodId("CE4D5979B")
    public native double frameRateRangeUpper();

    /**
     * 相机方向角。
     * <p>
     * 相机捕获的图片将图像长宽的长边始终横放(横屏模式的长边方向)，大于零表示图片需要根据下述规则旋转才是水平显示的图像。
     * 值为1表示需要顺时针90度旋转。
     * 值为2表示需要180度旋转。
     * 值为3表示需要顺时针270度旋转。
     * </p>
     *
     * @return int
     */
    @MethodId("C33D67BC7")
    public native int cameraOrientation();

    /**
     * 获得ARKit相机输出的帧数据输出組件。
     *
     * @return 帧数据输出組件
     */
    @MethodId("CDB9FF390")
    public native InputFrameSource inputFrameSource();

    /**
     * 获得ARKit相机的运动数据。
     *
     * @return 六自由度设备传感器数据
     */
    @MethodId("CA91C6212")
    public native MotionInputData getMotionInputData();

    /**
     * 请求权限
     * <p>
     * 申请启动相机的系统权限。
     * </p>
     *
     * @param scheduler 回调线程代理
     * @param callback 回调
     */
    @MethodId("CBC9350A1")
    public native void requestPermissions(CallbackScheduler scheduler, FunctorOfVoidFromPermissionStatusAndString callback);

    /**
     * 开始采集相机数据。
     *
     * @return boolean
     */
    @MethodId("CCCED28C6")
    public native boolean start();

    /**
     * 停止采集相机数据。
     */
    @MethodId("C6C45CB72")
    public native void stop();

    /**
     * ARKit相机类型。
     *
     * @return int
     */
    @MethodId("C1303C06B")
    public native int type();

    /**
     * 关闭相机。
     */
    @MethodId("C310FF200")
    public native void close();

}
