/*
 * Listener that receives a player error code and returns a boolean result.
 */
package player;

/**
 * 错误监听器
 */
public interface OnErrorListener {
    public boolean onError(int errorCode);
}
