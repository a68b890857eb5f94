// Stand-in for WebRTC's org.webrtc.videoengine.VideoCaptureDeviceInfoAndroid (part of the native media
// library, which can't be had here): only the camera flag that the SDK reads.
package org.webrtc.videoengine;

public class VideoCaptureDeviceInfoAndroid {
	/** Whether the device has a camera; set by jni.media.RtcMediaJava from Android's camera list. */
	public static boolean bHaveCamera = false;
}
