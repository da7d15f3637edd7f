/*
 * Configures the IM kit's chat page: bubble and icon resources, rounded images and heads, a custom
 * title bar, and the reply bar. The static tribeDataMap, keyed by conversation id, decides whether
 * the reply bar is hidden. needHideChattingReplyBar hides it for conversations between teams when
 * the user is not the team leader. adjustCustomInputViewPlugins restyles the record button through
 * reflection, recolours the reply bar and attaches the conversation's TextWatcher. The static
 * inTheView flag is shared by needHideTitleView and getCustomTitleView, and onStart records the
 * "extraMyComputer" intent flag for isMyComputerConv.
 */
package cn.com.elnetor.app.itasktour.view.im;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import androidx.fragment.app.Fragment;
import androidx.core.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.util.IMHelper;
import cn.com.elnetor.app.itasktour.view.BackTopTitleView;

import com.alibaba.mobileim.YWChannel;
import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.custom.IMChattingBizService;
import com.alibaba.mobileim.aop.custom.IMChattingPageUI;
import com.alibaba.mobileim.aop.model.YWInputViewPlugin;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWTribeConversationBody;
import com.alibaba.mobileim.fundamental.widget.RecordButton;
import com.alibaba.mobileim.kit.chat.ChattingFragment;
import com.alibaba.mobileim.kit.chat.presenter.ChattingDetailPresenter;
import com.alibaba.mobileim.kit.chat.widget.ChattingReplayBar;
import com.alibaba.mobileim.ui.chat.widget.ChattingRecordBar;
import com.alibaba.mobileim.utility.IMNotificationUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 自定义聊天界面UI类
 * 该类主要用于配置聊天界面的一些常量和方法，例如键盘录音按钮的图标等
 *
 */

public class CustomChattingUI extends IMChattingPageUI {
    /**
     * Set in onInitFinished, so it is null until the SDK calls that method.
     */
    private IMChattingBizService chattingBizService;

    /**
     * Static and shared by all instances, keyed by conversation id. A conversation with no entry
     * keeps its reply bar and gets no TextWatcher.
     */
    public static Map<String, TribeData> tribeDataMap = new HashMap<String, TribeData>();

    public CustomChattingUI(Pointcut pointcut) {
        super(pointcut);
    }

    /**
     * 根据是否自己发送区分聊天界面气泡框background
     * 返回R.drawable.XXX这种格式，系统会自动选择对应的状态的bg。
     */
    public int getMsgBackgroundResId(YWConversation mConversation, YWMessage message, boolean isMySend) {
        // Sent messages use the green bubble and received messages the white one.
        return (isMySend ? R.drawable.dialog_box_green : R.drawable.dialog_box_white);
    }


    /**
     * 圆角图片开启后，图片长、宽都小于屏幕的60%聊天对话框才会出现圆角效果
     */
    public boolean needRoundChattingImage() {
        return true;
    }

    /**
     * 设置圆角角度，单位dp
     */
    public float getRoundRadiusDps() {
        // The radius is given in dp, not pixels.
        return 12.6f;
    }

    /**
     * 设置聊天窗口背景
     */
    public int getChattingBackgroundResId() {
        return R.color.transparent;
    }

    /**
     * 左边消息图片处理，不想处理返回NULL. 回调在doInBackground中
     */
    public Bitmap processBitmapOfLeftImageMsg(Bitmap originBitmap) {
        return null;
    }

    /**
     * 右边消息图片处理，不想处理返回NULL. 回调在doInBackground中
     */
    public Bitmap processBitmapOfRightImageMsg(Bitmap originBitmap) {
        return null;
    }

    /**
     * 自定义title样式
     */
    public boolean needHideTitleView(Fragment fragment, YWConversation currentConversation) {
        // As a side effect, any call clears the launcher badge count, but only when mIMKit exists.
        if (IMHelper.mIMKit != null) {//设置消息数为0
            IMHelper.mIMKit.setShortcutBadger(0);
        }

        return inTheView;
    }

