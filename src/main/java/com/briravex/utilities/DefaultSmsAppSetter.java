/*
 * Asks the user, through the system dialog for changing the default SMS app, to make this app the
 * default, and can later hand the role back to the app that held it before. setCurrent records the
 * prior default and starts the dialog for a result, so the hosting activity must pass its
 * onActivityResult calls on to this class. Before KitKat no dialog is ever started.
 */
package com.briravex.utilities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Telephony;

@SuppressLint("InlinedApi")
public class DefaultSmsAppSetter {
	private static final int SET_CURRENT_SMS_APP = 0x0d5d;
	
	private final Activity iActivity;
	private String iPreviousApp = null;
	private boolean iSetMeStarted;
	private int iTag;
	
	public DefaultSmsAppSetter (Activity activity) {
		iActivity = activity;
	}
	
	private Activity getActivity() {
		return iActivity;
	}
	
	/**
	 * Returns true when no dialog was needed (already the default, or before KitKat); false means
	 * the change now waits on the user's answer.
	 */
	private boolean setCurrent(String new_app) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			String current_app = getCurrent(getActivity());
			if (StringUtilities.equals(new_app, current_app) == false) {
				// Not recording this app as the previous default keeps restorePrevious from
				// handing the role back to itself.
				if (getActivity().getPackageName().equals(current_app) == false) iPreviousApp = current_app;
				Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
				intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, new_app);
				getActivity().startActivityForResult(intent, SET_CURRENT_SMS_APP);
				return false;
			}
		}
		return true;
	}
	
	public boolean setMe (){
		iSetMeStarted = true;
		return setCurrent(getActivity().getPackageName());
	}

	public boolean setMe (int tag){
		setTag(tag);
		return setMe();
	}
	
	public void restorePrevious() {
		if (iPreviousApp != null) {
			// Cleared so that the result of the restore dialog makes onActivityResult return
			// false.
			iSetMeStarted = false;
			setCurrent(iPreviousApp);
		}
	}
	
	public boolean onActivityResult(int request_code, int result_code, Intent intent) {
		// The result code is not checked, so this is true even when the user declined the change.
		return ((request_code == SET_CURRENT_SMS_APP) && (iSetMeStarted == true));
	}

	public void setTag(int tag) { iTag = tag; }
	
	public int getTag() { return iTag; }
	
	public static String getCurrent(Context context) {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT?Telephony.Sms.getDefaultSmsPackage(context):null;
	}
	
	private static class StringUtilities {
		public static boolean equals(String value1, String value2) { return value1 == null?value2 == null:value1.equals(value2); }
	}
}
