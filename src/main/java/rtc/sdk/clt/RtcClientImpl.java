/*
 * Implements the RtcClient interface on Android. initialize queries the server address on a worker
 * thread and checks the returned code and the age of its requestId timestamp. On success it binds
 * SdkService, and it reports the outcome through ClientListener.onInit. A non-null service binder
 * is the readiness flag that createDevice checks before building the static DeviceImpl. Video
 * settings flow from a resolution index, through the width and height fields, into a JSON string;
 * a one-time CPU benchmark, device capability checks and text replacements may lower it before it
 * goes to JniLib.OptVal. Codec choice and native logging also become JniLib.OptVal calls, while
 * speaker switching becomes AudioManager calls.
 */
package rtc.sdk.clt;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

import jni.http.HttpManager;
import jni.http.HttpResult;
import jni.sip.JniLib;
import jni.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

import rtc.sdk.common.RtcConst;
import rtc.sdk.common.UuID;
import rtc.sdk.iface.ClientListener;
import rtc.sdk.iface.DeviceListener;
import rtc.sdk.iface.RtcClient;
import rtc.sdk.impl.SdkService;

/**
 * 
 *  与SDK service进行绑定，并在该service中实现接口功能调用
 *
 */
public class RtcClientImpl implements RtcClient {

	private static final String TAG = "RtcClientImpl";
	Context mCtx = null;
	ClientListener mListener;
	IBinder mSvr=null;
	boolean mBound=false;
	/**
	 * Sum of the milliseconds measured by the benchmark runs since setVideoAttr last reset it.
	 * test_num counts those runs; setVideoAttr waits for it to reach 10 and sets it back to 0
	 * before returning.
	 */
	int diff_ms=0;
	int test_num=0;
	
	int frameRate = 0;
	int width = 0;
	int height = 0;
	/**
	 * Starting values are: no hardware codec flag, adaptive resolution on, audio index 0 and video
	 * index 1. The codec fields change only through their setters.
	 */
	int useHardwareCodec=0;
	int useResolutionAdaptive=1;
	int audioCodec=0;
	int videoCodec=1;
	/**
	 * Becomes true after the first setVideoAttr call that gets past the benchmark, so later calls
	 * skip it and reuse the diff_ms it left.
	 */
	boolean cpuEvaluated=false;
	/**
	 * Connecting stores the binder and reports onInit(0). Losing the service reports onInit(-1)
	 * first and only then clears the binder, so isInitialized still returns true inside that
	 * callback.
	 */
	ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {   
        	mSvr = service;

        	if (mListener != null)
        		mListener.onInit(0);
        }

