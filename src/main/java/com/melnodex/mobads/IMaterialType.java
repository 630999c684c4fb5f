/*
 * Lets callers read an ad's material type as an int code.
 */
package com.melnodex.mobads;

/**
 * 广告素材类型
 */
public interface IMaterialType {
	public abstract int getMaterialType();
}
