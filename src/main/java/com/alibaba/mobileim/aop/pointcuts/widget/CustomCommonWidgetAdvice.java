package com.alibaba.mobileim.aop.pointcuts.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.fundamental.widget.IYWAlertParams;
import com.alibaba.mobileim.kit.chat.widget.YWTitleBarTheme;

/**
 * Widget hooks shared by the chat screens: title bar theme, message dialogs, pull-to-refresh
 * visibility and toasts. Per the docs below, a null dialog or a false toast result leaves the SDK
 * default in place.
 */
public interface CustomCommonWidgetAdvice {
	/**
	 * 接入方自定义主题
	 * @return
	 */
	YWTitleBarTheme getTitleBarTheme();
	/**
	 * 接入方点击某条消息时弹出的自定义对话框，比如可设置自定义窗口动画
	 * @param context
	 * @param dialogType 指对话框的类型
	 * @param ywAlertParams 长按消息对话框中的展示数据封装，如Item名，对话框标题等
	 * @param conversation
	 * @param message
	 * @return 返回null表示采用SDK默认长按对话框
	 */
	AlertDialog getCustomDialog(Context context,int dialogType, IYWAlertParams ywAlertParams, YWConversation conversation, YWMessage message);

	/**
	 * <pre>
	 * 聊天页面中消息列表存在"前拉刷新属性"的消息界面，在刷新后SDK会进行关于"自动调整界面显示效果"的处理。
	 * 但是有时候SDK的判定并不完全是符合开发者的业务逻辑特征，此时，可以使用该HOOK点设定“是否隐藏PullToRefresh界面”。
	 * （1）隐藏PullToRefresh界面：SDK无法自动判定"消息列表是否已无可显示的历史信息"的场景下，为了节省空间，可以人工设定隐藏
	 * （2）显示PullToRefresh界面：SDK无法自动判定"消息列表仍存在可显示的历史信息"的场景下，人工设定为显示界面，并配置有相关的真实提示、业务逻辑，供用户反馈操作
	 *
	 * @param activity 当前的Activity界面
	 * @param conversation 当前的会话
	 * @param topMessageIndex 拉动消息列表刷新的第一条消息，即，"下拉刷新"的消息起点
	 * @return 返回true，表示要隐藏PullToRefresh界面
	 * </pre>
	 */
	boolean needHidePullToRefreshView(Activity activity, YWConversation conversation, int topMessageIndex);

	/**
	 * 接入方自定义消息吐司
	 * @param context
	 * @param msg
	 * @param toastType Toast.LENGTH_SHORT或Toast.LENGTH_LONG的值
	 * @return true表示已自定义提示，SDK不做默认处理
	 */
	boolean showCustomToast(Context context, String msg, int toastType);
}
