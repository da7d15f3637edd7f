package cn.com.elnetor.app.itasktour.funbase;

/**
 * 滚轮选择器开始滚动，外层滚动视图须让出触摸事件。
 */
public class WheelBean {


}
