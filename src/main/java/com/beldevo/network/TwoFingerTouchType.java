/*
 * Integer codes for two-finger gesture states, from idle through finger-down and move to the
 * enlarge and narrow responses, numbered 4096 to 4100.
 */
package com.beldevo.network;

class TwoFingerTouchType {
	/**
	 * 无手势
	 */
	public static final int ACTION_IDLE = 4096;  	
	/**
	 * 开始手势
	 */
	public static final int TWO_FINGER_DOWN = 4097; 
	/**
	 * 手势移动
	 */
	public static final int ZOOM_ACTION_MOVE = 4098;	
	
	/**
	 * 放大事件响应
	 */
	public static final int ENLARGE_GESTURE_RESPONSE = 4099;	
	
	/**
	 * 缩小事件响应
	 */
	public static final int NARROW_GESTURE_RESPONSE = 4100;	
	
}
