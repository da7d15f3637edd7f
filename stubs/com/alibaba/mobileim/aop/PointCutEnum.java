// Stand-in for the IM SDK's PointCutEnum: the names of the places an advice can be bound to.
package com.alibaba.mobileim.aop;

public enum PointCutEnum {
    CHATTING_FRAGMENT_POINTCUT,
    CHATTING_FRAGMENT_UI_POINTCUT,
    COMMON_WIDGET_POINTCUT,
    NOTIFICATION_POINTCUT
}
