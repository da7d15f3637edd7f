package cn.garretix;

/**
 * 视觉定位盒子定位结果。
 * <p>
 * Block信息以及定位信息。
 * </p>
 */
@TypeId("CF55C4D42")
public class MegaTrackerBlockInstance extends RefBase
{
    /**
     * Elements of the ArrayList returned by MegaTrackerResult.instances and
     * MegaTrackerLocalizationResponse.instances. Both getters are bound with MethodId C20202235.
     */
    protected MegaTrackerBlockInstance(long cdata, RefBase ref) { super(cdata, ref); }

    /**
     * 获取BlockId。
     *
     * @return BlockId
     */
    @MethodId("C8FEFF1DE")
    public native String blockId();

    /**
     * 获取AppId。
     *
     * @return AppId
     */
    @MethodId("C3106D2F0")
    public native String appId();

    /**
     * 获取名称。
     *
     * @return 定位信息名称
     */
    @MethodId("C82A3537F")
    public native String name();

    /**
     * 获取定位Pose。
     *
     * @return 定位盒子Pose
     */
    @MethodId("C60F7E0D3")
    public native Matrix44F pose();

}
