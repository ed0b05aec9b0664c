/*
 * Callback contract with one method for each screen orientation.
 */
package com.melsadex.join.homed.mobile.widget.Sensor;

public  interface ChangeOrintationLisenner {
	public void on_LANDSCAPE();;
	public void on_REVERSE_LANDSCAPE();;
	public void on_PORTRAIT();;
	public void on_REVERSE_PORTRAIT();;
	
}
