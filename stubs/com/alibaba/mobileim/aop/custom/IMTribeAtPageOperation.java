// Stand-in for the IM SDK's IMTribeAtPageOperation: the tribe @ screens' operation hooks an app extends.
package com.alibaba.mobileim.aop.custom;

import com.alibaba.mobileim.aop.BaseAdvice;
import com.alibaba.mobileim.aop.Pointcut;

public abstract class IMTribeAtPageOperation extends BaseAdvice {

    public IMTribeAtPageOperation(Pointcut pointcut) {
        super(pointcut);
    }
}
