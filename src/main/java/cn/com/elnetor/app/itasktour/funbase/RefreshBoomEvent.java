package cn.com.elnetor.app.itasktour.funbase;

/**
 * 更新炸弹
 */
public class RefreshBoomEvent {
}
