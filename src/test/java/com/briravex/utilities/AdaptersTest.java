/*
 * Exercises EnhancedArrayAdapter and EnhancedSpinnerAdapter under Robolectric with real ListView
 * and Spinner widgets on a fresh activity. Item is a minimal EnhancedListItem that fills text1 of
 * its layout and is always selectable. On select() it sets its flag and calls the adapter's
 * selectionChanged. The tests check that hidden items drop out of positions and selection while
 * staying among all items, that each layout gets its own view type, and that spinner titles are
 * cut to a fixed length.
 */
package com.briravex.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.util.SparseArray;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {
    /**
     * Two stock layouts, one line and two lines, both with text1, so Item can fill either.
     */
    private static final int ONE_LINE = android.R.layout.simple_list_item_1;
    private static final int TWO_LINES = android.R.layout.simple_list_item_2;
    private final Activity iActivity = Robolectric.buildActivity(Activity.class).setup().get();

    /** A caller's list item: a text in one of two layouts, selectable. */
    static class Item extends EnhancedListItem {
        private final int iLayout;
        private final String iText;
        private boolean iSelected = false;
        Item(EnhancedArrayAdapter adapter, int layout, String text) { super(adapter); iLayout = layout; iText = text; }
        @Override
        public int getLayout() { return iLayout; }
        @Override
        public void initializeView(Context context, View view, int position) { ((TextView) view.findViewById(android.R.id.text1)).setText(iText); }
        @Override
        public boolean isSelected() { return iSelected; }
        @Override
        public boolean isSelecteable() { return true; }
        /**
         * The flag is set first so that the adapter, when notified, already sees the item as
         * selected.
         */
        void select() { iSelected = true; iAdapter.selectionChanged(this, true); }
    }

    private static String text(ListView list, int child) {
        // Running the main looper's pending work lets the ListView lay out its children after an
        // adapter change, before a child is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) list.getChildAt(child).findViewById(android.R.id.text1)).getText().toString();
    }

    @Test
    public void arrayAdapterShowsVisibleItemsWithAViewTypePerLayout() {
        // The layout array fixes the view types: the index of a layout in it is its view type, so
        // ONE_LINE is 0 and TWO_LINES is 1.
        EnhancedArrayAdapter adapter = new EnhancedArrayAdapter(iActivity, new int[] { ONE_LINE, TWO_LINES });
        Item a = new Item(adapter, ONE_LINE, "a"), b = new Item(adapter, TWO_LINES, "b"), c = new Item(adapter, ONE_LINE, "c");
        adapter.addAll(Arrays.asList(a, b, c));
        ListView list = new ListView(iActivity);
        iActivity.setContentView(list);
        list.setAdapter(adapter);
        assertEquals("b", text(list, 1));
        assertEquals(3, list.getChildCount());
        assertEquals(2, adapter.getViewTypeCount());
        assertEquals(1, adapter.getItemViewType(1));
        assertEquals(0, adapter.getItemViewType(2));

        // Hiding b moves c to position 1 and leaves the list two rows long, but getAllItems still
        // counts three.
        b.setVisible(false);
        adapter.notifyDataSetChanged();
        assertEquals("c", text(list, 1));
        assertEquals(2, list.getChildCount());
        assertEquals(c, adapter.getItem(1));
        assertEquals(1, adapter.getPosituion(c));
        assertEquals(3, adapter.getAllItems().size());
        assertEquals(Arrays.asList(a, c), adapter.getItems(ONE_LINE));
        // Positions count only visible items, so with two visible, position 2 is out of range and
        // returns null. Removing position 0 takes a, leaving hidden b and c in the full list.
        assertNull(adapter.remove(2));
        assertEquals(a, adapter.remove(0));
        assertEquals(Arrays.asList(b, c), adapter.getAllItems());
    }

    @Test
    public void arrayAdapterReportsSelectionOfVisibleItems() {
        final int[] changes = { 0 };
        EnhancedArrayAdapter adapter = new EnhancedArrayAdapter(iActivity);
        adapter.setOnSelectionChangedListener(new EnhancedArrayAdapter.OnSelectionChanged() {
            @Override
            public void onSelectionChanged(EnhancedArrayAdapter changed) { changes[0] ++; }
        });
        Item a = new Item(adapter, ONE_LINE, "a"), b = new Item(adapter, ONE_LINE, "b");
        // reload replaces the contents; with selectable items selection is supported, but nothing
        // starts selected.
        adapter.reload(Arrays.asList(a, b));
        assertTrue(adapter.selectionSupported());
        assertFalse(adapter.selectionExists());
        // One select() gives one listener call.
        b.select();
        assertEquals(1, changes[0]);
        assertEquals(Arrays.asList(b), adapter.getSelectedItems());
        // A selected item that is hidden no longer counts: selectionExists is false and the
        // selected list is empty.
        b.setVisible(false);
        assertFalse(adapter.selectionExists());
        assertTrue(adapter.getSelectedItems().isEmpty());
        adapter.setSelecting(true);
        assertTrue(adapter.isSelecting());
    }

    @Test
    public void spinnerAdapterCutsTitlesAndFindsItemsById() {
        String title = "A very long title that goes on and on beyond forty characters";
        // SparseArray keeps its keys sorted, so 3 comes before 7 whatever the insertion order:
        // index 0 is id 3, and Seven is at index 1.
        SparseArray<String> items = new SparseArray<String>();
        items.put(7, "Seven");
        items.put(3, title);
        EnhancedSpinnerAdapter adapter = new EnhancedSpinnerAdapter(iActivity, items);
        Spinner spinner = new Spinner(iActivity);
        iActivity.setContentView(spinner);
        spinner.setAdapter(adapter);
        spinner.setSelection(adapter.getItemIndex(7L));
        assertEquals(7L, spinner.getSelectedItemId());
        assertEquals(3L, adapter.getItemId(0));
        assertEquals(1, adapter.getItemIndex("Seven"));
        assertEquals(-1, adapter.getItemIndex(99L));
        // The closed spinner shows titles cut to 25 characters, the first 24 plus an ellipsis. The
        // drop-down allows 40, 39 plus the ellipsis, and short titles such as Seven stay whole.
        String shown = ((TextView) adapter.getView(0, null, spinner).findViewById(android.R.id.text1)).getText().toString();
        String dropped = ((TextView) adapter.getDropDownView(0, null, spinner).findViewById(android.R.id.text1)).getText().toString();
        assertEquals(25, shown.length());
        assertTrue(shown.startsWith(title.substring(0, 24)));
        assertEquals(40, dropped.length());
        assertTrue(dropped.startsWith(title.substring(0, 39)));
        assertEquals("Seven", ((TextView) adapter.getDropDownView(1, null, spinner).findViewById(android.R.id.text1)).getText().toString());
        // Five gets id 5, and identifiers and values stay ordered by id, so it lands between 3 and
        // 7.
        assertEquals(2, adapter.addItem(5, "Five"));
        assertEquals(Arrays.asList(3, 5, 7), adapter.getIdentifiers());
        assertEquals("Five", adapter.getValues().get(1));
    }
}
