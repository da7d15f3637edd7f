package cn.garretix;

/**
 * XREAL相机采集。使用XREAL设备默认相机。
 */
@TypeId("CA339DA27")
public class XREALCameraDevice extends RefBase
{
    /**
     * Created through the public constructor. The rotation rule for cameraOrientation matches the
     * other camera devices.
     */
    protected XREALCameraDevice(long cdata, RefBase ref) { super(cdata, ref); }

    /**
     * isAvailable is static and can be checked before construction.
     */
    @MethodId("CE93DF2A9")
    public static native boolean isAvailable();

    /**
     * Returns boxed Boolean, unlike isAvailable's boolean, so its descriptor is
     * ()Ljava/lang/Boolean; and unboxing a null throws NullPointerException.
     */
    @MethodId("C9729BACB")
    public static native Boolean isDeviceSupported();

    /**
     * Registered as _ctor, CD33483F0, ()J.
     */
    @MethodId("CD33483F0")
    private static native long _ctor();
    /**
     * _ctor runs before super, so the wrapper always starts with the handle it returned.
     */
    public XREALCameraDevice() { super(_ctor(), null); }

    /**
     * 打开相机。
     *
     * @return boolean
     */
    @MethodId("C2348F998")
    public native boolean open();

    /**
     * 相机捕获的图片尺寸。一般将相机数据作为图像使用时关心。
     *
     * @return Vec2I
     */
    @MethodId("CCCDCBE84")
    public native Vec2I size();

    /**
     * 相机捕获的图片数据buffer数量配置。
     * <p>
     * 同{@link CameraDevice#bufferCapacity}。
     * </p>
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
     * 相机帧率。
     *
     * @return double
     */
    @MethodId("C7D002EA2")
    public native double frameRate();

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
     * 获得XREAL相机输出的帧数据输出組件。
     *
     * @return 帧数据输出組件
     */
    @MethodId("CDB9FF390")
    public native InputFrameSource inputFrameSource();

    /**
     * 获得XREAL相机的运动数据。
     *
     * @return 六自由度设备传感器数据
     */
    @MethodId("CA91C6212")
    public native MotionInputData getMotionInputData();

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
     * 收到的帧数量。
     *
     * @return int
     */
    @MethodId("C643365A6")
    public native int receivedFrameCount();

    /**
     * XREAL相机类型。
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
