/*
 * Wraps a native handle for magnetometer result output: setHandler takes a callback, connect takes
 * a MagnetometerResultSink and disconnect breaks the link, each through a native method whose
 * MethodId RefBase.registerType collects.
 */
package cn.garretix;

/**
 * 磁力计数据输出组件。
 */
@TypeId("CDDAEA744")
public class MagnetometerResultSource extends RefBase
{
    protected MagnetometerResultSource(long cdata, RefBase ref) { super(cdata, ref); }

    /**
     * 设置回调，用于获得数据输出事件。
     *
     * @param handler 回调
     */
    @MethodId("C29A51425")
    public native void setHandler(FunctorOfVoidFromMagnetometerResult handler);

    /**
     * 连接数据传入组件。
     *
     * @param sink 数据传入组件
     */
    @MethodId("C5A638A12")
    public native void connect(MagnetometerResultSink sink);

    /**
     * 断开连接。
     */
    @MethodId("C4F935A0F")
    public native void disconnect();

}
