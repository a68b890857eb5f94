// Stand-in for the Java side of the native WebRTC media library (libjni), which can't be had here:
// it finds out whether the device has a camera and makes the Android views that video is drawn in.
package jni.media;

import android.content.Context;
import android.hardware.camera2.CameraManager;
import android.opengl.GLSurfaceView;
import android.view.SurfaceView;

import org.webrtc.videoengine.VideoCaptureDeviceInfoAndroid;

public class RtcMediaJava {
	private static Context sContext;
	private long mTable;

	public RtcMediaJava(Context context) {
		sContext = context;
		resetCamera();
	}

	/** Keeps the engine's media table (JniLib.MediaTable()). */
	public void LoadFuncs(long table) {
		mTable = table;
	}

	public void Release() {
		mTable = 0;
	}

	public static Object CreateLocalVideo(Context context) {
		return new SurfaceView(context);
	}

	public static Object CreateRemoteVideo(Context context, boolean gl) {
		return gl ? new GLSurfaceView(context) : new SurfaceView(context);
	}

	/** Looks at the cameras of the device (of the last RtcMediaJava's context) again. */
	public static void resetCamera() {
		boolean camera;
		try {
			CameraManager cm = (CameraManager) sContext.getSystemService(Context.CAMERA_SERVICE);
			camera = cm.getCameraIdList().length > 0;
		} catch (Exception e) {
			camera = false;
		}
		VideoCaptureDeviceInfoAndroid.bHaveCamera = camera;
	}
}
