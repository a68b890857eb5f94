package rtc.sdk.iface;

/** 呼叫会话事件监听接口 */
public interface ConnectionListener
{
	/** 振铃 */
	void onConnecting();

	/** 接通 */
	void onConnected();

	/**
	 * 通话失败
	 * 
	 * @param code
	 *            错误码
	 */
	void onDisconnected(int code);

	/** 默认处理的接口回调：主被叫视频启动后会回调此函数 */
	void onVideo();

	/**
	 * @param loss
	 *            当前丢包率
	 * @param delay
	 *            当前RTT（Round Trip Time）传输延时。单位：ms
	 */
	void onNetStatus(int loss, String delay);
}
