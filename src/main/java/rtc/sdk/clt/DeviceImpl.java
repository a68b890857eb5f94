/*
 * Account that sets the device listener before initAccount and returns that call's result
 * unchanged.
 */
package rtc.sdk.clt;

import rtc.sdk.core.RtcAccount;
import rtc.sdk.iface.DeviceListener;

public class DeviceImpl extends RtcAccount {

	public int init(String parameters, DeviceListener inListener) {
		setDeviceListener(inListener);
		return initAccount(parameters);
	}

	/**
	 * Factory hook that supplies this package's ConnectionImpl as the call object.
	 */
	@Override
	protected ConnectionImpl createCallObj() {
		return new ConnectionImpl();
	}

}
