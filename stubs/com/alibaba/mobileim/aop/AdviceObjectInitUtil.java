// Stand-in for the IM SDK's AdviceObjectInitUtil: finds the advice an app bound to a pointcut.
// The stand-in SDK binds none, so every lookup answers null and the SDK defaults apply.
package com.alibaba.mobileim.aop;

public class AdviceObjectInitUtil {
    public static BaseAdvice initAdvice(PointCutEnum pointCut, Object pointcut) {
        return null;
    }
}
