/*
 * Wraps a SIP Account: it registers from a JSON parameter string and turns registration, network,
 * message and call callbacks into DeviceListener events. It creates RtcCall objects for incoming
 * and outgoing calls and gives group bookkeeping and HTTP work to RestMgr, which also observes
 * plain calls. initAccount must run before connect or sendIm, because it fills the RestMgr
 * identity and registers the SIP account. release tears the account down.
 */
package rtc.sdk.core;

import android.os.Handler;
import android.util.Log;

import java.util.Observable;
import java.util.Observer;

import jni.http.HttpManager;
import jni.http.HttpResult;
import jni.http.RtcHttpClient;
import jni.sip.Account;
import jni.sip.Call;
import jni.sip.JniLib;
import jni.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.videoengine.VideoCaptureDeviceInfoAndroid;

import rtc.sdk.common.RtcConst;
import rtc.sdk.iface.ConnectionListener;
import rtc.sdk.iface.Device;
import rtc.sdk.iface.DeviceListener;
import rtc.sdk.iface.GroupMgr;

public class RtcAccount implements Device {
	DeviceListener mListener = null;
	/**
	 * Last state code handed to the listener; the network observer rewrites it on every change it
	 * reports.
	 */
	private int curNettype = -1002;
	private int videoResolution = RtcConst.Video_Resolution;
	private int packetizationMode = RtcConst.Packetization_Moode;
	protected RestMgr mRest = new RestMgr();
	Handler aHandler = new Handler() {
	};
	public Account getSip(){ return mSip;}
	
	
	

	
	/**
	 * Maps the RtcNetwork type to a device state: -2 becomes -1003, and -1 becomes -1001 and
	 * zeroes the retry counter. Any other type becomes -1002, sets the counter to 1 and refreshes
	 * registration. Nothing happens while no listener is set.
	 */
	Observer mNetworkListener = new Observer()
	{
		public void update(Observable sender, Object info)
		{
			RtcNetwork net = (RtcNetwork) sender;
			if (mListener != null)
			{
				curNettype = net.getType();
				switch (curNettype)
				{
					case -2:
						curNettype = -1003;
						break;
					case -1:
						curNettype = -1001;
						netLoginCount = 0;
						break;
					default:	
						curNettype = -1002;
						netLoginCount = 1;
						mSip.refresh();
				}
				
				mListener.onDeviceStateChanged(curNettype);
			}
		}
	};

