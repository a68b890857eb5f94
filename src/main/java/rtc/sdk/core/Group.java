/*
 * Holds the state of one group call, keyed by its ID, and acts as the CallObserver for that
 * group's RtcCall. The static parser turns a raw call-info JSON string into uri, grpinviter,
 * grptype, grpid and kgrpname entries, which the caller copies onto a Group. filterInfo later
 * writes those fields into the call's parameters, and onClose passes a close on to the observer
 * given by setObserver.
 */
package rtc.sdk.core;

import android.util.Log;

import jni.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class Group implements CallObserver {
	
	/**
	 * Stays -1 until the caller assigns the parsed grptype.
	 */
	public int mType = -1;
	public JSONObject mMembers;
	public RtcCall mCall;
	public String mID;
	public boolean mbGrpInviter = false;
	CallObserver mEvt = null;
	public String mgvcname;
	public String mcreator;


	public Group (String sID){
		mID = sID;
	}

	public void setObserver(CallObserver evt){
		mEvt = evt;
	}
	/**
	 * Returns whatever was filled in before a failure, because every exception is caught here: a
	 * missing uri gives an empty object, and too few alert-info segments leave only uri and
	 * grpinviter.
	 */
	public static JSONObject ParseCallInfos(String infos){
		JSONObject jsonresult = new JSONObject();
		try
		{
			JSONObject obj=new JSONObject(infos);
			if (obj != null){
				String uri = obj.getString("uri");
				jsonresult.put("uri", uri);
				String alertInfo = obj.getString("alert-info");
				boolean bAutoAnswer = infos.contains("autoanswer");
				if(bAutoAnswer) jsonresult.put("grpinviter", true);
				else  jsonresult.put("grpinviter", false);
				boolean bgrptype = alertInfo.contains("gvctype");
				if(bgrptype){
					String[] els = alertInfo.split(";");
					String gvctype;
					String gvcid;
					String gvcname = null;
					// With autoanswer the segments shift right by one. For alert-info
					// "a;gvctype=29;gvcid=7", els[1] gives grptype "29" and els[2] gives grpid
					// "7".
					if(bAutoAnswer){
						gvctype = els[1].replace("gvctype=", "");
						if (infos.contains("gvcid"))
							gvcid = els[2].replace("gvcid=", "");
						else
							gvcid = els[2].replace("conference=", "");
						if (els.length > 3){
							gvcname = els[3].replace("gvcname=", "");
						}
					}else{
						gvctype = els[0].replace("gvctype=", "");
						if (infos.contains("gvcid"))
							gvcid = els[1].replace("gvcid=", "");
						else
							gvcid = els[1].replace("conference=", "");
						if (els.length > 2){
							gvcname = els[2].replace("gvcname=", "");
						}
					}
					Utils.PrintLog(Log.WARN, "Group", "ParseCallInfos grp Grptype:" + gvctype);
					jsonresult.put("grptype", gvctype);
					jsonresult.put("grpid", gvcid);
					jsonresult.put("kgrpname", gvcname);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return jsonresult;
	}

	@Override
	public void onClose(RtcCall from, int status) {
		Utils.PrintLog(Log.WARN, "Group onClose", "nType:" + status);
		if (mEvt != null){
			mEvt.onClose(from, status);
			// Clearing the observer means only the first close is passed on.
			mEvt = null;
		}
	}

	@Override
	public void filterInfo(RtcCall from, JSONObject params) {
		try{
			Utils.PrintLog(Log.WARN, "Group filterInfo" ,"GrpType:" + mType);
			params.put("grpid", mID);
			params.put("grptype", mType);
			params.put("grpmembers", mMembers);
			params.put("grpinviter", mbGrpInviter);
			params.put("kgrpname", mgvcname);
			params.put("gvccreator", mcreator);
		}catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
