// Stand-in for the IM SDK's Pointcut: the place in the SDK's screens an advice is bound to. The
// stand-in screens read no pointcut, so it only carries the type.
package com.alibaba.mobileim.aop;

public interface Pointcut {
}
