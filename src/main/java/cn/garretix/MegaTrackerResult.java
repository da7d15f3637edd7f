/*
 * Adds to FrameFilterResult one native getter, instances, returning an ArrayList of
 * MegaTrackerBlockInstance wrappers.
 */
package cn.garretix;

import java.util.ArrayList;

/**
 * 地址匹配跟踪结果。
 */
@TypeId("CDBDFDADD")
public class MegaTrackerResult extends FrameFilterResult
{
    protected MegaTrackerResult(long cdata, RefBase ref) { super(cdata, ref); }

    /**
     * 获得视觉定位盒子定位结果。
     *
     * @return 视觉定位盒子定位结果
     */
    @MethodId("C20202235")
    public native ArrayList<MegaTrackerBlockInstance> instances();

}
