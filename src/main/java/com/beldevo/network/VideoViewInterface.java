/*
 * Callback contract that a host implements to receive events from VideoView: surface changes and
 * selection, taps, long presses, flings and moves, two-finger gestures, layout and translation
 * changes, play time, capture results and record stop. Most methods pass the VideoView that raised
 * the event, while the PTZ, color, vibrate and send-to-back callbacks take no arguments. With no
 * default methods declared, an implementer must supply every one.
 */
package com.beldevo.network;

import android.view.MotionEvent;

import unnamed.RecordConfig;
import unnamed.VideoView;

public interface VideoViewInterface { 
	
	public void VideoViewInterface_SurfaceChanged(VideoView videoView);
	public void VideoViewInterface_selectVideoView(VideoView videoView);

	public void VideoViewInterface_SingleTap(VideoView videoView);
	public void VideoViewInterface_DoubleTap(VideoView videoView);
	/**
	 * Takes only a flag, with no VideoView, so it is not tied to one view.
	 */
	public void VideoView_HWDecode( boolean bHWDecode );
	/**
	 * 进行云台操作
	 */
	public void VideoViewInterface_ClickPTZ();
	
	/**
	 * 手机振动
	 */
	public void VideoViewInterface_StartViberator();
	
	/**
	 * @param iPosition视频的位置，为子窗口循环的顺序
	 * 
	 * 长按的时候执行的方法，主要是为了显示窗口
	 */	
	public void VideoViewInterface_LongPress(int iPosition);
	
	/**
	 * Takes the view to raise, while VideoViewInterface_sendToBack takes no view.
	 */
	public void VideoViewInterface_bringtToFront( VideoView videoView );

	public void VideoViewInterface_sendToBack();

	public void VideoViewInterface_setLayoutParams( VideoView videoView,int state,MotionEvent event );
	
	public void VideoViewInterface_setTranslation( VideoView videoView,int deltaX,int deltaY,int state,int iIndex,MotionEvent event,boolean bScrolled );
	
	/**
	 * The only method here that returns a value: the view reads the host's current display mode as
	 * an int.
	 */
	public int VideoViewInterface_getCurDisplayMode();
	
	public void VideoViewInterface_StopHardware();

	/**
	 * 
	 * @param iVelocityX 手指在X轴上的速度
	 * @param iVelocityY 手指在Y轴上的速度
	 * @param e1 第一点事件
	 * 通知activity用于云台的操作
	 */
	public void VideoViewInterface_Fling(int iVelocityX,int iVelocityY,MotionEvent e1);
	
	/**
	 * 滑动事件通知
	 */
	public void VideoViewInterface_Move(VideoView videoView,MotionEvent e1,MotionEvent e2,float distanceX,float distanceY);
	
	/**
	 * Passes a RecordConfig.ChannelConfig rather than a VideoView, unlike most callbacks here.
	 */
	public void VideoViewInterface_ClickRate( RecordConfig.ChannelConfig videoInfo );
	
	/**
	 * 进行图像的操作
	 */
	public void VideoViewInterface_ClickColor();
	/**
	 * Gives the play position as an int second count together with a long timestamp for the given
	 * view.
	 */
	public void VideoViewInterface_PlayTime( VideoView videoView, int iSencond, long iTimestamp );
	
	/**
	 * 抓图
	 */
	public void VideoViewInterface_CaptureSucc( String strPicturePath, String strThumbPath );

	/**
	 * 录像停止的通知
	 */
	public void VideoViewInterface_RecordStopNotify();
	
	/**
	 * @param bLeftToRight是否是左右两个手指的滑动事件
	 * 通知activity放大缩小事件响应
	 */
	public void VideoViewInterface_FlingWithTwoFinger( boolean bLeftToRight );
	
	// 刷新通道视图背景~
	public void VideoViewInterface_UpdateChsView();
	
}
