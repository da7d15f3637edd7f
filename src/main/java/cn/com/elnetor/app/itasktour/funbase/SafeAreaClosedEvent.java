package cn.com.elnetor.app.itasktour.funbase;

/**
 * 关闭安全区
 */
public class SafeAreaClosedEvent {
}
