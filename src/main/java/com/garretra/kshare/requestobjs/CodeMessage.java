/*
 * Pairs a numeric code with a message string, both set through the constructor or the public
 * fields.
 */
package com.garretra.kshare.requestobjs;

public class CodeMessage {
	public int code = 0;
	public String message = "";

	public CodeMessage(int code, String message) {
		this.code = code;
		this.message = message;
	}
}
