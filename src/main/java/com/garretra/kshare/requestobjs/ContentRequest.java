/*
 * Request object carrying a title; its clear() has an empty body.
 */
package com.garretra.kshare.requestobjs;

import java.io.Serializable;

public class ContentRequest extends BaseRequest implements Serializable{
	
	public String title;
	
	public void clear() {
	}
}
