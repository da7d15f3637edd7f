/*
 * Declares press and gradient switches and methods that derive pressed, darker, lighter and finish
 * colors from one base color.
 */
package cn.com.elnetor.app.itasktour.view.progressroundbutton;

/**
 * ProgressRoundButton Controller
 */
public interface ButtonController {
    boolean enablePress();
    int getPressedColor(int mColor);
    boolean enableGradient();
    int getDarkerColor(int mColor);
    int getLighterColor(int mColor);
    int getFinishColor(int mColor);
}
