/*
 * Holds one entry of the home's device list as parsed from JSON.
 */
package com.melsadex.join.homed.mobile.message;

public class Device {
	public int user_id;
	public String user_name;
	public int device_type; //1,2:STB  3:MOBILE
	public String device_id;
}
