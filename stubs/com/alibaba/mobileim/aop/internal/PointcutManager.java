// Stand-in for the IM SDK's PointcutManager: keeps the advice (app hook) registered for one
// pointcut (a screen or helper of the SDK) and hands it to the screen's getters.
package com.alibaba.mobileim.aop.internal;

import com.alibaba.mobileim.aop.Advice;

public class PointcutManager<T> {
    protected T pointcut;
    private Advice advice;

    public PointcutManager(T pointcut) {
        this.pointcut = pointcut;
    }

    public void registerAdvice(Advice advice) {
        this.advice = advice;
    }

    /** 没有注册时为 null */
    public Advice getAdvices() {
        return advice;
    }
}
