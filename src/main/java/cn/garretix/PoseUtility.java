package cn.garretix;

/**
 * 实用工具。
 */
@TypeId("C705BC357")
public class PoseUtility extends RefBase
{
    /**
     * Only a static method is shown, so no instance is needed. Its descriptor is
     * (Lcn/garretix/Vec3F;Lcn/garretix/Vec4F;Lcn/garretix/Vec3F;Lcn/garretix/Vec4F;)Lcn/garretix/Matrix44F;.
     */
    protected PoseUtility(long cdata, RefBase ref) { super(cdata, ref); }

    /**
     * 生成Pose。
     * <p>
     * 通过调用这个函数，用户可按照offset数据创建Pose。
     * </p>
     *
     * @param translation 位移
     * @param rotation 旋转
     * @param offsetTranslation 位移偏移量
     * @param offsetRotation 旋转偏移量
     * @return Pose
     */
    @MethodId("C58EFE53E")
    public static native Matrix44F createPoseWithHardwareOffset(Vec3F translation, Vec4F rotation, Vec3F offsetTranslation, Vec4F offsetRotation);

}
