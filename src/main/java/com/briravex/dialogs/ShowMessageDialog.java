/*
 * Shows a message in an alert dialog, in a normal or a large layout, with an optional checkbox
 * whose state the caller can read back. init inflates the chosen layout, sets the text, and shows
 * or hides the checkbox; the checkbox label is set separately through setCheckText.
 */
package com.briravex.dialogs;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.briravex.phonenotifier2.R;

public class ShowMessageDialog extends AlertDialog {
	public int tag = 0;
	private CheckBox iCheckBox;

	private ShowMessageDialog(Context context) {
		super(context, Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ? 
						android.R.style.Theme_Holo_Light_Dialog :
						R.style.AppThemeDialog);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	/**
	 * This form always shows the checkbox, whereas the message-only form hides it.
	 */
	public ShowMessageDialog(Context context, String message, boolean check_checked) {
		this(context);
		init(message, true, check_checked, false);
	}
	
	public ShowMessageDialog(Context context, String message) {
		this(context);
		init(message, false, false, false);
	}
	
	public ShowMessageDialog(Context context, String message, boolean show_check, boolean check_checked, boolean large_layout) {
		this(context);
		init(message, show_check, check_checked, large_layout);
	}
	
	@SuppressLint("InflateParams")
	public void init(String message, boolean show_check, boolean check_checked, boolean large_layout) {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(large_layout ? R.layout.show_message_dialog_large : R.layout.show_message_dialog, null, false);
		((TextView) v.findViewById(R.id.description)).setText(message);
		iCheckBox = (CheckBox) v.findViewById(R.id.checkbox);
		iCheckBox.setVisibility(show_check ? View.VISIBLE : View.GONE);
		iCheckBox.setChecked(check_checked);
		setView(v);
	}
	
	/**
	 * A hidden checkbox reads as unchecked even when it was preset; the five-argument constructor
	 * with show_check false and check_checked true returns false here.
	 */
	public boolean isCheckChecked() {
		return(iCheckBox.getVisibility() == View.VISIBLE && iCheckBox.isChecked());
	}
	
	public boolean isNotShowAnymoreChecked() {
		return(isCheckChecked());
	}
	
	public void setCheckText(String text) {
		iCheckBox.setText(text);
	}
	
	/**
	 * Takes a string resource id rather than literal text.
	 */
	public void setCheckText(int text) {
		iCheckBox.setText(text);
	}
}
