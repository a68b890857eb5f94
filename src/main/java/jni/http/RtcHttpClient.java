/*
 * Sends REST requests (POST, GET and DELETE) to the server through Apache HttpClient and returns
 * each reply body as a string. Every request method builds its URL by joining a root address from
 * getRootURL or getServerAddr with a relative path. It then sets an RTCAUTH authorization header
 * from either the shared static account fields or application credentials. The URL's protocol
 * decides between an HTTPS client and a plain client with timeouts. Each call creates its own
 * client and shuts it down after the single request, and transport failures surface as
 * RTCException.
 */
package jni.http;

import android.util.Log;

import java.io.IOException;
import java.nio.charset.UnsupportedCharsetException;
import java.net.MalformedURLException;
import java.net.URL;

import jni.util.PropertiesUtil;
import jni.util.Utils;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRouteParams;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

import rtc.sdk.common.RtcConst;

/*
 * 发送http请求
 */
public class RtcHttpClient {
    /**
     * Read once at class initialisation from the properties file, falling back to the given
     * default when the key is absent. Within this class only the AppServer-realm header of
     * RestHttpGet reads this value and APP_Key.
     */
    public static String APPLICATIONID = PropertiesUtil.getInstance().getValue("APPLICATIONID", "123");
    /**
     * These two fields are static, so all instances share them. They start empty and are read each
     * time an AppClient-realm header is built, so requests sent before they are assigned carry
     * empty AppAccountID and Token values.
     */
    public static String accoutId = "" ; // 帐号
    public static String capabailityToken = ""; // capabailityToken
    public static String APP_Key = PropertiesUtil.getInstance().getValue("APP_Key", "123456");
    /**
     * Loaded from properties like the fields above, but no request method in this class reads it.
     */
    public static String grantedCapabiltyID = PropertiesUtil.getInstance().getValue("grantedCapabiltyID", "100<200<300<301<302<303<400");  //客户允许App的capability
    private String LOGTAG="RtcHttpClient";
    
    /**
     * The middle segment of every request URL, placed between the root host and the fixed segment
     * below. For example, root host H gives H/RTC/ws/1.0/ApplicationID/ followed by the relative
     * path.
     */
    private String RestapiVersion = PropertiesUtil.getInstance().getValue("RestapiVersion", "RTC/ws/1.0");
    private String appliactionid = "ApplicationID";
	//rest响应超时时间（秒）
		private int timeout = 10;
    
