package com.qiniu.droid.rtc;

/**
 * One sound effect of an effect mixer: a file played from a start position a number of times.
 */
public interface QNAudioEffect {
    String getFilePath();

    int getID();

    int getLoopCount();

    long getStartPosition();

    void setLoopCount(int loopCount);

    void setStartPosition(long position);
}
