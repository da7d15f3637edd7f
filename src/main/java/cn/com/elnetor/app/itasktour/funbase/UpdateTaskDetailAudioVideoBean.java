package cn.com.elnetor.app.itasktour.funbase;

/**
 * @describe 打标完成描述信息
 */
public class UpdateTaskDetailAudioVideoBean {
}
