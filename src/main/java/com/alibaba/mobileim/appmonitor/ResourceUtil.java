/*
 * Looks up Android resource ids by name and type through Resources.getIdentifier in the context's
 * own package. Each typed helper passes a fixed type name, such as "layout" or "drawable", to one
 * of two core lookups. Both lookups return 0 for a missing name in release builds but throw a
 * RuntimeException when IMChannel.DEBUG is set.
 */
package com.alibaba.mobileim.appmonitor;

import android.content.Context;

import com.alibaba.mobileim.channel.IMChannel;

public class ResourceUtil {

	/**
	 * getIdentifier returns 0 when no resource matches, so 0 is the not-found result here. For
	 * example, a layout name absent from res/layout gives 0 when DEBUG is false.
	 */
	public static int getResourseIdByName(Context manager, String className, String name) {
        int id = manager.getResources().getIdentifier(name, className, manager.getPackageName());
        if(id==0){
        	if(IMChannel.DEBUG){
        		throw  new  RuntimeException("res:"+className+" "+name+" not found,put check the res folder");
        	}
        }
        return id;
    }
	
	public static int getResourseIdByName(Context manager, String className, String name, int currentId) {
		// Unlike the three-argument form, a null context returns 0 here before any lookup instead
		// of failing on getResources.
		if(manager == null) return 0;
        int id = manager.getResources().getIdentifier(name, className, manager.getPackageName());
        if(id==0){
        	if(IMChannel.DEBUG){
        		throw  new  RuntimeException("res:"+className+" "+name+" not found,put check the res folder");
        	}
        }
        return id;
    }
	
	
	/**
	 * The overloads that take currentId all route to the null-tolerant four-argument lookup.
	 */
	public static int getIdByName(Context context, String name, int currentId){
		return getResourseIdByName(context, "id", name, currentId);
	}
	
	
	public static int getAnimByName(Context context, String name, int currentId){
		return getResourseIdByName(context, "anim", name, currentId);
	}
	
	
	public static int getColorByName(Context context, String name, int currentId){
		return getResourseIdByName(context, "color", name, currentId);
	}
	
	
	public static int getLayoutIdByName(Context context, String name, int currentId){
		return getResourseIdByName(context, "layout", name, currentId);
	}
	
	public static int getRawIdByName(Context context, String name, int currentId){
		return getResourseIdByName(context, "raw", name, currentId);
	}
	
	
	public static int getStyleableIdByName(Context context, String name, int currentId){
		return getResourseIdByName(context, "styleable", name, currentId);
	}
	
	
	public static int getStringIdByName(Context context, String name, int currentId){
		return getResourseIdByName(context, "string", name, currentId);
	}
	

	public static int getDrawableIdByName(Context context, String name, int currentId){
		return getResourseIdByName(context, "drawable", name, currentId);
	}



	
	/**
	 * These overloads use the three-argument lookup, which needs a non-null context.
	 */
	public static int getIdByName(Context context, String name){
		return getResourseIdByName(context, "id", name);
	}
	
	
	public static int getAnimByName(Context context, String name){
		return getResourseIdByName(context, "anim", name);
	}
	
	
	public static int getColorByName(Context context, String name){
		return getResourseIdByName(context, "color", name);
	}

	
	/**
	 * Returns the color value itself rather than its id. When a release build finds no such color,
	 * the id is 0, and getColor rejects it with Resources.NotFoundException.
	 */
	public static int getRealColorByName(Context context, String name){
		return context.getResources().getColor(getResourseIdByName(context, "color", name));
	}
	
	
	public static int getLayoutIdByName(Context context, String name){
		return getResourseIdByName(context, "layout", name);
	}
	
	public static int getRawIdByName(Context context, String name){
		return getResourseIdByName(context, "raw", name);
	}
	
	
	public static int getStyleableIdByName(Context context, String name){
		return getResourseIdByName(context, "styleable", name);
	}
	
	
	public static int getStringIdByName(Context context, String name){
		return getResourseIdByName(context, "string", name);
	}
	

	public static int getDrawableIdByName(Context context, String name){
		return getResourseIdByName(context, "drawable", name);
	}
	

	/**
	 * Dimension and style lookups exist only in this context-and-name form.
	 */
	public static int getDimenByName(Context context, String name){
		return getResourseIdByName(context, "dimen" , name);
	}


    public static int getStyleByName(Context context, String name) {
        return getResourseIdByName(context, "style" , name);
    }
}
