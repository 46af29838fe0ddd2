/*
 * Base for rows shown by EnhancedArrayAdapter. Each row names its layout and fills its view. It
 * carries a visibility flag the adapter uses to skip the row in positions and counts. It has
 * selection hooks that default to not selectable and not selected.
 */
package com.briravex.utilities;

import android.content.Context;
import android.view.View;

public abstract class EnhancedListItem {
	protected EnhancedArrayAdapter iAdapter;
	private boolean iVisible;
	
	protected EnhancedListItem(EnhancedArrayAdapter adapter) {
		iAdapter = adapter;
		iVisible = true;
	}
	
	protected Context getContext() { return iAdapter.getContext(); }
	
	public boolean isEnabled() { return true; }
	
	protected void notifyDataSetChanged() {
		iAdapter.notifyDataSetChanged();
	}
	
	public boolean isVisible() {
		return iVisible;
	}
	
	/**
	 * The flag alone changes nothing on screen; the adapter must be notified for the list to
	 * update.
	 */
	public void setVisible(boolean visible) {
		iVisible = visible;
	}
	
	public void isChanged() {}
	public boolean isSelected() { return false; }
	public boolean isSelecteable() { return false; }
	
	abstract public int getLayout();
	abstract public void initializeView(Context context, View view, int position);
}
