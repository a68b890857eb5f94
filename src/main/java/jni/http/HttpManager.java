/*
 * Builds JSON request bodies and sends REST calls for capability tokens, group calls, member
 * management, stream and display control, recording, local uploads and user status, wrapping each
 * reply in an HttpResult. Each sender builds a path from RtcHttpClient.APPLICATIONID, usually
 * followed by the account name and a call ID. It then posts, gets or deletes through a new
 * RtcHttpClient. An empty reply becomes ERROR_RECEIVE_NULL, and an RTCException becomes
 * ERROR_HTTP_EXCEPTION or -1. getServerAddress hands each item of the server list to
 * parser_serverAddrItemNew, which shares three per-fetch counters with it, fills the static
 * RtcConst address arrays, and then picks the active addresses.
 */
package jni.http;

import android.util.Log;

import jni.util.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rtc.sdk.common.RtcConst;
import rtc.sdk.core.RtcRules;

public class HttpManager {
	
	private String LOGTAG = "HttpManager";
	private static HttpManager instance = null;
	/**
	 * Local failure codes in the 9000 range, kept apart from server codes read from a reply's code
	 * field; of these, the methods shown set only ERROR_RECEIVE_NULL and ERROR_HTTP_EXCEPTION.
	 */
	public static final int ERROR_NET_NOT_CONNECTEED = 9000;	
	public static final int ERROR_OTHER = 9001;
	public static final int ERROR_SEND_PARAM = 9002;
	public static final int ERROR_HTTP_EXCEPTION = 9003;
	public static final int ERROR_JSON_EXCEPTION = 9004;
	public static final int ERROR_SQL_EXCEPTION = 9005;
	public static final int ERROR_NO_LOGIN = 9006;
	public static final int ERROR_RECEIVE_NULL = 9007;
	
	/**
	 * http 返回错误类型
	 */
	public  static final int HTTP_RESULT = 10000;
	/**
	 * 成功
	 */
	public static final int HTTP_SUCCESS = 0;
	/**
	 * session超时
	 */
	public static final int HTTP_SESSIONOUT=100004;  
	public static final String send_error="网输入内容有误异常";
	public static final String receive_error="接收内容错误";
	public static final String http_error= "网络异常";
	public static final String json_error="网未获取到数据异常";
	public static final String sql_error="网数据库操作异常异常";
	public static final String no_login_error="网应用还没有用户登陆过异常";
	public static final String receive_null="接收内容空";
	
	/**
	 * Group call type written into the GroupCall path as the GVCType segment.
	 */
	private int grptype;
	/**
	 * Per-fetch counters that getServerAddress resets before walking the server list;
	 * parser_serverAddrItemNew uses them to tell the first TURN, TURNDNS or TCP proxy item from
	 * later ones.
	 */
	private int turn_cnt=0;
	private int turndns_cnt=0;
	private int proxcytcp_cnt=0;
	/**
	 * Tokens compared with each item's transPortType and serverType; TURN and TURNDNS items are
	 * accepted only when their transport type equals TransPT_TURN.
	 */
	private String TransPT_PROXYUDP="UDP";
	private String TransPT_PROXYTCP="TCP";
	private String TransPT_PROXYTLS="TLS";
	private String TransPT_RESTHTTP="HTTP";
	private String TransPT_RESTHTTPS="HTTPS";
	private String TransPT_TURN="DEFAULT";
	private String SerType_TURN="TURN";
	private String SerType_TURNDNS="TURNDNS";
	private String SerType_PROXY="Proxy";
	private String SerType_REST="REST";
	private String SerType_UPLOADPAR="uploadPar";
	/**
	 * Last path segment of the token request; it is public and static, so changing it affects
	 * every later getCapabilityToken call.
	 */
	public static String CapabilityToken="CapabilityToken";
	/**
	 * Creates one shared instance on first use; the server-list counters live on it, so every
	 * caller works with the same parse state.
	 */
	public static HttpManager getInstance(){
		if(instance==null)
			instance=new HttpManager();
		return instance;
	}
	
