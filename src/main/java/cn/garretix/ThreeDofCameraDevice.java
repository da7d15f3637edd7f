package cn.garretix;

/**
 * 移动端三自由度相机。
 */
@TypeId("CFAF5BB6F")
public class ThreeDofCameraDevice extends RefBase
{
    /**
     * Created through the public no-argument constructor rather than a factory.
     */
    protected ThreeDofCameraDevice(long cdata, RefBase ref) { super(cdata, ref); }

    /**
     * isAvailable is static, so it can be checked before the constructor calls native _ctor.
     */
    @MethodId("CE93DF2A9")
    public static native boolean isAvailable();

    /**
     * Bound like any other member through its MethodId; its triple is _ctor, CD33483F0, ()J.
     * VisionOSARKitCameraDevice and XREALCameraDevice declare _ctor with the same id.
     */
    @MethodId("CD33483F0")
    private static native long _ctor();
    /**
     * _ctor runs before super, so the wrapper never exists without the handle it returned.
     */
    public ThreeDofCameraDevice() { super(_ctor(), null); }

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
     * 设置相机捕获的图片尺寸。
     *
     * @param size 图片尺寸
     * @return boolean
     */
    @MethodId("CCF2FAFCE")
    public native boolean setSize(Vec2I size);
    
    /**
     * 获得支持的相机尺寸数量。
     *
     * @return int 支持分辨率个数
     */
    @MethodId("C1065E475")
    public native int supportedSizeCount();
    
    /**
     * 获得相机支持的尺寸。
     *
     * @param idx 索引
     * @return 相机尺寸
     */
    @MethodId("C1ADD38F9")
    public native Vec2I supportedSize(int idx);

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
     * 设置焦点模式。
     *
     * @param mode 焦点模式
     */
    @MethodId("CA6771E58")
    public native void setFocusMode(int mode);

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
     * 获得相机输出的帧数据输出組件。
     *
     * @return 帧数据输出組件
     */
    @MethodId("CDB9FF390")
    public native InputFrameSource inputFrameSource();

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
     * 关闭相机。
     */
    @MethodId("C310FF200")
    public native void close();

    /**
     * 相机类型。
     *
     * @return int
     */
    @MethodId("C1303C06B")
    public native int type();

}
