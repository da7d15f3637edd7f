package com.qiniu.droid.rtc;

/**
 * A message sent by a user of the room.
 */
public class QNCustomMessage {
}
