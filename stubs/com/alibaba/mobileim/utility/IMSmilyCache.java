// Stand-in for the IM SDK's IMSmilyCache: the cache of the chat smileys, handed to notification
// hooks to render smileys in notification texts.
package com.alibaba.mobileim.utility;

public class IMSmilyCache {
}