        public void onServiceDisconnected(ComponentName className) {
        	if (mListener != null)
        		mListener.onInit(-1);

        	mSvr = null;
        }
    };

	/**
	 * Returns 0 at once; the real result arrives later through onInit, from the worker thread for
	 * server errors or from mConnection once the service binds. The listener may therefore be
	 * called off the caller's thread and after this method returns.
	 */
	public int initialize(final Context inContext, ClientListener inListener)
	{
		mCtx = inContext;
		mListener = inListener;
		// The device identifier goes into the static RtcConst before any network work, so it is
		// set even if the server check fails.
		RtcConst.userTerminalSN = UuID.getInstance().getUDID(inContext);
		Utils.PrintLog(Log.WARN, TAG,  "initialize userTerminalSN:"+RtcConst.userTerminalSN);
		new Thread() {
	         @Override
	         public void run() {
	        	 super.run();
	        	 // Blocking HTTP request, kept on its own thread so initialize does not wait for
	        	 // it.
	        	 HttpResult ret=HttpManager.getInstance().getServerAddress();
	        	 Utils.PrintLog(Log.WARN, TAG,  "getServerAddress status:"+ret.getStatus());
		         // The payload is expected to be a JSON string; a null or empty one skips parsing
		         // and reports the HTTP status as the init result.
		         String params=(String) ret.getObject();
		         if (params!=null&&!params.equals(""))
		         {
		        	JSONObject jsonrsp;
					try {
						jsonrsp = new JSONObject(params);
						// A missing code, reason or requestId makes getString throw, which lands
						// in the JSONException handler and reports ERROR_JSON_EXCEPTION.
						String code = jsonrsp.getString("code");
						String reason = jsonrsp.getString("reason");
						Utils.PrintLog(Log.WARN, TAG,  "getServerAddress code:"+code+" reason:"+reason);
						String requestId= jsonrsp.getString("requestId");
						// requestId is read as a timestamp and its age is cut to whole days by
						// integer division. Example: 47 hours is 169200000 ms, and divided by
						// 86400000 that gives 1, so the code stands; at 48 hours it gives 2 and
						// the code becomes "9003". A requestId that does not parse only prints a
						// stack trace and leaves the code as it was.
						SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
						try {
							java.util.Date requestDate = formatter.parse(requestId);
							Date date=new Date();
							long diff = date.getTime()-requestDate.getTime();
							long days = diff / (1000 * 60 * 60 * 24);
							if (days>=2)
					         	code="9003";
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Only code "0" binds the service; any other code is passed to onInit as
						// an integer and nothing is bound.
						if (code.equals("0"))
						{
							Intent intent=new Intent();
							intent.setClass(inContext, SdkService.class);
							// mBound is set before bindService so that release knows to unbind.
							mBound = true;
							inContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
						}
						else
							if (mListener != null)
								mListener.onInit(Integer.parseInt(code));
					} catch (JSONException e) {
						e.printStackTrace();
						if (mListener != null)
							mListener.onInit(HttpManager.ERROR_JSON_EXCEPTION);
					}
								
		         }
		         else
		         	if (mListener != null)
		         		mListener.onInit(ret.getStatus());
	         }
		}.start();
		return 0;
	}

	public boolean isInitialized()
	{
		// True only between onServiceConnected and a disconnect or release; initialize alone does
		// not make it true.
		return mSvr != null;
	}

	/**
	 * Static slot for the most recent device; each createDevice call replaces it, even when that
	 * device's init does not return 1.
	 */
	public static DeviceImpl acc=null;
	/**
	 * Returns null until the service is bound, or when DeviceImpl.init returns anything but 1. It
	 * also reapplies RtcConst.Video_Resolution through setVideoAttr, which on its first run does
	 * the CPU benchmark and blocks the caller until it ends.
	 */
	public DeviceImpl createDevice(String userid,
			DeviceListener inListener)  {
		DeviceImpl dev=null;
		if (!isInitialized())
			return null;
		acc=new DeviceImpl();
		int ret=acc.init(userid,inListener);
		setVideoAttr(RtcConst.Video_Resolution);
		if (ret==1)
			dev=acc;
		return dev;
	}

	public void release()
	{
		// Unbinds only if initialize reached bindService. Clearing mSvr makes isInitialized false,
		// and dropping the listener means later callbacks from mConnection report to no one.
		if (mBound)
			mCtx.unbindService(mConnection);
		mBound = false;
		mSvr = null;
		mCtx = null;
		mListener = null;
	}

	/**
	 * A null or empty path sends enable 0; any other path sends enable 1 with the file name. Both
	 * go under option 100.
	 */
	public void enableLog(String sFile)
	{
		JSONObject param;
		try {
			param = new JSONObject();
			if (sFile == null || sFile.isEmpty())
				param.put("enable", 0);
			else {
				param.put("enable", 1);
				param.put("file", sFile);
			}
			JniLib.OptVal(100, param.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Times a million multiply, add and halve steps and adds the elapsed milliseconds to diff_ms.
	 * Because the method is synchronized, the ten threads started by setVideoAttr run it one at a
	 * time. Each clock reading is taken inside the lock, so diff_ms is the sum of ten single runs;
	 * for example, ten runs of 48 ms give 480.
	 */
	public synchronized void estimateCPUCapbility(){
		long lastTime = System.currentTimeMillis();
		double xx = 1.1;
		for(int i=0;i<1000000;i++){
			xx *= 1.01 ;
			xx += 1.02;
			xx = xx/2;
		}
		xx += 1.0;
	    long curTime = System.currentTimeMillis();
	    diff_ms+=(int) (curTime-lastTime);
	    test_num++;
	    Utils.PrintLog(Log.WARN, TAG, "gslv debug: estimateCPUCapbility " + diff_ms + xx );
	}
	
	/**
	 * Maps a resolution index to width and height, builds the video attribute JSON, adjusts it for
	 * CPU speed and device, and sends it as option 1002. Indexes 0 to 4 and the default give
	 * portrait sizes when RtcConst.UEType_Current is the phone type and landscape sizes otherwise;
	 * indexes 5 to 7 are always landscape. Any index outside 0 to 7 falls to the 640 by 480 case.
	 */
	public void setVideoAttr(int w_h) {
		Utils.PrintLog(Log.WARN, TAG, "setVideoAttr"+w_h);
		// The index is saved first, so createDevice reapplies the same choice later.
		RtcConst.Video_Resolution = w_h;
		switch (w_h) {
    	case 0://CIF
    		if (RtcConst.UEType_Current.equals(RtcConst.UEType_Phone))
    		{
    			width = 288;
    			height = 352;
    		}else{
    			width = 352;
	    		height = 288;
    		}
    		break;
    	case 1://QCIF
    		if (RtcConst.UEType_Current.equals(RtcConst.UEType_Phone))
	    	{
	    		width = 144;
	    		height = 176;
    		}else{
    			width = 176;
	    		height = 144;
    		}
    		break;
    	case 3://720P
    		if (RtcConst.UEType_Current.equals(RtcConst.UEType_Phone))
	    	{
    			width = 720;
    			height = 1280;
    		}else{
    			width = 1280; 
	    		height = 720;
    		}
    		break;
    	case 4://1080P
    		if (RtcConst.UEType_Current.equals(RtcConst.UEType_Phone))
	    	{
    			width = 1080;
    			height = 1920;
    		}else{
    			width = 1920; 
	    		height = 1080;
    		}
    		break;	
    	case 5://vga
    		width = 640; 
    		height = 480;
    		break;
    	case 6://720
    		width = 1280; 
    		height = 720;
    		break;
    	case 7://1080P
    		width = 1920; 
    		height = 1080;
    		break;	
    	case 2://4CIF
    	default:
    		if (RtcConst.UEType_Current.equals(RtcConst.UEType_Phone))
	    	{
    			width = 480;
	    		height = 640;
    		}else{
    			width = 640;
	    		height = 480;
    		}
    		break;
    	}
		

		// The frame rate starts at 15 on every call; DowngradeVideoFramerate lowers it only in the
		// string, never in this field.
		frameRate = 15;                                                    
		Utils.PrintLog(Log.WARN, "RtcClientImpl ",  "gslv debug: RtcConst.UEType_Current=" + RtcConst.UEType_Current + " width=" + width + " height=" + height + " frameRate=" + frameRate);
		String attr;
		try {
    		// Keys w, h and f carry the size and frame rate. The later conversions edit this text
    		// by replacing ":value" substrings rather than by parsing it again.
    		JSONObject jsonobj = new JSONObject();
    		jsonobj.put("w", width);
    		jsonobj.put("h", height);
    		jsonobj.put("f", frameRate);
    		jsonobj.put("nack", 1);	
    		jsonobj.put("pktmd", 1);
    		attr = jsonobj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			return ;
		}		
		
		// On the first call only, starts ten benchmark threads and polls every 100 ms until all
		// ten have counted in. An interrupt returns before anything is sent and before
		// cpuEvaluated is set.
		if(!cpuEvaluated)
		{
			diff_ms=0;
			for(int ii=0;ii<10;ii++)  
			{
				new Thread() {
					 @Override
					 public void run() {
						super.run();
						estimateCPUCapbility();
					 }
				}.start();
			}
			while(test_num<10)
			{
				try {
					Thread.sleep(100);
				} catch (InterruptedException e1) {
					return;
				}
			}
		    attr  = capbilityVerifyForManufacturer(attr);
		    Utils.PrintLog(Log.WARN, "RtcClientImpl ",  "gslv debug: diff_ms =" + diff_ms);
		}
	
		cpuEvaluated = true;
		// For indexes below 3, a slow benchmark lowers the frame rate: diff_ms above 450 together
		// with an area above 25344 (192 by 132). Example: index 2 on a phone gives 480 by 640,
		// which is 307200, and a diff_ms of 520 gives 8 fps. QCIF at 176 by 144 is exactly 25344
		// and is not lowered.
		if(  w_h < 3 ){
			// 405504 is 704 by 576. At or above it, the capability check decides between capping
			// the size at 704 by 576 and dropping to 640 by 480 with a possible frame rate cut.
			if(width * height >= 405504) //resolution >= 4CIF (704 x 576)
				{
				boolean bSupport = is4CIFSupported();
				Utils.PrintLog(Log.WARN, "RtcClientImpl ",  "shenc debug: bSupport=" + bSupport);
				if(bSupport){ 
					if(width * height > 405504)
						{
						   attr = convertVideoAttrFromHiTo4Cif(attr);					 
						} 
					}
				else{				
					if(diff_ms > 450){
						attr = DowngradeVideoFramerate(attr,diff_ms);
					}
					attr = convertVideoAttrFromHiToVGA(attr);
				}
			}else if(diff_ms > 450 && (width * height) > (192*132))
				{
					attr = DowngradeVideoFramerate(attr,diff_ms);
				}
			}
		// The device adjustment runs on the final string. The string then goes to the native
		// layer, and test_num is cleared for the next benchmark.
		attr  = capbilityVerifyForManufacturer(attr);  
		JniLib.OptVal(1002, attr);
		test_num=0;
	}
    /**
     * Rebuilds the JSON from the width and height fields and overwrites the incoming text. The
     * frame rate comes from the summed benchmark time: above 550 ms gives 6, above 500 gives 8,
     * otherwise 10. Example: 560 gives 6, 520 gives 8 and 460 gives 10. The parameter shadows the
     * diff_ms field.
     */
    private String DowngradeVideoFramerate(String attr, int diff_ms){
    if(diff_ms > 550)
		attr = "{\"w\":" + width + ",\"h\":" + height +",\"f\":" + 6 +",\"nack\":" + 1 +",\"pktmd\":" + 1 +"}";
	else if (diff_ms > 500)
		attr = "{\"w\":" + width + ",\"h\":" + height +",\"f\":" + 8 +",\"nack\":" + 1 +",\"pktmd\":" + 1 +"}";
	else
		attr = "{\"w\":" + width + ",\"h\":" + height +",\"f\":" + 10 +",\"nack\":" + 1 +",\"pktmd\":" + 1 +"}";
	Utils.PrintLog(Log.WARN, TAG, "gslv debug: attr " + attr);
    return attr;
   }
    
	/**
	 * 取手机CPU核数
	 * 
	 */ 
	private int getNumCores() {
	    //Private Class to display only CPU devices in the directory listing
		class CpuFilter implements FileFilter {
		    public boolean accept(File pathname) {
		        //Check if filename is "cpu", followed by a single digit number
		        if(Pattern.matches("cpu[0-9]", pathname.getName())) {
		            return true;
		        }
		        return false;
		    }      
		}
		try {
		    //Get directory containing CPU info
		    File dir = new File("/sys/devices/system/cpu/");
		    //Filter to only list the devices we care about
		    File[] files = dir.listFiles(new CpuFilter());
		    Log.d(TAG, "CPU Count: "+files.length);
		    //Return the number of cores (virtual CPU devices)
		    return files.length;
		} catch(Exception e) {
		    //Print exception
		    Log.d(TAG, "CPU Count: Failed.");
		    e.printStackTrace();
		    //Default to return 1 core
		    return 1;
		}
	}
	
	
	/**  
	 * 取手机CPU频率（预设为CPU 0上）
	 * 
	 */ 
	public static long getCpuFrequence(){
		
		ProcessBuilder cmd;
		try{
			String[] args = {"/system/bin/cat", "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"};
			cmd = new ProcessBuilder(args);
			
			Process process = cmd.start();
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String str = reader.readLine();
			reader.close();
			process.destroy();
			if(str!=null){
				Log.d(TAG, "CPU Max Frep: "+str);
			}else{
				str = "1000000";
				Log.d(TAG, "Get CPU Max Frep failed");
			}
			return Long.parseLong(str);
		}catch(IOException ex){
			ex.printStackTrace();
			return 0;
		}
	}
	
	/**
	 * 取CPU 0的当前频率，读取失败时返回"N/A"
	 */
	public static String getCurCpuFreq() {
		String result = "N/A";
        try {
            FileReader fr = new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq");
            BufferedReader br = new BufferedReader(fr);
            String text = br.readLine();
            result = text.trim();
            br.close();
        }catch(FileNotFoundException e) {
            e.printStackTrace();
        }catch (IOException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "CPU Cur Frep: "+result);
		return result;
	}
	
	
	/**
	 * Reads only the first line of /proc/cpuinfo and returns the text after its first colon and
	 * the whitespace that follows it. Example: "Processor : X" gives "X". Returns null when the
	 * file cannot be read.
	 */
	public static String getCpuName(){
		try {
            FileReader fr = new FileReader("/proc/cpuinfo");
            BufferedReader br = new BufferedReader(fr);
            String text = br.readLine();
            String[] array = text.split(":\\s+", 2);
            for (int i = 0; i < array.length; i++) {
            }
            br.close();
            Log.d(TAG, "CPU Name: "+array[1]);
            return array[1];
        }catch(FileNotFoundException e) {
            e.printStackTrace();
        }catch (IOException e) {
            e.printStackTrace();
        }
		return null;
	}
	
	/**
	 * Public wrapper over the same table lookup and CPU test used for the 4CIF decision.
	 */
	public boolean isHighResolutionSupported(){
		return is4CIFSupported();
	}
	
	private boolean is720PSupported() {
		if(RtcConst.VideoResolution.equalsIgnoreCase("720P"))
			return true;
		else
			return false;
	}

	/**
	 * Same case-insensitive manufacturer and model lookup in RtcConst.sDevicesOf4CIF as
	 * is4CIFSupported, but with no CPU fallback and no write to RtcConst.deviceInfo.
	 */
	private boolean isHWCodecSupported() {
		boolean HW_Codec_Support = false;
		Utils.PrintLog(Log.WARN, TAG, "MANUFACTURER is " + Build.MANUFACTURER
				+ "!!! DEVICE is " + Build.MODEL + " !!! "
				+ RtcConst.sDevicesOf4CIF.length);

		String sManufacturerName = Build.MANUFACTURER;
		String sDeviceName = Build.MODEL;
		sManufacturerName = sManufacturerName.trim();
		sDeviceName = sDeviceName.trim();

		for (int index = 0; index < RtcConst.sDevicesOf4CIF.length; ++index) {
			if (sManufacturerName
					.equalsIgnoreCase(RtcConst.sDevicesOf4CIF[index][0])
					&& sDeviceName
							.equalsIgnoreCase(RtcConst.sDevicesOf4CIF[index][1])) {
				HW_Codec_Support = true;
				break;
			}
		}
		return HW_Codec_Support;
	}

	/**
	 * A trimmed manufacturer and model pair found in RtcConst.sDevicesOf4CIF, compared
	 * case-insensitively, qualifies at once. Otherwise the core count and cpu0 maximum frequency
	 * decide: at least 4 cores above 1500000 kHz, or at least 8 cores above 1200000 kHz. Example:
	 * 8 cores at 1300000 pass by the second rule, while 4 cores at 1300000 fail.
	 */
	private boolean is4CIFSupported() {
		boolean is4CIF = false;
		Utils.PrintLog(Log.WARN, TAG, "MANUFACTURER is " + Build.MANUFACTURER
				+ "!!! DEVICE is " + Build.MODEL + " !!! "
				+ RtcConst.sDevicesOf4CIF.length);

		String sManufacturerName = Build.MANUFACTURER;
		String sDeviceName = Build.MODEL;
		// Side effect: the untrimmed model name is stored in the static RtcConst.deviceInfo, and
		// the CPU details are appended to it when the table has no match.
		RtcConst.deviceInfo = sDeviceName;
		sManufacturerName = sManufacturerName.trim();
		sDeviceName = sDeviceName.trim();

		for (int index = 0; index < RtcConst.sDevicesOf4CIF.length; ++index) {
			if (sManufacturerName
					.equalsIgnoreCase(RtcConst.sDevicesOf4CIF[index][0])
					&& sDeviceName
							.equalsIgnoreCase(RtcConst.sDevicesOf4CIF[index][1])) {
				is4CIF = true;
				break;
			}
		}

		if (!is4CIF) {
			int numCore = getNumCores();
			long cpuFreq = getCpuFrequence();
			String cpuName = getCpuName();
			Utils.PrintLog(Log.WARN, TAG, " numCore is " + numCore
					+ " cpuFreq is " + cpuFreq + " cpuName is " + cpuName);
			RtcConst.deviceInfo += " numCore is" + numCore + " cpuFreq is "
					+ cpuFreq + " cpuName is " + cpuName;
			if (numCore >= 4 && cpuFreq > 1500000) {
				is4CIF = true;
			} else if (numCore >= 8 && cpuFreq > 1200000) {
				is4CIF = true;
			}
		}
		return is4CIF;
	}
	
	/**
	 * Applies the size table of convertVideoAttrToVga only when Build.MANUFACTURER and
	 * Build.DEVICE both exactly match the single listed pair. On every other device the string is
	 * returned unchanged.
	 */
	private String capbilityVerifyForManufacturer(String attr){
		if (Build.MANUFACTURER.equals("TP-LINK")&& Build.DEVICE.equals("rk30sdk"))
			attr = convertVideoAttrToVga(attr);
		return attr;
	}
	
	private String convertVideoAttrFromHiToCif(String attr){
		if(attr.contains(":704")&&attr.contains(":576")){
			Utils.PrintLog(Log.WARN, TAG,  "convert video attr from 4cif to cif");
			attr = attr.replace(":704", ":352");
			attr = attr.replace(":576", ":288");
		}else if (attr.contains(":1080")&&attr.contains(":720")){
			Utils.PrintLog(Log.WARN, TAG,  "convert video attr from 720p to cif");
			attr = attr.replace(":1080", ":352");
			attr = attr.replace(":720", ":288");
		}
		else if (attr.contains(":1280")&&attr.contains(":720")) {
			Utils.PrintLog(Log.WARN, TAG,  "convert video attr from 720p to cif");
			attr = attr.replace(":1280", ":352");
			attr = attr.replace(":720", ":288");
		}else if (attr.contains(":1920")&&attr.contains(":1080")){
			Utils.PrintLog(Log.WARN, TAG,  "convert video attr from 1080p to cif");
			attr = attr.replace(":1920", ":352");
			attr = attr.replace(":1080", ":288");
		}
		return attr;
	}
	
	/**
	 * Each branch looks for a ":width" and a ":height" substring and replaces every occurrence of
	 * each, which keeps the orientation; the first matching pair wins. Example: phone 1080P text
	 * with w 1080 and h 1920 matches the last branch and becomes w 480, h 640.
	 */
	private String convertVideoAttrFromHiToVGA(String attr){
		if(attr.contains(":704")&&attr.contains(":576")){
			Utils.PrintLog(Log.WARN, TAG,  "convert video attr from 4cif to vga");
			attr = attr.replace(":704", ":640");
			attr = attr.replace(":576", ":480");
		}else if (attr.contains(":1080")&&attr.contains(":720")){
			Utils.PrintLog(Log.WARN, TAG,  "convert video attr from 720p to vga");
			attr = attr.replace(":1080", ":640");
			attr = attr.replace(":720", ":480");
		}
		else if (attr.contains(":1280")&&attr.contains(":720")) {
			Utils.PrintLog(Log.WARN, TAG,  "convert video attr from 720p to vga");
			attr = attr.replace(":1280", ":640");
			attr = attr.replace(":720", ":480");
		}else if (attr.contains(":1920")&&attr.contains(":1080")){
			Utils.PrintLog(Log.WARN, TAG,  "convert video attr from 1080p to vga");
			attr = attr.replace(":1920", ":640");
			attr = attr.replace(":1080", ":480");
		}
		return attr;
	}
	
	/**
	 * Same replacement scheme, targeting 704 by 576. Text already at 704 by 576 or smaller matches
	 * no branch and is returned as it is. Example: landscape 1280 by 720 becomes 704 by 576.
	 */
	private String convertVideoAttrFromHiTo4Cif(String attr){
		if (attr.contains(":1080")&&attr.contains(":720")){
			Utils.PrintLog(Log.WARN, TAG,  "convert video attr from 720p to cif");
			attr = attr.replace(":1080", ":704");
			attr = attr.replace(":720", ":576");
		}
		else if (attr.contains(":1280")&&attr.contains(":720")) {
			Utils.PrintLog(Log.WARN, TAG,  "convert video attr from 720p to cif");
			attr = attr.replace(":1280", ":704");
			attr = attr.replace(":720", ":576");
		}else if (attr.contains(":1920")&&attr.contains(":1080")){
			Utils.PrintLog(Log.WARN, TAG,  "convert video attr from 1080p to cif");
			attr = attr.replace(":1920", ":704");
			attr = attr.replace(":1080", ":576");
		}
		return attr;
	}
	
	/**
	 * Maps 176 by 144 to 240 by 160, 352 by 288 to 320 by 240, 704 by 576 to 640 by 480, and 1080
	 * or 1280 paired with 720 to 1024 by 768. Sizes not listed, such as 640 by 480, pass through
	 * unchanged.
	 */
	private String convertVideoAttrToVga(String attr){
		if(attr.contains(":176") && attr.contains(":144")){
			Utils.PrintLog(Log.WARN, TAG,  "convert video attr from cif to 240*160");
			attr = attr.replace(":176",":240");
			attr = attr.replace(":144",":160");
		}else if(attr.contains(":352") && attr.contains(":288")){
			Utils.PrintLog(Log.WARN, TAG,  "convert video attr from cif to QVGA");
			attr = attr.replace(":352",":320");
			attr = attr.replace(":288",":240");
		}else if(attr.contains(":704") && attr.contains(":576")){
			Utils.PrintLog(Log.WARN, TAG,  "convert video attr from cif to 640*480");
			attr = attr.replace(":704",":640");
			attr = attr.replace(":576",":480");
		}else if(attr.contains(":1080") && attr.contains(":720")){
			Utils.PrintLog(Log.WARN, TAG,  "convert video attr from cif to 1024*768");
			attr = attr.replace(":1080",":1024");
			attr = attr.replace(":720",":768");
		}else if(attr.contains(":1280") && attr.contains(":720")) {
			Utils.PrintLog(Log.WARN, TAG,  "convert video attr from cif to 1024*768");
			attr = attr.replace(":1280",":1024");
			attr = attr.replace(":720",":768");
		}
		return attr;
	}
	
	/**
	 * Builds one audio codec entry with a name, payload type 120 and the given enable value.
	 * Returns null only if building the JSON fails.
	 */
	private String setOPUS(int enable) {
		String attr=null;
		try {
    		JSONObject  obj =new JSONObject();   
    		obj.put("name", "OPUS");
    		obj.put("pt", 120);
    		obj.put("enable", enable);
    		attr = obj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			return attr;
		}  
	    return attr;
	}
	
	/**
	 * Same shape as setOPUS, with payload type 97.
	 */
	private String setILBC(int enable) {
		String attr=null;
		try {
    		JSONObject  obj =new JSONObject();   
    		obj.put("name", "iLBC");
    		obj.put("pt", 97);
    		obj.put("enable", enable);
    		attr = obj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			return attr;
		}  
	    return attr;
	}
	
	/**
	 * Same shape as setOPUS, with payload type 108.
	 */
	private String setISAC(int enable) {
		String attr=null;
		try {
    		JSONObject  obj =new JSONObject();   
    		obj.put("name", "ISAC");
    		obj.put("pt", 108);
    		obj.put("enable", enable);
    		attr = obj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			return attr;
		}  
	    return attr;
	}
	
	/**
	 * Sends three entries under option 1000: iLBC and OPUS with enable 1 and ISAC with 0, then
	 * resends the chosen one with enable 3. Codec 1 picks iLBC; 0 and any other value pick OPUS.
	 * The stored index is what getAudioCodec returns.
	 */
	public void setAudioCodec(int codec) {
		audioCodec=codec;
		JniLib.OptVal(1000, setILBC(1));
		JniLib.OptVal(1000, setISAC(0));
		JniLib.OptVal(1000, setOPUS(1));
		switch(codec){
		case 1: 
			JniLib.OptVal(1000, setILBC(3));
		    break;
		case 0: 
		default:
			JniLib.OptVal(1000, setOPUS(3));
		    break;
		}
	}
	/**
	 * Reads useHardwareCodec when the entry is built, so setVideoCodec must set that flag before
	 * calling it.
	 */
	private String setH264(int enable) {
		String attr=null;
		try {
    		JSONObject  obj =new JSONObject();
    		obj.put("hw", useHardwareCodec);
    		obj.put("name", "H264");
    		obj.put("pt", 102);
    		obj.put("enable", enable);	   
    		attr = obj.toString(); 
		} catch (JSONException e) {
			e.printStackTrace();
			return attr;
		}  
	    return attr;
	}
	
	private String setVp8(int enable) {
		String attr=null;
		try {
    		JSONObject  obj =new JSONObject();
    		obj.put("hw", useHardwareCodec);
    		obj.put("name", "VP8");
    		obj.put("pt", 106);
    		obj.put("enable", enable);	   
    		attr = obj.toString(); 
		} catch (JSONException e) {
			e.printStackTrace();
			return attr;
		}  
	    return attr;
	}
	
	/**
	 * Wraps useResolutionAdaptive as an "adapt" entry for option 1003.
	 */
	private String setAdapt() {
		String attr=null;
		try {
    		JSONObject  obj =new JSONObject();
    		obj.put("adapt", useResolutionAdaptive);
    		attr = obj.toString(); 
		} catch (JSONException e) {
			e.printStackTrace();
			return attr;
		}  
	    return attr;
	}
	
	public void setVideoAdapt(int adapt) {
		// Only 0 and 1 are accepted; any other value changes nothing and sends nothing.
		if(adapt==0||adapt==1){
			useResolutionAdaptive=adapt;
			JniLib.OptVal(1003, setAdapt());                         
		}
	}
	
	/**
	 * Sends both video entries under option 1001, the chosen one with enable 1 and the other with
	 * 3. Codec 0 picks VP8, 1 picks H264 with hw 0, and any other value picks H264 with hw 1. The
	 * flag is set first because both entries read it.
	 */
	public void setVideoCodec(int codec) {
		videoCodec=codec;
		if(codec==0) {//vp8
			useHardwareCodec=0;
			JniLib.OptVal(1001, setVp8(1));
			JniLib.OptVal(1001, setH264(3));
		}
		else if(codec==1){//h264
			useHardwareCodec=0;
			JniLib.OptVal(1001, setH264(1));
			JniLib.OptVal(1001, setVp8(3));
		}
		else {//h264 hw
			useHardwareCodec=1;
			JniLib.OptVal(1001, setH264(1));
			JniLib.OptVal(1001, setVp8(3));
		}
	}
	
	public int getAudioCodec() {
		return audioCodec;
	}

	public int getVideoCodec() {
		return videoCodec;
	}

	/**
	 * These are the sizes chosen from the index in setVideoAttr. The text conversions there change
	 * only the string that is sent, so these values can differ from what reached the native layer.
	 */
	public int getVideoWidth() {
		return width;
	}

	public int getVideoHeight() {
		return height;
	}
	
	/**
	 * True when the running API level is at least the given one.
	 */
	private boolean isCompatible(int apiLevel) {
		return Build.VERSION.SDK_INT >= apiLevel;
	}
	
	/**
	 * The legacy routing call is used for a few listed product and device names, for device names
	 * with one listed prefix, and for API levels below 4.
	 */
	private boolean shouldUseRoutingApi() {
		Utils.PrintLog(Log.WARN, "RtcCall",  "Current device " + Build.BRAND + " - " + Build.DEVICE);
		return Build.PRODUCT.equalsIgnoreCase("htc_supersonic") || Build.DEVICE.equalsIgnoreCase("joe")
				|| Build.DEVICE.equalsIgnoreCase("hwC8813Q") || Build.DEVICE.toUpperCase().startsWith("GT-S")
				|| !isCompatible(4);
	}

	/**
	 * Switches between speaker and earpiece. Build.FINGERPRINT substrings pick the order of
	 * setMode and setSpeakerphoneOn, checked from top to bottom, so the first match wins. Always
	 * returns 0.
	 */
	public int enableSpeaker(AudioManager mAudioManager,Boolean isSpeakerOn)
	{
		if (shouldUseRoutingApi()){
			Utils.PrintLog(Log.WARN,"RtcCall", "Use route api to enable/disable speaker");
			mAudioManager.setRouting(AudioManager.MODE_IN_CALL, isSpeakerOn ? AudioManager.ROUTE_SPEAKER : AudioManager.ROUTE_EARPIECE, AudioManager.ROUTE_ALL);
		}
		else if (Build.BRAND.equals("Samsung"))
		{

			if (isSpeakerOn) {
				mAudioManager.setSpeakerphoneOn(isSpeakerOn);
				mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
			}
			else {
				mAudioManager.setSpeakerphoneOn(isSpeakerOn);
				mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
			}


		}
		else if (Build.FINGERPRINT.contains("Huawei/D2-2010"))
		{
			// Most fingerprint branches set MODE_IN_COMMUNICATION before turning the speaker on
			// and after turning it off.
			if (isSpeakerOn) {
				mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
				mAudioManager.setSpeakerphoneOn(isSpeakerOn);
			}
			else {
				mAudioManager.setSpeakerphoneOn(isSpeakerOn);
				mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
			}
		}
		else if (Build.FINGERPRINT.contains("Huawei/P7-L09"))
		{
			if (isSpeakerOn) {
				mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
				mAudioManager.setSpeakerphoneOn(isSpeakerOn);
			}
			else {
				mAudioManager.setSpeakerphoneOn(isSpeakerOn);
				mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
			}

		}
		else if (Build.FINGERPRINT.contains("Huawei/P6-C00"))
		{


			if (isSpeakerOn) {
				mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
				mAudioManager.setSpeakerphoneOn(isSpeakerOn);

			}
			else {
				mAudioManager.setSpeakerphoneOn(isSpeakerOn);
				mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
			}

		}
		else if (Build.FINGERPRINT.contains("Xiaomi/mione_plus"))
		{


			if (isSpeakerOn) {
				mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
				mAudioManager.setSpeakerphoneOn(isSpeakerOn);

			}
			else {
				mAudioManager.setSpeakerphoneOn(isSpeakerOn);
				mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
			}

		}
		else if (Build.FINGERPRINT.contains("Huawei/C8815"))
		{
			if (isSpeakerOn) {
				mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
				mAudioManager.setSpeakerphoneOn(isSpeakerOn);

			}else {
				mAudioManager.setSpeakerphoneOn(isSpeakerOn);
				mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
			}
		}
		else if (Build.FINGERPRINT.contains("Huawei/C8813"))
		{
			if (isSpeakerOn) {
				mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
				mAudioManager.setSpeakerphoneOn(isSpeakerOn);
			}else {
				mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
				mAudioManager.setSpeakerphoneOn(isSpeakerOn);
			}
		}
		else if (Build.FINGERPRINT.contains("Xiaomi/latte"))
		{
			// In-call mode here, set before the speaker is toggled in either direction.
			if (isSpeakerOn){
				mAudioManager.setMode(AudioManager.MODE_IN_CALL);
				mAudioManager.setSpeakerphoneOn(isSpeakerOn);
			}
			else {
				mAudioManager.setMode(AudioManager.MODE_IN_CALL);
				mAudioManager.setSpeakerphoneOn(isSpeakerOn);
			}
		}
		else if (Build.FINGERPRINT.contains("htc_europe/shooteru"))
		{
			if (isSpeakerOn) {
				mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
				mAudioManager.setSpeakerphoneOn(isSpeakerOn);
			}
			else {
				mAudioManager.setSpeakerphoneOn(isSpeakerOn);
				mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
			}
		}
		else if (Build.FINGERPRINT.contains("lge/b1w_open_tw"))
		{
			if (isSpeakerOn) {
				mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
				mAudioManager.setSpeakerphoneOn(isSpeakerOn);
			}
			else {
				mAudioManager.setSpeakerphoneOn(isSpeakerOn);
				mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
			}
		}
		else if (Build.FINGERPRINT.contains("MOTO/XT882_CT"))
		{
			if (isSpeakerOn) {
				mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
				mAudioManager.setSpeakerphoneOn(isSpeakerOn);
			}
			else {
				mAudioManager.setSpeakerphoneOn(isSpeakerOn);
				mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
			}
		}
		else if (Build.FINGERPRINT.contains("motorola/XT928_ct_cn"))
		{
			if (isSpeakerOn) {
				mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
				mAudioManager.setSpeakerphoneOn(isSpeakerOn);
			}
			else {
				mAudioManager.setSpeakerphoneOn(isSpeakerOn);
				mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
			}
		}
		else if (Build.FINGERPRINT.contains("Xiaomi/aries"))
		{
			// This group uses MODE_NORMAL to turn the speaker on and MODE_IN_COMMUNICATION to turn
			// it off, setting the mode first in both cases.
			if (isSpeakerOn) {
				mAudioManager.setMode(AudioManager.MODE_NORMAL);
				mAudioManager.setSpeakerphoneOn(isSpeakerOn);
			}
			else {
				mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
				mAudioManager.setSpeakerphoneOn(isSpeakerOn);
			}
		}
		else if (Build.FINGERPRINT.contains("Xiaomi/cancro"))
		{
			if (isSpeakerOn) {
				mAudioManager.setMode(AudioManager.MODE_NORMAL);
				mAudioManager.setSpeakerphoneOn(isSpeakerOn);
			}
			else {
				mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
				mAudioManager.setSpeakerphoneOn(isSpeakerOn);
			}
		}
		else if (Build.FINGERPRINT.contains("Xiaomi/cancro_wc_lte"))
		{
			if (isSpeakerOn) {
				mAudioManager.setMode(AudioManager.MODE_NORMAL);
				mAudioManager.setSpeakerphoneOn(isSpeakerOn);
			}
			else {
				mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
				mAudioManager.setSpeakerphoneOn(isSpeakerOn);
			}
		}
		else if (Build.FINGERPRINT.contains("htccn_chs/htc_shooteru"))
		{
			if (isSpeakerOn) {
				mAudioManager.setMode(AudioManager.MODE_NORMAL);
				mAudioManager.setSpeakerphoneOn(isSpeakerOn);
			}
			else {
				mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
				mAudioManager.setSpeakerphoneOn(isSpeakerOn);
			}

		}
		else if (Build.FINGERPRINT.contains("vivo/msm8974"))
		{
			// Reverse order: the speaker turns on before the mode is set, and the mode is set
			// before the speaker turns off.
			if (isSpeakerOn) {
				mAudioManager.setSpeakerphoneOn(isSpeakerOn);
				mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
			}
			else {
				mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
				mAudioManager.setSpeakerphoneOn(isSpeakerOn);
			}
		}
		else if (Build.FINGERPRINT.contains("samsung/e7ltezc"))
		{
			if (isSpeakerOn) {
				mAudioManager.setMode(AudioManager.MODE_NORMAL);
				mAudioManager.setSpeakerphoneOn(isSpeakerOn);
			}
			else {
				mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
				mAudioManager.setSpeakerphoneOn(isSpeakerOn);
			}

		}
		else if (Build.FINGERPRINT.contains("vivo/bbk6752_lwt_kk"))
		{
			if (isSpeakerOn) {
				mAudioManager.setMode(AudioManager.MODE_NORMAL);
				mAudioManager.setSpeakerphoneOn(isSpeakerOn);
			}
			else {
				mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
				mAudioManager.setSpeakerphoneOn(isSpeakerOn);
			}

		}
		else if (Build.FINGERPRINT.contains("Meizu/meizu_mx3"))
		{
			if (isSpeakerOn) {
				mAudioManager.setMode(AudioManager.MODE_NORMAL);
				mAudioManager.setSpeakerphoneOn(isSpeakerOn);
			}
			else {
				mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
				mAudioManager.setSpeakerphoneOn(isSpeakerOn);
			}

		}
		else if (Build.FINGERPRINT.contains("Xiaomi/pisces"))
		{
			if (isSpeakerOn) {
				mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
				mAudioManager.setSpeakerphoneOn(isSpeakerOn);
			}
			else {
				mAudioManager.setSpeakerphoneOn(isSpeakerOn);
				mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
			}
		}
		else if(Build.VERSION.SDK_INT >= 21) {
			if (isSpeakerOn) {
				mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
				mAudioManager.setSpeakerphoneOn(isSpeakerOn);
			}
			else {
				mAudioManager.setSpeakerphoneOn(isSpeakerOn);
				mAudioManager.setMode(AudioManager.MODE_IN_CALL);
			}
		}else{
			// Older releases use in-call mode either way, set before enabling the speaker and
			// after disabling it.
			if (isSpeakerOn) {	
				mAudioManager.setMode(AudioManager.MODE_IN_CALL);
				mAudioManager.setSpeakerphoneOn(isSpeakerOn);
			}
			else{	
				mAudioManager.setSpeakerphoneOn(isSpeakerOn);	
				mAudioManager.setMode(AudioManager.MODE_IN_CALL);	
				}
			}
		return 0;
	}


}
