// Stand-in for the Taobao statistics SDK's CT: the kinds of control a click is on.
package com.taobao.statistic;

public enum CT {
    Button
}
