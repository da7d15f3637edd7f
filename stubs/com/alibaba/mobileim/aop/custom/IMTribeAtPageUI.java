// Stand-in for the IM SDK's IMTribeAtPageUI: the tribe @ screens' look hooks an app extends.
package com.alibaba.mobileim.aop.custom;

import com.alibaba.mobileim.aop.BaseAdvice;
import com.alibaba.mobileim.aop.Pointcut;

public abstract class IMTribeAtPageUI extends BaseAdvice {

    public IMTribeAtPageUI(Pointcut pointcut) {
        super(pointcut);
    }
}
