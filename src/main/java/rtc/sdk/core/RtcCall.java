/*
 * Wraps a native SIP call behind the Connection interface, passing user actions such as accept,
 * hang-up, DTMF, mute, video and recording to an inner Call subclass while one is bound.
 * bindIncoming or bindOutgoing creates that SipCall and stamps bindTime; a local accept or the
 * remote onAccept callback stamps beginTime and derives the call build time. Native callbacks are
 * relayed to a ConnectionListener and a CallObserver, and onNetStatus adds sampled network
 * statistics into static RtcConst fields. When the call ends through disconnect, onClose or
 * onFail, uploadLog averages those sums, logs them and posts them as JSON on a background thread,
 * which then resets the statics. mSip becomes null once the call ends, so most later calls do
 * nothing.
 */
package rtc.sdk.core;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

import jni.media.RtcMediaJava;
import jni.sip.Call;
import jni.util.Utils;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.videoengine.VideoCaptureDeviceInfoAndroid;

import rtc.sdk.clt.RtcClientImpl;
import rtc.sdk.common.RtcConst;
import rtc.sdk.iface.Connection;
import rtc.sdk.iface.ConnectionListener;

public class RtcCall implements Connection {

	/**
	 * Receives the connecting, connected, video, network status and disconnected events from
	 * SipCall; ignore clears it, so later events reach nobody.
	 */
	ConnectionListener mListener;
	/**
	 * Null before binding and after any end path; every forwarding method checks it first.
	 */
	public 	SipCall mSip = null;
	/**
	 * Told once when the call closes and then cleared, so a second end path does not notify it
	 * again.
	 */
	CallObserver mEvt = null;
	/**
	 * Wall-clock milliseconds; getCallDuration is endTime minus beginTime.
	 */
	long beginTime = 0;
	long endTime = 0;
	
	
	/**
	 * Throttle onNetStatus sampling so samples are at least RtcConst.samplingInterval apart.
	 */
	long lastLogTime=0;
	long curLogTime=0;
	/**
	 * Start point for RtcConst.callBuildTime, the delay from binding to answer.
	 */
	long bindTime=0;
	
	private static String getTodayString()
	{
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd-HHmmss.SSS");
		return df.format(new Date());
	}
	
	public RtcCall()
	{
				
	}
	
	/**
	 * Wraps an existing native call id and returns this for chaining; the static callType is later
	 * reported by uploadLog.
	 */
	public  RtcCall bindIncoming(int callID, String remoteUri, String callInfo,int callType)
	{
		bindTime = System.currentTimeMillis();
		Utils.PrintLog(Log.WARN, "RtcCall", "bindIncoming: callType="+callType + ", bindTime=" + bindTime);
		
		RtcConst.callType = callType;
		mSip = new SipCall( callID );
		mSip.mCallType = callType;
		mSip.mRemoteUri = remoteUri;
		mSip.mCallInfo = callInfo;
		
		return this;
	}
	
	/**
	 * Unlike bindIncoming, the account id, target, info and type all go to the Call constructor
	 * rather than being set afterwards.
	 */
	public RtcCall bindOutgoing(int accID, String remoteUri, String callInfo,int callType)
	{
		bindTime = System.currentTimeMillis();
		Utils.PrintLog(Log.WARN, "RtcCall", "bindOutgoing: callType="+callType + ", bindTime=" + bindTime);
		
		RtcConst.callType = callType;
		
		mSip = new SipCall( accID, remoteUri, callInfo,callType );
		return this;
	}
	
	@Override 
	public void setIncomingListener(ConnectionListener inListener)
	{
		mListener = inListener;
	}
	
	// without a camera the call is always accepted as audio only
	@Override 
	public void accept(int callType)
	{
		if ( null != mSip )
		{
			
			if ( !VideoCaptureDeviceInfoAndroid.bHaveCamera )
			{
				mSip.accept( RtcConst.CallType_Audio);
			}
			else
			{
				mSip.accept(callType);
			}
            
		    // Answer time for an incoming call; e.g. bound at 1000 and accepted at 3500 gives a
		    // callBuildTime of 2500 ms.
		    beginTime   =   System.currentTimeMillis();  
		    
		    RtcConst.callBuildTime = (int)(beginTime-bindTime);
		    
		    Utils.PrintLog(Log.WARN, "RtcCall", "void accept beginTime " + beginTime + ", callbuildtime="+RtcConst.callBuildTime);
		}
	}
	
