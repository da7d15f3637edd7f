package cn.garretix;

/**
 * 传感器数据封装。
 */
@TypeId("C4D37A3DB")
public class MotionInputData extends RefBase
{
    /**
     * Instances come from the three static tryCreate factories or from getMotionInputData on the
     * camera devices. All factories take a double timestamp and a Vec4F rotation, and only
     * tryCreateSixDof also takes trackingStatus. Its descriptor is
     * (DLcn/garretix/Vec3F;Lcn/garretix/Vec4F;I)Lcn/garretix/MotionInputData;.
     */
    protected MotionInputData(long cdata, RefBase ref) { super(cdata, ref); }

    /**
     * 生成仅包含三自由度旋转的六自由度设备传感器数据。
     *
     * @param timestamp 时间戳
     * @param rotation 旋转
     * @return 六自由度设备传感器数据
     */
    @MethodId("CB37AF5DA")
    public static native MotionInputData tryCreateThreeDofRotOnly(double timestamp, Vec4F rotation);

    /**
     * 生成仅包含绕XZ轴旋转的五自由度设备传感器数据。
     *
     * @param timestamp 时间戳
     * @param translation 位移
     * @param rotation 旋转
     * @return 六自由度设备传感器数据
     */
    @MethodId("C15A5F9DD")
    public static native MotionInputData tryCreateFiveDofRotXZ(double timestamp, Vec3F translation, Vec4F rotation);

    /**
     * 生成包含完整六自由度的六自由度设备传感器数据。
     *
     * @param timestamp 时间戳
     * @param translation 位移
     * @param rotation 旋转
     * @param trackingStatus 跟踪状态
     * @return 六自由度设备传感器数据
     */
    @MethodId("C271470F8")
    public static native MotionInputData tryCreateSixDof(double timestamp, Vec3F translation, Vec4F rotation, int trackingStatus);

    /**
     * 获得传感器数据的时间戳。
     *
     * @return MotionInputData时间戳
     */
    @MethodId("C323748F8")
    public native double timestamp();

    /**
     * 传感器数据的变换矩阵。
     *
     * @return 数据为内部的矩阵，可以表示传感器旋转或位姿
     */
    @MethodId("CAA214EA3")
    public native Matrix44F transform();

    /**
     * 获得数据的类型(自由度定义)。
     *
     * @return MotionInputData类型
     */
    @MethodId("CD4C1B962")
    public native int transformType();

    /**
     * 获得跟踪状态。
     *
     * @return MotionInputData跟踪状态
     */
    @MethodId("C4B3328F0")
    public native int trackingStatus();

}
