// Stand-in for the IM SDK's YWEnum: the SDK's image resolution kinds (to send, to show).
package com.alibaba.mobileim.channel;

public class YWEnum {
    public enum SendImageResolutionType {
        BIG_IMAGE,
        ORIGINAL_IMAGE
    }

    public enum ShowImageResolutionType {
        THUMNAIL_IMAGE,
        BIG_IMAGE,
        ORIGINAL_IMAGE
    }
}
