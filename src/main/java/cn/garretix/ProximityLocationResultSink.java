/*
 * Native-backed input end for proximity location results: handle passes one result in, and
 * ProximityLocationResultSource.connect accepts this type.
 */
package cn.garretix;

/**
 * 地址匹配信号数据输入组件。
 */
@TypeId("C78DBA487")
public class ProximityLocationResultSink extends RefBase
{
    protected ProximityLocationResultSink(long cdata, RefBase ref) { super(cdata, ref); }

    /**
     * 输入数据。
     *
     * @param result 地址匹配信号
     */
    @MethodId("CC2A116AA")
    public native void handle(ProximityLocationResult result);

}
