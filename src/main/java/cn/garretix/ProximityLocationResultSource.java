/*
 * Native-backed output end for proximity location results: setHandler takes a callback, connect
 * links a ProximityLocationResultSink, and disconnect breaks the link, all through native methods
 * on the handle RefBase holds.
 */
package cn.garretix;

/**
 * 地址匹配信号数据输出组件。
 */
@TypeId("C23767045")
public class ProximityLocationResultSource extends RefBase
{
    protected ProximityLocationResultSource(long cdata, RefBase ref) { super(cdata, ref); }

    /**
     * 设置回调，用于获得数据输出事件。
     *
     * @param handler 回调
     */
    @MethodId("C29A51425")
    public native void setHandler(FunctorOfVoidFromProximityLocationResult handler);

    /**
     * 连接数据传入组件。
     *
     * @param sink 数据传入组件
     */
    @MethodId("C5A638A12")
    public native void connect(ProximityLocationResultSink sink);

    /**
     * 断开连接。
     */
    @MethodId("C4F935A0F")
    public native void disconnect();

}
