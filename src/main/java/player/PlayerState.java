/*
 * The states a player can be in; PlayerWrapper.getState returns one of these.
 */
package player;

/**
 * 播放器状态
 */
public enum PlayerState {
    IDLE,
    PREPARING,
    PREPARED,
    PLAYING,
    BUFFERING,
    PAUSED,
    COMPLETED,
    ERROR,
    RECONNECTING,
    PLAYING_CACHE,
    DESTROYED;
}
