package cn.garretix;

/**
 * 地址匹配跟踪器。
 * <p>
 * MegaTracker可以根据手机位置信息加载相应的场景地图，再通过跟踪视频的视觉特征完成设备的空间定位。
 * </p>
 */
@TypeId("C539B1D1D")
public class MegaTracker extends RefBase
{
    /**
     * Only the static factories createWithToken and create hand out instances. Those factories,
     * isAvailable, updateToken and close use the same MethodIds as their counterparts in
     * MegaLandmarkFilter. Each type's list starts with its own class path and TypeId.
     * setRequestTimeParameters mixes a boxed Integer with a plain int, so its descriptor is
     * (Ljava/lang/Integer;I)V. Changing either parameter's type changes the signature string even
     * though the MethodId stays the same. getSyncResult takes a MotionInputData, which
     * VisionOSARKitCameraDevice and XREALCameraDevice return from getMotionInputData. Per its doc,
     * stop can be followed by start again.
     */
    protected MegaTracker(long cdata, RefBase ref) { super(cdata, ref); }

    /**
     * 判断地址匹配跟踪器是否当前可用。
     *
     * @return 是否可用
     */
    @MethodId("CE93DF2A9")
    public static native boolean isAvailable();

    /**
     * 使用密钥创建地址匹配跟踪器对象。
     *
     * @param endPoint 服务终点
     * @param apiKey API密钥
     * @param secretKey 加密密钥
     * @return 地址匹配跟踪器对象
     */
    @MethodId("CBB5F7FF6")
    public static native MegaTracker createWithToken(String endPoint, String apiKey, String secretKey);

    /**
     * 创建地址匹配跟踪器对象。
     *
     * @param endPoint 服务终点
     * @param campusEndPoint ar地址
     * @param apiKey API密钥
     * @param token 密钥
     * @return 地址匹配跟踪器对象
     */
    @MethodId("CFA8847B0")
    public static native MegaTracker create(String endPoint, String campusEndPoint, String apiKey, String token);

    /**
     * 设置是否异步设置结果数据。
     *
     * @param require 是否异步设置结果数据
     * @return 是否设置成功
     */
    @MethodId("C1DD3E8D6")
    public native boolean setResultAsyncMode(boolean require);

    /**
     * 同步获得跟踪结果帧。
     * <p>
     * 根据提供的MotionInputData，同步获得该时刻的跟踪结果帧。
     * </p>
     *
     * @param data 六自由度设备传感器数据
     * @return 跟踪结果帧：经过跟踪算法生成的结果帧。
     */
    @MethodId("C98A55E22")
    public native MegaTrackerResult getSyncResult(MotionInputData data);

    /**
     * 设置返回POSE的坐标系。
     *
     * @param isCameraDeviceFrame 是否返回CameraDeviceFrame坐标系
     * @param isGarreTixWorldFrame 是否返回EasyAR世界坐标系
     */
    @MethodId("C00AC221A")
    public native void setResultPoseType(boolean isCameraDeviceFrame, boolean isGarreTixWorldFrame);

    /**
     * 获得跟踪器接收的帧数据输入组件。
     *
     * @return 帧数据输入组件
     */
    @MethodId("CB6A3E444")
    public native InputFrameSink inputFrameSink();

    /**
     * 获得跟踪器的帧数据输出组件。
     *
     * @return 帧数据输出组件
     */
    @MethodId("C5868A777")
    public native OutputFrameSource outputFrameSource();

    /**
     * 获得跟踪器的加速度计传感器数据输入组件。
     *
     * @return 加速度计传感器数据输入组件
     */
    @MethodId("C2FB61C05")
    public native AccelerometerResultSink accelerometerResultSink();

    /**
     * 获得跟踪器的位置传感器数据输入组件。
     * @return 位置传感器数据输入组件
     */
    @MethodId("CB25B2010")
    public native LocationResultSink locationResultSink();

    /**
     * 获得跟踪器的地址匹配信号输入组件
     *
     * @return 地址匹配信号输入组件
     */
    @MethodId("CAC35FF74")
    public native ProximityLocationResultSink proximityLocationResultSink();

    /**
     * 清空该跟踪器缓存的所有数据。
     */
    @MethodId("C01BE30BB")
    public native void reset();

    /**
     * 开始跟踪器。
     *
     * @return 是否启动成功
     */
    @MethodId("CCCED28C6")
    public native boolean start();

    /**
     * 停止跟踪器。
     * <p>
     * 重新调用{@link MegaTracker#start}后可以继续使用。
     * </p>
     */
    @MethodId("C6C45CB72")
    public native void stop();

    /**
     * 关闭跟踪器。
     */
    @MethodId("C310FF200")
    public native void close();

    /**
     * 获得跟踪器所需的buffer数量。
     *
     * @return buffer数量
     */
    @MethodId("C5DE59913")
    public native int bufferRequirement();

    /**
     * 设置自定义spot的id。
     *
     * @param spotVersionId 漫游点ID
     */
    @MethodId("CFE2740C8")
    public native void setSpotVersionId(String spotVersionId);

    /**
     * 设置地址匹配定位结果回调。
     *
     * @param scheduler 回调线程代理
     * @param callback 回调
     */
    @MethodId("C54585498")
    public native void setLocalizationCallback(CallbackScheduler scheduler, FunctorOfVoidFromMegaTrackerLocalizationResponse callback);

    /**
     * 设置API类型。
     *
     * @param type API类型
     */
    @MethodId("CBE428933")
    public native void setMegaApiType(int type);

    /**
     * 绑定视觉定位盒子。
     *
     * @param intTestResult 视觉定位盒子数据
     */
    @MethodId("C19D11E6F")
    public native void bindBlockPrior(BlockPriorResult intTestResult);

    /**
     * 解绑定视觉定位盒子。
     */
    @MethodId("C3DE73E2A")
    public native void unbindBlockPrior();

    /**
     * 设置附加信息。
     *
     * @param message 附加信息
     */
    @MethodId("C50B01E06")
    public native void setRequestMessage(String message);

    /**
     * 设置EndPoint。
     *
     * @param endPoint 终点地址
     * @param campusEndPoint ar地址
     * @param apiKey API密钥
     * @param secretKey 加密密钥
     */
    @MethodId("C665FAE7D")
    public native void switchEndPoint(String endPoint, String campusEndPoint, String apiKey, String secretKey);

    /**
     * 使用密钥设置EndPoint。
     *
     * @param endPoint 终点地址
     * @param campusEndPoint ar地址
     * @param token 密钥
     */
    @MethodId("CF1402FDA")
    public native void switchEndPointWithToken(String endPoint, String campusEndPoint, String token);

    /**
     * 设置请求参数。
     *
     * @param timeoutMs 最大超时时间
     * @param autoRetryFrequency 请求发送的检索频率
     */
    @MethodId("C8CB77031")
    public native void setRequestTimeParameters(Integer timeoutMs, int autoRetryFrequency);

    /**
     * 更新密钥
     *
     * @param token 密钥
     */
    @MethodId("C0A526B94")
    public native void updateToken(String token);

}
