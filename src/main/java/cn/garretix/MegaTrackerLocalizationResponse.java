package cn.garretix;

import java.util.ArrayList;

/**
 * 地址匹配定位信息。
 */
@TypeId("CE383E5A7")
public class MegaTrackerLocalizationResponse extends RefBase
{
    /**
     * serverResponseDuration and serverCalculationDuration return boxed Double, so their
     * descriptors end in Ljava/lang/Double; and unboxing a null to double throws
     * NullPointerException. instances is registered as ()Ljava/util/ArrayList; because
     * getReturnType drops the type argument.
     */
    protected MegaTrackerLocalizationResponse(long cdata, RefBase ref) { super(cdata, ref); }

    /**
     * 获取状态码。
     *
     * @return 状态码
     */
    @MethodId("C073C1634")
    public native int status();

    /**
     * 获取AppId。
     *
     * @return AppId
     */
    @MethodId("C3106D2F0")
    public native String appId();

    /**
     * 获取地址匹配的Spot版本id。
     *
     * @return 地址匹配的Spot版本id
     */
    @MethodId("C3BFD2294")
    public native String spotVersionId();

    /**
     * 获取拓展信息。
     *
     * @return 扩展信息
     */
    @MethodId("CEBDF7478")
    public native String extraInfo();

    /**
     * 获取错误信息。
     *
     * @return 错误信息
     */
    @MethodId("C1D7F81F3")
    public native String errorMessage();

    /**
     * 获取InputFrame。
     *
     * @return 本次定位请求帧数据
     */
    @MethodId("C2B2479BA")
    public native InputFrame inputFrame();

    /**
     * 获取Location数据。
     *
     * @return 本次定位请求位置
     */
    @MethodId("CE6EAEA18")
    public native LocationResult location();

    /**
     * 获取服务器响应时间。
     *
     * @return 响应时间
     */
    @MethodId("C0DB6757F")
    public native Double serverResponseDuration();

    /**
     * 获取服务器计算时间。
     *
     * @return 计算时间
     */
    @MethodId("CA8F5DD1B")
    public native Double serverCalculationDuration();

    /**
     * 获取AccelerometerResult。
     *
     * @return 加速度数据
     */
    @MethodId("C8DA078CC")
    public native AccelerometerResult acceleration();

    /**
     * 获取MegaTrackerBlockInstance列表。
     *
     * @return 视觉定位盒子定位结果
     */
    @MethodId("C20202235")
    public native ArrayList<MegaTrackerBlockInstance> instances();

}
