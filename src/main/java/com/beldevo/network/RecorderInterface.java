package com.beldevo.network;

import unnamed.ScreenMetrics;

/**
 * A single handle serves both the write side and the read side. create and open
 * each replace it, so an instance works on one file at a time.
 */
public class RecorderInterface {
	private long handle = 0;

	public RecorderInterface() {
		// initInterface is static but runs on every construction, and its return value is ignored.
		initInterface();
	}

	/***************************写文件***********************************/

	/**
	 * 创建或打开文件路径
	 * 
	 * @param filePath
	 *            文件路径
	 * @param width
	 *            图像宽
	 * @param height
	 *            图像高
	 * @param framerate
	 *            帧率
	 * @param audiolength
	 *            音频长度.0表示没有
	 * @return 底层返回的标识符，唯一值
	 */
	public long create(String filePath, int width, int height,
			int framerate, int audiolength, Object wtArrayObject) {
		// Any earlier handle is overwritten without being closed, so close the previous file
		// before calling this.
		handle = ceateAviFile(filePath, width, height, framerate, audiolength,wtArrayObject);
		return handle;
	}

	/**
	 * 写图像帧
	 * 
	 * @return true
	 */
	public boolean writeVideo(byte[] data, int width, int height, long timestamp) {
		// ScreenMetrics.recordLock is shared by all instances, so video frame writes are
		// serialised across recorders. The native result is discarded and the method always
		// returns true.
		synchronized (ScreenMetrics.recordLock) {
			writeAviFile(handle, data, width, height, timestamp);
			return true;
		}
	}

	/**
	 * 关闭文件
	 * 
	 * @return void
	 */
	public void closeFile() {
		// Unlike release, this leaves handle unchanged.
		closeWriteAviFile(handle);
	}

	/******************************读文件*****************************************/
	
	/**
	 * 打开读文件
	 * 
	 * @param filePath
	 *            文件路径
	 * @return 返回标识符
	 */
	public long open(String filePath) {
		handle = openreadavifile(filePath);
		return handle;
	}

	/**
	 * 视屏帧率
	 * 
	 * @return 返回帧率
	 */
	public int getFrameRate() {
		return getframerate(handle);
	}

	/**
	 * 返回视频图片宽
	 * 
	 * @return 返回值
	 */
	public int getWidth() {
		return getvideowidth(handle);
	}

	/**
	 * 返回视频图片高
	 * 
	 * @return 返回值
	 */
	public int getHeight() {
		return getvideoheight(handle);
	}

	/**
	 * 返回帧总数
	 * 
	 * @return int 值
	 */
	public int getFrameCount() {
		return getframecounts(handle);
	}

	/**
	 * 设置帧数位置
	 * 
	 * @param page
	 *            第几帧
	 */
	public void readFrameHeader(int page) {
		setframeposition(handle, page);
	}

	/**
	 * 读取某一帧数据
	 * 
	 * @param seq
	 *            编号
	 * @return 某一帧数据，byte数组
	 */
	public byte[] readVideo(int seq) {
		return readframe(handle, seq);
	}
	
	/**
	 * 读取某一帧数据长度
	 * 
	 * @param number
	 *            编号
	 * @return 某一帧数据长度
	 */
	public int readVideoLength(int number) {
		return readframelength(handle, number);
	}
	
	/**
	 * 读取某一帧数据帧类型
	 * 
	 * @param seq
	 *            编号
	 * @return 某一帧数据帧类型
	 */
	public int readKeyFlag(int seq) {
		return readframekey(handle, seq);
	}
	
	/**
	 * 读取某一帧帧时间戳
	 * 
	 * @param number
	 *            编号
	 * @return 某一帧帧时间戳
	 */
	public long readFrameTimestamp(int number) {
		return readframetimestamp(handle, number);
	}

	/**
	 * 关闭读文件
	 * 
	 * @return void
	 */
	public void release() {
		closereadfile(handle);
		// Resets handle to its initial value of 0.
		handle=0;
	}
	
	/**
	 * 读取帧类型
	 * 
	 * @return 帧类型
	 */
	public int getAudioRate() {
		return readFrameType(handle);
	}

	/**
	 * 写音频数据
	 */
	public int writeAudio(byte[] audioData, int frameType, long timeStamp){
		// This write does not take ScreenMetrics.recordLock, unlike writeAviFrame.
		return writeAudioFile(handle, audioData, frameType, timeStamp);
	}
	
	public byte[] readAudio(int seq) {
		return readAduio(handle, seq);
	}
	
	
	public int readAudioLength(int number) {
		return readAudiolength(handle, number);
	}

	public long readAudioTimestamp(int number) {
		return readAudiotimestamp(handle, number);
	}
	
	public int getAudioFrameCount(){
		return getAudioCount(handle);
	}
	

	static { // load SO library
		// Loads the library when the class loads, before the constructor's initInterface call.
		System.loadLibrary("Recorder");
	}

	/********************写文件JNI方法**************/

	private static native long ceateAviFile(String filePath, int width,
			int height, int iframe, int audiolength, Object wtArrayObject);

	private static native int writeAviFile(long chandle, byte[] data,
			int width, int height, long timestamp);

	private static native long closeWriteAviFile(long chandle);
	
	private static native int writeAudioFile(long chandle, byte[] audioData, int frameType, long timeStamp);
	
	/********************读文件JNI方法**************/
	static private native int initInterface();

	private static native long openreadavifile(String filePath);

	private static native int getframerate(long chandle);

	private static native int getvideowidth(long chandle);

	private static native int getvideoheight(long chandle);

	private static native int getframecounts(long chandle);

	private static native void setframeposition(long chandle, int page);

	private static native byte[] readframe(long chandle, int seq);
	
	private static native int readframelength(long chandle, int seq);
	
	private static native int readframekey(long chandle, int seq);
	
	private static native long readframetimestamp(long chandle, int seq);

	private static native void closereadfile(long chandle);
	
	private static native int readFrameType(long chandle);
	
	private static native byte[] readAduio(long chandle, int seq);
	
	private static native int readAudiolength(long chandle, int seq);
	
	private static native long readAudiotimestamp(long chandle, int seq);
	
	private static native int getAudioCount(long chandle);	
}
