// Stand-in for the RTC engine's Logging: the log levels.
package org.qnwebrtc;

public class Logging {
    public enum Severity { LS_VERBOSE, LS_INFO, LS_WARNING, LS_ERROR, LS_NONE }
}
