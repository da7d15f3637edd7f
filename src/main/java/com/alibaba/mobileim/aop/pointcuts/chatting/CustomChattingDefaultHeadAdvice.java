/*
 * Default avatar resource ids for single, tribe and room chats plus rounded-rectangle settings;
 * IMDefaultHeadImagePointcutManager forwards to these methods.
 */
package com.alibaba.mobileim.aop.pointcuts.chatting;

/**
 * 描述: 定制默认头像的切面对象
 */
public interface CustomChattingDefaultHeadAdvice{
	int getDefaultHeadImageResId();
	int getDefaultTribeHeadImageResId();
	int getDefaultRoomHeadImageResId();
	boolean isNeedRoundRectHead();
	int getRoundRectRadius();
}
