/*
 * Lets a fragment react when its navigation entry is chosen again; MineFragment ignores it.
 */
package cn.com.elnetor.app.itasktour.fragment.main;

public interface OnNavSelectedListener {

    void onNavReSelected();

}
