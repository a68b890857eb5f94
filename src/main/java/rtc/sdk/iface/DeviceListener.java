package rtc.sdk.iface;

/** 账号事件监听接口 */
public interface DeviceListener
{
	/** 账号状态：200 注册成功；-1001 网络断开；-1002 网络恢复；-1500 被踢出；-1501 多端登录 */
	void onDeviceStateChanged(int status);

	/** IM 发送结果 */
	void onSendIm(int status);

	/** 用户状态查询结果 */
	void onQueryStatus(int status, String params);

	/** 来电 */
	void onNewCall(Connection call);

	/** 收到 IM 消息 */
	void onReceiveIm(String from, String mime, String content);
}
