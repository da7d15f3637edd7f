/*
 * Listener that receives a player info event as two integers, what and extra.
 */
package player;

/**
 * 提示信息监听器
 */
public interface OnInfoListener {
    public void onInfo(int what, int extra);
}
