/*
 * Plain data filled in getTopBarInfo: title, how the back icon shows, and the right button's
 * visibility, icon and text.
 */
package cn.com.elnetor.app.itasktour.view.game.fragment;

import androidx.annotation.DrawableRes;

public class TopBarInfo { 
    public String title;
    public BackIconStatus backIconStatus;
    public boolean rightButtonVisiable;
    @DrawableRes public int rightButtonIcon;
    public String rightButtonText;

    public enum BackIconStatus {
        EXIT_BACK,
        NORMAL_BACK,
        CANCEL_BACK,
        INVISIBLE
    }
}
