/*
 * Pairs a step kind from Type with a PlotBean payload and only returns them. As a Serializable, it
 * serializes only if PlotBean is serializable too.
 */
package cn.com.elnetor.app.itasktour.view.plot;

import java.io.Serializable;

public class Task implements Serializable {
    private Type type;
    private PlotBean plotBean;

    public Task(Type type, PlotBean plotBean) {
        this.type = type;
        this.plotBean = plotBean;
    }

    public PlotBean getPlotBean() {
        return plotBean;
    }

    public Type getType() {
        return type;
    }

    public enum Type {
        VIDEO,                  // 播放视频
        IMAGE,                  // 展示图片
        ASIDE,                  // 旁白
        EQUIP,                  // 装备
        DIALOG,                 // 文字对话
        SCORE,                  // 分数
        COMPLETE_LOCATION,      // 完成关卡
        COMPLETE_TRIP           // 完成行程
    }
}
