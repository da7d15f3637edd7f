/*
 * Reuses the many-fugitive task compass page unchanged, except for the view tag it carries.
 */
package cn.com.elnetor.app.itasktour.catchone.fragment;

import cn.com.elnetor.app.itasktour.cathchmore.fragment.GrabTraceTaskCompassFragment;

/**
 * 单逃犯游戏里任务的指南针页：与多逃犯游戏的任务指南针相同，只是在本游戏页里的标签不同。
 */
public class TraceTaskCompassFragment extends GrabTraceTaskCompassFragment {

    public TraceTaskCompassFragment() {
        // Set in the constructor, so every instance, including the ones newInstance makes, carries
        // this tag.
        GAME_VIEW_TAG = "task_trace_compass";
    }

    public static TraceTaskCompassFragment newInstance() {
        return new TraceTaskCompassFragment();
    }
}
