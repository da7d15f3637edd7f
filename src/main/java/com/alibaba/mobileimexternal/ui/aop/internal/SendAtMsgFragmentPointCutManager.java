/*
 * Resolves the custom title and the "@ again" intent for the sent @-message fragment from the
 * single advice of the base PointcutManager. It uses instanceof checks and returns null when the
 * advice does not match.
 */
package com.alibaba.mobileimexternal.ui.aop.internal;

import android.content.Context;
import android.content.Intent;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;

import com.alibaba.mobileim.aop.Advice;
import com.alibaba.mobileim.aop.internal.PointcutManager;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeMember;
import com.alibaba.mobileimexternal.ui.aop.pointcuts.friends.CustomTitleBarAdvice;
import com.alibaba.mobileimexternal.ui.aop.pointcuts.tribeat.CustomTribeAtAgainAdvice;

import java.util.ArrayList;

public class SendAtMsgFragmentPointCutManager extends PointcutManager<Fragment> {
    public SendAtMsgFragmentPointCutManager(Fragment pointcut) {
        super(pointcut);
    }

    /**
     * Uses the CustomTitleBarAdvice from the friends pointcuts package, not the common one. The
     * fragment must be attached, because its activity supplies the inflater and the context.
     */
    public View getCustomTitle() {
        Advice advice = getAdvices();
        if (advice instanceof CustomTitleBarAdvice) {
            CustomTitleBarAdvice customTitleBarAdvice = (CustomTitleBarAdvice) advice;
            LayoutInflater mInflater = (LayoutInflater) pointcut.getActivity().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            return customTitleBarAdvice.getCustomTitle(pointcut,pointcut.getActivity() ,mInflater);
        }
        return null;
    }

    /**
     * Hands the members to re-mention, the app key, user id and tribe id straight to
     * CustomTribeAtAgainAdvice. Returns null for any other advice.
     */
    public Intent getAtAgainIntent(Context context, ArrayList<YWTribeMember> reAtTribeMembers, String appKey, String userId, long tribeId){
        Advice advice = getAdvices();
        if(advice instanceof CustomTribeAtAgainAdvice){
            CustomTribeAtAgainAdvice custom = (CustomTribeAtAgainAdvice) advice;
            return custom.getAtAgainIntent(context, reAtTribeMembers, appKey, userId, tribeId);
        }
        return null;
    }
}
