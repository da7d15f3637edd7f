/*
 * Callback contract for push events: service online state, custom payload delivery with a Context
 * for showing matching UI, and client ID updates.
 */
package com.alibaba.tcms;

import android.content.Context;

public interface PushListener {

    /**
     * 调用者暂不需要处理
     */
    public void onServiceStatus(boolean isOnline);

    /**
     * 建广播收到消息以后的回调，供调用者手动彈出通知,Context用于弹出和外围app相符合的界面;String：为与app确认的消息
     */
    public void onCustomPushData(Context context, String customContent);

    /**
     * clientID更新回调方法
     */
    public void onClientIdUpdate(String clientID);

}
