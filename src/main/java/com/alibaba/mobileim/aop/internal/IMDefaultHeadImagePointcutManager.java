/*
 * Reads default-avatar settings from the advice held by the PointcutManager base class. Each
 * getter fetches that advice with getAdvices() and forwards the call only when the advice also
 * implements CustomChattingDefaultHeadAdvice; otherwise it returns 0, or false for the rounding
 * flag.
 */
package com.alibaba.mobileim.aop.internal;

import com.alibaba.mobileim.aop.Advice;
import com.alibaba.mobileim.aop.pointcuts.chatting.CustomChattingDefaultHeadAdvice;

/**
 * 描述: 默认头像设置的切点管理器。目前只有CustomChattingDefaultHeadAdvice类型的切面对象才能访问
 */
public class IMDefaultHeadImagePointcutManager extends PointcutManager{
	public IMDefaultHeadImagePointcutManager(Object pointcut){
		super(pointcut);
	}
	
	/**
	 * Because instanceof is false for null, a missing advice also gives 0 here; the getters below
	 * follow the same pattern.
	 */
	public int getDefaultHeadImageResId(){
		Advice advice =  getAdvices();
		if(advice instanceof CustomChattingDefaultHeadAdvice){
			return ((CustomChattingDefaultHeadAdvice)advice).getDefaultHeadImageResId();
		}else{
			return 0;
		}
	}
	
	public int getDefaultTribeHeadImageResId(){
		Advice advice =  getAdvices();
		if(advice instanceof CustomChattingDefaultHeadAdvice){
			return ((CustomChattingDefaultHeadAdvice)advice).getDefaultTribeHeadImageResId();
		}else{
			return 0;
		}
	}
	
	public int getDefaultRoomHeadImageResId() {
		Advice advice = getAdvices();
		if(advice instanceof  CustomChattingDefaultHeadAdvice){
			return ((CustomChattingDefaultHeadAdvice)advice).getDefaultRoomHeadImageResId();
		}else{
			return 0;
		}
	}
	
	/**
	 * With no matching advice this reports false, and the radius getter below returns 0 in the
	 * same case.
	 */
	public boolean isNeedRoundRectHead() {
		Advice advice = getAdvices();
		if(advice instanceof  CustomChattingDefaultHeadAdvice){
			return ((CustomChattingDefaultHeadAdvice)advice).isNeedRoundRectHead();
		}else{
			return false;
		}
	}
	
	public int getRoundRectRadius() {
		Advice advice = getAdvices();
		if(advice instanceof  CustomChattingDefaultHeadAdvice){
			return ((CustomChattingDefaultHeadAdvice)advice).getRoundRectRadius();
		}else{
			return 0;
		}
	}
	
}
