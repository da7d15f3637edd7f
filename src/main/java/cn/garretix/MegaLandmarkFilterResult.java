/*
 * Holds a native handle and exposes only getters for a status code, a message string and a spot
 * version id, each read by a native call.
 */
package cn.garretix;

/**
 * 地址匹配结果。
 */
@TypeId("CB8483E4A")
public class MegaLandmarkFilterResult extends RefBase
{
    protected MegaLandmarkFilterResult(long cdata, RefBase ref) { super(cdata, ref); }

    /**
     * 获得状态码。
     *
     * @return 状态码
     */
    @MethodId("C073C1634")
    public native int status();

    /**
     * 获得返回信息。
     *
     * @return 返回信息
     */
    @MethodId("C7CA24AF6")
    public native String exceptionInfo();

    /**
     * 获得漫游点ID。
     *
     * @return 漫游点ID
     */
    @MethodId("C3BFD2294")
    public native String spotVersionId();

}
