/*
 * Observer subtype whose implementers supply the single onAction method.
 */
package com.melnodex.callbacks;

import app.observer.Observer;

/**
 * 简单事件通知。不附带任何数据。
 * 
 */
public interface SimpleCallback extends Observer {
	public void onAction();
}
