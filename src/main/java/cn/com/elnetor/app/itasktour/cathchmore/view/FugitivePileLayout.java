/*
 * Avatar stack whose setUrls hands the URL list to the parent's initDatas, together with the color
 * string from frameColor().
 */
package cn.com.elnetor.app.itasktour.cathchmore.view;

import android.content.Context;
import android.util.AttributeSet;

import java.util.List;

import cn.com.elnetor.app.itasktour.cathchmore.view.discussionavatar.DiscussionAvatarView;

/**
 * 结算列表里逃亡者的头像堆（蓝色边框）。
 */
public class FugitivePileLayout extends DiscussionAvatarView {

    public FugitivePileLayout(Context context) {
        super(context);
    }

    public FugitivePileLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FugitivePileLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Overridable hook that setUrls calls each time, so a subclass override decides the border
     * color of every avatar it builds.
     */
    protected String frameColor() {
        return "#31ADE5";
    }

    public void setUrls(List<String> urls) {
        initDatas(urls, frameColor());
    }
}
