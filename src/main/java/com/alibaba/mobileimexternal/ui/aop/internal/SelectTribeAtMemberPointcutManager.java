/*
 * Supplies the custom title, search view and OK-button color for the @-member selection activity
 * from the single advice of the base PointcutManager. Each getter checks the advice type and
 * delegates, otherwise returning null or 0.
 */
package com.alibaba.mobileimexternal.ui.aop.internal;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.alibaba.mobileim.aop.Advice;
import com.alibaba.mobileim.aop.internal.PointcutManager;
import com.alibaba.mobileimexternal.ui.aop.pointcuts.tribeat.CustomTitleBarAdvice2;
import com.alibaba.mobileimexternal.ui.aop.pointcuts.tribeat.CustomTribeAtSelectMemberAdvice;

public class SelectTribeAtMemberPointcutManager extends PointcutManager<Activity> {

  public SelectTribeAtMemberPointcutManager(Activity pointcut) {
    super(pointcut);
  }

  /**
   * Same title logic as the @-message list manager: only CustomTitleBarAdvice2 applies, with the
   * activity as pointcut, context and inflater source.
   */
  public View getCustomTitleView() {
    Advice advice = getAdvices();
    if (advice instanceof CustomTitleBarAdvice2) {
      CustomTitleBarAdvice2 customTitleBarAdvice2 = (CustomTitleBarAdvice2) advice;
      LayoutInflater mInflater = (LayoutInflater) pointcut.getSystemService(
          Context.LAYOUT_INFLATER_SERVICE);
      return customTitleBarAdvice2.getCustomTitle(pointcut, pointcut, mInflater);
    }
    return null;
  }

  /**
   * The search view is built from the caller's context. Null means the advice is not a
   * CustomTribeAtSelectMemberAdvice.
   */
  public View getCustomSearchView(Context context) {
    Advice advice = getAdvices();
    if (advice instanceof CustomTribeAtSelectMemberAdvice) {
      CustomTribeAtSelectMemberAdvice customAdvice = (CustomTribeAtSelectMemberAdvice) advice;
      View searchView = customAdvice.getCustomSearchView(context);
      return searchView;
    }

    return null;
  }

  /**
   * Shares its advice type with getCustomSearchView. 0 is returned when that advice is absent.
   */
  public int getCustomAtOkButtonColor(Context context) {
    Advice advice = getAdvices();
    if (advice instanceof CustomTribeAtSelectMemberAdvice) {
      CustomTribeAtSelectMemberAdvice customAdvice = (CustomTribeAtSelectMemberAdvice) advice;
      int color = customAdvice.getCustomAtOkButtonColor(context);
      return color;
    }

    return 0;
  }
}
