package rtc.sdk.iface;

/** SDK 注册对象：账号，每个账号使用时都需要创建Device对象 */
public interface Device
{
	/**
	 * 设置监听
	 * 
	 * @param listener
	 *            事件监听器
	 */
	void setDeviceListener(DeviceListener listener);

	/**
	 * 注销并销毁当前SDK对象
	 */
	void release();

	/**
	 * 新建呼叫会话
	 * 
	 * @param target
	 *            对端号码
	 * @param listener
	 *            会话监听器
	 * @return 会话对象
	 */
	Connection connect(String target, ConnectionListener listener);

	/** 释放所有呼叫会话 */
	void disConnectAll();

	/**
	 * 查询用户状态
	 */
	public int queryStatus(String uri);

	/**
	 * 发送IM消息
	 * 
	 * @param tar
	 *            对方uri地址
	 * @param mime
	 *            "text/*;charset=utf8"：其他类型 mimetype
	 * @param body
	 *            消息内容; 对于图像内容 将是缩略图; 对于文件将是路径。
	 * @return 0:发送失败；!0:消息ID;
	 */
	int sendIm(String tar, String mime, String body);

	/**
	 * 获取分组管理对象
	 * 
	 * @return 分组管理对象
	 */
	GroupMgr getGroup();
}
