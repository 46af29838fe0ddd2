/*
 * Lets the user pick a time of day in a TimePicker, passing it in and out as milliseconds since
 * midnight: init splits the given value into hours and minutes, and getTime joins them back.
 */
package com.briravex.dialogs;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TimePicker;

import com.briravex.phonenotifier2.R;

public class TimeSelectionDialog extends AlertDialog {
	private TimePicker iTimePicker;
	
	private TimeSelectionDialog(Context context) {
		super(context, Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ? 
						android.R.style.Theme_Holo_Light_Dialog :
						R.style.AppThemeDialog);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}
	
	public TimeSelectionDialog(Context context, String title, long value) {
		this(context);
		init(title, value);
	}
	
	@SuppressLint("InflateParams")
	private void init(String title, long value) {
		if (title!= null) setTitle(title);
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.select_time_dialog, null, false);
		iTimePicker = (TimePicker) v.findViewById(R.id.time);
		// The picker follows the device's 12- or 24-hour setting.
		iTimePicker.setIs24HourView(DateFormat.is24HourFormat(getContext()));
		// Example: 34,245,000 ms gives hour 9 and minute 30, and the remaining 45 seconds are
		// dropped.
		iTimePicker.setCurrentHour((int) (value/(60*60*1000)));
		iTimePicker.setCurrentMinute((int) ((value%(60*60*1000))/(60*1000)));
		setView(v);
	}
	
	/**
	 * Seconds are always zero in the result, so 9:30 returns 34,200,000. The largest result, for
	 * 23:59, is 86,340,000, which fits in an int.
	 */
	public long getTime() {
		return((iTimePicker.getCurrentHour()*60*60*1000) + (iTimePicker.getCurrentMinute()*60*1000));
	}
}
