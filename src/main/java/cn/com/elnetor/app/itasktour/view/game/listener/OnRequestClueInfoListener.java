/*
 * Lets a caller pull a list of TaskBean clues from the implementer.
 */
package cn.com.elnetor.app.itasktour.view.game.listener;

import cn.com.elnetor.app.itasktour.funbase.TaskBean;

import java.util.List;

public interface OnRequestClueInfoListener {

    List<TaskBean> requestClueInfo();
}
