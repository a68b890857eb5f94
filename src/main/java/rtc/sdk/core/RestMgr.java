/*
 * Group-call manager that turns numbered action codes into HTTP requests to a group-call server,
 * runs each request on one background HandlerThread, and hands the raw JSON reply to a registered
 * GroupCallListener. Group objects are kept in a map keyed by id, and mGrpid holds the first one
 * added; several requests send it as the target group. Server push messages arrive through
 * onNotifyMsg, which updates the shared RtcConst.gCreater holder, rewrites member account ids into
 * application form and forwards member lists to the listener. A successful create sets
 * RtcConst.bCreater, which several later requests read to choose a username suffixed with
 * RtcConst.char_key and UEType_Current. The work thread is created lazily on the first post and
 * stopped by clearWorkThread.
 */
package rtc.sdk.core;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;

import jni.http.HttpManager;
import jni.http.HttpResult;
import jni.http.RtcHttpClient;
import jni.util.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rtc.sdk.common.RtcConst;
import rtc.sdk.iface.DeviceListener;
import rtc.sdk.iface.GroupCallListener;
import rtc.sdk.iface.GroupMgr;

//处理所有和group相关的数据:如拨打群组、解散群组，并监听群组的通知信息
public class RestMgr implements CallObserver, GroupMgr {
	private String LOGTAG = RestMgr.class.getSimpleName();

	/**
	 * Maps a group or call id to its Group. Values are stored as Object and cast back in
	 * findGrpByID, so only Group instances may be put here; addGrpByID is the only writer in this
	 * class.
	 */
	private HashMap<String, Object> GrpMap = new HashMap<String, Object>();

	/**
	 * Every worker task checks this for null before answering, so responses are silently dropped
	 * while no listener is set.
	 */
	GroupCallListener mGVListener = null;

	//要操作的群组
	public String mGrpid, mToken, mAppID, mUser;

	/**
	 * Created on first use by getWorkHandler and set back to null by clearWorkThread.
	 */
	Handler mWorkHandler = null;

	/**
	 * Started on first use by getWorkLooper; all group requests run on this single thread, one
	 * after another, in the order they were posted.
	 */
	HandlerThread mWorkThread = null;

	/**
	 * Besides dropping the map entry, clears mGrpid when it is the same String reference as mID,
	 * which lets groupCall accept create (257) or join (263) again.
	 */
	protected void removeGrpByID(String mID) {
		GrpMap.remove(mID);
		if (mGrpid == mID)
			mGrpid = null;
	}

	/**
	 * An existing entry with the same id is overwritten. mGrpid is set only while empty, so the
	 * first group added becomes the target and later additions do not replace it.
	 */
	protected void addGrpByID(String mID, Group grpInfo) {
		GrpMap.put(mID, grpInfo);
		if (mGrpid == null)
			mGrpid = mID;
	}

	protected Group findGrpByID(String mID) {
		return (Group) GrpMap.get(mID);
	}

	//通话结束时移除对应的群组
	@Override
	public void onClose(RtcCall call, int nType) {
		// Runs when a call ends. Only when the call's observer is a Group is the group removed and
		// the shared creator holder reset; in every case the observer is detached afterwards so
		// the finished call reports nothing more.
		Utils.PrintLog(Log.WARN, "RestMgr onClose", "nType:" + nType + " call.info" + call.info());
		CallObserver grpInfo = call.getObserver();
		if (grpInfo != null && grpInfo instanceof Group) {
			Group ci = (Group) grpInfo;
			removeGrpByID(ci.mID);
            
            if (GrpMap!=null){
            	// Reset so a later member notification or member list decides the creator from
            	// scratch.
            	RtcConst.gCreater = "";
                GrpMap.remove(ci.mID);
                Utils.PrintLog(Log.WARN, "RestMgr onClose", "grpMap.remove"+(ci.mID));
            }
		}
		// Detached for all calls, including those whose observer is not a Group.
		call.setObserver(null);
	}

