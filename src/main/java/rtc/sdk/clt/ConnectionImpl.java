/*
 * Concrete call type for RtcCall that adds nothing to its behaviour.
 */
package rtc.sdk.clt;

import rtc.sdk.core.RtcCall;

public class ConnectionImpl extends RtcCall {

}
