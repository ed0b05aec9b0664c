package com.melsadex.join.homed.mobile.widget;

/**
 * Button callbacks of the app's dialogs. MessageDialog reports 102 for its first button, 103 for
 * the second and 104 for the third. onShareToFamilyDialogClick is for the user ids ticked in a
 * share dialog; ShareToFamilyDialog sends those itself and does not call it.
 */
public interface DialogClickListener {
	public void onMessageDialogClick(int id);
	public void onShareToFamilyDialogClick(int[] ids);
}
