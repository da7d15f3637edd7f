/*
 * Defines the two sides of a chat detail screen's presenter–view contract. A Presenter starts
 * loads of the chat background, the self-help menu, menu item icons and a custom background, and a
 * BaseView receives their results. Background and icon loads report either success with a Bitmap
 * or failure with an error message, and icon results carry an int key alongside the outcome.
 */
package com.alibaba.mobileim.kit.chat;

import android.graphics.Bitmap;

import com.alibaba.mobileim.gingko.presenter.selfhelpmenu.ISelfHelpMenuManager;
import com.alibaba.mobileim.lib.model.selfhelpmenu.SelfHelpMenu;

/**
 * viewPresenter约定接口
 */
public interface ChattingDetailContract {
    interface Presenter{
        void loadChattingBgImage(String url);

        void loadSelfHelpMenu(String appKey, Runnable pageNavigationRunnable);

        void initSelfHelpMenu(ISelfHelpMenuManager manager, String appKey);

        /**
         * 加载会话自定义icon
         * @param url
         * @param position
         */
        void loadMenuItemIcon(String url, int position);

        void loadCustomChatBg(String openBrs, Runnable customChatBgRunnable);
    }

    interface BaseView{
        /**
         * 载入聊天背景图片成功
         * @param bitmap
         * @param url
         */
        void onLoadChattingBgImageSuccess(Bitmap bitmap, String url);

        /**
         * 载入聊天背景图片失败
         * @param errorMsg
         */
        void onLoadChattingBgImageFailed(String errorMsg);

        void onInitSelfHelpMenuFinished(SelfHelpMenu selfHelpMenu);

        void onLoadMenuItemIconSuccess(Bitmap bitmap, int key);

        void onLoadMenuItemIconFailed(String errorMsg, int key);
    }
}
