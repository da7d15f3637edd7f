package cn.com.elnetor.app.itasktour.funbase;

/**
 * @describe 校验旅程结束的状态
 */
public class TripEndEvent {
}
