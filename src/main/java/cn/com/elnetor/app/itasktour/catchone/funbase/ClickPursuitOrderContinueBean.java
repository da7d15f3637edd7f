package cn.com.elnetor.app.itasktour.catchone.funbase;

/**
 * 追捕令弹窗上点了“继续”。
 */
public class ClickPursuitOrderContinueBean {
}
