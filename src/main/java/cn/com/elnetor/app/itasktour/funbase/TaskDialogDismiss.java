package cn.com.elnetor.app.itasktour.funbase;

/**
 * 关闭任务dialog
 */
public class TaskDialogDismiss {
}