    /**
     * When true, needHideTitleView returns true and getCustomTitleView returns null instead of
     * building a title bar.
     */
    public static boolean inTheView = false;

    @Override
    public View getCustomTitleView(final Fragment fragment, Context context,
                                   LayoutInflater inflater, YWConversation currentConversation) {

        BackTopTitleView navigationView;

        if (inTheView) {//在界面内
            return null;
        } else {
            navigationView = new BackTopTitleView(context);
        }
        // Non-tribe conversations keep this default title.
        String conversationTitle = "未知战队";

        if (currentConversation.getConversationBody() instanceof YWTribeConversationBody) {
            //战队
            String tribeName = ((YWTribeConversationBody) currentConversation.getConversationBody()).getTribe().getTribeName();

            if (TextUtils.isEmpty(tribeName)) {
                conversationTitle = "未知战队";
            } else {
                // For example, a tribe named "A" gives the title "战队 - A".
                conversationTitle = "战队 - " + tribeName;
            }

        }

        navigationView.setLeftIcon(R.mipmap.back_green);
        navigationView.setLeftIconVisible(true);
        navigationView.setLeftTextVisible(false);
        navigationView.setRightIconVisible(false);
        navigationView.setRightTextVisible(false);
        navigationView.setTitleText(conversationTitle);
        navigationView.setTitleTextSize(20);//设置标题文字大小
        navigationView.setTitleTextColor(R.color.main_green);

        navigationView.setBackgroundResource(R.drawable.bg_gradient_topbar);

        navigationView.setLeftBackClickListener(new BackTopTitleView.BackClickListener() {
            @Override
            public void onBackClick() {
                // Back closes the whole host activity, not just the fragment.
                fragment.getActivity().finish();
            }
        });

        return navigationView;
    }


    /**
     * 图片预览界面Title右侧(Button样式)的click回调handle
     *
     * @return 返回值用于告知ＳＤＫ ：是否处理已经点击了这个图片预览界面Title右侧(Button样式)。true 为已经处理了，则SDK不处理这个点击事件；若为false，则进行SDK内部的当前SDK说支持的默认处理（目前为保存图片到相册）
     */
    public boolean onImagePreviewTitleButtonClick(Fragment fragment, YWMessage ywMessage) {
        return true;
    }

    /**
     * 返回图片预览界面图片保存到本地的路径
     *
     * @param fragment
     * @param ywMessage
     * @return 返回null表示使用默认路径
     */
    public String getImageSavePath(Fragment fragment, YWMessage ywMessage) {
        return null;
    }

    @Override
    public int getDefaultHeadImageResId() {
        // Fallback head image for contacts.
        return R.mipmap.default_head;
    }

    /**
     * 扩展方法：利用此方法自定义聊天界面,不使用顶级设置
     * 比如可以写一个与当前界面类似，位于当前位置上（例如商品详情活动presenter中）的 某个View(例如：商品评论，直接添加在当前界面的下方)
     *
     * @param fragment
     * @param intent   当前IntentData是没有的
     * @return 不使用可以返回null，否则需要返回有效View
     */
    public View getChattingFragmentCustomViewAdvice(Fragment fragment, Intent intent) {
        return null;
    }

    /**
     * 扩展方法： 是否需要使用现有定制的view，为真则直接使用 getChattingFragmentCustomViewAdvice 的返回view
     * 比如可以写一个与当前界面类似，位于当前位置上（例如商品详情活动presenter中）的 某个View(例如：商品评论，直接添加在当前界面的下方)
     *
     * @param fragment
     * @param intent
     * @return True 表示直接使用getChattingFragmentCustomViewAdvice的返回view
     * False 表示使用顶级设置的View。
     */
    public boolean isUseChattingCustomViewAdvice(Fragment fragment, Intent intent) {
        return false;
    }

    public boolean isNeedRoundRectHead() {
        return true;
    }

    public int getRoundRectRadius() {
        // Corner radius for the rounded rectangle heads enabled by isNeedRoundRectHead.
        return 10;
    }

