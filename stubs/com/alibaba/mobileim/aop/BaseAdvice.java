// Stand-in for the IM SDK's BaseAdvice: the base of the hook classes an app extends (chat page UI
// and operations, notifications, global config); it keeps the pointcut it was made for.
package com.alibaba.mobileim.aop;

public abstract class BaseAdvice implements Advice {
    protected Pointcut pointcut;

    public BaseAdvice(Pointcut pointcut) {
        this.pointcut = pointcut;
    }
}