	@Override 
	public void ignore()
	{
		// Drops both references without hanging up, so callbacks still arriving on the native call
		// find no listener.
		mListener = null;
		mSip = null;
	}
	
	@Override public void reject()
	{	
		disconnect();
	}
	
	@Override 
	public void disconnect()
	{
		{
			if ( null!= mSip ) 
			{
				
				mSip.hangup();
				endTime   =   System.currentTimeMillis();
				// If the call was never answered, beginTime is still 0, so the logged duration
				// covers all time since the epoch.
				Utils.PrintLog(Log.WARN, "RtcCall", "void disconnect() endTime"+ endTime + " timedur:"+FormatTime(endTime - beginTime));
				mSip =null;
			}
			
			
			if (mEvt!=null) 
			{
				mEvt.onClose(this, 0);
				mEvt = null;
			}
		}
		Utils.PrintLog(Log.WARN, "RtcCall", "disconnect");
		
		// upload Log
		uploadLog();
	}

	 
	// formats a duration in milliseconds as hours, minutes and seconds; null for 0
       public  String FormatTime(long date) 
       {               
    	   String format=null;
           if(date!=0)
           {
               // Each unit is the remainder after the larger ones; e.g. 3723000 ms gives 0 days, 1
               // hour, 2 min, 3 s and "hh:1mm:2ss:3". Days go only to stdout and not into the
               // returned string.
               final long day = date/(1000*3600*24);   
               final long hour = date/(1000*3600) - day*24;   
               final long min = date/(1000*60)- day*24*60 - hour*60;   
               final long s = date/1000 - day*24*60*60 - hour*60*60 - min*60;   

               
               System.out.println(day+"天"+hour+"小时"+min+"分"+s+"秒");
               format =  "hh:"+hour+"mm:"+min+"ss:"+s;
           }
           else
           {
               format=null;
           }
           return format;
       }
	
	@Override public  void sendDigits(char inDigits)
	{
		if ( null!= mSip ) 
		{
			mSip.sendDtmf(inDigits);
		}
	}
	
	@Override 
	public void buildVideo(Object inViewlocal)
	{
		if ( null!= mSip ) 
		{
			mSip.buildVideo( inViewlocal );
		}
	}
	
	/**
	 * Returns null while unbound; the observer may edit the JSON before it is serialized.
	 */
	@Override public  String info()
	{
		String s = null;
		if ( null!= mSip ) 
		{
			JSONObject jinfo = mSip.info();
			
			if (mEvt!=null) {
				mEvt.filterInfo(this, jinfo);
			}
			s = jinfo.toString();
		}
		return s;

	}
	
	@Override public void setMuted(Boolean isMuted)
	{
		if ( null!= mSip ) 
		{
			// The native mute takes an int flag: true becomes 1, false 0.
			mSip.muteMic(isMuted?1:0);
		}
	}

	public void setObserver(CallObserver inEvt)
	{
		mEvt = inEvt;
	}
	
	public CallObserver getObserver()
	{
		return mEvt;
	}
	
	/**
	 * @param isLocal - true for the local view, false for the remote view
	 * @param inContext - Context
	 * @param bOpenGL - false disables OpenGL rendering
	 * @return - the created video view
	 */
	@Override public Object createVideoView(boolean isLocal, Context inContext, boolean bOpenGL)
	{
		Object mGLSurface = null;
		String deviceno = android.os.Build.MODEL;
		
		// GL rendering is turned off for one device model or when the caller asks. The static flag
		// is never set back to true here, so later remote views stay non-GL.
		if (   (deviceno!=null && deviceno.equals("HTC 802d"))
			 ||
			 (!bOpenGL)
			)
		{
			RtcConst.isGLRender = false;
		}	

		// Local views ignore isGLRender; only the remote view takes it.
		if(isLocal) {
			mGLSurface = RtcMediaJava.CreateLocalVideo(inContext);
		} else {
			mGLSurface = RtcMediaJava.CreateRemoteVideo(inContext, RtcConst.isGLRender);
		}
		return mGLSurface;
	}
	
