/*
 * Holds SDK-wide constants and mutable static state: account and terminal identifiers, video
 * settings, server addresses, group flags and per-call statistics. It also has small file and
 * naming helpers. The mutable fields are shared by every caller in the process, so a change made
 * by one component is seen by all others.
 */
package rtc.sdk.common;

import java.io.File;

/**
 * SDK 全局常量与运行时状态
 */
public class RtcConst {

	// 账号与终端
	public static String UEAPPID_Current = "1";
	/**
	 * This separator splits a SIP account from its terminal type; RtcRules adds it when building
	 * an account and cuts at it when restoring one.
	 */
	public static final String char_key = "~";
	public static final String UEType_Phone = "Phone";
	public static final String UEType_Any = "Any";
	/**
	 * The current terminal type starts as Phone and can be reassigned at run time.
	 */
	public static String UEType_Current = UEType_Phone;
	public static String userTerminalSN = "";

	// 呼叫类型: 1 音频, 2 音视频
	public static final int CallType_Audio = 1;

	// 设备状态：参数错误
	public static final int ErrParameters = -1010;
	public static int NetMaxLoginCount = 3;

	// 视频
	public static int Video_Resolution = 2;
	public static String VideoResolution = "4CIF";
	public static int Packetization_Moode = 1;
	public static boolean isGLRender = true;
	/**
	 * An empty table; it holds no device entries unless filled elsewhere.
	 */
	public static String[][] sDevicesOf4CIF = {};

	// 服务器地址（由 HttpManager.getServerAddress 填写）
	public static boolean bNewVersion = false;
	public static boolean bAddressCfg = false;
	public static boolean bWapNetSupport = false;
	/**
	 * All server fields start empty or null and keep those values until something assigns them.
	 */
	public static String getServerDomain = null;
	public static int TransType = 1;
	public static String SvrAddr = "";
	public static String SvrAddr_tcpudp = "";
	public static String SvrAddr_tls = "";
	public static String SvrAddr_rest = "";
	public static String SvrAddr_turn = "";
	public static String SvrAddr_turndns = "";
	public static String SvrAddr_uploadpar = "";
	public static String SvrAddr_iceuser = "";
	public static String SvrAddr_icepwd = "";
	/**
	 * Each per-protocol address array stays null until it is filled, so readers must check for
	 * null.
	 */
	public static String[] SvrAddr_REST = null;
	public static String[] SvrAddr_TCP = null;
	public static String[] SvrAddr_TLS = null;
	public static String[] SvrAddr_UDP = null;
	public static String[] SvrAddr_TURN = null;
	public static String[] SvrAddr_TURNDNS = null;
	public static String[] SvrAddr_UPLOADPAR = null;

	// 群组
	public static boolean bCreater = false;
	public static String gCreater = "";
	public static int isGroup = -1;

	// 通话统计（上传日志）
	public static long samplingInterval = 1000;
	public static int samplingCounter = 10;
	/**
	 * The fields from here on are plain static counters and last-call values; each one persists
	 * from one call to the next until it is reassigned.
	 */
	public static int cnt = 0;
	public static int avgRtt = 0;
	public static float avgPlr = 0;
	public static int avgRecvBitrate = 0;
	public static int avgRecvFramerate = 0;
	public static int avgSendBitrate = 0;
	public static int avgSendFramerate = 0;
	public static int errorCode = 0;
	public static int callType = 0;
	public static int callBuildTime = 0;
	public static int isCaller = 0;
	public static String callID = null;
	public static String deviceInfo = null;
	public static String local_acc_uri = null;
	public static String remote_acc_uri = null;
	public static String ice_lct = null;
	public static String ice_lip = null;
	public static String ice_rct = null;
	public static String ice_rip = null;
	public static int networkType = -1;
	public static int networkStatus = 0;

	/** 创建文件所在目录，目录存在时返回 true */
	public static boolean createFolder(String filePath) {
		// The path is made absolute first, so a bare "a.txt" has the working directory as its
		// parent and returns true if that directory exists. "logs/a.txt" creates "logs" when
		// needed. A root path has no parent and returns false.
		File parent = new File(filePath).getAbsoluteFile().getParentFile();
		return parent != null && (parent.isDirectory() || parent.mkdirs());
	}

	public static boolean IsFileExit(String path) {
		return new File(path).exists();
	}

	/** 群组操作名称（日志用） */
	public static String getStringID(int action) {
		// Codes 257 to 265 and 272 to 277 have names; any other code, such as 300, becomes "action
		// 300".
		switch (action) {
		case 257: return "create";
		case 258: return "member list";
		case 259: return "invite";
		case 260: return "kick";
		case 261: return "stream management";
		case 262: return "close";
		case 263: return "join";
		case 264: return "query list";
		case 265: return "display";
		case 272: return "record";
		case 273: return "query record";
		case 274: return "record media";
		case 275: return "upload file";
		case 276: return "local media";
		case 277: return "local file status";
		default: return "action " + action;
		}
	}
}
