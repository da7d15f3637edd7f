/*
 * Lets an implementer decide whether an H5 page needs login for a given WebView and open the page
 * itself.
 */
package com.alibaba.mobileim.aop.pointcuts.chatting;

import androidx.fragment.app.Fragment;
import android.webkit.WebView;

import com.alibaba.mobileim.aop.Advice;

/**
 * 描述: 定制化打开H5页面逻辑
 */
public interface CustomOpenH5PageAdvice extends Advice {
	boolean needLogin(Fragment fragment, WebView webView);
	void openH5Page(Fragment fragment, String title, boolean isNeedLogin);
}
