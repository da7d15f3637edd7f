// Stand-in for the IM SDK's Pointcut: a place in the SDK's screens (a screen or helper) that app
// hooks (advices) are registered with.
package com.alibaba.mobileim.aop;

public interface Pointcut {
    void registerAdvice(Advice advice);
}
