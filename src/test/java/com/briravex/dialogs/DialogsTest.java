/*
 * Runs each dialog of the dialogs package under Robolectric on a fresh activity, shows it, then
 * drives its views directly and checks what its getters return. The helpers build a list row anew
 * from the adapter on each call. A row's state is therefore read from the adapter's data, not from
 * a view kept between calls. A click or setChecked on such a row only counts if the row writes it
 * back to the dialog.
 */
package com.briravex.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.briravex.phonenotifier2.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    /**
     * Built and taken through its lifecycle by setup(), so every dialog gets a resumed activity as
     * its context.
     */
    private final Activity iActivity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * The dialog is shown first because an AlertDialog installs its content only on show(), and
     * findViewById finds nothing before that; returning the same dialog lets construction and
     * showing fit in one expression.
     */
    private static <T extends AlertDialog> T shown(T dialog) {
        dialog.show();
        return dialog;
    }

    /**
     * Asks the adapter for a new view of the position with no convertView, so each call reflects
     * the data at that moment.
     */
    private static View row(AlertDialog dialog, int position) {
        ListView list = dialog.findViewById(R.id.list);
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Reads the checked state of the radio or check box, chosen by id, in a freshly built row.
     */
    private static boolean checked(AlertDialog dialog, int position, int id) {
        return ((CompoundButton) row(dialog, position).findViewById(id)).isChecked();
    }

    @Test
    public void htmlViewerLoadsTheUrlAndBackStepsThroughHistoryThenCloses() {
        HtmlViewerDialog dialog = shown(new HtmlViewerDialog(iActivity, "file:///android_asset/help.html"));
        WebView web_view = dialog.findViewById(R.id.web_view);
        assertEquals("file:///android_asset/help.html", shadowOf(web_view).getLastLoadedUrl());
        // With two pages in history, the first back press goes back a page and the dialog stays
        // open; with nothing left to go back to, the second press dismisses it.
        shadowOf(web_view).pushEntryToHistory("file:///android_asset/help.html");
        shadowOf(web_view).pushEntryToHistory("file:///android_asset/other.html");
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        assertEquals(1, shadowOf(web_view).getGoBackInvocations());
        dialog.onBackPressed();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void listSelectionSingleSelectMovesTheCheck() {
        ListSelectionDialog dialog = new ListSelectionDialog(iActivity, "Colour", new String[] { "Red", "Green", "Blue" }, new String[] { "r", "g", "b" }, "g");
        // An AlertDialog creates only the buttons set before show(), so the positive button is set
        // here to give the dialog one to manage.
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", (AlertDialog.OnClickListener) null);
        shown(dialog);
        assertEquals("Green", ((TextView) row(dialog, 1).findViewById(R.id.description)).getText().toString());
        // In single-select mode the check box is hidden and the radio carries the state; the
        // initial value g checks row 1.
        assertEquals(View.GONE, row(dialog, 1).findViewById(R.id.check).getVisibility());
        assertTrue(checked(dialog, 1, R.id.radio));
        // Clicking the already chosen row a second time leaves it chosen, so a single selection
        // never empties.
        row(dialog, 2).performClick();
        row(dialog, 2).performClick();
        assertFalse(checked(dialog, 1, R.id.radio));
        assertTrue(checked(dialog, 2, R.id.radio));
        // getSelected gives the value of the checked row; setting a radio in code, not by a click,
        // then moves the selection just as well, to r.
        assertEquals("b", dialog.getSelected());
        ((CompoundButton) row(dialog, 0).findViewById(R.id.radio)).setChecked(true);
        assertEquals(Arrays.asList("r"), dialog.getSelection());
    }

    @Test
    public void listSelectionMultiSelectEnablesPositiveOnlyWhileSomethingIsChecked() {
        // With an array of initial values the rows use check boxes and hide the radios; row 0
        // starts checked because 1 is among the values.
        ListSelectionDialog dialog = new ListSelectionDialog(iActivity, "Days", new String[] { "Mon", "Tue", "Wed" }, new String[] { "1", "2", "3" }, new String[] { "1" });
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", (AlertDialog.OnClickListener) null);
        shown(dialog);
        assertEquals(View.GONE, row(dialog, 0).findViewById(R.id.radio).getVisibility());
        assertTrue(checked(dialog, 0, R.id.check));
        // Unchecking the only checked row leaves nothing chosen, which disables the positive
        // button.
        row(dialog, 0).performClick();
        assertFalse(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        assertEquals("1", dialog.getSelected());
        // Row 2 is checked by a click and row 1 through its check box in code; getSelection lists
        // values in row order, 2 then 3, not in the order they were checked.
        row(dialog, 2).performClick();
        ((CompoundButton) row(dialog, 1).findViewById(R.id.check)).setChecked(true);
        assertTrue(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        assertEquals(Arrays.asList("2", "3"), dialog.getSelection());
        ((CompoundButton) row(dialog, 1).findViewById(R.id.check)).performClick();
        ((CompoundButton) row(dialog, 2).findViewById(R.id.check)).performClick();
        // Clicking the boxes themselves, rather than the rows, unchecks both and disables the
        // button again; checking row 0 by its box enables it.
        assertFalse(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        ((CompoundButton) row(dialog, 0).findViewById(R.id.check)).performClick();
        assertTrue(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
    }

    @Test
    public void rangedIntegerSnapsToStepsAndCheckDisablesTheBar() {
        // With minimum 5, value 23, maximum 60 and step 5, the bar gets (60 - 5) / 5 = 11 steps,
        // and 23 shows as 20, the step 5 + 3 × 5 at or below it. The dialog opens with its check
        // box set, which keeps the bar disabled.
        RangedIntegerSelectionDialog dialog = shown(new RangedIntegerSelectionDialog(iActivity, "Volume", "Subtitle", "Off", true, true, 5, 23, 60, 5));
        SeekBar seekbar = dialog.findViewById(R.id.seekbar);
        TextView value = dialog.findViewById(R.id.value);
        assertEquals(11, seekbar.getMax());
        assertEquals("20", value.getText().toString());
        assertFalse(seekbar.isEnabled());
        ((CheckBox) dialog.findViewById(R.id.check)).setChecked(false);
        assertTrue(seekbar.isEnabled() && value.isEnabled());
        // Bar position 7 maps to 5 + 7 × 5 = 40, both in the label and in getProgress.
        seekbar.setProgress(7);
        assertEquals("40", value.getText().toString());
        assertEquals(40, dialog.getProgress());

        // The shorter form has no check text and a null subtitle, so both views are gone and the
        // bar is usable; with minimum 0, value 3 and maximum 10 and no step given, 3 comes back
        // unchanged.
        dialog = shown(new RangedIntegerSelectionDialog(iActivity, "Volume", null, 0, 3, 10));
        assertEquals(View.GONE, dialog.findViewById(R.id.check).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.subtitle).getVisibility());
        assertTrue(dialog.findViewById(R.id.seekbar).isEnabled());
        assertEquals(3, dialog.getProgress());
    }

    @Test
    public void snoozeTimeClampsTheNumberAndGivesUnitMultiplierAndType() {
        String[] units = { "minutes", "hours" };
        long[] multipliers = { 60000, 3600000 };
        // The 1 after the types picks SMS and the 1 after the units picks hours.
        // getFormatMultiplier returns the multiplier at the chosen unit index, here 3600000.
        SetSnoozeTimeDialog dialog = shown(new SetSnoozeTimeDialog(iActivity, "Snooze", "For", new String[] { "Calls", "SMS" }, 1, units, 1, multipliers, 1, 0, 60));
        assertEquals(1, dialog.getNumber());
        assertEquals(3600000, dialog.getFormatMultiplier());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.type).getVisibility());
        assertEquals(1, dialog.getType());
        ((Spinner) dialog.findViewById(R.id.format)).setSelection(0);
        ((NumberPicker) dialog.findViewById(R.id.number)).setValue(15);
        // Picking unit 0 in the spinner switches the multiplier to 60000, and the number picker's
        // value is read back as set, 15.
        assertEquals(60000, dialog.getFormatMultiplier());
        assertEquals(15, dialog.getNumber());

        // Without a types array the type spinner is hidden, and a null description hides its text;
        // the 99 passed comes back as 60, the top of the range.
        dialog = shown(new SetSnoozeTimeDialog(iActivity, "Snooze", null, units, 0, multipliers, 1, 99, 60));
        assertEquals(60, dialog.getNumber());
        assertEquals(View.GONE, dialog.findViewById(R.id.type).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.description).getVisibility());
    }

    @Test
    public void showMessageShowsTextAndOptionalCheck() {
        // The form that takes only text hides the check box, so the box reads as unchecked.
        ShowMessageDialog dialog = shown(new ShowMessageDialog(iActivity, "Hello"));
        assertEquals("Hello", ((TextView) dialog.findViewById(R.id.description)).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.checkbox).getVisibility());
        assertFalse(dialog.isCheckChecked());

        // Passing true shows the box already checked, and both getters report it checked.
        dialog = shown(new ShowMessageDialog(iActivity, "Hello", true));
        assertTrue(dialog.isCheckChecked() && dialog.isNotShowAnymoreChecked());
        // setCheckText can relabel the box after the dialog is shown.
        dialog.setCheckText("Don't show again");
        assertEquals("Don't show again", ((CheckBox) dialog.findViewById(R.id.checkbox)).getText().toString());

        // This form puts the text inside a ScrollView for long messages and leaves the box
        // unchecked.
        dialog = shown(new ShowMessageDialog(iActivity, "Long text", false, true, true));
        assertTrue(dialog.findViewById(R.id.description).getParent() instanceof ScrollView);
        assertFalse(dialog.isCheckChecked());
    }

    @Test
    public void timeSelectionReadsAndGivesMillisecondsFromMidnight() {
        // The picker's 12/24-hour mode follows the system TIME_12_24 setting as it is when the
        // dialog is built, so the setting is written before construction.
        Settings.System.putString(iActivity.getContentResolver(), Settings.System.TIME_12_24, "24");
        // 34200000 ms is 9 h 30 min after midnight. The extra 59000 ms, 59 s, is dropped because
        // the picker holds only hours and minutes, so getTime gives 34200000.
        TimeSelectionDialog dialog = shown(new TimeSelectionDialog(iActivity, "Start", 34200000L + 59000L));
        TimePicker picker = dialog.findViewById(R.id.time);
        assertEquals(9, (int) picker.getCurrentHour());
        assertEquals(30, (int) picker.getCurrentMinute());
        assertTrue(picker.is24HourView());
        assertEquals(34200000L, dialog.getTime());
        // 23:59 reads back as 23 × 3600000 + 59 × 60000 = 86340000.
        picker.setCurrentHour(23);
        picker.setCurrentMinute(59);
        assertEquals(86340000L, dialog.getTime());

        Settings.System.putString(iActivity.getContentResolver(), Settings.System.TIME_12_24, "12");
        // A null title and time 0 are accepted, and with 12 the picker shows AM and PM.
        picker = shown(new TimeSelectionDialog(iActivity, null, 0)).findViewById(R.id.time);
        assertFalse(picker.is24HourView());
    }
}
