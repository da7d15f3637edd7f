/*
 * Integer indices for the four corners, numbered clockwise from top left.
 */
package com.alibaba.mobileim.fundamental.widget.roundedimage;

public interface Corner {
    int TOP_LEFT = 0;
    int TOP_RIGHT = 1;
    int BOTTOM_RIGHT = 2;
    int BOTTOM_LEFT = 3;
}