	/**
	 * Retry counter for failed registrations, shared between onRegister and the network observer.
	 */
	int netLoginCount=0;
	Account mSip = new Account() {
		@Override
		protected int onRegister(int nStatus, String desp,  int expire) {
			if (mListener != null)
			{
				Utils.PrintLog(Log.WARN, "RtcAccount", "onRegister:" + nStatus);
				// Only the listed final codes reach the listener. Any other status triggers a
				// refresh until netLoginCount exceeds RtcConst.NetMaxLoginCount, and then -1004 is
				// reported instead.
				if (nStatus != 200 
					&& nStatus != 404
					&& nStatus != 403
					&& nStatus != 407
					&& nStatus != 401
					&& nStatus != 500
					){
					if (netLoginCount > RtcConst.NetMaxLoginCount){
						mListener.onDeviceStateChanged(-1004);
					}
					else{
						netLoginCount++;
						mSip.refresh();
						Utils.PrintLog(Log.WARN, "RtcAccount", "NetLoginCount:" + netLoginCount);
					}
				}
				else{
					mListener.onDeviceStateChanged(nStatus);
					// A 500 also moves the account to the backup server through switchKa.
					if(nStatus == 500 )	switchKa();
				}
			}
			return 0;
		}
		
		@Override
		protected int OnSendIm(int nStatus) {
			if (mListener != null){
				mListener.onSendIm(nStatus);
				return 0;
			}
			return -1;
		}
		@Override
		protected int OnReceiveIm(String from, String mime, String content) {
			if (mListener != null){
				String s = RtcRules.userRtc2App_new(from,mRest.mAppID);
				// Keeps the text after the first "-". If there is no "-", indexOf gives -1, the
				// substring starts at 0 and the whole name is kept.
				mListener.onReceiveIm(s.substring(s.indexOf("-")+1), mime, content);
				return 0;
			}
			return -1;
		}

		@Override
		protected int onNewCall(int callID, String remoteUri, String callInfo, int callType)
		{
			if (mListener != null) {
				Utils.PrintLog(Log.WARN, "RtcAccount", "onNewCall:" + "callType=" + callType);
				setVideoAttr(RtcConst.Video_Resolution,1);
				RtcCall call = createCallObj();
				call.setObserver(mRest);
				call.bindIncoming(callID, remoteUri, callInfo, callType);
				mListener.onNewCall(call);
			} else {
				// With no listener to take the call, it is hung up at once.
				Call call = new Call(callID);
				call.hangup();
			}
			return 0;
		}
		
		@Override
		protected int onDelCall(int callID) {
			
			return 0;
		}

		@Override
		protected int onNewCallEx(int callID, String infos, int callType){
			Utils.PrintLog(Log.WARN, "RtcAccount::onNewCallEx", "callID=" + callID + ",callType="+ callType + ",infos="+ infos);
			JSONObject jinfo = Group.ParseCallInfos(infos);
			Utils.PrintLog(Log.WARN, "RtcAccount", "onNewCallEx:" + jinfo.toString());
			try {
				// grptype 29 selects packetization mode 0 and other types select 1. If grptype is
				// absent, the exception skips the video setup.
				if (29 == jinfo.getInt("grptype")) {
							setVideoAttr(2, 0);
				}else{
					 setVideoAttr(2, 1);
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			try {
				Group grpInfo = mRest.findGrpByID(jinfo.getString("grpid"));
				// An existing group is reused only when this side is the inviter; otherwise a
				// fresh Group replaces any entry under that ID.
				if (grpInfo != null && jinfo.getBoolean("grpinviter")) {
					Utils.PrintLog(Log.WARN, "RtcAccount", "onNewCallEx grpInfo!=null is grpcreater");
				}
				else {
					if(jinfo.getBoolean("grpinviter")){
						Utils.PrintLog(Log.WARN, "RtcAccount ", "onNewCallEx 收到了来电，却还未收到响应？");
					}
					grpInfo = new Group(jinfo.getString("grpid"));
					mRest.addGrpByID(grpInfo.mID, grpInfo);
					grpInfo.setObserver(mRest);
					grpInfo.mType = jinfo.getInt("grptype");
					Utils.PrintLog(Log.WARN, "onNewCallEx:","会议类型:" + grpInfo.mType);
					RtcConst.isGroup = grpInfo.mType;
				}
				if(jinfo.has("kgrpname"))
					grpInfo.mgvcname = jinfo.getString("kgrpname");
				Utils.PrintLog(Log.WARN, "RtcAccount:" ,"onNewCallEx:" + grpInfo.mType + "grpname:"+grpInfo.mgvcname);
				int nType = 1;
				// Group types above 9 bind the call as type 3, and the rest bind it as type 1.
				if (grpInfo.mType > 9)
					nType=3;
				grpInfo.mCall = createCallObj();
				grpInfo.mCall.setObserver(grpInfo);
				grpInfo.mCall.bindIncoming(callID, jinfo.getString("uri"), null, nType);
				if(jinfo.getBoolean("grpinviter")){
                    grpInfo.mbGrpInviter = true;
					RtcConst.bCreater = true;
                }else {
					RtcConst.bCreater = false;
				}
				mRest.NotifyCreateByType(grpInfo);
				// The inviter's leg is accepted automatically, after RestMgr has been notified of
				// the group.
				if (grpInfo.mbGrpInviter) {
					Utils.PrintLog(Log.WARN, "RtcAccount:", "kGrpInviter is true  mCall.accept");
					grpInfo.mCall.accept(nType);
				}
			}catch (JSONException e) {
				e.printStackTrace();
			}
			return 0;
		}


		@Override
		protected int onNotifyMsg(int nStatus, String infos) {
			Utils.PrintLog(Log.WARN, "DeviceImpl::onNotifyMsg","nStatus="+nStatus+",infos="+infos);
			
			return mRest.onNotifyMsg(nStatus, infos,mListener);
		}
	};
	/**
	 * Last parameter string passed to initAccount; switchKa needs it to register again.
	 */
	String accParam;
	public int initAccount(String param) {
		accParam = param;
		try {
			JSONObject jargs = new JSONObject(param);
			RtcHttpClient.APPLICATIONID = mRest.mAppID  = jargs.getString("acc.appid");
			// acc.appid is stripped before the JSON goes to registerFull, while acc.pwd stays in.
			jargs.remove("acc.appid");
			RtcHttpClient.capabailityToken = mRest.mToken =jargs.getString("acc.pwd");
			mRest.mUser = jargs.getString("acc.user");
			// Without acc.uri, one is built from user, app ID and the UE type (acc.type overrides
			// the current type).
			if(!jargs.has("acc.uri"))
			{
				jargs.remove("acc.user");
				if(jargs.has("acc.type")) RtcConst.UEType_Current = jargs.getString("acc.type");
				jargs.put("acc.uri", RtcRules.userApp2Rtc_new(mRest.mUser,mRest.mAppID,RtcConst.UEType_Current));
			}
			RtcHttpClient.accoutId = mRest.mUser =jargs.getString("acc.uri");
			// Trims the trailing UE type and char_key. For a 20-character uri with a 5-character
			// type and a 1-character key, mUser keeps the first 14 characters.
			mRest.mUser = mRest.mUser.substring(0,mRest.mUser.length()-RtcConst.UEType_Current.length()-RtcConst.char_key.length());
			
			if (!jargs.has("acc.svr"))
				jargs.put("acc.svr", RtcConst.SvrAddr);
			// The network observer is attached only after a successful registration, so failed
			// accounts get no network-driven refreshes.
			if (mSip.registerFull(jargs.toString())) {
				RtcNetwork.AddListener(mNetworkListener);
				return 1;
			}
		
		} catch (JSONException e) {
			
			e.printStackTrace();
		}
		// Every failure path ends here, reporting ErrParameters and returning -1.
		if (mListener != null){
			mListener.onDeviceStateChanged(RtcConst.ErrParameters);
		}
		
		return -1;
	}
	
	public void setVideoAttr(int w_h, int pktmd){
		Utils.PrintLog(Log.WARN, "RtcAccount ", "setVideoAttr w_h="+w_h+" RtcConst.Video_Resolution="
				+RtcConst.Video_Resolution);
		int width = 480;
		int height = 640;
		int frameRate = 15;
		// Codes 0, 1, 3 and 4 swap width and height for the phone UE type. Code 2 and any unlisted
		// code fall to the default of 480x640. The frame rate is 15 in every case.
		switch (w_h){
		case 0:
			if(RtcConst.UEType_Current.equals(RtcConst.UEType_Phone))
			{
				width = 288;
				height = 352;
			}
			else
			{
				width = 352;
				height = 288;
			}
			frameRate = 15;
			break;
		case 1:
			if(RtcConst.UEType_Current.equals(RtcConst.UEType_Phone))
			{
				width = 144;
				height = 176;
			}
			else
			{
				width = 176;
				height = 144;
			}
			frameRate = 15;
			break;
		case 3:
			if(RtcConst.UEType_Current.equals(RtcConst.UEType_Phone))
			{
				width = 720;
				height = 1280;
			}
			else
			{
				width = 1280;
				height = 720;
			}
			break;
		case 4:
			if(RtcConst.UEType_Current.equals(RtcConst.UEType_Phone))
			{
				width = 1080;
				height = 1920;
			}
			else
			{
				width = 1920;
				height = 1080;
			}
			break;
		case 5:
			width = 640;
			height = 480;
			break;
		case 6:
			width = 1280;
			height = 720;
			break;
		case 7:
			width = 1920;
			height = 1080;
			break;
			default:
				if(RtcConst.UEType_Current.equals(RtcConst.UEType_Phone))
				{
					width = 480;
					height = 640;
				}
				else
				{
					width = 480;
					height = 640;
				}
				break;
		}
		Utils.PrintLog(Log.WARN, "RtcAccount ", "gslv debug: RtcConst.UEType_Current="+RtcConst.UEType_Current
				+" width="+width+" height="+height
				+" frameRate="+frameRate);
		String attr;
		try
		{
			JSONObject jsonobj = new JSONObject();
			jsonobj.put("w", width);
			jsonobj.put("h", height);
			jsonobj.put("f", frameRate);
			jsonobj.put("nack", 1);
			jsonobj.put("pktmd", pktmd);
			attr = jsonobj.toString();
		}catch (JSONException e){
			e.printStackTrace();
			return;
		}
		// The stored mode and resolution change only after the JSON was built, so a build failure
		// leaves the previous values.
		videoResolution = w_h;
		packetizationMode = pktmd;
		JniLib.OptVal(1002, attr);	
	}
	
	public void setDeviceListener(DeviceListener inListener)
	{
		this.mListener = inListener;
	}
	
	public void release() {
		// The network observer goes first, so it cannot call refresh on a SIP account being
		// released. The null checks make a second release skip the SIP and RestMgr teardown.
		RtcNetwork.DelListener(mNetworkListener);
		
		if (mSip != null) {
			disConnectAll();
			mSip.release();
			mSip = null;
		}
		
		if (mRest != null) {
			mRest.release();
			mRest = null;
		}
	}
	
	// Re-registers once against the backup TCP server address.
	public void switchKa(){
		aHandler.post(new Runnable() {
			
			public void run() {
				if(accParam != null){
					mSip.release();
					RtcConst.SvrAddr = RtcConst.SvrAddr_TCP[1];
					try {
						JSONObject jargs = new JSONObject(accParam);
						jargs.remove("acc.svr");
						jargs.put("acc.svr", RtcConst.SvrAddr);
						// initAccount stores the new parameters in accParam, and clearing it right
						// afterwards turns any later switchKa into a no-op.
						initAccount(jargs.toString());
						accParam = null;
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	public RtcCall connect(String param, ConnectionListener inListener)
	{
		if(mSip != null)
		{
			try
			{
				// The JSON needs "t" (call type) and "uri", and may carry "ci". A parse error, or
				// a call after release, returns null.
				JSONObject callinfo = new JSONObject(param);
				Utils.PrintLog(Log.WARN, "RtcAccount", "connect callType="+callinfo.getInt("t"));
				 setVideoAttr(RtcConst.Video_Resolution,1);
				RtcCall call = createCallObj();
				call.setObserver(mRest);
				if(inListener!=null)call.setIncomingListener(inListener);
				String remoteUri = callinfo.getString("uri");
				String cInfo="";
				if(callinfo.has("ci")) cInfo = callinfo.getString("ci");
				// Without a camera, the requested type is replaced by an audio call.
				return VideoCaptureDeviceInfoAndroid.bHaveCamera?call.bindOutgoing(mSip.getObjID(),remoteUri, cInfo ,callinfo.getInt("t"))
						:call.bindOutgoing(mSip.getObjID(),remoteUri, cInfo ,RtcConst.CallType_Audio);
			}catch(JSONException e)
			{
				e.printStackTrace();
			}
		}
		return null;
	}
	protected RtcCall createCallObj(){
		
		return new RtcCall();
	}
	
	public void disConnectAll(){
	}
	/**
	 * The same RestMgr also serves as observer for plain calls and for groups.
	 */
	public GroupMgr getGroup(){
		
		return mRest;
	}
	
	
	public int sendIm(String to, String mime, String content)
	{
		return mSip.sendIm(to, mime,content);
	}

	public int queryStatus(String param) {
		// Runs on the RestMgr worker, so the listener hears the result asynchronously and the
		// method always returns 0.
		mRest.post2WorkRunnable(new Runnable() {
			@Override
			public void run() {
				try{
					Utils.PrintLog(1,"RtcAccount","Runnable queryStatus");
					JSONObject jObj = new JSONObject(param);
					Log.e("queryStatus", "param:"+param);
					HttpResult ret = HttpManager.getInstance().QueryUserStatus(jObj);
					String resp = (String)ret.getObject();
					int resCode = ret.getStatus();
					String resReason =ret.getErrorMsg();
					Utils.PrintLog(Log.WARN, "RtcAccount queryStatus","jsonresp:" + resp);

					// Code 0 passes on the response body; any other code passes on the error
					// message.
					if(resCode == 0){
						mListener.onQueryStatus(resCode, resp);
					}else{
						mListener.onQueryStatus(resCode, resReason);
					}
				}catch(JSONException e){
					mListener.onQueryStatus(HttpManager.ERROR_JSON_EXCEPTION, "网未获取到数据异常");
					e.printStackTrace();
				}
			}
		});
		
		return 0;
	}

}
