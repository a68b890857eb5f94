package rtc.sdk.iface;

/** SDK 初始化监听接口 */
public interface ClientListener
{
	/**
	 * 初始化结果
	 * 
	 * @param result
	 *            0：成功；其他：错误码
	 */
	void onInit(int result);
}
