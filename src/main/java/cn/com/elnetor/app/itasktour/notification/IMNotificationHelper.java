/*
 * Customizes the IM SDK's new-message notifications through sound, vibration and quiet switches
 * that are static, so every instance shares them and the last write wins. init() turns SDK
 * notifications on through IMHelper.mIMKit and resets sound and vibration to true. It does nothing
 * if the kit does not exist yet. For each incoming message the overrides read those switches, and
 * needQuiet also reports the conversation to the registered listener and mutes the listener's trip
 * and team tribes. A tapped notification relaunches MainActivity with a deep-link URI that names
 * the conversation.
 */
package cn.com.elnetor.app.itasktour.notification;

import android.content.Intent;
import android.net.Uri;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.activity.MainActivity;
import cn.com.elnetor.app.itasktour.application.TasktourApplication;
import cn.com.elnetor.app.itasktour.util.CommonUtil;
import cn.com.elnetor.app.itasktour.util.IMHelper;
import cn.com.elnetor.app.itasktour.view.im.IMNotificationListener;

import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.custom.IMNotification;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.utility.IMSmilyCache;

/**
 * 这是个自定义的通知管理类.
 * 继承了IMNotification,针对需求自己订制一些通知的处理.
 */
public class IMNotificationHelper extends IMNotification {
    private static boolean mNeedSound = true;
    private static boolean mNeedVibrator = true;
    /**
     * Defaults to false, so messages are not muted unless setNeedQuiet(true) is called or
     * needQuiet's tribe check applies.
     */
    private static boolean mNeedQuiet;
    /**
     * Optional and static; while it is null, needQuiet skips both the view refresh and the tribe
     * muting and returns mNeedQuiet.
     */
    private static IMNotificationListener smListener;

    public static void setIMNotificationListener(IMNotificationListener listener) {
        smListener = listener;
    }

    public IMNotificationHelper(Pointcut pointcut) {
        super(pointcut);
    }

    /**
     * 打开IM新消息通知
     * 消息提醒（声音，震动）
     */
    public static void init() {
//设置开启新消息通知
        YWIMKit imKit = IMHelper.mIMKit;
        // With no kit, init returns early and the sound and vibration flags keep whatever values
        // they already had.
        if (imKit == null)
            return;
        imKit.setEnableNotification(true);
//设置是否需要声音
        mNeedSound = true;
//设置是否需要震动
        mNeedVibrator = true;
    }


    /**
     * 设置是否需要静音
     *
     * @param needQuiet 开启开关
     */
    public void setNeedQuiet(boolean needQuiet) {
        // Though an instance method, this writes a static field, so the setting affects every
        // instance; the other setters below work the same way.
        mNeedQuiet = needQuiet;
    }

    /**
     * 设置是否需要震动
     *
     * @param needVibrator 开启开关
     */
    public void setNeedVibrator(boolean needVibrator) {
        mNeedVibrator = needVibrator;
    }

    /**
     * 设置是否需要声音
     *
     * @param needSound 开启开关
     */
    public void setNeedSound(boolean needSound) {
        mNeedSound = needSound;
    }

    /**
     * 是否需要静音
     *
     * @param conversation 会话
     * @param message      消息
     * @return true:需要静音;false:需要播放提醒音
     */
    @Override
    public boolean needQuiet(YWConversation conversation, YWMessage message) {
        if (smListener != null) {
            // Runs before the mute decision for each message while a listener is set, so the
            // listener can refresh its view even for messages that are then muted.
            smListener.notifyViewUpdate(conversation.getConversationId());

            // 行程群或战队群的消息不提醒
            if (conversation.getConversationId().equals(smListener.getTripTribeID()) || conversation.getConversationId().equals(smListener.getTeamTribeID())) {
                // A conversation whose ID equals the trip tribe ID or the team tribe ID is muted
                // whatever mNeedQuiet holds; for example, with mNeedQuiet false a trip tribe
                // message still returns true.
                return true;
            }

        }

        return mNeedQuiet;

    }

    /**
     * 是否需要震动
     *
     * @param conversation 会话
     * @param message      消息
     * @return true=需要震动，false=不需要震动
     */
    @Override
    public boolean needVibrator(YWConversation conversation, YWMessage message) {
        return mNeedVibrator;
    }

    /**
     * 是否需要声音
     *
     * @param conversation 会话
     * @param message      消息
     * @return true=需要声音，false=不需要声音
     */
    @Override
    public boolean needSound(YWConversation conversation, YWMessage message) {
        return mNeedSound;
    }

    @Override
    public CharSequence getNotificationTips(YWConversation conversation, YWMessage message, int totalUnReadCount,
                                            IMSmilyCache smilyCache) {
        return null;
    }

    /**
     * 定制消息Intent，跳转特定的Activity
     *
     * @param conversation     会话对象
     * @param message          当前收到的消息对象
     * @param totalUnReadCount 当前未读数
     */
    @Override
    public Intent getCustomNotificationIntent(YWConversation conversation, YWMessage message, int totalUnReadCount) {
        // When no user is logged in this returns null and builds no intent.
        if (!CommonUtil.isLogin())
            return null;
        Intent showMsgCenterIntent = new Intent(Intent.ACTION_MAIN);
        showMsgCenterIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        showMsgCenterIntent.setClass(TasktourApplication.getInstance(), MainActivity.class);
        // SINGLE_TOP lets a MainActivity already at the top receive the intent instead of stacking
        // a second instance, and NEW_TASK allows the start from the non-activity application
        // context.
        showMsgCenterIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        Uri data = Uri.parse("itasktour://" + MessageNotification.NOTIFICATION_MESSAGE_CENTER + "?tribeid=" + conversation.getConversationId());
        showMsgCenterIntent.setData(data);

        return showMsgCenterIntent;
    }


    @Override
    public int getNotificationIconResID() {
        return R.mipmap.app_icon;
    }

    @Override
    public String getAppName() {
        return TasktourApplication.getInstance().getString(R.string.app_name);
    }

    @Override
    public int getNotificationSoundResId() {
        return 0;
    }

    @Override
    public String getTicker(YWConversation conversation, YWMessage message, int totalUnReadCount) {
        return null;

    }

}
