// Stand-in for the IM SDK's YWSDKGlobalConfig: the global switches an app overrides; the stand-in
// IM reads none of them, these are the defaults.
package com.alibaba.mobileim.aop.custom;

import com.alibaba.mobileim.aop.BaseAdvice;
import com.alibaba.mobileim.aop.Pointcut;

public class YWSDKGlobalConfig extends BaseAdvice {

    public YWSDKGlobalConfig(Pointcut pointcut) {
        super(pointcut);
    }

    public boolean enableTheTribeAtRelatedCharacteristic() {
        return true;
    }

    public boolean enableAutoLogin() {
        return false;
    }

    public boolean enableCompressContactHead() {
        return false;
    }

    public boolean enableInputStatus() {
        return false;
    }

    public boolean enableMsgReadStatus() {
        return false;
    }

    public boolean enableConversationDraft() {
        return true;
    }

    public boolean enableBlackList() {
        return false;
    }

    /** 秒 */
    public long getReadyProfileReUpdateTimeGap() {
        return 0;
    }
}
