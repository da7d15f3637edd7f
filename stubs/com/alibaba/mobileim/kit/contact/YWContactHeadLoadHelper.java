// Stand-in for the IM SDK's YWContactHeadLoadHelper: loads contacts' head images into the chat
// screen's message views; the stand-in chat screen shows no heads, so it holds nothing.
package com.alibaba.mobileim.kit.contact;

public class YWContactHeadLoadHelper {
}
