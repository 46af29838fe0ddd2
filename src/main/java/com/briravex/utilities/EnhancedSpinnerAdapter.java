/*
 * Feeds a Spinner from string titles kept in a SparseArray keyed by identifier. Positions are
 * indexes into that array, which orders entries by ascending key. The list and array constructors
 * use each title's position as its identifier. Observers registered by the Spinner are told of
 * changes synchronously by notifyDataSetChanged. Titles are shortened for the closed and drop-down
 * views with separate limits.
 */
package com.briravex.utilities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.briravex.phonenotifier2.R;

import java.util.ArrayList;
import java.util.List;

public class EnhancedSpinnerAdapter implements SpinnerAdapter {
    private static final int MAX_SHORT_TITLE_LENGTH = 25;
    private static final int MAX_DROP_DOWN_TITLE_LENGTH = 40;

    /**
     * Returned by the index lookups when nothing matches.
     */
    public static final int NO_ITEM = -1;

    private List<DataSetObserver> iObservers;
    private Context iContext;
    private SparseArray<String> iItems;

    EnhancedSpinnerAdapter(Context context) { this(context, (SparseArray<String>) null); }
    public EnhancedSpinnerAdapter(Context context, SparseArray<String> items) {
        iContext = context;
        iItems = new SparseArray<String>();
        // Entries are copied one by one, so later changes to the given array don't reach this
        // adapter.
        if (items != null) for (int i = 0; i < items.size(); i ++) iItems.put(items.keyAt(i), items.valueAt(i));
        iObservers = new ArrayList<DataSetObserver>();
    }
    public EnhancedSpinnerAdapter(Context context, List<String> items) {
        this(context);
        if (items != null) for (int i = 0; i < items.size(); i ++) iItems.put(i, items.get(i));
    }
    public EnhancedSpinnerAdapter(Context context, String[] items) {
        this(context);
        if (items != null) for (int i = 0; i < items.length; i ++) iItems.put(i, items[i]);
    }

    public int addItem(int identifier, String item) {
    	// An existing identifier has its title replaced rather than getting a second entry.
    	iItems.put(identifier, item);
    	notifyDataSetChanged();
    	return iItems.size() - 1;
    }
    
    public void addItem(String item) {
    	// The identifier is the current count, or the first free one above it. For example, after
    	// ids 0, 1, 2 the next one is 3, and after ids 0, 2 it is 3 too.
    	int identifier = iItems.size();
    	while (iItems.indexOfKey(identifier) >= 0) identifier ++;
    	addItem(identifier, item);
    }
    
    @Override
    public int getCount() { return iItems.size(); }

    @Override
    public Object getItem(int index) { return iItems.valueAt(index); }

    @Override
    public long getItemId(int index) { return iItems.keyAt(index); }
    
    public int getItemIndex(long id) {
        int ret = NO_ITEM;
        // Returns NO_ITEM when no item has that identifier.
        for (int i = 0; (i < iItems.size()) && (ret == NO_ITEM); i ++) { if (iItems.keyAt(i) == id) ret = i; }
        return ret;
    }
    
    /**
     * Returns the first index whose title equals the given one.
     */
    public int getItemIndex(String title) {
        int ret = NO_ITEM;
        for (int i = 0; (i < iItems.size()) && (ret == NO_ITEM); i ++) {
            final String item = iItems.valueAt(i);
            if (item.equals(title)) ret = i;
        }
        return ret;
    }

    @Override
    public int getItemViewType(int index) {
        return android.R.layout.simple_spinner_item;
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
        // A new view is inflated each time, whatever view is passed in for reuse.
        View ret = ((LayoutInflater) iContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(android.R.layout.simple_spinner_item, parent, false);
        TextView text = ret.findViewById(android.R.id.text1);
        // The title is passed through StringUtilities.reduce with a limit of 25.
        text.setText(StringUtilities.reduce((String) getItem(index), MAX_SHORT_TITLE_LENGTH));
        return ret;
    }

    @Override
    public int getViewTypeCount() { return 1; }

    @Override
    public boolean hasStableIds() { return false; }

    @Override
    public boolean isEmpty() { return getCount() == 0; }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        synchronized(iObservers) {
            if ((observer != null) && (! iObservers.contains(observer))) iObservers.add(observer);
        }
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        synchronized(iObservers) {
            if (observer != null) iObservers.remove(observer);
        }
    }

    public void notifyDataSetChanged() {
        // Observers are called in the caller's thread while the list is locked.
        synchronized(iObservers) { for (DataSetObserver observer : iObservers) observer.onChanged(); }
    }

    @Override
    public View getDropDownView(int index, View convertView, ViewGroup parent) {
        View ret = ((LayoutInflater) iContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.simple_spinner_dropdown_item, parent, false);
        TextView text = ret.findViewById(android.R.id.text1);
        // The drop-down list allows longer titles than the closed spinner, with a limit of 40.
        text.setText(StringUtilities.reduce((String) getItem(index), MAX_DROP_DOWN_TITLE_LENGTH));
        return ret;
    }

    /**
     * Identifiers come out in ascending order, matching the item indexes.
     */
    public List<Integer> getIdentifiers() {
        List<Integer> ret = new ArrayList<Integer>();
        for (int i = 0; i < iItems.size(); i ++) ret.add(iItems.keyAt(i));
        return ret;
    }
    
    public List<String> getValues() {
        List<String> ret = new ArrayList<String>();
        for (int i = 0; i < iItems.size(); i ++) ret.add(iItems.valueAt(i));
        return ret;
    }
}