	/**
	 * Rewrites the remote party in jinfo: the uri is converted with RtcRules.userRtc2App_new and
	 * the result split at its first '-'. For a converted value "abc-def", "uri" becomes "def" and
	 * "id" becomes "abc". A JSON error is only printed, leaving jinfo as far as it got.
	 */
	@Override
	public void filterInfo(RtcCall call, JSONObject jinfo) {
		try {
			String remoteUser = jinfo.getString("uri");
			String idUser = RtcRules.userRtc2App_new(remoteUser, mAppID);
			jinfo.put("uri", idUser.substring(idUser.indexOf("-") + 1));
			jinfo.put("id", idUser.substring(0, idUser.indexOf("-")));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

	}

	/**
	 * 管理所有http服务器通知
	 */
	public int onNotifyMsg(int nStatus, String infos, DeviceListener mListener) {
		// infos is a JSON object whose "msg" field is itself a JSON string, so it is parsed twice.
		// The branch is chosen by the first key found among ChangedInfo, CheckConnection, kickedBy
		// and multiLogin. Returns -1 or -2 when the group named in the message is unknown, and 0
		// otherwise, including after a parse error.
		Utils.PrintLog(Log.WARN, "RestMgr", "onNotifyMsg:" + nStatus + "   infos:" + infos);

		try {
			String msg = new JSONObject(infos).getString("msg");

			JSONObject jsonmsg = new JSONObject(msg);

			if (jsonmsg.has("ChangedInfo")) {

				JSONObject jsonChanged = jsonmsg.getJSONObject("ChangedInfo");

				// Notifications for groups not in GrpMap are rejected before anything is changed
				// or forwarded.
				String callid = jsonChanged.getString("callID");
				Group grpinfo = findGrpByID(callid);

				if (grpinfo == null) {
					Utils.PrintLog(Log.WARN, "RestMgr", "notfound grp:" + callid);
					return -1;
				}

				// 成员状态改变，通知
				JSONArray jsonarr = jsonChanged.getJSONArray("memberlist");

				// For each member with a status: an ordinary member with status 2 is recorded as
				// creator and status 3 clears it. An entry ending in UEType_Any that starts with
				// mUser and has status 2 triggers a member-list fetch.
				for (int i = 0; i < jsonarr.length(); i++) {
					JSONObject itemObject = jsonarr.getJSONObject(i);
					String member = itemObject.getString("appAccountID");

					if (itemObject.has("memberStatus")) {
						if (!member.endsWith(RtcConst.UEType_Any)) {
							if (itemObject.getInt("memberStatus") == 2) {
								RtcConst.gCreater = member;
							} else if (itemObject.getInt("memberStatus") == 3) {
                                RtcConst.gCreater="";

							}
						} else {
							if (member.startsWith(mUser)) {
								if (itemObject.getInt("memberStatus") == 2) {
									// Called directly with action 258, so it skips the mGrpid
									// check in groupCall and queries whatever mGrpid holds when
									// the task runs.
									this.groupCall_optGetMemberList(258, null);
								}
							}
						}
					}
					itemObject.remove("appAccountID");
					// Drops everything up to and including the first '-' before conversion; "x-y"
					// converts "y", and with no '-' indexOf gives -1, so the whole string is
					// converted.
					itemObject.put("appAccountID",RtcRules.userRtc2App_new(member.substring(member.indexOf("-") + 1),RtcHttpClient.APPLICATIONID));
				}

				// The listener gets only the rewritten member array, not the full message.
				if (mGVListener != null)
					mGVListener.onNotify(jsonarr.toString());

				return 0;
			} else if (jsonmsg.has("CheckConnection")) {
				// Only checks that the conference is known; a known one falls through to return 0
				// without any callback.
				String confid = jsonmsg.getJSONObject("CheckConnection").getString("ConfID");
				Group grpinfo = findGrpByID(confid);

				if (grpinfo == null) {
					Utils.PrintLog(Log.WARN, "RestMgr", "notfound grp:" + confid);
					return -2;
				}
            } else if (jsonmsg.has("kickedBy")) {
                // Kicked and multi-login notices become device states -1500 and -1501; mListener
                // must be non-null on these paths.
                mListener.onDeviceStateChanged(-1500);
            } else if (jsonmsg.has("multiLogin")) {
                mListener.onDeviceStateChanged(-1501);
            }

		} catch (JSONException e) {
			e.printStackTrace();
			Utils.PrintLog(Log.WARN, "parseNotifyInfo JSONException", "" + e.getMessage());
		}
		return 0;
	}

	/**
	 * 统一入口，负责所有和群组相关的操作(operation)
	 * 
	 * @param action
	 *            对应的操作
	 * @param parameters
	 *            传递的参数信息
	 *            Response<GroupCallListener>：GroupCallListener是个接口，定义了一系列的callback，供外部业务监听群组状态
	 * 
	 */
	@Override
	public int groupCall(int action, String parameters) {
		// Returns 0 once a request is queued, not when it succeeds; results arrive later via
		// onResponse. Actions 264, 273, 274 and 275 to 277 run regardless of group state. Join
		// (263) is refused with -1 while a group is current.
		Utils.PrintLog(Log.WARN, "RestMgr", "groupCall:" + RtcConst.getStringID(action) + "   parameters:"+ parameters);
		if (action == 264) {
			this.groupCall_optQList(action, parameters);
		} else if (action == 273) {
			this.groupCall_optQRecord(action, parameters);
		} else if (action == 274) {
			this.groupCall_optMRecord(action, parameters);
		} else if (action >= 275 && action <= 277) {
			this.groupCall_optUpLoad(action, parameters);
		} else {
			// 判断调用的API是否合理,是则继续，否则返回-1
			if (action == 263) {
				if (mGrpid != null) {
					return -1;
				}
			} else if ((action == 257) != (mGrpid == null)) {
				return -1;
			}

			if (action == 257) {
				this.groupCall_optCreate(action, parameters);
			} else if (action == 258) {
				this.groupCall_optGetMemberList(action, parameters);
			} else if (action == 263) {
				this.groupCall_optJoin(action, parameters);
			} else if (action == 262) {
				this.groupCall_optClose(action, parameters);
			} else if (action == 259) {
				this.groupCall_optInvitedMemberList(action, parameters);
			} else if (action == 260) {
				this.groupCall_optKickedMemberList(action, parameters);
			} else if (action == 261) {
				this.groupCall_optStreamManagement(action, parameters);
			} else if (action == 265) {
				this.groupCall_optMdisp(action, parameters);
			} else if (action == 272) {
				this.groupCall_optRecord(action, parameters);
			}
		}
		return 0;
	}

	/**
	 * Parses parameters, lets HttpManager build the request from that object and mUser, and always
	 * sends as the suffixed username. A code of 0 sets bCreater true, any other code sets it
	 * false. The returned callId is only logged; no Group is added here.
	 */
	private int groupCall_optCreate(final int action, final String parameters) {
		post2WorkRunnable(new Runnable() {
			public void run() {
				try {
					Utils.PrintLog(1, LOGTAG, "Runnable groupCall_optCreate");

					JSONObject jsonobj = new JSONObject(parameters);

					HttpManager.getInstance().createGroupCallJson(jsonobj,mUser);

                    String username = mUser + RtcConst.char_key+RtcConst.UEType_Current;


					HttpResult httpresult = HttpManager.getInstance(). GroupCall(username, jsonobj);
					String jsonresp = (String) httpresult.getObject();

					// A null or empty reply leaves bCreater unchanged and is passed to the
					// listener as is.
					if (jsonresp == null || jsonresp.equals(""))
					{}
					else
					{
						JSONObject jsonresult = new JSONObject(jsonresp);
						if(jsonresult != null && jsonresult.getInt("code") == 0)
						{
							RtcConst.bCreater = true;
							if(!jsonresult.isNull("callId")){
								String grpid = jsonresult.getString("callId");
								Log.e("RestMgr", "GroupCall optCreate:" + grpid);
							}
						}
						else
						{
							RtcConst.bCreater = false;
						}
					}

					if (mGVListener != null)
						mGVListener.onResponse(action, jsonresp);
				} catch (JSONException e) {
					e.printStackTrace();
					if (mGVListener != null)
						mGVListener.onResponse(action, null);
				}
			}
		});
		return 0;
	}

	/**
	 * Fetches the members of mGrpid. When "code" reads "0", each member's creator status is
	 * applied as in onNotifyMsg, without the UEType_Any branch, and each account id is rewritten.
	 * The full reply goes to the listener even for a nonzero code.
	 */
	private void groupCall_optGetMemberList(final int action, String parameters) {
		Utils.PrintLog(Log.WARN, "RestMgr", "groupCall_optGetMemberList");

		post2WorkRunnable(new Runnable() {
			public void run() {

				Utils.PrintLog(1, LOGTAG, "Runnable groupCall_optGetMemberList");
				String username = mUser;

				// The suffixed username is used only when create succeeded and mUser ends with
				// mAppID; otherwise plain mUser. The same rule recurs in the tasks below.
				if (RtcConst.bCreater  && mUser.endsWith(mAppID)){
                    username = mUser + RtcConst.char_key + RtcConst.UEType_Current;
				}

				HttpResult httpresult = HttpManager.getInstance().getGroupMemeberList(username, mGrpid);

				if (httpresult.getObject() == null) {
					if (mGVListener != null)
						mGVListener.onResponse(action, null);
				} else {
					try {
						//进会的时候获取到进会成员列表
						JSONObject jsonrsp = new JSONObject(httpresult.getObject().toString());

						// code is compared as a string, so a JSON number 0 and a string "0" both
						// match through getString.
						if(jsonrsp.getString("code").equals("0")){
							JSONArray jsonArr = jsonrsp.getJSONArray("memberInfoList");

							for (int i = 0;i < jsonArr.length(); i++) {
								JSONObject itemObject = jsonArr.getJSONObject(i);
								String member = itemObject.getString("appAccountID");
							if (!member.endsWith(RtcConst.UEType_Any)) {
								if (itemObject.getInt("memberStatus") == 2) {
									RtcConst.gCreater = member;
								} else if (itemObject.getInt("memberStatus") == 3) {
                                    RtcConst.gCreater = "";
								}
							}
							itemObject.remove("appAccountID");
							itemObject.put("appAccountID",RtcRules.userRtc2App_new(member.substring(member.indexOf("-") + 1), RtcHttpClient.APPLICATIONID));
							}
						}
						if (mGVListener != null)
							mGVListener.onResponse(action, jsonrsp.toString());

					} catch (JSONException e) {
						e.printStackTrace();
						if (mGVListener != null)
							mGVListener.onResponse(action, null);
					}
				}

			}
		});
	}

    /**
     * Sends invitations for mGrpid using a body built from parameters under code 259, with "mode"
     * set to an empty string. The reply is forwarded unchanged.
     */
    private void groupCall_optInvitedMemberList(final int action, final String parameters){
        post2WorkRunnable(new Runnable(){

            JSONObject jsonobj;
            public void run(){
                try{
                    jsonobj = HttpManager.getInstance().createMembermanagementJson(259,parameters);
                    jsonobj.put("mode", "");

                    String username = mUser;
                    if (RtcConst.bCreater && mUser.endsWith(mAppID)){
                        username = mUser + RtcConst.char_key + RtcConst.UEType_Current;
                    }

                    Utils.PrintLog(Log.WARN, LOGTAG, "groupCall_optInvitedMemberList: "+jsonobj.toString());

                    HttpResult httpresult = HttpManager.getInstance().InvitedMembermanagement(username, mGrpid, jsonobj);

                    if(httpresult.getObject() == null){
                        if(mGVListener != null)
                            mGVListener.onResponse(action, null);
                    }
                    else
                    {
                        if(mGVListener != null)
                            mGVListener.onResponse(action,httpresult.getObject().toString());
                    }
                }catch(JSONException e){
                    e.printStackTrace();
                    if(mGVListener != null)
                        mGVListener.onResponse(action, null);
                }

            }
        });
    }

    /**
     * Removes members from mGrpid using a body built under code 260, with an empty
     * "replacerMember". A JSON error gives a null response.
     */
    private void groupCall_optKickedMemberList(final int action, final String parameters){
        post2WorkRunnable(new Runnable(){

            @Override
            public void run() {
                try{
                    Utils.PrintLog(1, LOGTAG, "Runnable groupCall_optKickedMemberList");
                    JSONObject jsonobj = HttpManager.getInstance().createMembermanagementJson(260,parameters);
                    jsonobj.put("replacerMember", "");

                    String username = mUser;
                    if (RtcConst.bCreater && mUser.endsWith(mAppID)){
                        username = mUser + RtcConst.char_key + RtcConst.UEType_Current;
                    }

                    HttpResult httpresult = HttpManager.getInstance().KickedMemberList(username, mGrpid, jsonobj);

                    if(httpresult.getObject() == null){
                        if(mGVListener != null)
                            mGVListener.onResponse(action, null);
                    }else
                    {
                        if(mGVListener != null)
                            mGVListener.onResponse(action,httpresult.getObject().toString());
                    }
                }catch(JSONException e){
                    e.printStackTrace();
                    if(mGVListener != null)
                        mGVListener.onResponse(action, null);
                }

            }
        });
    }

    /**
     * Asks the server to end mGrpid. GrpMap and mGrpid are left alone here; they are cleared when
     * the call reports onClose.
     */
    private void groupCall_optClose(final int action, final String parameters){
        Utils.PrintLog(Log.WARN, "RestMgr", "groupCall_optClose:");
        post2WorkRunnable(new Runnable() {
            @Override

            public void run(){
                Utils.PrintLog(1, LOGTAG, "Runnable groupCall_optClose");
                String username = mUser;

                if (RtcConst.bCreater && mUser.endsWith(mAppID)){
                    username = mUser + RtcConst.char_key + RtcConst.UEType_Current;
                }

                HttpResult httpresult = HttpManager.getInstance().CloseGroupCall(username, mGrpid);
                if (httpresult.getObject() == null) {
                    if (mGVListener != null)
                        mGVListener.onResponse(action, null);
                }
                else
                {
                    if (mGVListener != null)
                        mGVListener.onResponse(action, httpresult.getObject().toString());
                }
            }
        });
    }

    /**
     * Forwards parameters as a string to the stream-management request for mGrpid.
     */
    private void groupCall_optStreamManagement(final int action, final String parameters){
        post2WorkRunnable(new Runnable(){
            public void run(){
                Utils.PrintLog(1, LOGTAG, "Runnable groupCall_optStreamManagement");

                String username = mUser;

                if (RtcConst.bCreater && mUser.endsWith(mAppID)){
                    username = mUser + RtcConst.char_key + RtcConst.UEType_Current;
                }

                HttpResult httpresult = HttpManager.getInstance().GrpStreamManagement(username, mGrpid, parameters);

                if(httpresult.getObject() == null){
                    if(mGVListener != null)
                        mGVListener.onResponse(action, null);
                }
                else
                {
                    if(mGVListener != null)
                        mGVListener.onResponse(action, httpresult.getObject().toString());
                }
            }
        });
    }

    /**
     * Joins the group named by parameters' "grpid", not mGrpid, with a body inviting only mUser,
     * plus "gvcpassword" when given. The suffix depends on parameters' "gvccreator" instead of
     * bCreater. Example: {"grpid":"g1","gvccreator":false} sends plain mUser to g1. A missing
     * grpid or gvccreator throws JSONException, so the listener gets null.
     */
    private void groupCall_optJoin(final int action, final String parameters){
        post2WorkRunnable(new Runnable(){
            // A field of the runnable, so each join call builds a fresh body.
            JSONObject jsonobj = new JSONObject();
            public void run(){
                try{
                    JSONArray jsonArr = new JSONArray();
                    JSONObject jsonObj1 = new JSONObject();
                    jsonObj1.put("appAccountID", mUser);

                    jsonArr.put(0, jsonObj1);
                    jsonobj.put("invitedmemberlist",jsonArr);
                    jsonobj.put("mode", "");

                    JSONObject jsonobj2 = new JSONObject(parameters);

                    if(jsonobj2.has("gvcpassword")){
                        jsonobj.put("gvcpassword", jsonobj2.getString("gvcpassword"));
                    }

                    String username = mUser;
                    if ( jsonobj2.getBoolean("gvccreator") && mUser.endsWith(mAppID)){
                        username = mUser + RtcConst.char_key + RtcConst.UEType_Current;
                    }

                    Utils.PrintLog(Log.WARN, LOGTAG, "groupCall_optJoin: "+jsonobj.toString());

                    HttpResult httpresult = HttpManager.getInstance().InvitedMembermanagement(username, jsonobj2.getString("grpid"), jsonobj);

                    if(httpresult.getObject() == null){
                        if(mGVListener != null)
                            mGVListener.onResponse(action, null);
                    }else
                    {
                        if(mGVListener != null)
                            mGVListener.onResponse(action,httpresult.getObject().toString());
                    }

                }catch(JSONException e){
                    e.printStackTrace();
                    if(mGVListener != null)
                        mGVListener.onResponse(action, null);
                }

            }
        });
    }

    /**
     * Not gated in groupCall, so mGrpid may still be null when this is sent.
     */
    private void groupCall_optQList(final int action, String parameters){
        Utils.PrintLog(Log.WARN, "RestMgr", "groupCall_optQList:");
        post2WorkRunnable(new Runnable(){
            public void run(){
                String username = mUser;
                if (RtcConst.bCreater && mUser.endsWith(mAppID)){
                    username = mUser + RtcConst.char_key + RtcConst.UEType_Current;
                }

                HttpResult httpresult = HttpManager.getInstance().QueryGrouplist(username, mGrpid);

                if(httpresult.getObject() == null){
                    if(mGVListener != null)
                        mGVListener.onResponse(action, null);
                }
                else{
                    if(mGVListener != null)
                        mGVListener.onResponse(action, httpresult.getObject().toString());
                }

            }
        });
    }

    /**
     * Forwards parameters to the display-management request for mGrpid.
     */
    private void groupCall_optMdisp(final int action, final String parameters){
        Utils.PrintLog(Log.WARN, "RestMgr", "groupCall_optMdisp:");

        post2WorkRunnable(new Runnable(){
            public void run(){
                String username = mUser;
                if (RtcConst.bCreater && mUser.endsWith(mAppID)){
                    username = mUser + RtcConst.char_key + RtcConst.UEType_Current;
                }

                HttpResult httpresult = HttpManager.getInstance().ManageDisplay(username, mGrpid, parameters);

                if(httpresult.getObject() == null){
                    if(mGVListener != null)
                        mGVListener.onResponse(action, null);
                }
                else
                {
                    if(mGVListener != null)
                        mGVListener.onResponse(action, httpresult.getObject().toString());
                }
            }
        });
    }

    /**
     * Record control for mGrpid, with parameters passed as given.
     */
    private void groupCall_optRecord(final int action, final String parameters){
        Utils.PrintLog(Log.WARN, "RestMgr", "groupCall_optRecord:");

        post2WorkRunnable(new Runnable(){
            public void run(){
                String username = mUser;
                if ( RtcConst.bCreater && mUser.endsWith(mAppID)){
                    username = mUser + RtcConst.char_key + RtcConst.UEType_Current;
                }

                HttpResult httpresult = HttpManager.getInstance().GrpRecord(username, mGrpid, parameters);

                if(httpresult.getObject() == null){
                    if(mGVListener != null)
                        mGVListener.onResponse(action, null);
                }
                else
                {
                    if(mGVListener != null)
                        mGVListener.onResponse(action, httpresult.getObject().toString());
                }
            }
        });
    }

    /**
     * Sends the fixed id "xxx" in place of mGrpid, so it works without a current group, as
     * groupCall allows.
     */
    private void groupCall_optQRecord(final int action, final String parameters){
        Utils.PrintLog(Log.WARN, "RestMgr", "groupCall_optQRecord:");

        post2WorkRunnable(new Runnable(){
            public void run(){
                String username = mUser;
                if (RtcConst.bCreater && mUser.endsWith(mAppID)){
                    username = mUser + RtcConst.char_key + RtcConst.UEType_Current;
                }

                HttpResult httpresult = HttpManager.getInstance().GrpQRecord(username, "xxx", parameters);

                if(httpresult.getObject() == null){
                    if(mGVListener != null)
                        mGVListener.onResponse(action, null);
                }
                else
                {
                    if(mGVListener != null)
                        mGVListener.onResponse(action, httpresult.getObject().toString());
                }
            }
        });
    }

    /**
     * Same pattern as the record query: fixed id "xxx", parameters forwarded.
     */
    private void groupCall_optMRecord(final int action, final String parameters){
        Utils.PrintLog(Log.WARN, "RestMgr", "groupCall_optMRecord:");
        post2WorkRunnable(new Runnable(){
            public void run(){
                String username = mUser;
                if ( RtcConst.bCreater && mUser.endsWith(mAppID)){
                    username = mUser + RtcConst.char_key + RtcConst.UEType_Current;
                }

                HttpResult httpresult = HttpManager.getInstance().GrpMRecord(username, "xxx", parameters);

                if(httpresult.getObject() == null){
                    if(mGVListener != null)
                        mGVListener.onResponse(action, null);
                }
                else
                {
                    if(mGVListener != null)
                        mGVListener.onResponse(action, httpresult.getObject().toString());
                }
            }
        });
    }

    /**
     * action (275 to 277) is passed on, so LocalUpLoad receives the specific code; no group id is
     * sent.
     */
    private void groupCall_optUpLoad(final int action, final String parameters){
        Utils.PrintLog(Log.WARN, "RestMgr", "groupCall_optUpLoad:");

        post2WorkRunnable(new Runnable(){
            public void run(){
                String username = mUser;
                if ( RtcConst.bCreater && mUser.endsWith(mAppID)){
                    username = mUser + RtcConst.char_key + RtcConst.UEType_Current;
                }

                HttpResult httpresult = HttpManager.getInstance().LocalUpLoad(action, username, parameters);

                if(httpresult.getObject() == null){
                    if(mGVListener != null)
                        mGVListener.onResponse(action, null);
                }
                else
                {
                    if(mGVListener != null)
                        mGVListener.onResponse(action, httpresult.getObject().toString());
                }
            }
        });
    }

    @Override
    public void setGroupCallListener(GroupCallListener inListener) {
        // Tasks read this field when they run, so changing it also redirects responses for
        // requests already queued.
        mGVListener = inListener;
    }

    /**
     * With a listener, the new call is handed to onCreate. Without one, the group is torn down:
     * observer detached, call disconnected before its reference is dropped, and the map entry
     * removed, which may also clear mGrpid.
     */
    public void NotifyCreateByType(Group grpInfo) {
        if (mGVListener != null)
            mGVListener.onCreate(grpInfo.mCall);
        else{
            Log.e("RestMgr", "NotifyCreateByType grpInfo:" + grpInfo);
            grpInfo.setObserver(null);
            grpInfo.mCall.disconnect();
            grpInfo.mCall = null;
            removeGrpByID(grpInfo.mID);
        }
    }

    public void release() {
        // Only empties the map; mGrpid and the work thread keep their state, and clearWorkThread
        // stops the thread.
        GrpMap.clear();
    }

    public Handler getWorkHandler() {
        // Lazily built on the work looper, so the first call also starts the thread.
        if (mWorkHandler != null) {
            return mWorkHandler;
        }
        mWorkHandler = new Handler(getWorkLooper());
        return mWorkHandler;
    }

    public Looper getWorkLooper() {
        // getLooper on a started HandlerThread waits until its looper is ready, so the handler can
        // be built right away.
        if (mWorkThread == null) {
            mWorkThread = new HandlerThread("Rtcclient_WorkThread");
            mWorkThread.start();
        }
        return mWorkThread.getLooper();
    }

    /**
     * Drops the handler, quits the looper, discarding queued tasks, and waits up to 200 ms for the
     * thread to end. Both fields go null, so the next post starts a fresh thread. An interrupt is
     * only logged.
     */
    public void clearWorkThread() {
        if (mWorkHandler != null) {
            mWorkHandler = null;
        }

        if (mWorkThread != null) {
            if (mWorkThread.isAlive()) {
                mWorkThread.quit();
                try {
                    mWorkThread.join(200);
                } catch (InterruptedException e) {
                    Log.e("clearWorkThread", "工作线程释放出错");
                }
            }
            mWorkThread = null;
        }
    }

    public boolean post2WorkRunnable(Runnable r) {
        // Returns Handler.post's result; false means the task was not queued.
        return getWorkHandler().post(r);
    }

    public boolean post2WorkAtTime(Runnable r, long uptimeMillis) {
        // uptimeMillis is an absolute time on the SystemClock.uptimeMillis base, not a delay.
        return getWorkHandler().postAtTime(r, uptimeMillis);
    }

    public boolean post2WorkDelayed(Runnable r, long delayMillis) {
        // delayMillis is relative to now; the task still runs on the single work thread behind
        // earlier tasks.
        return getWorkHandler().postDelayed(r, delayMillis);
    }
}
