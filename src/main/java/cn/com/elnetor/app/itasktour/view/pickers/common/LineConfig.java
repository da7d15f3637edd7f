/*
 * Mutable settings that each wheel receives: whether the divider and the shadow are drawn, and the
 * divider color.
 */
package cn.com.elnetor.app.itasktour.view.pickers.common;

/**
 * 滚轮中间选中项的分隔线和阴影设置
 */
public class LineConfig {

    public enum DividerType {
        /** 分隔线铺满滚轮宽度 */
        FILL,
        /** 分隔线只和选中文字一样宽 */
        SQUARE
    }

    /**
     * By default the divider is shown and the shadow is hidden.
     */
    private boolean visible = true;
    private boolean shadowVisible = false;
    /**
     * ARGB color with full alpha.
     */
    private int color = 0xFF83CDE6;

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isShadowVisible() {
        return shadowVisible;
    }

    public void setShadowVisible(boolean shadowVisible) {
        this.shadowVisible = shadowVisible;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