    /**
     * Uses the first entry of SvrAddr_REST when the new-version flag is on and that array exists;
     * otherwise it uses the single SvrAddr_rest value. An existing but empty array makes index 0
     * throw. The result ends in '/', and callers append their relative path exactly as given.
     */
    private String getRootURL(){
		String Resthostname ;
		if (RtcConst.bNewVersion && RtcConst.SvrAddr_REST != null) {
			Resthostname = RtcConst.SvrAddr_REST[0];
		}else{
			Resthostname = RtcConst.SvrAddr_rest;
		}
		String url = Resthostname + "/" + RestapiVersion + "/" + appliactionid + "/";
		return url;
    }
    /**
     * 获取服务器地址
     * @return
     */
    private String getServerAddr(){
    	String addr = "";
    	 if(RtcConst.bAddressCfg == true && RtcConst.bNewVersion == true){
         	 //使用配置的服务器域名，未配置时读取配置文件
 			addr = RtcConst.getServerDomain;
 			if (addr == null || addr.isEmpty()) {
 				addr = PropertiesUtil.getInstance().getValue("Resthostname", "https://access.voice-sdk.example:442");
			}
 			
         }else{
        	 addr = PropertiesUtil.getInstance().getValue("Resthostname", "https://access.voice-sdk.example:443");
         }
    	 
    	 Utils.PrintLog(Log.WARN, LOGTAG, "getServerAddr: addr:"+addr);
         String url = addr + "/" + RestapiVersion + "/" + appliactionid + "/";
         return url;
    }
	/**功能详述： 向服务器发送一个Http POST请求
	 * 输入参数： @param posturl ：请求服务器的相对地址
	 * 输入参数： @param params ：json格式的字符串，json的key必须根据接口规范填写
	 * 返回值： @return String:返回json格式数据的字符串，key值参照接口规范；非200响应时为null
	 * 返回值： @throws RTCException
	 */
	public String RestHttpPost(String posturl, String params)
			throws RTCException {
	    // Authenticates in the AppClient realm with the static account ID and token. The warning
	    // log further down prints the header without the token part.
	    Utils.PrintLog(1,LOGTAG,  "接口上行参数：" + params);
	    String url =  getRootURL() + posturl;
	    Utils.PrintLog(Log.WARN, LOGTAG,"RestHttpPost URL:" + url);
		HttpPost httpPost = new HttpPost(url);
		// 为HttpPost设置请求头

		httpPost.setHeader("Content-Type", "application/json");
		
        // With accoutId "a1" and token "t1", the header reads
        // RTCAUTH,realm=AppClient,AppAccountID=a1,Token=t1.
        String header = "RTCAUTH,realm=" + "AppClient" + ",AppAccountID=" + accoutId + 
        		",Token=" + capabailityToken;
        httpPost.setHeader("authorization",header);
        Utils.PrintLog(Log.WARN, LOGTAG,"RestHttpPost: header:RTCAUTH,realm=AppClient,AppAccountID="+accoutId);
		HttpClient httpClient = null;
		HttpResponse httpResponse = null;
		// response starts empty so its length can still be logged for a 200 reply with no entity.
		// resultString stays null unless the status is 200, which is how a non-200 reply reaches
		// the caller.
		String response = "";
		String resultString = null;
		try {
		    Utils.PrintLog(Log.WARN, LOGTAG,"RestHttpPost  setEntity--0");
			// A null params makes the StringEntity constructor throw IllegalArgumentException,
			// which this catch does not handle.
			httpPost.setEntity(new StringEntity(params,HTTP.UTF_8)); // 将请求参数编码成utf-8
		    Utils.PrintLog(Log.WARN, LOGTAG,"RestHttpPost  setEntity--1");
		} catch (UnsupportedCharsetException e) {
			e.printStackTrace();
			throw new RTCException("httppost error", HttpManager.ERROR_HTTP_EXCEPTION);
		}
		 URL tempurl;
		try {
			// The URL is parsed only to read its protocol and port. A malformed URL becomes
			// RTCException before any client exists, so the finally block below always has a
			// non-null client to shut down.
			tempurl = new URL(url);

		    if (tempurl.getProtocol().equals("https")) {
				 // URL.getPort returns -1 when the URL names no port, and that value is passed on
				 // unchanged.
				 httpClient = DefaultHttpsClient.create(tempurl.getPort(),null);
				 // With WAP support on, any default proxy already set is removed and replaced by
				 // ConnRouteParams.NO_HOST, which tells HttpClient to connect without a proxy.
				 if(RtcConst.bWapNetSupport){
				
					 if(httpClient.getParams().getParameter(ConnRoutePNames.DEFAULT_PROXY) != null){
						 httpClient.getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
					 }
					 httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, ConnRouteParams.NO_HOST);
				 }
			} else {
				httpClient = new DefaultHttpClient();
				
				// Only this plain-HTTP branch sets timeouts in this method; the HTTPS branch above
				// applies none here.
				httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, timeout * 1000);
				httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,timeout * 1000);//设置连接超时
			}
		} catch (MalformedURLException e1) {
			throw new RTCException("httppost error", HttpManager.ERROR_HTTP_EXCEPTION);
		}
		// 执行post请求
		try {
			httpResponse = httpClient.execute(httpPost);
			// 获取响应状态码
			int responseCode = httpResponse.getStatusLine().getStatusCode();
			Utils.PrintLog(1,LOGTAG,  "ResponseCode:" + responseCode);
			// Any other status, including other 2xx codes, leaves resultString null without
			// throwing.
			if (responseCode == HttpStatus.SC_OK) {

				// 获取响应实体
				HttpEntity httpEntity = httpResponse.getEntity();
				if (httpEntity != null) {
					response = EntityUtils.toString(httpEntity,"utf-8");
				}
                
				Utils.PrintLog(1,LOGTAG, "下行大小：" + response.length());
				resultString = response;
			}

		} catch (ClientProtocolException e) {
			e.printStackTrace();
			// Protocol and I/O failures are printed and rethrown with the same error code, so
			// callers can tell them apart only by the message text.
			throw new RTCException("ClientProtocolException error", HttpManager.ERROR_HTTP_EXCEPTION);
		} catch (IOException e) {
			e.printStackTrace();
			throw new RTCException("IOException error", HttpManager.ERROR_HTTP_EXCEPTION);
		}finally{
			// Runs on both success and failure. Aborting releases the request's connection, and
			// shutting down the manager closes this per-call client, which is never reused.
			httpPost.abort();
			httpClient.getConnectionManager().shutdown();
		}
        Utils.PrintLog(1,LOGTAG, "["+posturl+"]接口返回的初始值：");
		Utils.PrintLog(1, LOGTAG, "->" + resultString);
		return resultString;
	}


	
	/**功能详述： 以应用身份向服务器发送一个Http POST请求
	 * 输入参数： @param posturl ：请求服务器的相对地址
	 * 输入参数： @param params ：json格式的字符串，json的key必须根据接口规范填写
	 * 输入参数： @param appid ：应用ID
	 * 输入参数： @param appkey ：应用Key
	 * 返回值： @return String:返回json格式数据的字符串，key值参照接口规范；非200响应时为null
	 * 返回值： @throws RTCException
	 */
	public String RestHttpPost(String posturl, String params, String appid, String appkey )
			throws RTCException {
	    // Follows the same flow as the account-level POST. It authenticates in the AppServer realm
	    // with the caller's appid and appkey instead of the static fields. The full params string
	    // is logged, while the header log leaves out the key.
	    Utils.PrintLog(1,LOGTAG, "[" + posturl + "]"+"接口上行参数：");
	    Utils.PrintLog(1,LOGTAG, params);
	    String url =  getRootURL() + posturl;
	    Utils.PrintLog(1, LOGTAG,"RestHttpPost URL:" + url);
		HttpPost httpPost = new HttpPost(url);
		// 为HttpPost设置请求头

		httpPost.setHeader("Content-Type", "application/json");
        // With appid "x" and appkey "k", the header reads
        // RTCAUTH,realm=AppServer,ApplicationId=x,APP_Key=k.
        String header = "RTCAUTH,realm=" + "AppServer" + ",ApplicationId=" + appid +
        		",APP_Key=" + appkey;
        httpPost.setHeader("authorization",header);
        Utils.PrintLog(Log.WARN, LOGTAG,"RestHttpPost: header:RTCAUTH,realm=AppServer,ApplicationId="+appid);

        
		HttpClient httpClient = null;
		HttpResponse httpResponse = null;
		String response = "";
		String resultString = null;
		try {
		    Utils.PrintLog(Log.WARN, LOGTAG,"RestHttpPost  setEntity--0");
			httpPost.setEntity(new StringEntity(params,HTTP.UTF_8)); // 将请求参数编码成utf-8
		    Utils.PrintLog(Log.WARN, LOGTAG,"RestHttpPost  setEntity--1");
		} catch (UnsupportedCharsetException e) {
			e.printStackTrace();
			throw new RTCException("httppost error", HttpManager.ERROR_HTTP_EXCEPTION);
		}
		 URL tempurl;
		try {
			// As in the other overload, a malformed URL throws before a client is created, so the
			// client is non-null whenever the finally block runs.
			tempurl = new URL(url);
		    if (tempurl.getProtocol().equals("https")) {
				 httpClient = DefaultHttpsClient.create(tempurl.getPort(),null);
				 if(RtcConst.bWapNetSupport){
				
					 if(httpClient.getParams().getParameter(ConnRoutePNames.DEFAULT_PROXY) != null){
						 httpClient.getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
					 }
					 httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, ConnRouteParams.NO_HOST);
				 }
			} else {
				httpClient = new DefaultHttpClient();				
				
				httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, timeout * 1000);
				httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,timeout * 1000);//设置连接超时
			}
		} catch (MalformedURLException e1) {
			throw new RTCException("httppost error", HttpManager.ERROR_HTTP_EXCEPTION);
		}
		// 执行post请求
		try {
			httpResponse = httpClient.execute(httpPost);
			// 获取响应状态码
			int responseCode = httpResponse.getStatusLine().getStatusCode();
			Utils.PrintLog(1, LOGTAG, "ResponseCode:" + responseCode);
		   
			// A 200 reply with no entity returns an empty string; any other status returns null.
			if (responseCode == HttpStatus.SC_OK) 
			{
				// 获取响应实体
				HttpEntity httpEntity = httpResponse.getEntity();
				if (httpEntity != null) {					
					response = EntityUtils.toString(httpEntity, "utf-8");				
				}
                
				Utils.PrintLog(1,LOGTAG, "下行大小：" + response.length());
				resultString = response;
			}

		} catch (ClientProtocolException e) {
			e.printStackTrace();
			throw new RTCException("ClientProtocolException error", HttpManager.ERROR_HTTP_EXCEPTION);
		} catch (IOException e) {
			e.printStackTrace();
			throw new RTCException("IOException error", HttpManager.ERROR_HTTP_EXCEPTION);
		}finally{
			// Aborts the request and closes this call's client whether the exchange succeeded or
			// threw.
			httpPost.abort();
			httpClient.getConnectionManager().shutdown();
		}
        Utils.PrintLog(1,LOGTAG, "["+posturl+"]接口返回的初始值：");
		Utils.PrintLog(1, LOGTAG, "->" + resultString);
		return resultString;
	}
	/**
	 * 
	 * 功能描述： 向服务器发送一个Http GET请求
	 *
	 * 输入参数： @param geturl  请求服务器的相对地址，比如“/user/getUserByName”
	 * 输入参数： @param bgetServerFlag true为使用getServerAddr的地址并以应用身份鉴权，false使用默认地址并以帐号身份鉴权
	 * 返回值： @return String:返回json格式数据的字符串，key值参照接口规范
	 * 异常： @throws RTCException
	 *
	 */
	public String RestHttpGet(String geturl, boolean bgetServerFlag)
		throws RTCException
	{
		// The flag chooses the root address and the credentials together. False uses getRootURL
		// with the account token in the AppClient realm. True uses getServerAddr with the static
		// APPLICATIONID and APP_Key in the AppServer realm. Unlike the POST and DELETE methods, no
		// Content-Type header is set.
		Utils.PrintLog(1,LOGTAG, "RestHttpGet" + " [" + geturl + "]"+"接口上行参数：");
	    String url ;
		if(bgetServerFlag == false){	
			url = getRootURL() + geturl;		
		}else{
			url =  getServerAddr() + geturl;	
		}
	    Utils.PrintLog(Log.WARN, LOGTAG, "RestHttpGet URL:" + url);
		HttpGet httpGet = new HttpGet(url);		
		String header ;
		if(bgetServerFlag == false){
			header = "RTCAUTH,realm=" + "AppClient" + ",AppAccountID=" + accoutId + 
					",Token=" + capabailityToken;	
		}else{
			header = "RTCAUTH,realm=" + "AppServer" + ",ApplicationId=" + APPLICATIONID +
					",APP_Key=" + APP_Key;	
		}
		
		httpGet.setHeader("authorization", header);
		
		HttpClient httpClient = null;
		 URL tempurl;
				try {
					tempurl = new URL(url);
				    Utils.PrintLog(1, LOGTAG, "RestHttpGet tempurl " + " Protocol:"
							+ tempurl.getProtocol());

				    // Chooses the client the same way as the POST methods: HTTPS with an optional
				    // direct route under WAP support, or plain HTTP with 10000 ms timeouts.
				    if (tempurl.getProtocol().equals("https")) {
						 httpClient = DefaultHttpsClient.create(tempurl.getPort(),null);
						 if(RtcConst.bWapNetSupport){
						
							 if(httpClient.getParams().getParameter(ConnRoutePNames.DEFAULT_PROXY) != null){
								 httpClient.getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
							 }
							 httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, ConnRouteParams.NO_HOST);
						 }
					} else {
						httpClient = new DefaultHttpClient();
						
						httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, timeout * 1000);
						httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,timeout * 1000);//设置连接超时
					
					}
				} catch (MalformedURLException e1) {
					throw new RTCException("httppost error",
							HttpManager.ERROR_HTTP_EXCEPTION);
				}
		// 执行get请求
		HttpResponse httpResponse = null;
		// Returned as is. It stays empty on a non-200 reply or a missing entity, so this method
		// yields an empty string rather than null in those cases.
		String response = "";
		try {
			httpResponse = httpClient.execute(httpGet);
			// 获取响应状态码
			int responseCode = httpResponse.getStatusLine().getStatusCode();
			Utils.PrintLog(1, LOGTAG, "RestHttpGet ResponseCode:" + responseCode);

			if (responseCode == HttpStatus.SC_OK) {

				// 获取响应实体
				HttpEntity httpEntity = httpResponse.getEntity();
				
				if (httpEntity != null) {
					response = EntityUtils.toString(httpEntity,"utf-8");
				}
				Utils.PrintLog(1, LOGTAG, "RestHttpGet 下行大小：" + response.length());
				
			}



		} catch (ClientProtocolException e) {
			e.printStackTrace();

			// Both failure types keep the same error code and differ only in the message.
			throw new RTCException("protocol error",
					HttpManager.ERROR_HTTP_EXCEPTION);
		} catch (IOException e) {
			e.printStackTrace();

			throw new RTCException("io error",
					HttpManager.ERROR_HTTP_EXCEPTION);
		}finally{
			// Releases the connection and closes the per-call client on every path through the try
			// block.
			httpGet.abort();
			httpClient.getConnectionManager().shutdown();
	    }

		Utils.PrintLog(1, LOGTAG, "[" + geturl + "]接口返回的初始值：");
		Utils.PrintLog(1, LOGTAG, "->" + response);
		return response;
	}
	
	/**功能详述： 向服务器发送一个Http Delete请求
	 * 输入参数： @param deleteurl ：请求服务器的相对地址
	 * 输入参数： @param params ：未使用
	 * 返回值： @return String:返回json格式数据的字符串，key值参照接口规范；非200响应或无实体时为null
	 * 返回值： @throws RTCException
	 */
	public String RestHttpDelete(String deleteurl, String params)
			throws RTCException {
	    // Authenticates in the AppClient realm with the static account ID and token, like the
	    // single-credential POST. No request body is attached.
	    Utils.PrintLog(1,LOGTAG,  "[" + deleteurl + "]");
	      
	    String url =  getRootURL() + deleteurl;

	    
	    
	    Utils.PrintLog(1, LOGTAG,  "URL:" + url);
		HttpDelete httpDelete = new HttpDelete(url);
		
		// 为HttpDelete设置请求头

		httpDelete.setHeader("Content-Type", "application/json");
		
        String header = "RTCAUTH,realm=" + "AppClient" + ",AppAccountID=" + accoutId + 
        		",Token=" + capabailityToken;
        
        httpDelete.setHeader("authorization",header);
        Utils.PrintLog(Log.WARN, LOGTAG,"RestHttpPost: header:RTCAUTH,realm=AppClient,AppAccountID="+ accoutId);
		HttpClient httpClient = null;
		URL tempurl;
		try {
			// The URL and its protocol are logged at warn level before the client type is chosen
			// from that protocol.
			tempurl = new URL(url);
		    Utils.PrintLog(Log.WARN, LOGTAG, "tempurl:" +tempurl + "tempurl.getProtocol():" + tempurl.getProtocol());

		    if (tempurl.getProtocol().equals("https")) {
				 httpClient = DefaultHttpsClient.create(tempurl.getPort(),null);
				 if(RtcConst.bWapNetSupport){
				
					 if(httpClient.getParams().getParameter(ConnRoutePNames.DEFAULT_PROXY) != null){
						 httpClient.getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
					 }
					 httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, ConnRouteParams.NO_HOST);
				 }
			} else {
				httpClient = new DefaultHttpClient();				

				httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, timeout * 1000);
				httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,timeout * 1000);//设置连接超时
			}
		} catch (MalformedURLException e1) {
			throw new RTCException("httppost error", HttpManager.ERROR_HTTP_EXCEPTION);
		}
		// 执行delete请求
		HttpResponse httpResponse = null;
		String response = "";
		// resultString is set only for a 200 reply that has an entity. So a 200 with no body
		// returns null here, whereas the POST methods return an empty string in that case.
		String resultString = null;
		try {
			httpResponse = httpClient.execute(httpDelete);
			// 获取响应状态码
			int responseCode = httpResponse.getStatusLine().getStatusCode();
			Utils.PrintLog(1, LOGTAG, "ResponseCode:" + responseCode);
			if (responseCode == HttpStatus.SC_OK) {
				Utils.PrintLog(Log.WARN, LOGTAG, "delete ok :" + url);

				// 获取响应实体
				HttpEntity httpEntity = httpResponse.getEntity();
				
				if (httpEntity != null) {
					response = EntityUtils.toString(httpEntity,"utf-8");
					resultString = response;
					Utils.PrintLog(1, LOGTAG, "下行大小：" + response.length());
				}
			
				Utils.PrintLog(1, LOGTAG, "ResponseCode:" + responseCode);
			}
			else{
				// A non-200 status is logged with its code and returned as null, without throwing.
				Utils.PrintLog(1, LOGTAG,  "[" + deleteurl + "]接口返回的初始值：" + responseCode);
				
			}

		} catch (ClientProtocolException e) {
			e.printStackTrace();
			String strerr = e.getMessage();
			// Protocol failures are rethrown with the shared HTTP error code.
			throw new RTCException("protocol error",
					HttpManager.ERROR_HTTP_EXCEPTION);
		} catch (IOException e) {
			e.printStackTrace();

			throw new RTCException("io error",
					HttpManager.ERROR_HTTP_EXCEPTION);
		}finally{
			// Runs on every path, aborting the request and shutting down this call's client.
			httpDelete.abort();
			httpClient.getConnectionManager().shutdown();
		}
		// These logs print response, which is still empty whenever resultString is null.
		Utils.PrintLog(1, LOGTAG,  "[" + deleteurl + "]接口返回的初始值：");
		Utils.PrintLog(1, LOGTAG, "->" + response);
		return resultString;
	}
	

}