	@Override public Object createVideoPreviewView(Context inContext)
	{
		// Always null; no preview view is created.
		return null;
	}
	
	@Override public int takeRemotePicture(String pcFilePathName) // 远程图像
	{
		// Returns 0 only if the folder is created and the file exists right after the native call;
		// otherwise -1, including when no camera is present.
		int nRet = -1;
		
		if ( null!= mSip && VideoCaptureDeviceInfoAndroid.bHaveCamera) 
		{
			if ( RtcConst.createFolder(pcFilePathName)) 
			{
				mSip.takeRemotePicture( pcFilePathName );
				if ( RtcConst.IsFileExit(pcFilePathName)) 
				{
					Utils.PrintLog(1, "RtcCall", "takeRemotePicture success:"+pcFilePathName);
					nRet = 0;	
				}
			}
		}
		
		return nRet;
	}
	
	@Override public int fillSend(int nSendFillate)	//填充数据量
	{
		// -1 while unbound, otherwise the native result.
		int nRet = -1;
		
		if ( null!= mSip ) 
		{
			nRet = mSip.fillSend(nSendFillate);;
		}
		
		return nRet;
	}
	
	@Override public int setCameraAngle(int nAngleIndex)
	{
		int nRet = -1;
		
		// -1 when unbound or no camera is present.
		if ( null!= mSip  && VideoCaptureDeviceInfoAndroid.bHaveCamera ) 
		{
			nRet = mSip.setCameraAngle(nAngleIndex);
		}
		
		return nRet;
	}

	@Override public void setCamera(int nCamera)
	{
		if ( null!= mSip  && VideoCaptureDeviceInfoAndroid.bHaveCamera ) 
		{
			mSip.selectCamera(nCamera);
		}
	}
	
	@Override public void ctbriVideoProcessing(int balanceArg, int deNoiseLevel, int colorEnhance)
	{
		if ( null!= mSip   && VideoCaptureDeviceInfoAndroid.bHaveCamera ) 
		{
			mSip.ctbriVideoProcessing(balanceArg, deNoiseLevel, colorEnhance);
		}
	}
	
	@Override public void resetVideoViews()
	{
		if ( null!= mSip   && VideoCaptureDeviceInfoAndroid.bHaveCamera ) 
		{
			RtcMediaJava.resetCamera();
		}
	}
	
	@Override public int callRecordStart(String pcFilePathName) 
	{
		// Same success test as takeRemotePicture, but no camera is needed.
		int nRet = -1;
		
		if ( null!= mSip) 
		{
			if ( RtcConst.createFolder(pcFilePathName)) 
			{
				mSip.callRecordStart( pcFilePathName );
				if ( RtcConst.IsFileExit(pcFilePathName)) 
				{
					Utils.PrintLog(1, "RtcCall", "callRecord success:"+pcFilePathName);
					nRet = 0;	
				}
			}
		}
		
		return nRet;
	}
	
	@Override public int callRecordStop()
	{
		int nRet = -1;
		
		if ( null!= mSip ) 
		{
			nRet = mSip.callRecordStop( );
		}
		return nRet;
	}
	
	/**
	 * An inner class, so its callbacks read and write the outer call's fields; each override does
	 * its own work first and then defers to the base Call.
	 */
	class SipCall extends Call
	{
		public SipCall( int callID )
		{
			super( callID );
		}
		
		public SipCall( int accID, String remoteUri, String callInfo,int callType )
		{
			super( accID, remoteUri, callInfo,callType );
		}
		
		@Override
		protected int onRing()
		{
			if ( null!= mListener) 
			{
				mListener.onConnecting();
			}
			
			return super.onRing();
		}
		
		@Override
		protected int onAccept()
		{
			if ( null!= mListener) 
			{
				mListener.onConnected();

			    // beginTime and callBuildTime are set only when a listener is attached; otherwise
			    // getCallDuration clamps to 0 or counts from time 0.
			    beginTime   =   System.currentTimeMillis();  
			
			    RtcConst.callBuildTime = (int)(beginTime-bindTime);
			    Utils.PrintLog(Log.WARN, "RtcCall", "void onAccept beginTime " + beginTime + ", callbuildtime="+RtcConst.callBuildTime);
			}
			
			
			return super.onAccept();
		}
		
