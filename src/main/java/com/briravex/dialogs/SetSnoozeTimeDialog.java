/*
 * Asks for a snooze length as a number plus a unit chosen in a spinner, optionally with a type
 * spinner as well. init fills in the description, the optional type spinner, a number picker
 * clamped to the allowed range, and the unit spinner. The getters read back the number, the
 * multiplier of the chosen unit and the chosen type index as separate values.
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
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.briravex.phonenotifier2.R;
import com.briravex.utilities.EnhancedSpinnerAdapter;

public class SetSnoozeTimeDialog extends AlertDialog {
	private NumberPicker iNumberPicker;
	private Spinner iFormatSpinner, iTypeSpinner;
	/**
	 * Parallel to the unit spinner's strings: the entry at each index is the multiplier for the
	 * unit shown at that index.
	 */
	private long iFormatMultipliers[];
	
	private SetSnoozeTimeDialog(Context context) {
		super(context, Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ? 
						android.R.style.Theme_Holo_Light_Dialog :
						R.style.AppThemeDialog);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	public SetSnoozeTimeDialog(Context context, String title, String description, String[] strings, int selectedIndex, long format_multipliers[], int min_value, int value, int max_value) {
		this(context);
		// This form passes no types, which leaves the type spinner hidden.
		init(title, description, null, 0, strings, selectedIndex, format_multipliers, min_value, value, max_value);
	}
	
	public SetSnoozeTimeDialog(Context context, String title, String description, String[] types, int selectedTypeIndex, String[] strings, int selectedIndex, long format_multipliers[], int min_value, int value, int max_value) {
		this(context);
		init(title, description, types, selectedTypeIndex, strings, selectedIndex, format_multipliers, min_value, value, max_value);
	}
	
	@SuppressLint("InflateParams")
	public void init(String title, String description, String[] types, int selectedTypeIndex, String[] strings, int selectedIndex, long format_multipliers[], int min_value, int value, int max_value)  {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.set_snooze_time_dialog, null);
		setTitle(title);
		((TextView) v.findViewById(R.id.description)).setText(description);
		((TextView) v.findViewById(R.id.description)).setVisibility(description == null ? View.GONE : View.VISIBLE);
		iTypeSpinner = (Spinner) v.findViewById(R.id.type);
		// The type spinner only gets an adapter and a selection when types are supplied; otherwise
		// it is hidden.
		if (types != null) {
			iTypeSpinner.setAdapter(new EnhancedSpinnerAdapter(getContext(), types));
			iTypeSpinner.setSelection(selectedTypeIndex);
		}
		iTypeSpinner.setVisibility(types != null ? View.VISIBLE : View.GONE);
		iNumberPicker = (NumberPicker) v.findViewById(R.id.number);
		iNumberPicker.setMinValue(min_value);
		iNumberPicker.setMaxValue(max_value);
		// The start value is clamped into range; with min 1 and max 60, a value of 90 starts at 60
		// and a value of 0 starts at 1.
		iNumberPicker.setValue(Math.max(min_value, Math.min(max_value, value)));
		iFormatMultipliers = format_multipliers;
		iFormatSpinner = (Spinner) v.findViewById(R.id.format);
		iFormatSpinner.setAdapter(new EnhancedSpinnerAdapter(getContext(), strings));
		iFormatSpinner.setSelection(selectedIndex);
		setView(v);
	}

	public int getNumber() {
		return iNumberPicker.getValue();
	}
	
	public long getFormatMultiplier() {
		// The multiplier array is indexed by the unit spinner's position, so format_multipliers
		// needs an entry for every string given to that spinner.
		return iFormatMultipliers[iFormatSpinner.getSelectedItemPosition()];
	}
	
	public int getType() {
		return iTypeSpinner.getSelectedItemPosition();
	}
}
