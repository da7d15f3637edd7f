// Stand-in for the IM SDK's Advice: the marker type of every customisation hook (advice) the
// chat screens ask for.
package com.alibaba.mobileim.aop;

public interface Advice {
}
