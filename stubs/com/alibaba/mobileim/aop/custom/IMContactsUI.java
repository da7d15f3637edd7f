// Stand-in for the IM SDK's IMContactsUI: the contacts list look hooks an app extends.
package com.alibaba.mobileim.aop.custom;

import com.alibaba.mobileim.aop.BaseAdvice;
import com.alibaba.mobileim.aop.Pointcut;

public abstract class IMContactsUI extends BaseAdvice {

    public IMContactsUI(Pointcut pointcut) {
        super(pointcut);
    }
}
