package rtc.sdk.iface;

/** 群组管理接口 */
public interface GroupMgr
{
	/**
	 * 群组操作
	 * 
	 * @param action
	 *            257 创建 ... 277 本地文件状态
	 * @return 0：已提交；-1：当前状态不允许该操作
	 */
	int groupCall(int action, String params);

	void setGroupCallListener(GroupCallListener listener);
}
