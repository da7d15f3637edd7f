package cn.com.elnetor.app.itasktour.funbase;

/**
 * 设置炸弹
 */
public class SetBombEvent {
}
