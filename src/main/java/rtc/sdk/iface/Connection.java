package rtc.sdk.iface;

import android.content.Context;

/**
 * RTC SDK 呼叫会话接口
 * 
 */
public interface Connection
{
	void setIncomingListener(ConnectionListener listener);

	// Incoming call

	/**
	 * 接受通话
	 * 
	 * @param type
	 *            通话类型 1：纯音频； 2，音视频；
	 */
	void accept(int type);

	/**
	 * 拒绝通话
	 */
	void reject();

	/**
	 * 忽略通话
	 */
	void ignore();

	/**
	 * Disconnect current call
	 */
	void disconnect();

	// While in call

	/**
	 * 获取SIP呼叫状态信息（JSON格式）
	 */
	String info();

	/**
	 * 发送DTMF（带内发送音频/带内）
	 * 
	 * @param digit
	 *            拨号音
	 */
	void sendDigits(char digit);

	/**
	 * 设置声音静音
	 * 
	 * @param muted
	 *            true:静音；false:恢复
	 */
	void setMuted(Boolean muted);

	/**
	 * 获取呼叫时长
	 * 
	 * @return 呼叫时长 单位（毫秒）
	 */
	long getCallDuration();

	// media

	/**
	 * Setup video
	 * 
	 * @param uiContainer
	 *            (Object constructed by VideoView)
	 *            手机：为LinerLayout类型 (用于显示返回surfaceView)；
	 */
	void buildVideo(Object uiContainer);

	/**
	 * Reset video view for call
	 */
	void resetVideoViews();

	/**
	 * 创建视频窗口
	 * 
	 * @param ctx
	 *            上下文 Context
	 * @param bLocal
	 *            本地/远端
	 * @param bOverlay
	 *            是否置顶窗口
	 */
	// 手机：返回SurfaceView窗口
	Object createVideoView(boolean bLocal, Context ctx, boolean bOverlay);

	/**
	 * Create video preview view for PC
	 * 
	 * @param ctx
	 *            Context
	 * @return GLSurfaceView
	 */
	Object createVideoPreviewView(Context ctx);

	/**
	 * 切换摄像头
	 * 
	 * @param iCamera
	 *            1：前置摄像头；0：后置摄像头
	 */
	void setCamera(int iCamera);

	/**
	 * ADC voice preProcessing
	 * 
	 * @param bnoiseSuppression
	 *            0：关闭降噪；1：打开降噪；
	 * @param iECLevel
	 *            回音消除等级：0, 1, 2, 3
	 * @param iAGClevel
	 *            自动增益等级：0, 1, 2
	 */
	void ctbriVideoProcessing(int bnoiseSuppression, int iECLevel, int iAGClevel);

	/**
	 * Set camera angle
	 * 
	 * @param angle
	 *            角度
	 */
	int setCameraAngle(int angle);

	/**
	 * 抓拍对端视频画面并保存到文件
	 * 
	 * @param sFilePath
	 *            图片保存路径【多类型图片】，例如"/sdcard/db/test.jpg"
	 * @return 小于0：失败；
	 */
	int takeRemotePicture(String sFilePath);

	// record

	/**
	 * Record current call
	 * 
	 * @param uri
	 *            file name
	 * @return 1:success;
	 */
	int callRecordStart(String uri);

	int callRecordStop();

	/**
	 * 视频喂流接口
	 * 
	 * @param iSize
	 *            喂入的数据大小
	 * @return 小于0：此处保留；
	 */
	int fillSend(int iSize);

}