    /**
     * 修改右边item parent布局
     */
    public void modifyRightItemParentViewAfterSetValue(YWMessage message, RelativeLayout rightItemParentView, Fragment fragment, YWConversation conversation) {
    }

    /**
     * 修改左边item parent布局
     */
    public void modifyLeftItemParentViewAfterSetValue(YWMessage message, RelativeLayout leftItemParentView, Fragment fragment, YWConversation conversation) {
    }

    /**
     * 是否隐藏底部回复bar(输入栏)
     */
    public boolean needHideChattingReplyBar() {
        return false;
    }

    @Override
    public boolean needHideChattingReplyBar(YWConversation conversation) {
        // A conversation with no entry in tribeDataMap keeps its reply bar.
        TribeData tribeData = tribeDataMap.get(conversation.getConversationId());
        // The bar is hidden only when an entry exists, the chat is between teams, and the user is
        // not the leader; a leader in the same chat still sees it.
        return tribeData != null && tribeData.isBetweenTeams() && !tribeData.amITeamLeader();
    }

    /**
     * 是否隐藏聊天回复bar；设置true之后，表情按钮将不显示
     */
    public boolean needHideFaceView() {
        return false;
    }

    /**
     * 是否隐藏语音按钮; 设置true之后，录音按钮图标将不显示
     */
    public boolean needHideVoiceView() {
        return false;
    }

    /**
     * 自定义聊天界面底部reply bar的高度
     *
     * @return 返回0以使用SDK默认高度
     */
    public int getCustomChattingReplyBarHeight() {
        return 0;
    }

    /**
     * 自定义聊天界面底部输入框（录音按钮文本按钮）的高度
     *
     * @return 返回0以使用SDK默认高度
     */
    public int getCustomChattingInputEditTextHeight() {
        return 0;
    }

    /**
     * 自定义聊天界面底部表情图标的资源ID
     *
     * @return 返回0以使用SDK默认表情图标
     */
    public int getFaceViewBgResId() {
        return R.drawable.emoji;
    }

    /**
     * 自定义聊天界面中更多面板 展开状态 的 图标资源ID
     *
     * @return 返回0以使用SDK默认“更多”图标
     */
    public int getExpandViewCheckedBgResId() {

        return R.drawable.more;
    }

    /**
     * 自定义聊天界面中更多面板 折叠状态 的 图标资源ID
     *
     * @return 返回0以使用SDK默认“更多”图标
     */
    public int getExpandViewUnCheckedBgResId() {
        return R.drawable.more;
    }

    /**
     * 自定义聊天界面中发送按钮的背景id
     */
    public int getSendButtonBgId() {
        return R.drawable.circle_5_green;
    }

    /**
     * 自定义聊天界面底部语音图标的资源ID
     *
     * @return 返回0以使用SDK默认语音图标
     */
    public int getVoiceViewBgResId() {
        return R.drawable.speaker;
    }

    /**
     * 自定义聊天界面底部键盘图标的资源ID
     *
     * @return 返回0以使用SDK默认表情图标
     */
    public int getKeyboardViewBgResId() {
        return R.drawable.keyboard;
    }

    /**
     * 聊天界面是否只支持语音聊天，设置为TRUE则隐藏聊天列表，显示动画界面
     */
    public boolean onlySupportAudio() {
        return false;
    }

    /**
     * 这里绘制录音按钮图片，用户可以不绘制，则默认会将录音按钮文字修改为 “按住说话”和"松开发送"
     *
     * @param canvas
     * @param recordButton
     */
    public void onCustomDrawRecordButton(Canvas canvas, RecordButton recordButton) {
    }

    /**
     * 这里修改　语音消息　左右对话框　右上角高亮图片　或　右下角未读图片
     *
     * @param imageView
     * @param imageViewType (IMAGEVIEW_TYPE_0为高亮，IMAGEVIEW_TYPE_1为未读)
     * @param audioStatus   (AUDIO_STATUS_0为默认状态，AUDIO_STATUS_1为正在播放状态)
     */
    public void onSetAudioContentImage(ImageView imageView, int imageViewType, int audioStatus) {
    }

