/*
 * Holds one request outcome: a status code, an error message and a response object. The status
 * starts at 0, which sign-in treats as success.
 */
package jni.http;

/** http 请求结果 */
public class HttpResult {
	private int status = 0;
	private String errorMsg;
	/**
	 * The type of the object depends on the request; sign-in casts it to a JSONObject holding
	 * capabilityToken.
	 */
	private Object object;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	public Object getObject() {
		return object;
	}

	public void setObject(Object object) {
		this.object = object;
	}
}
