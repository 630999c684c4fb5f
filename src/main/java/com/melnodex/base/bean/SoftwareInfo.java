/*
 * One app of the software store list (<software name pic url>description</software>).
 */
package com.melnodex.base.bean;

public class SoftwareInfo {
	public String name = "";
	public String iconUrl = "";
	public String downloadUrl = "";
	public String description = "";
}