    /**
     * 这里自定义多个InputViewPlugin的排列顺序，用户可按自己需求调整。如果不需要定制，则返回传入的List即可。
     *
     * @param fragment
     * @param conversation
     * @param inputViewPlugins
     * @return
     */
    public List<YWInputViewPlugin> adjustCustomInputViewPlugins(Fragment fragment, YWConversation conversation, List<YWInputViewPlugin> inputViewPlugins) {
        // Only ChattingFragment is restyled; for any other fragment the list is returned
        // untouched.
        if (fragment instanceof ChattingFragment) {
            ChattingFragment chattingFragment = (ChattingFragment) fragment;
            ChattingReplayBar replayBar = (ChattingReplayBar) chattingFragment.getChattingReplyBar();
            if (replayBar != null) {
                Class<? extends ChattingReplayBar> clazz = replayBar.getClass();

                try {
                    //利用反射修改录音按钮背景色
                    Field recordBarFiled = clazz.getDeclaredField("recordBar");
                    recordBarFiled.setAccessible(true);
                    Object object = recordBarFiled.get(replayBar);
                    if (object instanceof ChattingRecordBar) {
                        ChattingRecordBar bar = (ChattingRecordBar) object;
                        bar.getRecordButton().setBackgroundResource(R.drawable.circle_5_green);
                    }
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }

                //修改底部消息发送栏背景色
                replayBar.setBackgroundColor(ContextCompat.getColor(replayBar.getContext(), R.color.chatting_replay_bar_color));

                EditText editText = replayBar.getCurrentEditText();
                TribeData tribeData = tribeDataMap.get(conversation.getConversationId());
                // Removing before adding keeps one copy of the watcher when this runs again on the
                // same EditText; it is attached only when the bar is visible and the conversation
                // has tribe data.
                if (!needHideChattingReplyBar(conversation) && tribeData != null) {
                    editText.removeTextChangedListener(tribeData.getTextWatcher());
                    editText.addTextChangedListener(tribeData.getTextWatcher());
                }


            }
        }
        // The plugin list is returned as given, so the plugin order is unchanged.
        return inputViewPlugins;
    }

    @Override
    public void onInitFinished(IMChattingBizService bizService) {
        chattingBizService = bizService;
    }

    @Override
    public int getCustomTextColor(YWConversation conversation, boolean isSelf, int type) {
        // Delegates unchanged to the base class.
        return super.getCustomTextColor(conversation, isSelf, type);
    }

    /*
     * 控制是否展示发送者的昵称
     */

    public boolean needShowName(YWConversation conversation, boolean isLeft) {
        return true;
    }

    /*
     * 界面是否嵌套到父Bar里面
     */

    public boolean needAlignReplyBar() {
        return false;
    }

    /**
     * Read from the "extraMyComputer" extra in onStart, defaulting to false when the extra is
     * absent.
     */
    private boolean mIsMyComputerConv;

    @Override
    public void onStart(Fragment fragment, Intent intent, ChattingDetailPresenter presenter) {
        // The base onStart runs before the extra is read.
        super.onStart(fragment, intent, presenter);
        //获取extraMyComputer
        mIsMyComputerConv = intent.getBooleanExtra("extraMyComputer", false);
    }

    public boolean isMyComputerConv() {
        return mIsMyComputerConv;
    }

    @Override
    public List<String> getMenuList(IYWContact iywContact, YWMessage ywMessage) {
        // A new empty list is built on each call, so no menu items are offered.
        List<String> itemList = new ArrayList<String>();
        return itemList;
    }

    @Override
    public void onItemClick(IYWContact iywContact, YWMessage ywMessage, Bitmap bitmap, String item) {
        // Shows the clicked item's text as a toast using the application context.
        IMNotificationUtils.getInstance().showToast(item, YWChannel.getApplication());
    }
}