		@Override
		protected int onClose()
		{
			// Cleared first so Connection methods called during the listener and observer
			// callbacks become no-ops.
			mSip = null;
			endTime   =   System.currentTimeMillis();
			Utils.PrintLog(Log.WARN, "RtcCall", "void disconnect() endTime"+ endTime +" timedur:"+FormatTime(endTime - beginTime));
			if ( null!= mListener) 
			{
				// A normal close is always reported to the listener as status 200.
				mListener.onDisconnected(200);
			}
			
			if (mEvt!=null) 
			{
				mEvt.onClose(RtcCall.this, 0);
				mEvt = null;
			}
			
			// upload Log
			uploadLog();
			
			return super.onClose();
		}
		
		@Override
		protected int onFail( final int inStatus, final String inStatusText )
		{
			int nRet = -1;
			int nStatus = inStatus;
            
            
            // status 1008 carries the real cause inside the "reason" text
            if(nStatus == 1008){
				try {
					JSONObject obj = new JSONObject(inStatusText);
					if(obj.has("reason")){
						String str = obj.getString("reason");
						String strCause = str.substring(str.indexOf("cause=")+6, str.length());						
						if(strCause != null && strCause.equals("200") || strCause.equals("891")){
							nStatus = 891;
						}
						else{
							nStatus = Integer.parseInt(strCause);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
            	
            	Utils.PrintLog(Log.WARN, "RtcCall", "void onFail() nStatus"+ nStatus + "   info:"+inStatusText);
            }
            
            // Stored for the report even when the call was already unbound.
            RtcConst.errorCode = nStatus;
          
			// Only the first end path that still holds mSip notifies and uploads; after disconnect
			// has run, the failure goes straight to the base Call.
			if ( null!= mSip)
			{
				mSip = null;

				if ( null!= mListener) 
				{
					mListener.onDisconnected(nStatus);
					
					//增加断线重连机制
					if(nStatus==500){
						RtcClientImpl.acc.switchKa();
					}
					
				}
				
				if (mEvt!=null)
				{
					mEvt.onClose(RtcCall.this, 0);
					mEvt = null;
				}
				
				
				endTime = System.currentTimeMillis();
				Utils.PrintLog(Log.WARN, "RtcCall", "void disconnect() endTime"+ endTime +" timedur:"+FormatTime(endTime - beginTime));
				
				// upload Log
				uploadLog();
				
				nRet = super.onFail( nStatus,inStatusText );
			}
			else
			{
					nRet = super.onFail( nStatus,inStatusText );
			}
			
			return nRet;
		}
		
		@Override
		protected int onVideo()
		{
			if ( null!= mListener)
			{
				mListener.onVideo();
			}
			
			return super.onVideo();
		}
		
		@Override
		protected int onNetStatus( final int nType, final String info)
		{
			// Returns 1 normally and -1 when info is empty; without a listener nothing is parsed.
			int nRet = 1;
			
			if ( null!= mListener)
			{
				mListener.onNetStatus(nType,info);
				Utils.PrintLog(Log.WARN, "RtcCall", "in onNetStatus");
				
				if (info == null || TextUtils.isEmpty(info)) 
				{
					return -1;
				}
				
				try {
					 JSONObject json = new JSONObject(info);	
					 
					if (json!=null && json.has("msg")) {

					    // statistics such as {"sf":25,"sb":209,"rf":46,"rb":326,"rtt":0,"plr":0}
					    
						curLogTime=System.currentTimeMillis();	
						// A sample is taken only if samplingInterval ms have passed since the last
						// one and fewer than samplingCounter were taken. Values are summed here
						// and averaged in uploadLog.
						if(curLogTime-lastLogTime>=RtcConst.samplingInterval&&RtcConst.cnt<RtcConst.samplingCounter){	
							lastLogTime=curLogTime;
							
							RtcConst.avgRtt += json.getInt("rtt");	
							// Loss arrives as a percentage, so 5 adds 0.05.
							RtcConst.avgPlr += json.getInt("plr")/100.0f;
							RtcConst.avgRecvBitrate += json.getInt("rb");	
							RtcConst.avgRecvFramerate += json.getInt("rf");

							RtcConst.avgSendBitrate += json.getInt("sb");
							RtcConst.avgSendFramerate += json.getInt("sf");					
							
							RtcConst.cnt++;
						}
						
						// Messages with a call id also carry ICE and account fields. A missing one
						// throws JSONException, caught below, and fields already assigned keep
						// their new values.
						if(json.has("callid")){
							RtcConst.isCaller= json.getInt("isclr");	
							RtcConst.ice_lct = json.getString("lct");
							RtcConst.ice_lip = json.getString("lip");
							RtcConst.ice_rct = json.getString("rct");
							RtcConst.ice_rip = json.getString("rip");
							RtcConst.callID =  json.getString("callid");
							RtcConst.local_acc_uri = json.getString("lauri");
							RtcConst.remote_acc_uri = json.getString("rauri");
						}
					}
				 } 
				catch (JSONException e) {
					Utils.PrintLog(Log.WARN, "RtcCall", "in onNetStatus info 4");
					e.printStackTrace();
				}
 
			}
			return nRet; 
		}

	}

	//上传日志
	public static void uploadLog()
	{
		int samples = Math.max(RtcConst.cnt, 1);
		RtcConst.avgRecvFramerate /=samples;
		RtcConst.avgRecvBitrate /=samples;
		RtcConst.avgSendFramerate /= samples;
		RtcConst.avgSendBitrate /= samples;
		RtcConst.avgPlr /= samples;
		RtcConst.avgRtt /=samples;
		
		Utils.PrintLog(Log.WARN, "RtcCall", "DeviceInfo: "+RtcConst.deviceInfo);
		
		Utils.PrintLog(Log.WARN, "RtcCall", "videoInfo: errorCode: "+RtcConst.errorCode 
				+", ice local candidate type: "+RtcConst.ice_lct + ", ice local ip: "+RtcConst.ice_lip 
				+", ice remote candidate type: "+RtcConst.ice_rct + ", ice remote ip: "+RtcConst.ice_rip
				+", call ID: "+RtcConst.callID + ", isCaller: "+RtcConst.isCaller
				+ ", local acc uri: "+RtcConst.local_acc_uri + ", remote acc uri: "+RtcConst.remote_acc_uri
				+ ", callType: "+RtcConst.callType
				+ ", callBuildTime: "+RtcConst.callBuildTime
				+ ", networkType: "+RtcConst.networkType
				+ ", networkStatus: "+RtcConst.networkStatus
				+ ", isGroup: "+RtcConst.isGroup);

		Utils.PrintLog(Log.WARN, "RtcCall", "videoInfo: avgRF=" +RtcConst.avgRecvFramerate + ", avgRB=" +RtcConst.avgRecvBitrate 
				+ ", avgSF=" +RtcConst.avgSendFramerate + ", avgSB=" +RtcConst.avgSendBitrate
				+ ", avgplr=" +RtcConst.avgPlr + ", avgrtt=" +RtcConst.avgRtt + ", cnt=" +RtcConst.cnt );
		
		// The averaging above runs on the caller's thread; the snapshot, the reset and the HTTP
		// post run on this one.
		Thread thread = new Thread() {
			@Override
			public void run() {
				super.run();

	    		HttpEntity entity;

				try {
					Utils.PrintLog(Log.WARN, "RtcCall", "Prepare to upload Log to server");
					JSONObject jBody = new JSONObject();	
					jBody.accumulate("deviceInfo", RtcConst.deviceInfo);
					jBody.accumulate("local_acc_uri", RtcConst.local_acc_uri);
					jBody.accumulate("remote_acc_uri", RtcConst.remote_acc_uri);
					jBody.accumulate("isCaller", RtcConst.isCaller);
					jBody.accumulate("ice_lct", RtcConst.ice_lct);
					jBody.accumulate("ice_lip", RtcConst.ice_lip);
					jBody.accumulate("ice_rct", RtcConst.ice_rct);
					jBody.accumulate("ice_rip", RtcConst.ice_rip);
					jBody.accumulate("callID", RtcConst.callID);	
					jBody.accumulate("errorCode", RtcConst.errorCode);	
					jBody.accumulate("callType", RtcConst.callType);	
					jBody.accumulate("callBuildTime", RtcConst.callBuildTime);	
					jBody.accumulate("networkType", RtcConst.networkType);	
					jBody.accumulate("networkStatus", RtcConst.networkStatus);	
					jBody.accumulate("isGroup", RtcConst.isGroup);	
					jBody.accumulate("avgRecvFramerate", RtcConst.avgRecvFramerate);
					jBody.accumulate("avgSendFramerate", RtcConst.avgSendFramerate);
					jBody.accumulate("avgRecvBitrate", RtcConst.avgRecvBitrate);
					jBody.accumulate("avgSendBitrate", RtcConst.avgSendBitrate);
					jBody.accumulate("avgRtt", RtcConst.avgRtt);
					jBody.accumulate("avgPlr", RtcConst.avgPlr);
					// Reset only after every field has been copied into jBody, so the report still
					// holds this call's values.
					parameterInitiate();
						
					String objContent = jBody.toString();	
					int EntitySize =objContent.length();	
					Utils.PrintLog(Log.WARN, "RtcCall", "uploadLog:2: EntitySize=" + EntitySize);
	    			
					String LogSvrUrl = "http://"+RtcConst.SvrAddr_uploadpar+"/logservice/log/upload";

					Utils.PrintLog(Log.WARN, "RtcCall", "uploadLogSvr :" + LogSvrUrl);

					HttpPost request = new HttpPost( LogSvrUrl );
					request.setHeader("Content-Type", "application/json");
					
					HttpClient client = new DefaultHttpClient();
					// Both the connect and read timeouts are 10 seconds.
					client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);
					client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);

					String strResponse = "";
					request.setEntity( new StringEntity(objContent, "UTF-8"));

					HttpResponse response = client.execute( request );
					int nRespCode = response.getStatusLine().getStatusCode();
					Utils.PrintLog(Log.WARN, "RtcCall","ResponseCode:"+nRespCode);
					// The response body is read and logged only on HTTP 200; any exception is
					// logged and dropped.
					if( nRespCode == HttpStatus.SC_OK ) {
						entity = response.getEntity();
						if ( entity != null ) {
							strResponse = EntityUtils.toString( entity, "utf-8" );
						}

						
						Utils.PrintLog(1, "RtcCall", strResponse);
					}
					// Reached only when no exception was thrown.
					client.getConnectionManager().shutdown();

				}
				catch (Exception e) {
					Utils.PrintLog(Log.WARN, "RtcCall", "uploadLog fail:"+e.toString());
				}

			}
		};

		thread.start();
	}

	
	/**
	 * Restores the per-call statistics and identifiers to their starting values; isGroup starts at
	 * -1, not 0.
	 */
	public static void parameterInitiate()
	{
		RtcConst.avgRecvFramerate = 0;
		RtcConst.avgSendFramerate = 0;		
		RtcConst.avgRecvBitrate = 0;
		RtcConst.avgSendBitrate = 0;
		RtcConst.avgRtt = 0;
		RtcConst.avgPlr = 0;
		RtcConst.cnt = 0;
		RtcConst.errorCode = 0;
		RtcConst.deviceInfo = null;
		RtcConst.local_acc_uri = null;;
		RtcConst.remote_acc_uri =null;
		RtcConst.callID = null;
		RtcConst.ice_lct = null;
		RtcConst.ice_lip = null;
		RtcConst.ice_rct =null;
		RtcConst.ice_rip =null;
		RtcConst.isCaller = 0;
		RtcConst.callType = 0;
		RtcConst.callBuildTime = 0;
		RtcConst.isGroup = -1;
	}
	

	@Override public long getCallDuration()
	{
		// Clamped to 0; e.g. while the call is live, endTime is still 0 and the difference is
		// negative.
		long lnRet = endTime-beginTime;
		return (lnRet<0)?0:lnRet;
	}
	
	
}
