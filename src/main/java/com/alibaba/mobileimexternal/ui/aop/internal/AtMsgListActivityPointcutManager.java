/*
 * Resolves customization values for the tribe @-message list activity from the single advice the
 * base PointcutManager returns. Each getter fetches that advice, checks it with instanceof against
 * one advice type, and delegates on a match. Otherwise it returns a neutral default: null for
 * views, classes and intents, 0 for resource ids, and false for the indicator flag. The wrapped
 * activity, held as pointcut, serves as both the context and the layout-inflater source.
 */
package com.alibaba.mobileimexternal.ui.aop.internal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import com.alibaba.mobileim.aop.Advice;
import com.alibaba.mobileim.aop.internal.PointcutManager;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileimexternal.ui.aop.pointcuts.tribeat.CustomEmptyViewInTribeAtMsgListUIAdvice;
import com.alibaba.mobileimexternal.ui.aop.pointcuts.tribeat.CustomTitleBarAdvice2;
import com.alibaba.mobileimexternal.ui.aop.pointcuts.tribeat.CustomTribeAtOperAdvice;
import com.alibaba.mobileimexternal.ui.aop.pointcuts.tribeat.CustomTribeAtTabAdvice;

public class AtMsgListActivityPointcutManager extends PointcutManager<Activity> {

    public AtMsgListActivityPointcutManager(Activity pointcut) {
        super(pointcut);
    }

    /**
     * Builds a title bar only for CustomTitleBarAdvice2. The activity is passed twice, once as the
     * pointcut and once as the context.
     */
    public View getCustomTitle() {
        Advice advice = getAdvices();
        if (advice instanceof CustomTitleBarAdvice2) {
            CustomTitleBarAdvice2 customTitleBarAdvice2 = (CustomTitleBarAdvice2) advice;
            // The inflater is obtained from the wrapped activity and handed to the advice so it
            // can inflate its own layout.
            LayoutInflater mInflater = (LayoutInflater) pointcut.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            return customTitleBarAdvice2.getCustomTitle(pointcut, pointcut, mInflater);
        }
        return null;
    }

    /**
     * 0 here means no tab advice is registered. The same fallback applies to the other tab
     * resource getters below.
     */
    public int getCustomAtMsgTabIndicatorColorId() {
        Advice advice = getAdvices();
        if (advice instanceof CustomTribeAtTabAdvice) {
            CustomTribeAtTabAdvice customTribeAtTabAdvice = (CustomTribeAtTabAdvice) advice;
            return customTribeAtTabAdvice.getCustomAtMsgTabIndicatorColorId();

        }
        return 0;
    }

    public int getCustomAtMsgTabTextColorId() {
        Advice advice = getAdvices();
        if (advice instanceof CustomTribeAtTabAdvice) {
            CustomTribeAtTabAdvice customTribeAtTabAdvice = (CustomTribeAtTabAdvice) advice;
            return customTribeAtTabAdvice.getCustomAtMsgTabTextColorId();

        }
        return 0;
    }

    public int getCustomRecAtMsgTabIndicatorImageSrcId() {
        Advice advice = getAdvices();
        if (advice instanceof CustomTribeAtTabAdvice) {
            CustomTribeAtTabAdvice customTribeAtTabAdvice = (CustomTribeAtTabAdvice) advice;
            return customTribeAtTabAdvice.getCustomRecAtMsgTabIndicatorImageSrcId();

        }
        return 0;
    }

    public int getCustomSendAtMsgTabIndicatorImageSrcId() {
        Advice advice = getAdvices();
        if (advice instanceof CustomTribeAtTabAdvice) {
            CustomTribeAtTabAdvice customTribeAtTabAdvice = (CustomTribeAtTabAdvice) advice;
            return customTribeAtTabAdvice.getCustomSendAtMsgTabIndicatorImageSrcId();

        }
        return 0;
    }

    /**
     * Defaults to false, so without tab advice no indicator line is requested.
     */
    public boolean isNeedDrawIndicatorLine() {
        Advice advice = getAdvices();
        if (advice instanceof CustomTribeAtTabAdvice) {
            CustomTribeAtTabAdvice customTribeAtTabAdvice = (CustomTribeAtTabAdvice) advice;
            return customTribeAtTabAdvice.isNeedDrawIndicatorLine();
        }
        return false;
    }


    /**
     * Shares CustomTribeAtOperAdvice with getStartChatActivityIntent. Both return null when the
     * advice is of any other type.
     */
    public Class getChattingActivityClass(){
        Advice advice = getAdvices();
        if (advice instanceof CustomTribeAtOperAdvice) {
            CustomTribeAtOperAdvice custom = (CustomTribeAtOperAdvice) advice;
            return custom.getChattingActivityClass();
        }
        return null;
    }

    /**
     * Only CustomEmptyViewInTribeAtMsgListUIAdvice supplies an empty view. The context comes from
     * the caller, not from the wrapped activity.
     */
    public View getCustomEmptyView(Context context){
        Advice advice = getAdvices();
        if (advice instanceof CustomEmptyViewInTribeAtMsgListUIAdvice) {
            CustomEmptyViewInTribeAtMsgListUIAdvice custom = (CustomEmptyViewInTribeAtMsgListUIAdvice) advice;
            return custom.getCustomEmptyViewInTribeAtMsgList(context);
        }
        return null;
    }

    /**
     * Passes the app key, user id and @-message unchanged to the advice, which builds the intent.
     * Null means no custom intent.
     */
    public Intent getStartChatActivityIntent(final Context context, final String appKey, final String userId,final YWMessage atMessage){
        Advice advice = getAdvices();
        if (advice instanceof CustomTribeAtOperAdvice) {
            CustomTribeAtOperAdvice custom = (CustomTribeAtOperAdvice) advice;
            return custom.getStartChatActivityIntent(context,appKey,userId,atMessage);
        }
        return null;
    }
}
