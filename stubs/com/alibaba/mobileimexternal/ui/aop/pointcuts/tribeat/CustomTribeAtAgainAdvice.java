// Stand-in for the IM SDK's CustomTribeAtAgainAdvice: where an app goes to @ the members again who
// have not read an @ message.
package com.alibaba.mobileimexternal.ui.aop.pointcuts.tribeat;

import android.content.Context;
import android.content.Intent;

import com.alibaba.mobileim.aop.Advice;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeMember;

import java.util.ArrayList;

public interface CustomTribeAtAgainAdvice extends Advice {
    Intent getAtAgainIntent(Context context, ArrayList<YWTribeMember> reAtTribeMembers, String appKey, String userId, long tribeId);
}
