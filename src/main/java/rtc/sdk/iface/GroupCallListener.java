package rtc.sdk.iface;

/** 群组呼叫事件监听接口 */
public interface GroupCallListener
{
	/** 群组操作的平台响应 */
	void onResponse(int action, String params);

	/** 群组呼叫到达 */
	void onCreate(Connection call);

	/** 群组成员变化通知 */
	void onNotify(String params);
}