	/**
	 * Builds the token request body. The account ID gets RtcConst.UEAPPID_Current and a dash in
	 * front, so appaccId "u1" becomes UEAPPID_Current + "-u1"; the terminal serial and type come
	 * from RtcConst. A JSONException is only printed, and the object is returned with whatever
	 * keys were added before it.
	 */
	public JSONObject CreateTokenJson(int authType,String appaccId,String grantedCapabiltyID,String callbackurl)
	{	
		JSONObject jsonObj = new JSONObject();
		try {	
			Utils.PrintLog(Log.WARN, LOGTAG,"getCapabilityToken:"+appaccId);
			jsonObj.put("authType",authType);
			jsonObj.put("appAccountID", RtcConst.UEAPPID_Current+"-"+appaccId);
			jsonObj.put("grantedCapabiltyID", grantedCapabiltyID);
			jsonObj.put("callbackURL", callbackurl);
			jsonObj.put("userTerminalSN", RtcConst.userTerminalSN);
			jsonObj.put("userTerminalType", RtcConst.UEType_Current);
			Utils.PrintLog(Log.WARN, LOGTAG,"CreateTokenJson:"+jsonObj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return jsonObj;
	}
	
	/**
	 * Posts the body to appid/CapabilityToken using the RestHttpPost overload that also takes
	 * appid and appkey. On a non-empty reply the parsed JSONObject, not the raw text, is stored,
	 * and its code and reason become the status and message. A reply missing either key throws
	 * JSONException and ends with status -1.
	 */
	public HttpResult getCapabilityToken(JSONObject jsonObj,String appid,String appkey){

		HttpResult httpresult=new HttpResult();
		
		String url_s="";
		url_s+=appid+"/"+CapabilityToken;
		try {		
			int errorcode=-1;
			RtcHttpClient rtcrestapi=new RtcHttpClient();
			String json_result=rtcrestapi.RestHttpPost(url_s, jsonObj.toString(),appid,appkey);
			Utils.PrintLog(Log.WARN, LOGTAG,"RestHttpPost:json_result:"+json_result);
			if(json_result!=null&&!json_result.equals("")){
				JSONObject json=new JSONObject(json_result);
				httpresult.setObject(json);						
				errorcode=json.getInt("code");			
				String errormsg=json.getString("reason");
				httpresult.setErrorMsg(errormsg);
				httpresult.setStatus(errorcode);	
			}
			else
			{
				httpresult.setErrorMsg("接收内容空");
				httpresult.setStatus(ERROR_RECEIVE_NULL);
			}
			
		}catch (RTCException e) {
			Utils.PrintLog(Log.WARN, LOGTAG,"RTCException:");
			e.printStackTrace();
			// Transport and parse failures both report -1 here, not the ERROR_ constants that the
			// group methods use.
			httpresult.setStatus(-1);
			httpresult.setErrorMsg("网络异常");
		}catch (JSONException e) {
			Utils.PrintLog(Log.WARN, LOGTAG,"JSONException:");
			e.printStackTrace();
			httpresult.setStatus(-1);
			httpresult.setErrorMsg("网未获取到数据异常");
		}
		return httpresult;
	}
	
	/**
	 * Completes a caller-built group call body in place and returns the same object. The caller
	 * must supply gvcinviteeList as a comma-separated string. If that key is absent, getString
	 * throws, the exception is printed, and the object comes back without an invitee array. A
	 * gvcpassword the caller set is kept; the other gvc fields are overwritten with fixed values.
	 */
	public JSONObject createGroupCallJson(JSONObject jsonObj,String gvccreater){
		Utils.PrintLog(Log.WARN, LOGTAG,"createGroupVoiceCallJson() list:"+gvccreater);
		try {	
			jsonObj.put("gvccreator", gvccreater);
			jsonObj.put("gvccreatorTerminalType", RtcConst.UEType_Current);
			jsonObj.put("gvcmaxmember", "16");
			jsonObj.put("gvcattendingPolicy", 1);
			if(!jsonObj.has("gvcpassword"))
				jsonObj.put("gvcpassword","kong");
			jsonObj.put("gvccreatorCalbackURL", "http://www.baidu.com");
			jsonObj.put("gvccreatorCalbackMethod", "Post");
			// The creator goes at index 0 and invitees follow from index 1; for "u1,u2" the array
			// is [creator, u1', u2'], where u1' is UEAPPID_Current + "-" + userApp2Rtc(u1).
			JSONArray jsonDstArray=new JSONArray();
			JSONObject jsonobj1= new JSONObject(); 			
			// The creator's ID is built differently from the invitees': the raw creator name is
			// joined to the terminal type by RtcConst.char_key, with no UEAPPID_Current prefix.
			jsonobj1.put("appAccountID", gvccreater+RtcConst.char_key+RtcConst.UEType_Current);
	
			jsonDstArray.put(0,jsonobj1);
			
			String str=jsonObj.getString("gvcinviteeList");
			// The comma-separated string under this key is replaced by the array form, so the sent
			// body carries only the array.
			jsonObj.remove("gvcinviteeList");
			String[] els=str.split(",");
			if(els!=null)
				for(int i=0;i<els.length;i++)
				{
					JSONObject jsonobj11= new JSONObject(); 
					jsonobj11.put("appAccountID", RtcConst.UEAPPID_Current+"-"+RtcRules.userApp2Rtc(els[i],RtcHttpClient.APPLICATIONID));
					jsonDstArray.put(i+1,jsonobj11);
				}
			jsonObj.put("gvcinviteeList", jsonDstArray);

			Utils.PrintLog(Log.WARN, LOGTAG,"createGroupVoiceCallJson:"+jsonObj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return jsonObj;
	}
	
	/**
	 * Posts the body to .../AppAccountID/<username>/GVCType/<grptype>/GroupCall. The raw reply
	 * text is stored even when it is null or empty, and the reply's code is not parsed here, so
	 * callers read the server result from the stored object. Only an empty reply or an
	 * RTCException sets a status.
	 */
	public HttpResult GroupCall(String username,JSONObject jsonObj){
		HttpResult httpresult=new HttpResult();
		String url_s="";
		url_s+=RtcHttpClient.APPLICATIONID+"/AppAccountID/";
		url_s+=username;		
		url_s+="/GVCType/"+grptype+"/GroupCall";
		Utils.PrintLog(1,LOGTAG,"GroupCall url:"+url_s);
		try {
			RtcHttpClient rtcrestapi=new RtcHttpClient();
			String json_result=rtcrestapi.RestHttpPost(url_s, jsonObj.toString());
			Utils.PrintLog(Log.WARN, LOGTAG,"RestHttpPost:json_result:"+json_result);
			httpresult.setObject(json_result);;	
			if(json_result==null||json_result.equals("")){
				httpresult.setErrorMsg("返回包体为空");
				httpresult.setStatus(ERROR_RECEIVE_NULL);
			}
		}catch (RTCException e) {
			Utils.PrintLog(Log.WARN, LOGTAG,"RTCException:");
			e.printStackTrace();
			httpresult.setStatus(ERROR_HTTP_EXCEPTION);
			httpresult.setErrorMsg("网络异常");
		}
		return httpresult;
	}
	
	/**
	 * Reads the member list of call grpid with an HTTP GET whose second argument is false. It then
	 * parses code and reason from the reply into status and message; a parse failure or a missing
	 * key gives status -1.
	 */
	public HttpResult getGroupMemeberList(String username,String grpid)
	{
		Utils.PrintLog(Log.WARN, LOGTAG,"getGroupMemeberList:"+grpid);
		HttpResult httpresult=new HttpResult();
		try {
			
			String url_s="";
			url_s+=RtcHttpClient.APPLICATIONID+"/AppAccountID/";
			url_s+=username;		
			url_s+="/CallID/"+grpid+"/MemberManagement/GetMemberlist";
			
			RtcHttpClient rtcrestapi=new RtcHttpClient();
			String json_result=rtcrestapi.RestHttpGet(url_s,false);
			Utils.PrintLog(Log.WARN, LOGTAG,"getGroupMemeberList:json_result:"+json_result);
			if(json_result!=null&&!json_result.equals("")){
				httpresult.setObject(json_result);;
				JSONObject json=new JSONObject(json_result);
				int errorcode=json.getInt("code");			
				String errormsg=json.getString("reason");
				httpresult.setErrorMsg(errormsg);
				httpresult.setStatus(errorcode);		
			}
			else
			{
				httpresult.setErrorMsg("接收为空");
				httpresult.setStatus(ERROR_RECEIVE_NULL);
			}
			
		}catch (RTCException e) {
			Utils.PrintLog(Log.WARN, LOGTAG,"RTCException:");
			e.printStackTrace();
			httpresult.setStatus(-1);
			httpresult.setErrorMsg("http error");
		}catch (JSONException e) {
			Utils.PrintLog(Log.WARN, LOGTAG,"JSONException:");
			e.printStackTrace();
			httpresult.setStatus(-1);
			httpresult.setErrorMsg(" json error");
		}
		return httpresult;
	}
	
	/**
	 * Turns a comma-separated list of user names into an array of {appAccountID} objects. Action
	 * 259 stores the array as invitedmemberlist and 260 as kickedMemberList. For any other action
	 * the array is built but never attached, so an empty object is returned.
	 */
	public JSONObject createMembermanagementJson(int action,String remoteruri)
	{
		Utils.PrintLog(Log.WARN, LOGTAG,"createMembermanagementJson()");
		JSONObject jsonObj = new JSONObject();
		try {	
			String[] els=remoteruri.split(",");	
			JSONArray jsonDstArray=new JSONArray();
			for(int i=0;i<els.length;i++)
			{
				JSONObject jsonobj1= new JSONObject();
				jsonobj1.put("appAccountID", RtcConst.UEAPPID_Current+"-"+RtcRules.userApp2Rtc(els[i],RtcHttpClient.APPLICATIONID));
				// When the converted ID occurs inside RtcConst.gCreater, the whole gCreater value
				// replaces it, so the creator is sent with gCreater's exact text rather than the
				// converted form.
				if(RtcConst.gCreater.contains(jsonobj1.getString("appAccountID")))
				{
					jsonobj1.remove("appAccountID");
					jsonobj1.put("appAccountID", RtcConst.gCreater);
				}
				jsonDstArray.put(i, jsonobj1);
			}
			if(action == 259)
				jsonObj.put("invitedmemberlist", jsonDstArray);
			else if(action == 260)
				jsonObj.put("kickedMemberList", jsonDstArray);
			Utils.PrintLog(Log.WARN, LOGTAG,"createMembermanagementJson:"+jsonObj.toString());	
			
			return jsonObj;
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObj;
	}

	/**
	 * Chooses the endpoint from the body: a body containing gvcpassword goes to ApplyToJoin, any
	 * other body goes to InviteMember, both under .../CallID/<grpid>/MemberManagement/. Only an
	 * empty reply or an RTCException sets a status; otherwise the raw reply is stored for the
	 * caller to parse.
	 */
	public HttpResult InvitedMembermanagement(String username,String grpid,JSONObject jsonObj)
	{

		Utils.PrintLog(Log.WARN, LOGTAG,"InvitedMembermanagement");
		HttpResult httpresult=new HttpResult();
		String url_s="";

		url_s+=RtcHttpClient.APPLICATIONID+"/AppAccountID/";
		url_s+=username;		
		url_s+="/CallID/"+grpid+"/MemberManagement/";
		if(jsonObj.has("gvcpassword"))
		{
			url_s+="ApplyToJoin";
		}
		else
			url_s+="InviteMember";
		
		try {
			RtcHttpClient rtcrestapi=new RtcHttpClient();
			String json_result=rtcrestapi.RestHttpPost(url_s,jsonObj.toString());
			Utils.PrintLog(Log.WARN, LOGTAG,"RestHttpPost:json_result:"+json_result);
			if(json_result!=null&&!json_result.equals("")){
				httpresult.setObject(json_result);
			}
			else
			{
				httpresult.setErrorMsg("接收内容空");
				httpresult.setStatus(ERROR_RECEIVE_NULL);
			}
			
		}catch (RTCException e) {
			Utils.PrintLog(Log.WARN, LOGTAG,"RTCException:");
			e.printStackTrace();
			httpresult.setStatus(ERROR_HTTP_EXCEPTION);
			httpresult.setErrorMsg("网络异常");
		}
		return httpresult;
	}
	
	/**
	 * Posts the given body to the MemberManagement/Quit endpoint of call grpid. An empty reply
	 * gets ERROR_RECEIVE_NULL with the same message text that an RTCException produces.
	 */
	public HttpResult KickedMemberList(String username,String grpid,JSONObject jsonObj)
	{
		Utils.PrintLog(Log.WARN, LOGTAG,"KickedMemberList");
		HttpResult httpresult=new HttpResult();
		String url_s="";

		url_s+=RtcHttpClient.APPLICATIONID+"/AppAccountID/";
		url_s+=username;		
		url_s+="/CallID/"+grpid+"/MemberManagement/Quit";
		
		try {
			
			RtcHttpClient rtcrestapi=new RtcHttpClient();
			String json_result=rtcrestapi.RestHttpPost(url_s, jsonObj.toString());
			Utils.PrintLog(Log.WARN, LOGTAG,"KickedMemberList:"+json_result);
			if(json_result!=null&&!json_result.equals("")){
				httpresult.setObject(json_result);
			}
			else
			{
				httpresult.setStatus(ERROR_RECEIVE_NULL);
				httpresult.setErrorMsg("网络异常");
			}
			
		}catch (RTCException e) {
			Utils.PrintLog(Log.WARN, LOGTAG,"RTCException:");
			e.printStackTrace();
			httpresult.setStatus(ERROR_HTTP_EXCEPTION);
			httpresult.setErrorMsg("网络异常");
		}
		return httpresult;
	}
	
	/**
	 * Ends call grpid with an HTTP DELETE to .../CallID/<grpid>/GroupCall, sending an empty body.
	 */
	public HttpResult CloseGroupCall(String username,String grpid)
	{
		Utils.PrintLog(Log.WARN, LOGTAG,"CloseGroupCall");
		HttpResult httpresult=new HttpResult();
		String url_s="";

		url_s+=RtcHttpClient.APPLICATIONID+"/AppAccountID/";
		url_s+=username;		
		url_s+="/CallID/"+grpid+"/GroupCall";
		
		try {			
			RtcHttpClient rtcrestapi=new RtcHttpClient();
			String json_result=rtcrestapi.RestHttpDelete(url_s,"");
			Utils.PrintLog(Log.WARN, LOGTAG,"CloseGroupCall:"+json_result);
			if(json_result!=null&&!json_result.equals("")){
				httpresult.setObject(json_result);
			}
			else
			{
				httpresult.setStatus(ERROR_RECEIVE_NULL);
				httpresult.setErrorMsg("网络异常");
			}
			
		}catch (RTCException e) {
			Utils.PrintLog(Log.WARN, LOGTAG,"RTCException:");
			e.printStackTrace();
			httpresult.setStatus(ERROR_HTTP_EXCEPTION);
			httpresult.setErrorMsg("网络异常");
		}
		return httpresult;
	}
	
	/**
	 * param must be the text of a JSON array of objects, each holding a member name. Each name is
	 * rewritten to UEAPPID_Current + "-" + userApp2Rtc(name), or to gCreater when gCreater
	 * contains that value, and the array is sent as memberOperationList.
	 */
	public HttpResult GrpStreamManagement(String username,String grpid,String param)
	{
		JSONObject jsonObj=new JSONObject();
		try {
			
			// If param is not a valid array, or any item lacks member, the exception is printed
			// and memberOperationList is never attached, because the put comes after the loop; the
			// request then goes out with the body {}.
			JSONArray jsonParam=new JSONArray(param);
			for(int i=0;i<jsonParam.length();i++)
			{
				JSONObject itemObject=jsonParam.getJSONObject(i);
				String mem=itemObject.getString("member");
				mem=RtcConst.UEAPPID_Current+"-"+RtcRules.userApp2Rtc(mem,RtcHttpClient.APPLICATIONID);
				if(RtcConst.gCreater.contains(mem))
					mem=RtcConst.gCreater;
				// Only the member key is replaced; other keys in each item pass through unchanged.
				itemObject.remove("member");
				itemObject.put("member", mem);
			}
			jsonObj.put("memberOperationList", jsonParam);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		HttpResult httpresult=new HttpResult();
		String url_s="";
		url_s+=RtcHttpClient.APPLICATIONID+"/AppAccountID/";
		url_s+=username;				
		url_s+="/CallID/"+grpid+"/AVStreamManagement";
		Utils.PrintLog(1,LOGTAG,"GroupCall url:"+url_s);
		try {
			RtcHttpClient rtcrestapi=new RtcHttpClient();
			String json_result=rtcrestapi.RestHttpPost(url_s, jsonObj.toString());
			Utils.PrintLog(Log.WARN, LOGTAG,"RestHttpPost:json_result:"+json_result);
			if(json_result==null||json_result.equals(""))
			{
				httpresult.setStatus(ERROR_RECEIVE_NULL);
				httpresult.setErrorMsg("网络异常");
			}
			else
				httpresult.setObject(json_result);
		}catch (RTCException e) {
			Utils.PrintLog(Log.WARN, LOGTAG,"RTCException:");
			e.printStackTrace();
			httpresult.setStatus(ERROR_HTTP_EXCEPTION);
			httpresult.setErrorMsg("网络异常");
		}
		return httpresult;
	}
	
	/**
	 * Forwards param unchanged as the body to VideoDisplayManagement, so the caller must supply
	 * the complete JSON text.
	 */
	public HttpResult ManageDisplay(String username,String grpid,String param)
	{
		Utils.PrintLog(Log.WARN, LOGTAG,"ManageDisplay");
		HttpResult httpresult=new HttpResult();
		String url_s="";

		url_s+=RtcHttpClient.APPLICATIONID+"/AppAccountID/";
		url_s+=username;		
		url_s+="/CallID/"+grpid+"/VideoDisplayManagement";
		
		try {			
			RtcHttpClient rtcrestapi=new RtcHttpClient();
			String json_result=rtcrestapi.RestHttpPost(url_s,param);
			Utils.PrintLog(Log.WARN, LOGTAG,"ManageDisplay:"+json_result);
			if(json_result!=null&&!json_result.equals("")){
				httpresult.setObject(json_result);
			}
			else
			{
				httpresult.setStatus(ERROR_RECEIVE_NULL);
				httpresult.setErrorMsg("网络异常");
			}
			
		}catch (RTCException e) {
			Utils.PrintLog(Log.WARN, LOGTAG,"RTCException:");
			e.printStackTrace();
			httpresult.setStatus(ERROR_HTTP_EXCEPTION);
			httpresult.setErrorMsg("网络异常");
		}
		return httpresult;
	}
	
	/**
	 * GrpRecord, GrpQRecord and GrpMRecord differ only in the last path segment: RecordConf,
	 * RecordQueryStatus and RecordMediaMan. Each posts param as is and stores the raw reply.
	 */
	public HttpResult GrpRecord(String username,String grpid,String param)
	{
		Utils.PrintLog(Log.WARN, LOGTAG,"GrpRecord");
		HttpResult httpresult=new HttpResult();
		String url_s="";

		url_s+=RtcHttpClient.APPLICATIONID+"/AppAccountID/";
		url_s+=username;		
		url_s+="/CallID/"+grpid+"/RecordConf";
		
		try {			
			RtcHttpClient rtcrestapi=new RtcHttpClient();
			String json_result=rtcrestapi.RestHttpPost(url_s,param);
			Utils.PrintLog(Log.WARN, LOGTAG,"GrpRecord:"+json_result);
			if(json_result!=null&&!json_result.equals("")){
				httpresult.setObject(json_result);
			}
			else
			{
				httpresult.setStatus(ERROR_RECEIVE_NULL);
				httpresult.setErrorMsg("网络异常");
			}
			
		}catch (RTCException e) {
			Utils.PrintLog(Log.WARN, LOGTAG,"RTCException:");
			e.printStackTrace();
			httpresult.setStatus(ERROR_HTTP_EXCEPTION);
			httpresult.setErrorMsg("网络异常");
		}
		return httpresult;
	}

	public HttpResult GrpQRecord(String username,String grpid,String param)
	{
		Utils.PrintLog(Log.WARN, LOGTAG,"GrpQRecord");
		HttpResult httpresult=new HttpResult();
		String url_s="";

		url_s+=RtcHttpClient.APPLICATIONID+"/AppAccountID/";
		url_s+=username;		
		url_s+="/CallID/"+grpid+"/RecordQueryStatus";
		
		try {			
			RtcHttpClient rtcrestapi=new RtcHttpClient();
			String json_result=rtcrestapi.RestHttpPost(url_s,param);
			Utils.PrintLog(Log.WARN, LOGTAG,"GrpQRecord:"+json_result);
			if(json_result!=null&&!json_result.equals("")){
				httpresult.setObject(json_result);
			}
			else
			{
				httpresult.setStatus(ERROR_RECEIVE_NULL);
				httpresult.setErrorMsg("网络异常");
			}
			
		}catch (RTCException e) {
			Utils.PrintLog(Log.WARN, LOGTAG,"RTCException:");
			e.printStackTrace();
			httpresult.setStatus(ERROR_HTTP_EXCEPTION);
			httpresult.setErrorMsg("网络异常");
		}
		return httpresult;
	}
	
	public HttpResult GrpMRecord(String username,String grpid,String param)
	{
		Utils.PrintLog(Log.WARN, LOGTAG,"GrpMRecord");
		HttpResult httpresult=new HttpResult();
		String url_s="";

		url_s+=RtcHttpClient.APPLICATIONID+"/AppAccountID/";
		url_s+=username;		
		url_s+="/CallID/"+grpid+"/RecordMediaMan";
		
		try {			
			RtcHttpClient rtcrestapi=new RtcHttpClient();
			String json_result=rtcrestapi.RestHttpPost(url_s,param);
			Utils.PrintLog(Log.WARN, LOGTAG,"GrpMRecord:"+json_result);
			if(json_result!=null&&!json_result.equals("")){
				httpresult.setObject(json_result);
			}
			else
			{
				httpresult.setStatus(ERROR_RECEIVE_NULL);
				httpresult.setErrorMsg("网络异常");
			}
			
		}catch (RTCException e) {
			Utils.PrintLog(Log.WARN, LOGTAG,"RTCException:");
			e.printStackTrace();
			httpresult.setStatus(ERROR_HTTP_EXCEPTION);
			httpresult.setErrorMsg("网络异常");
		}
		return httpresult;
	}

	/**
	 * The action code picks the path segment: 275 gives UploadFile, 276 gives LocalMediaMan and
	 * 277 gives LocalFileQueryStatus. The path has no CallID, only
	 * .../AppAccountID/<username>/<segment>.
	 */
	public  HttpResult LocalUpLoad(int action,String username,String param)
	{
		Utils.PrintLog(Log.WARN, LOGTAG,"LocalUpLoad");
		HttpResult httpresult=new HttpResult();
		String url_s="";

		url_s+=RtcHttpClient.APPLICATIONID+"/AppAccountID/";
		// For any other action act stays null, and string concatenation then writes the text null
		// as the last path segment.
		String act=null;
		if(action == 275)
		{
			act ="UploadFile";
		}
		else if(action == 276)
		{
			act ="LocalMediaMan";
		}
		else if(action == 277)
		{
			act ="LocalFileQueryStatus";
		}
		url_s+=username;		
		url_s+="/"+act;
		
		try {			
			RtcHttpClient rtcrestapi=new RtcHttpClient();
			String json_result=rtcrestapi.RestHttpPost(url_s,param);
			Utils.PrintLog(Log.WARN, LOGTAG,"LocalUpLoad:"+json_result);
			if(json_result!=null&&!json_result.equals("")){
				httpresult.setObject(json_result);
			}
			else
			{
				httpresult.setStatus(ERROR_RECEIVE_NULL);
				httpresult.setErrorMsg("网络异常");
			}
			
		}catch (RTCException e) {
			Utils.PrintLog(Log.WARN, LOGTAG,"RTCException:");
			e.printStackTrace();
			httpresult.setStatus(ERROR_HTTP_EXCEPTION);
			httpresult.setErrorMsg("网络异常");
		}
		return httpresult;
	}
	
	/**
	 * Fetches the group call list with a GET on a path whose CallID segment is fixed text; the raw
	 * reply is stored without parsing.
	 */
	public  HttpResult QueryGrouplist(String username,String grpid)
	{
		Utils.PrintLog(Log.WARN, LOGTAG,"QueryGrouplist");
		HttpResult httpresult=new HttpResult();
		String url_s="";

		url_s+=RtcHttpClient.APPLICATIONID+"/AppAccountID/";
		url_s+=username;		
		url_s+="/CallID/123/MemberManagement/QueryGVCList";
		
		try {			
			RtcHttpClient rtcrestapi=new RtcHttpClient();
			String json_result=rtcrestapi.RestHttpGet(url_s,false);
			Utils.PrintLog(Log.WARN, LOGTAG,"QueryGrouplist:"+json_result);
			if(json_result!=null&&!json_result.equals("")){
				httpresult.setObject(json_result);;
			}
			else
			{
				httpresult.setStatus(ERROR_RECEIVE_NULL);
				httpresult.setErrorMsg("网络异常");
			}
			
		}catch (RTCException e) {
			Utils.PrintLog(Log.WARN, LOGTAG,"RTCException:");
			e.printStackTrace();
			httpresult.setStatus(ERROR_HTTP_EXCEPTION);
			httpresult.setErrorMsg("网络异常");
		}
		return httpresult;
	}
	
	/**
	 * useid is stored as given, with no prefix or splitting, and Flag is copied into flag.
	 */
	public JSONObject CreateQueryUserStatus(String useid,int Flag)
	{
		JSONObject jsonobj=new JSONObject();
		try {
			jsonobj.put("appAccountidListStr", useid);
			jsonobj.put("flag", Flag);
			Utils.PrintLog(Log.WARN, LOGTAG,"CreateQueryUserStatus:"+jsonobj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonobj;
	}

	/**
	 * Posts the status query to <APPLICATIONID>/UserStatus, with no account segment. It copies
	 * code and reason from the reply into status and message, and a missing key yields status -1.
	 */
	public HttpResult QueryUserStatus(JSONObject jsonObj)
	{
		HttpResult httpresult=new HttpResult();
		
		String url_s="";
		url_s+=RtcHttpClient.APPLICATIONID+"/";
		url_s+="UserStatus";
		Utils.PrintLog(Log.WARN, LOGTAG,"QueryUserStatus url:"+url_s);
		try {
			
			RtcHttpClient rtcrestapi=new RtcHttpClient();
			String json_result=rtcrestapi.RestHttpPost(url_s, jsonObj.toString());
			Utils.PrintLog(Log.WARN, LOGTAG,"RestHttpPost:json_result:"+json_result);
			if(json_result!=null&&!json_result.equals("")){
				httpresult.setObject(json_result);
				JSONObject json=new JSONObject(json_result);
				int errorcode=json.getInt("code");			
				String errormsg=json.getString("reason");
				httpresult.setErrorMsg(errormsg);
				httpresult.setStatus(errorcode);
			}
			else
			{
				httpresult.setStatus(ERROR_RECEIVE_NULL);
				httpresult.setErrorMsg("网络异常");
			}
			
		}catch (RTCException e) {
			Utils.PrintLog(Log.WARN, LOGTAG,"RTCException:");
			e.printStackTrace();
			httpresult.setStatus(-1);
			httpresult.setErrorMsg("网络异常");
		}catch (JSONException e) {
			Utils.PrintLog(Log.WARN, LOGTAG,"JSONException:");
			e.printStackTrace();
			httpresult.setStatus(-1);
			httpresult.setErrorMsg("网未获取到数据异常");
		}
		return httpresult;
	}
	
	/**
	 * Fetches the server list with a GET whose second argument is true. When code is "0", it fills
	 * the static RtcConst address arrays and picks the active addresses. On Android's org.json,
	 * getString also returns a numeric code as text, so both 0 and "0" match. The HttpResult keeps
	 * the raw reply; a JSONException is only printed, leaving the status and message as they were.
	 */
	public HttpResult getServerAddress(){
		Utils.PrintLog(Log.WARN, LOGTAG,"getServerAddress");
		HttpResult httpresult=new HttpResult();
		try {
			
			String url_s=RtcHttpClient.APPLICATIONID+"/ServerAddress";
			RtcHttpClient rtcrestapi=new RtcHttpClient();
			String json_result=rtcrestapi.RestHttpGet(url_s,true);
			Utils.PrintLog(Log.WARN, LOGTAG,"getServerAddress:"+json_result);
			if(json_result!=null&&!json_result.equals("")){
				httpresult.setObject(json_result);;
				JSONObject jsonrsp=new JSONObject(json_result);
				String code=jsonrsp.getString("code");
				// Reading reason here only checks that it exists; a reply without it throws before
				// any address is parsed.
				jsonrsp.getString("reason");
				Utils.PrintLog(Log.WARN, LOGTAG,"getServerAddress: code:"+code);
				if((code!=null&&code.equals("0")))
				{
					Utils.PrintLog(Log.WARN, LOGTAG,"getServerAddress: code!=null && code.equals(0)");
					JSONArray jsonarr=jsonrsp.getJSONArray("serverInfolist");
					// The counters must start at zero for each fetch. Otherwise TURN and TURNDNS
					// addresses from an earlier fetch would be joined to the new ones, and TCP
					// entries would go past the first slots.
					turn_cnt=0;
					turndns_cnt=0;
					proxcytcp_cnt=0;
					for(int i=0;i<jsonarr.length();i++)
					{
						JSONObject jsonitem=jsonarr.getJSONObject(i);										
						String servertype;
						// Items may name their type under serverType or type. An item with neither
						// throws, which skips the rest of the list and the address selection
						// below.
						if(jsonitem.has("serverType"))
							servertype=jsonitem.getString("serverType");
						else
							servertype=jsonitem.getString("type");
						String serverConfig="";
						if(jsonitem.has("serverConfig"))
							serverConfig=jsonitem.getString("serverConfig");

						// Items without transPortType are skipped entirely.
						if(jsonitem.has("transPortType"))
						{
							String TransPortType=jsonitem.getString("transPortType");
							parser_serverAddrItemNew(serverConfig,servertype,TransPortType,jsonitem);	
						}
					}
					// The last proxy item parsed sets TransType, so with a UDP item followed by a
					// TLS item it is 2 and SvrAddr takes SvrAddr_TLS[0]. When the chosen array is
					// null, the preset SvrAddr_tcpudp or SvrAddr_tls is used.
					if(RtcConst.TransType==0)
					{	
						if(RtcConst.SvrAddr_UDP!=null)
							RtcConst.SvrAddr=RtcConst.SvrAddr_UDP[0];
						else
							RtcConst.SvrAddr=RtcConst.SvrAddr_tcpudp;
					}				
					else if(RtcConst.TransType==1)
					{
						if(RtcConst.SvrAddr_TCP!=null)
							RtcConst.SvrAddr=RtcConst.SvrAddr_TCP[0];
						else
							RtcConst.SvrAddr=RtcConst.SvrAddr_tcpudp;
					}
					else if(RtcConst.TransType==2)
					{
						if(RtcConst.SvrAddr_TLS!=null)
							RtcConst.SvrAddr=RtcConst.SvrAddr_TLS[0];
						else
							RtcConst.SvrAddr=RtcConst.SvrAddr_tls;
					}
					Utils.PrintLog(Log.WARN, LOGTAG,"RtcConst.SvrAddr:"+RtcConst.SvrAddr+"TransType:"+RtcConst.TransType);
					// Only the first entry of each list becomes the active address, and later
					// entries stay in the arrays; a null array leaves the current value untouched.
					if(RtcConst.SvrAddr_REST != null)
						RtcConst.SvrAddr_rest=RtcConst.SvrAddr_REST[0];
					if(RtcConst.SvrAddr_TURN != null)
						RtcConst.SvrAddr_turn=RtcConst.SvrAddr_TURN[0];
					if(RtcConst.SvrAddr_TURNDNS != null)
						RtcConst.SvrAddr_turndns=RtcConst.SvrAddr_TURNDNS[0];
					if(RtcConst.SvrAddr_UPLOADPAR!= null)
						RtcConst.SvrAddr_uploadpar=RtcConst.SvrAddr_UPLOADPAR[0];
					Utils.PrintLog(Log.WARN, LOGTAG,"SvrAddr_type(default:0=udp 1=tcp 2=tls):"+RtcConst.TransType);
					Utils.PrintLog(Log.WARN, LOGTAG,"SvrAddr:"+RtcConst.SvrAddr);
					Utils.PrintLog(Log.WARN, LOGTAG,"SvrAddr_rest:"+RtcConst.SvrAddr_rest);
					Utils.PrintLog(Log.WARN, LOGTAG,"SvrAddr_turn:"+RtcConst.SvrAddr_turn);
					Utils.PrintLog(Log.WARN, LOGTAG,"SvrAddr_turndns:"+RtcConst.SvrAddr_turndns);
				}				
			}
			else
			{
				httpresult.setErrorMsg("接收为空");
				httpresult.setStatus(ERROR_RECEIVE_NULL);
			}
			
		}catch (RTCException e) {
			Utils.PrintLog(Log.WARN, LOGTAG,"RTCException:");
			e.printStackTrace();
			httpresult.setStatus(ERROR_HTTP_EXCEPTION);
			httpresult.setErrorMsg("http error");
		}catch (JSONException e) {
			e.printStackTrace();
		}
		return httpresult;
	}
	
	/**
	 * Stores one server item's address array into the RtcConst field that matches its server type
	 * and transport type. TURN and TURNDNS items accumulate across a fetch, and TCP proxy items
	 * fill successive slots. REST, TLS, UDP and uploadPar arrays are replaced, so the last such
	 * item wins. Proxy items also set RtcConst.TransType.
	 */
	private void parser_serverAddrItemNew(String serverConfig,String Servertype, String TransPortType,JSONObject jsonitem)
	{
		Utils.PrintLog(Log.WARN, LOGTAG,"parser_serverAddrItem Servertype:"+Servertype+"TransPortType:"+TransPortType+" jsonitem:"+jsonitem.toString());
		try {
			// Every item must carry an address array; without one, getJSONArray throws and the
			// item is dropped after the exception is printed.
			JSONArray TransPortArr=jsonitem.getJSONArray("address");
			if(Servertype.equals(SerType_TURN)&&TransPortType.equals(TransPT_TURN))
			{
				Utils.PrintLog(Log.WARN, LOGTAG,"parser_serverAddrItem SerType_TURN");  
				
				// serverConfig holds "user~password" for the ICE server
				if(serverConfig!=null && !serverConfig.equals(""))
				{
					// The split is at the first '~': "u~p~q" gives the user "u" and the password
					// "p~q".
					int len=serverConfig.indexOf('~');
					String username= serverConfig.substring(0,len);
					String userpwd = serverConfig.substring(len+1, serverConfig.length());
					RtcConst.SvrAddr_iceuser=username;
					RtcConst.SvrAddr_icepwd=userpwd;
				}
				// The first TURN item of a fetch sizes the array, and later TURN items append to
				// it slot by slot.
				if(turn_cnt == 0)
					RtcConst.SvrAddr_TURN=new String[TransPortArr.length()];
				turn_cnt++;
				for(int k=0;k<TransPortArr.length();k++)
				{
					// Second and later items join by index with ';': items [a,b] then [c,d] give
					// ["a;c","b;d"].
					if(turn_cnt>1)
					{
						RtcConst.SvrAddr_TURN[k] = RtcConst.SvrAddr_TURN[k]+";"+TransPortArr.getString(k);
					}
					else
						RtcConst.SvrAddr_TURN[k] = TransPortArr.getString(k);
					Utils.PrintLog(Log.WARN, LOGTAG,"parser_serverAddrItemNew SvrAddr_TURN["+k+"] is: "+RtcConst.SvrAddr_TURN[k]);
				}
			}
			else if(Servertype.equals(SerType_TURNDNS)&&TransPortType.equals(TransPT_TURN))
			{
				Utils.PrintLog(Log.WARN, LOGTAG,"parser_serverAddrItem SerType_TURNDNS");  
				
				// TURNDNS follows the same scheme as TURN, where the first item sets the size and
				// later items append, but it uses its own counter.
				if(turndns_cnt==0)
					RtcConst.SvrAddr_TURNDNS=new String[TransPortArr.length()];
				turndns_cnt++;
				for(int k=0;k<TransPortArr.length();k++)
				{
					if(turndns_cnt > 1)
						RtcConst.SvrAddr_TURNDNS[k] = RtcConst.SvrAddr_TURNDNS[k]+";"+TransPortArr.getString(k);
					else
						RtcConst.SvrAddr_TURNDNS[k] = TransPortArr.getString(k);
					Utils.PrintLog(Log.WARN, LOGTAG,"parser_serverAddrItemNew SvrAddr_TURNDNS["+k+"] is: "+RtcConst.SvrAddr_TURNDNS[k]);
				}
			}
			else if(Servertype.equals(SerType_REST))
			{
				RtcConst.SvrAddr_REST = new String[TransPortArr.length()];
				for(int k=0;k<TransPortArr.length();k++)
				{					
					String address = TransPortArr.getString(k);
					if(TransPortType.equals(TransPT_RESTHTTP))
					{
						RtcConst.SvrAddr_REST[k] ="http://"+address;
					}
					else if(TransPortType.equals(TransPT_RESTHTTPS))
					{
						RtcConst.SvrAddr_REST[k] ="https://"+address;
					}
					else
						RtcConst.SvrAddr_REST[k]=address;
					Utils.PrintLog(Log.WARN, LOGTAG,"parser_serverAddrItemNew SvrAddr_REST["+k+"] is: "+RtcConst.SvrAddr_REST[k]);					
				}
			}
			else if(Servertype.equals(SerType_PROXY)&&TransPortType.equals(TransPT_PROXYTLS))
			{
				// Each proxy branch records its transport in TransType, which getServerAddress
				// later reads to choose SvrAddr.
				RtcConst.TransType=2;	
				RtcConst.SvrAddr_TLS=new String[TransPortArr.length()];
				for(int k=0;k<TransPortArr.length();k++)
				{
					RtcConst.SvrAddr_TLS[k]=TransPortArr.getString(k);
					Utils.PrintLog(Log.WARN, LOGTAG,"parser_serverAddrItemNew SvrAddr_TLS["+k+"] is: "+RtcConst.SvrAddr_TLS[k]);
				}
			}
			else if(Servertype.equals(SerType_PROXY)&&TransPortType.equals(TransPT_PROXYTCP))
			{
				RtcConst.TransType=1;	
				// The TCP array has two slots, filled in item order; each TCP item contributes
				// only its first address, at the slot given by proxcytcp_cnt.
				if(proxcytcp_cnt == 0)
				{
					RtcConst.SvrAddr_TCP=new String[2];	
				}
				RtcConst.SvrAddr_TCP[proxcytcp_cnt] =TransPortArr.getString(0);
				Utils.PrintLog(Log.WARN, LOGTAG,"parser_serverAddrItemNew SvrAddr_TCP["+proxcytcp_cnt+"] is: "+RtcConst.SvrAddr_TCP[proxcytcp_cnt]);
				proxcytcp_cnt++;
	
			}
			else if(Servertype.equals(SerType_PROXY)&&TransPortType.equals(TransPT_PROXYUDP))
			{
				RtcConst.TransType=0;	
				RtcConst.SvrAddr_UDP=new String[TransPortArr.length()];
				for(int k=0;k<TransPortArr.length();k++)
				{
					RtcConst.SvrAddr_UDP[k]=TransPortArr.getString(k);
					Utils.PrintLog(Log.WARN, LOGTAG,"parser_serverAddrItemNew SvrAddr_UDP["+k+"] is: "+RtcConst.SvrAddr_UDP[k]);
				}
			}
			else if(Servertype.equals(SerType_UPLOADPAR)&&TransPortType.equals(TransPT_RESTHTTP))
			{
	
				// uploadPar addresses are accepted only with HTTP transport and are stored without
				// a scheme prefix.
				RtcConst.SvrAddr_UPLOADPAR=new String[TransPortArr.length()];
				for(int k=0;k<TransPortArr.length();k++)
				{
					RtcConst.SvrAddr_UPLOADPAR[k]=TransPortArr.getString(k);
					Utils.PrintLog(Log.WARN, LOGTAG,"parser_serverAddrItemNew SvrAddr_UPLOADPAR["+k+"] is: "+RtcConst.SvrAddr_UPLOADPAR[k]);
				}
			}
			else
			{
				// Unmatched combinations, such as a Proxy item with HTTP transport, are only
				// logged.
				Utils.PrintLog(Log.WARN, LOGTAG,"parser_serverAddrItemNew SvrAddr unknown message");  
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

}
