/*
 * SDK client contract: initialize with a Context and a ClientListener, create Devices from a
 * parameter string and a DeviceListener, release, and set or read audio and video codecs, video
 * attributes and video size.
 */
package rtc.sdk.iface;

import android.content.Context;
import android.media.AudioManager;

/** SDK 客户端接口 */
public interface RtcClient
{
	int initialize(Context context, ClientListener listener);

	boolean isInitialized();

	void release();

	Device createDevice(String parameters, DeviceListener listener);

	void enableLog(String sFile);

	int enableSpeaker(AudioManager audioManager, Boolean isSpeakerOn);

	boolean isHighResolutionSupported();

	void setVideoAttr(int attr);

	void setAudioCodec(int codec);

	void setVideoAdapt(int adapt);

	void setVideoCodec(int codec);

	int getAudioCodec();

	int getVideoCodec();

	int getVideoWidth();

	int getVideoHeight();
}
