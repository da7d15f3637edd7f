// Stand-in for the IM SDK's IMContactsOperation: the contacts list operation hooks an app extends.
package com.alibaba.mobileim.aop.custom;

import com.alibaba.mobileim.aop.BaseAdvice;
import com.alibaba.mobileim.aop.Pointcut;

public abstract class IMContactsOperation extends BaseAdvice {

    public IMContactsOperation(Pointcut pointcut) {
        super(pointcut);
    }
}
