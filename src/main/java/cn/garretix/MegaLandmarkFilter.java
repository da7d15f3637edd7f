package cn.garretix;

/**
 * 地址匹配服务。
 */
@TypeId("CB0432D7B")
public class MegaLandmarkFilter extends RefBase
{
    /**
     * There is no public constructor, so instances come from createWithToken or create. In
     * filterByLocation and filterBySpotId, timeout is a boxed Integer. The registered descriptor
     * for filterBySpotId is therefore
     * (Ljava/lang/String;Ljava/lang/Integer;Lcn/garretix/CallbackScheduler;Lcn/garretix/FunctorOfVoidFromMegaLandmarkFilterResult;)V.
     * Changing timeout to int would change that string.
     */
    protected MegaLandmarkFilter(long cdata, RefBase ref) { super(cdata, ref); }

    /**
     * 判断地址匹配服务是否当前可用。
     *
     * @return 是否可用
     */
    @MethodId("CE93DF2A9")
    public static native boolean isAvailable();

    /**
     * 使用密钥创建地址匹配对象。
     *
     * @param endPoint 服务终点
     * @param apiKey API密钥
     * @param secretKey 加密密钥
     * @return 地址匹配对象
     */
    @MethodId("CBB5F7FF6")
    public static native MegaLandmarkFilter createWithToken(String endPoint, String apiKey, String secretKey);

    /**
     * 创建地址匹配对象。
     *
     * @param endPoint 服务终点
     * @param campusEndPoint ar地址
     * @param apiKey API密钥
     * @param token 密钥
     * @return 地址匹配对象
     */
    @MethodId("CFA8847B0")
    public static native MegaLandmarkFilter create(String endPoint, String campusEndPoint, String apiKey, String token);

    /**
     * 根据位置获得漫游点文件。
     *
     * @param result 位置数据对象
     * @param timeout 超时时间(单位为毫秒)
     * @param scheduler 回调线程代理
     * @param callback 回调
     */
    @MethodId("C8047E4AF")
    public native void filterByLocation(LocationResult result, Integer timeout, CallbackScheduler scheduler, FunctorOfVoidFromMegaLandmarkFilterResult callback);

    /**
     * 根据id获得漫游点文件。
     *
     * @param spotId 漫游点ID
     * @param timeout 超时时间(单位为毫秒)
     * @param scheduler 回调线程代理
     * @param callback 回调
     */
    @MethodId("CF2FCABE3")
    public native void filterBySpotId(String spotId, Integer timeout, CallbackScheduler scheduler, FunctorOfVoidFromMegaLandmarkFilterResult callback);

    /**
     * 更新密钥
     *
     * @param token 密钥
     */
    @MethodId("C0A526B94")
    public native void updateToken(String token);

    /**
     * 关闭服务。
     */
    @MethodId("C310FF200")
    public native void close();

}
