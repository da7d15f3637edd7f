package cn.com.elnetor.app.itasktour.funbase;

/**
 * 更新任务
 */
public class RefreshTaskEvent {

}
