/*
 * Shows a list of EnhancedListItem objects in which hidden items stay stored but are skipped, so
 * positions count only the visible ones. getCount and getItem turn a visible position into an item
 * by walking the stored list. Most other lookups and the selection queries rely on that walk. Each
 * item supplies its own layout and fills its own view. A selecting mode and a selection listener
 * let the items report changes back to the adapter's owner.
 */
package com.briravex.utilities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

public class EnhancedArrayAdapter extends ArrayAdapter<EnhancedListItem> {
	/**
	 * Layout resource ids whose index in this array is the view type; null means a single view
	 * type.
	 */
	private int[] iLayoutViews;
	private boolean iSelecting = false;
	private OnSelectionChanged iOnSelectionChanged = null;

	public EnhancedArrayAdapter(Context context, int[] layout_views) {
		// The resource 0 is never inflated by ArrayAdapter, because getView below inflates each
		// item's own layout.
		super(context, 0, new ArrayList<EnhancedListItem>());
		iLayoutViews = layout_views;
	}
	
	public EnhancedArrayAdapter(Context context) {
		this(context, null);
	}
	
	@Override
	public int getCount() {
		int ret = 0;
		final int count = super.getCount();
		for ( int i = 0; i < count; i ++) if (super.getItem(i).isVisible()) ret ++;
		return ret;
	}

	@Override
	public EnhancedListItem getItem(int position) {
		final int count = super.getCount();
		for ( int i = 0; i < count; i ++) {
			final EnhancedListItem item = super.getItem(i);
			if (item.isVisible()) {
				position --;
				if (position < 0) return item;
			}
		}
		return null;
	}
	
	/**
	 * Returns hidden items too, in stored order, as a new list.
	 */
	public List<EnhancedListItem> getAllItems() {
		final List<EnhancedListItem> ret = new ArrayList<EnhancedListItem>();
		final int count = super.getCount();
		for ( int i = 0; i < count; i ++) ret.add(super.getItem(i));
		return ret;
	}
	
	public List<EnhancedListItem> getItems() {
		final List<EnhancedListItem> ret = new ArrayList<EnhancedListItem>();
		final int count = super.getCount();
		for ( int i = 0; i < count; i ++) {
			final EnhancedListItem item = super.getItem(i);
			if (item.isVisible()) ret.add(item);
		}
		return ret;
	}
	
	/**
	 * Positions here are visible positions, so only visible items with the given layout are
	 * returned.
	 */
	public List<EnhancedListItem> getItems(int layout) {
		final List<EnhancedListItem> ret = new ArrayList<EnhancedListItem>();
		final int count = getCount();
		for (int i = 0; i < count; i ++) {
			final EnhancedListItem item = getItem(i);
			if (item.getLayout() == layout) ret.add(item);
		}
		return ret;
	}
	
	public int getPosituion(EnhancedListItem item) {
		int ret = -1;
		final int count = super.getCount();
		for (int i = 0; i < count && ret == -1; i ++) if (getItem(i) == item) ret = i;
		return ret;
	}
	
	@Override
    public boolean isEnabled(int position) {
        return getItem(position).isEnabled();
    }
	
	public boolean isVisible(int position) {
		return getItem(position).isVisible();
	}

	/**
	 * A null list adds nothing; each item goes through ArrayAdapter.add, which notifies observers
	 * each time.
	 */
	public void addAll(List<? extends EnhancedListItem> items) {
		if (items != null) for (final EnhancedListItem item : items) add(item);
	}
	
	/**
	 * With a null list this only empties the adapter.
	 */
	public void reload(List<? extends EnhancedListItem> items) {
		clear();
		addAll(items);
	}

	@Override
	public int getViewTypeCount() {
		// The count is the array length; with no array every item shares one view type.
		return iLayoutViews == null ? 1 : iLayoutViews.length;
	}

	@Override
	public int getItemViewType(int position) {
		// The type is the index of the item's layout in the array, or 0 when the layout isn't
		// listed.
		if (iLayoutViews != null) {
			final int layout = getItem(position).getLayout();
			for (int i = 0; i < iLayoutViews.length; i ++) if (iLayoutViews[i] == layout) return i;
		}
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) { 
		final EnhancedListItem item = getItem(position);
		// A view is inflated only when none is recycled, and always from the item's own layout.
		if (convertView == null) convertView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(item.getLayout(), null);
		// The item fills in the view, whether it was newly inflated or recycled.
		item.initializeView(getContext(), convertView, position);
		return convertView;
	}

	/**
	 * Takes a visible position; when it is out of range, nothing is removed and null is returned.
	 */
	public EnhancedListItem remove(int position) {
		EnhancedListItem ret = getItem(position);
		if (ret != null) remove(ret);
		return ret;
	}
	
	public void setSelecting(boolean status) {
		iSelecting = status;
		// Redraws every row so items can show or hide their selection state.
		notifyDataSetChanged();
	}
	
	public boolean isSelecting() {
		return iSelecting;
	}
	
	public void selectionChanged(EnhancedListItem item, boolean status) {
		// The listener receives only the adapter; it can call getSelectedItems to read the new
		// state.
		if (iOnSelectionChanged != null) iOnSelectionChanged.onSelectionChanged(this);
	}
	
	public void setOnSelectionChangedListener(OnSelectionChanged listener) {
		iOnSelectionChanged = listener;
	}
	
	/**
	 * Only items that are both visible and selected are returned.
	 */
	public List<EnhancedListItem> getSelectedItems() {
		final List<EnhancedListItem> ret = new ArrayList<EnhancedListItem>();
		final int count = super.getCount();
		for ( int i = 0; i < count; i ++) {
			final EnhancedListItem item = super.getItem(i);
			if (item.isVisible() && item.isSelected()) ret.add(item);
		}
		return ret;
	}
	
	public boolean selectionExists() {
		boolean ret = false;
		final int count = super.getCount();
		for ( int i = 0; i < count && !ret; i ++) {
			final EnhancedListItem item = super.getItem(i);
			if (item.isVisible() && item.isSelected()) ret = true;
		}
		return ret;
	}
	
	/**
	 * True when at least one visible item reports that it can be selected.
	 */
	public boolean selectionSupported() {
		boolean ret = false;
		final int count = super.getCount();
		for ( int i = 0; i < count && !ret; i ++) {
			final EnhancedListItem item = super.getItem(i);
			if (item.isVisible() && item.isSelecteable()) ret = true;
		}
		return ret;
	}

	@Override
	public void notifyDataSetChanged() {
		// Every stored item, hidden ones included, gets its isChanged hook before the views are
		// refreshed.
		final List<EnhancedListItem> items = getAllItems();
		for (final EnhancedListItem item : items) item.isChanged();
		super.notifyDataSetChanged();
	}
	
    public interface OnSelectionChanged {
    	public void onSelectionChanged(EnhancedArrayAdapter adapter);
    }
}
