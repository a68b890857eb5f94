/*
 * A checked exception that carries a message and an integer code fixed at construction.
 */
package jni.http;

/** http 请求异常 */
public class RTCException extends Exception {
	private final int code;

	public RTCException(String msg, int code) {
		super(msg);
		this.code = code;
	}
}
