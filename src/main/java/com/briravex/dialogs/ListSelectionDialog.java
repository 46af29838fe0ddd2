/*
 * Presents labelled values as checkboxes (multi-select) or radio buttons (single-select) in an
 * alert dialog and reports which values were picked. Every constructor ends in init, which builds
 * one ListViewItem per value, checked when that value occurs in the selection list, and hands the
 * items to a ListViewAdapter. The items hold the checked state. Row clicks and button toggles both
 * update that state, call onSelectionChange so the positive button is enabled only while something
 * is checked, and redraw the list. getSelection and getSelected read the result back from the
 * adapter.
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
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.briravex.phonenotifier2.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ListSelectionDialog extends AlertDialog {
	private ListViewAdapter iAdapter;
	
	private ListSelectionDialog(Context context) {
		super(context, Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ? 
						android.R.style.Theme_Holo_Light_Dialog :
						R.style.AppThemeDialog);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}
	
	public ListSelectionDialog(Context context, String title, List<String> descriptions, List<String> values, List<String> selection) {
		this(context);
		init(title, descriptions, values, true, selection);
	}

	public ListSelectionDialog(Context context, String title, List<String> descriptions, List<String> values, String selection) {
		this(context);
		// Single-select wraps its one preselected value in a list, so the same contains() test in
		// init marks that row.
		init(title, descriptions, values, false, Arrays.asList(selection));
	}

	public ListSelectionDialog(Context context, String title, String descriptions[], String values[], String selection[]) {
		this(context, title, Arrays.asList(descriptions), Arrays.asList(values), Arrays.asList(selection));
	}

	public ListSelectionDialog(Context context, String title, String descriptions[], String values[], String selection) {
		this(context, title, Arrays.asList(descriptions), Arrays.asList(values), selection);
	}

	@SuppressLint("InflateParams")
	private void init(String title, List<String> descriptions, List<String> values, boolean multi_select, List<String> selection) {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.list_selection_dialog, null);
    	setTitle(title);
    	iAdapter = new ListViewAdapter(getContext(), multi_select);
    	// Descriptions and values are paired by index, so descriptions needs at least as many
    	// entries as values. If a value appears in several rows, every one of those rows starts
    	// checked.
    	for (int i=0;i<values.size();i++) iAdapter.add(new ListViewItem(descriptions.get(i), values.get(i), selection.contains(values.get(i))));
    	((ListView) v.findViewById(R.id.list)).setAdapter(iAdapter);
    	setView(v);
	}
	
	/**
	 * Runs after each change to the checked state; the positive button is disabled whenever no
	 * item is checked, for example after the user unticks the last checkbox.
	 */
	private void onSelectionChange() {
		getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(iAdapter.checkExists());
	}
	
	/**
	 * One row's label, the value returned for it, and its checked flag. The flag is kept here
	 * rather than in the row view, so the state survives the adapter reusing views for other rows.
	 */
	private class ListViewItem {
		private final String iDescription;
		private final String iValue;
		private boolean iChecked;
		
		ListViewItem(String description, String value, boolean checked) {
			iDescription = description;
			iValue = value;
			iChecked = checked;
		}
		
		public String getDescription() {return(iDescription);}
		public String getValue() {return(iValue);}
		public boolean isChecked() {return(iChecked);}
		public void setChecked(boolean checked) {iChecked = checked;}		
		public void swapChecked() {iChecked = !iChecked;}
	};
	
	private class ListViewAdapter extends ArrayAdapter<ListViewItem> implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
		private final boolean iMultiSelect;
		
		ListViewAdapter(Context context, boolean accept_multi_select) {
			super(context, 0, new ArrayList<ListViewItem>());
			iMultiSelect = accept_multi_select;
		}

    	/**
    	 * The list may pass back a recycled convert_view that still carries another row's state,
    	 * tags and listener, so every field is set again here. The radio button from the shared
    	 * item layout is hidden. Both the checkbox and the row get the position as tag, which
    	 * onClick and onCheckedChanged use to find the item.
    	 */
    	@SuppressLint("InflateParams")
		private View getMultiSelectView(int position, View convert_view, ViewGroup parent) {
			ListViewItem item = getItem(position); 
	    	if (convert_view == null) {
	    		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    		convert_view = inflater.inflate(R.layout.list_selection_dialog_item, null);
	    	}
	    	((TextView) convert_view.findViewById(R.id.description)).setText(item.getDescription());
	    	convert_view.findViewById(R.id.radio).setVisibility(View.GONE);
	    	CheckBox checkbox = (CheckBox) convert_view.findViewById(R.id.check);
	    	checkbox.setVisibility(View.VISIBLE);
	    	// The listener is detached while the stored state is applied, so that setChecked on a
	    	// recycled view does not fire onCheckedChanged and write into the wrong item.
	    	checkbox.setOnCheckedChangeListener(null);
		    checkbox.setChecked(item.isChecked());
	    	checkbox.setOnCheckedChangeListener(this);
	    	checkbox.setTag(position);
	    	convert_view.setTag(position);
	    	convert_view.setOnClickListener(this);
	    	return(convert_view);
		}
		
    	/**
    	 * Mirrors the multi-select view, but shows the radio button and hides the checkbox of the
    	 * shared item layout.
    	 */
    	@SuppressLint("InflateParams")
		private View getSingleSelectView(int position, View convert_view, ViewGroup parent) {
			ListViewItem item = getItem(position); 
	    	if (convert_view == null) {
	    		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    		convert_view = inflater.inflate(R.layout.list_selection_dialog_item, null);
	    	}
	    	((TextView) convert_view.findViewById(R.id.description)).setText(item.getDescription());
	    	convert_view.findViewById(R.id.check).setVisibility(View.GONE);
	    	RadioButton radio = (RadioButton) convert_view.findViewById(R.id.radio);
	    	radio.setVisibility(View.VISIBLE);
	    	radio.setOnCheckedChangeListener(null);
		    radio.setChecked(item.isChecked());
	    	radio.setOnCheckedChangeListener(this);
	    	radio.setTag(position);
	    	convert_view.setTag(position);
	    	convert_view.setOnClickListener(this);
	    	return(convert_view);
		}
		
    	@Override
		public View getView(int position, View convert_view, ViewGroup parent) {
			return(iMultiSelect ? getMultiSelectView(position, convert_view, parent): getSingleSelectView(position, convert_view, parent));
		}

		/**
		 * In single-select mode, a radio turning on is handled like a row click so that the
		 * previously checked item gets cleared. Every other change, meaning any checkbox toggle or
		 * a radio turning off, is copied straight into the item.
		 */
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (!iMultiSelect && isChecked) onClick(buttonView);
			else {
				getItem((Integer) buttonView.getTag()).setChecked(isChecked);
				onSelectionChange();
			}
		}

		/**
		 * Single-select: clicking an unchecked row unchecks the first checked row found and checks
		 * the clicked one, while clicking the already checked row does nothing, so a chosen value
		 * stays chosen. Multi-select: every click toggles the row. notifyDataSetChanged redraws
		 * the rows so the widgets match the items.
		 */
		@Override
		public void onClick(View view) {
			ListViewItem item = getItem((Integer) view.getTag());
			if (!iMultiSelect && !item.isChecked()) {
				for (int i=0;i<getCount();i++) {
					ListViewItem other_item = getItem(i);
					if (other_item.isChecked()) {
						other_item.swapChecked();
						break;
					}
				}
				item.swapChecked();
				onSelectionChange();
				notifyDataSetChanged();
			} else if (iMultiSelect) {
				item.swapChecked();
				onSelectionChange();
				notifyDataSetChanged();
			}
		}
		
		/**
		 * Returns the values of the checked items in list order; the list is empty if none is
		 * checked.
		 */
		public List<String> getSelection() {
			List<String> selection = new ArrayList<String>();
			for (int i=0;i<getCount();i++) {
				ListViewItem item = getItem(i);
				if (item.isChecked()) selection.add(item.getValue());
			}
			return(selection);
		}
		
		public boolean checkExists() {
			for (int i=0;i<getCount();i++) {
				if (getItem(i).isChecked()) return(true);
			}
			return(false);
		}
	}
	
	public List<String> getSelection() {
		return(iAdapter.getSelection());
	}
	
	/**
	 * Returns the first checked value in list order, or the first item's value when nothing is
	 * checked; with values a, b, c and none checked it returns a.
	 */
	public String getSelected() {
		List<String> selection = getSelection();
		return(selection.isEmpty() ? iAdapter.getItem(0).getValue() : selection.get(0));
	}
}
