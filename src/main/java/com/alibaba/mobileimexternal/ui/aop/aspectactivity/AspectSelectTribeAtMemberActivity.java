/*
 * Activity base for choosing tribe members to @-mention. It forwards every registered advice to
 * one pointcut manager and exposes that manager's title view, search view and OK-button color
 * hooks.
 */
package com.alibaba.mobileimexternal.ui.aop.aspectactivity;

import android.content.Context;
import android.view.View;

import com.alibaba.mobileim.aop.Advice;
import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.kit.common.IMBaseActivity;
import com.alibaba.mobileimexternal.ui.aop.internal.SelectTribeAtMemberPointcutManager;

public class AspectSelectTribeAtMemberActivity extends IMBaseActivity implements Pointcut {

  public SelectTribeAtMemberPointcutManager pointcutManager = new SelectTribeAtMemberPointcutManager(this);

  /**
   * No type filtering happens here. The manager's getters later decide by instanceof whether the
   * advice applies.
   */
  public void registerAdvice(Advice advice) {
    pointcutManager.registerAdvice(advice);
  }

  public View getCustomTitleView(){
    return pointcutManager.getCustomTitleView();
  }

  public View getCustomSearchView(Context context) {
    return pointcutManager.getCustomSearchView(context);
  }

  public int getCustomAtOkButtonColor(Context context) {
    return pointcutManager.getCustomAtOkButtonColor(context);
  }

}
