/*
 * Hands out story steps one at a time in list order. getNextStory returns the step at the index
 * and then advances it, and returns null once the list is used up. The index starts at 0 and is
 * never reset, so each step is handed out once; a null list throws on the first check.
 */
package cn.com.elnetor.app.itasktour.view.plot;

import java.util.List;

/**
 * Task 管理器
 */
public class TaskManager {

    private List<Story.Storys> storyList;               // 剧本
    private int currentTaskIndex;                   // 当前任务索引

    public TaskManager(List<Story.Storys> storyList) {
        this.storyList = storyList;
        this.currentTaskIndex = 0;
    }

    /**
     * 获取下一个剧本步骤
     * @return {@link Story.Storys}
     */
    public Story.Storys getNextStory() {
        if (hasNextTask()) {
            Story.Storys nextTask = storyList.get(currentTaskIndex);
            currentTaskIndex++;
            return nextTask;
        }
        return null;
    }

    /**
     * 判断是否有下一个剧本步骤
     * @return true 还有剧本剩余步骤，false 已执行完当前剧本
     */
    public boolean hasNextTask() {
        return currentTaskIndex < storyList.size();
    }
}
