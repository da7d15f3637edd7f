package com.qiniu.droid.rtc;

/**
 * States of a media relay to another room.
 */
public enum QNMediaRelayState {
    SUCCESS,
    STOPPED,
    INVALID_TOKEN,
    NO_ROOM,
    ROOM_CLOSED,
    PLAYER_EXISTED,
    UNKNOWN
}
