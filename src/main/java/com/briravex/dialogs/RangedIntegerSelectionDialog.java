/*
 * Lets the user pick an integer between a minimum and a maximum in fixed steps with a seek bar,
 * plus an optional checkbox that can grey the seek bar out. init maps the range onto seek bar
 * positions and shows the current value next to it. onProgressChanged keeps that text in step
 * while the user drags, and onCheckedChanged enables or disables the seek bar as the checkbox
 * changes. getProgress turns the position back into a value, and isChecked reports the checkbox.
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
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.briravex.phonenotifier2.R;

public class RangedIntegerSelectionDialog extends AlertDialog implements CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener {
	private CheckBox iCheckBox;
	private SeekBar iSeekBar;
	private TextView iProgressView;
	/**
	 * When true, checking the checkbox disables both the seek bar and the value text.
	 */
	private boolean iDisableSeekBarIfCheckChecked;
	private int iMin, iMax, iStepSize;
	
	private RangedIntegerSelectionDialog(Context context) {
		super(context, Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ? 
						android.R.style.Theme_Holo_Light_Dialog :
						R.style.AppThemeDialog);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}
	
	public RangedIntegerSelectionDialog(Context context, String title, String subtitle, String check_title, boolean check_checked, boolean disable_seekbar_if_check_checked, int min, int value, int max, int step_size) {
		this(context);
		init(title, subtitle, check_title, check_checked, disable_seekbar_if_check_checked, min, value, max, step_size);
	}
	
	public RangedIntegerSelectionDialog(Context context, String title, String subtitle, String check_title, boolean check_checked, boolean disable_seekbar_if_check_checked, int min, int value, int max) {
		this(context, title, subtitle, check_title, check_checked, disable_seekbar_if_check_checked, min, value, max, 1);
	}
	
	public RangedIntegerSelectionDialog(Context context, String title, String subtitle, int min, int value, int max, int step_size) {
		// A null check title hides the checkbox, which keeps the seek bar enabled.
		this(context, title, subtitle, null, false, false, min, value, max, step_size);
	}
	
	public RangedIntegerSelectionDialog(Context context, String title, String subtitle, int min, int value, int max) {
		this(context, title, subtitle, null, false, false, min, value, max);
	}
	
	@SuppressLint("InflateParams")
	public void init(String title, String subtitle, String check_title, boolean check_checked, boolean disable_seekbar_if_check_checked, int min, int value, int max, int step_size) {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.ranged_integer_selection_dialog, null);
		setTitle(title);
		iCheckBox = (CheckBox) v.findViewById(R.id.check);
    	iCheckBox.setText(check_title);
    	iCheckBox.setChecked(check_checked);
    	iCheckBox.setVisibility(check_title == null ? View.GONE : View.VISIBLE);
    	iCheckBox.setOnCheckedChangeListener(this);
    	((TextView) v.findViewById(R.id.subtitle)).setText(subtitle);
    	((TextView) v.findViewById(R.id.subtitle)).setVisibility(subtitle == null ? View.GONE :  View.VISIBLE);
		iDisableSeekBarIfCheckChecked = disable_seekbar_if_check_checked;
		iMin = min; iMax = max; iStepSize = step_size;
		// Seekbar positions count steps from iMin
		iSeekBar = (SeekBar) v.findViewById(R.id.seekbar);
		// Example: min 5, max 60, step 5 gives positions 0 to 11, and value 20 maps to position 3.
		// Integer division rounds an off-step value down, so 22 also lands on position 3 and is
		// shown as 20.
		iSeekBar.setMax((iMax - iMin)/iStepSize);
		iSeekBar.setProgress((value - iMin)/iStepSize);
		// The seek bar is enabled unless the checkbox is shown, is checked, and is set to disable
		// it.
		iSeekBar.setEnabled(iCheckBox.getVisibility() == View.GONE || !iCheckBox.isChecked() || !iDisableSeekBarIfCheckChecked);
		iSeekBar.setOnSeekBarChangeListener(this);
		iProgressView = (TextView) v.findViewById(R.id.value);
		iProgressView.setText(Integer.toString(iMin + (iSeekBar.getProgress()*iStepSize)));
		iProgressView.setEnabled(iSeekBar.isEnabled());
		setView(v);
	}
	
	@Override
	public void onProgressChanged(SeekBar seekbar, int progress, boolean from_user) {
		// Uses the same mapping as init; position 3 with min 5 and step 5 shows 20.
		iProgressView.setText(Integer.toString(iMin + (iStepSize*progress)));
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekbar) {}

	@Override
	public void onStopTrackingTouch(SeekBar seekbar) {}

	@Override
	public void onCheckedChanged(CompoundButton checkbox, boolean is_checked) {
		// Without the disable flag the checkbox is independent of the seek bar, and a toggle
		// changes nothing here.
		if (iDisableSeekBarIfCheckChecked) {
			iSeekBar.setEnabled(!is_checked);
			iProgressView.setEnabled(!is_checked);
		}
	}

	/**
	 * Uses the same formula as the displayed text, so the value returned is exactly the number
	 * shown.
	 */
	public int getProgress() {
		return(iMin + (iSeekBar.getProgress()*iStepSize));
	}
	
	public boolean isChecked() {
		return(iCheckBox.isChecked());
	}
}
