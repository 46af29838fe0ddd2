/*
 * Robolectric tests that check three utilities against a real, set-up Activity: the default SMS
 * app switcher, the owner-gated EnhancedHandler, and SideBarEventsCapturer driving a real
 * DrawerLayout. Each test records callback values in iHeard and then compares its printed form
 * with the expected order. The main looper is idled by hand, so queued messages and drawer
 * animations only run when a test advances it.
 */
package com.briravex.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.Message;
import android.provider.Telephony;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowTelephony;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {
    /**
     * JUnit makes a new instance for each test method, so every test gets its own created, started
     * and resumed activity and an empty iHeard.
     */
    private final Activity iActivity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<Object> iHeard = new ArrayList<Object>();

    @Test
    public void defaultSmsAppSetterAsksForThisAppThenRestoresThePrevious() {
        ShadowActivity activity = shadowOf(iActivity);
        DefaultSmsAppSetter setter = new DefaultSmsAppSetter(iActivity);
        // With another package as the default, setMe(5) returns false and starts a change-default
        // request naming this app's package.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage("org.other.sms");
        assertFalse(setter.setMe(5));
        ShadowActivity.IntentForResult request = activity.getNextStartedActivityForResult();
        assertEquals(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT, request.intent.getAction());
        assertEquals(iActivity.getPackageName(), request.intent.getStringExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME));
        // Only a result carrying the request's own code is claimed; the same result with code plus
        // one returns false.
        assertTrue(setter.onActivityResult(request.requestCode, Activity.RESULT_OK, null));
        assertFalse(setter.onActivityResult(request.requestCode + 1, Activity.RESULT_OK, null));

        // Once this app is the default, setMe() returns true without starting any activity.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(iActivity.getPackageName());
        assertTrue(setter.setMe());
        assertNull(activity.getNextStartedActivityForResult());
        // restorePrevious asks to switch back to the package that was default before,
        // "org.other.sms".
        setter.restorePrevious();
        request = activity.getNextStartedActivityForResult();
        assertEquals("org.other.sms", request.intent.getStringExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME));
        assertFalse(setter.onActivityResult(request.requestCode, Activity.RESULT_OK, null));
    }

    @Test
    public void handlerHandlesMessagesOnlyWhileOwned() {
        EnhancedHandler handler = new EnhancedHandler() {
            @Override
            protected void onHandleMessage(Message message) { iHeard.add(message.what); }
        };
        Activity other = Robolectric.buildActivity(Activity.class).get();
        // Message 1 is sent while the handler has no owner, so idling delivers nothing to iHeard.
        handler.sendEmptyMessage(1);
        shadowOf(Looper.getMainLooper()).idle();
        handler.setOwner(iActivity);
        handler.sendEmptyMessage(2);
        shadowOf(Looper.getMainLooper()).idle();
        // Adding a second owner and then removing the first still leaves the handler owned.
        handler.setOwner(other);
        handler.unsetOwner(iActivity);
        assertTrue(handler.hasOwner());
        handler.sendEmptyMessage(3);
        // Message 3 is removed from the queue before the looper idles, so it never arrives.
        handler.removeMessages(new int[] { 3 });
        handler.unsetOwner(other);
        assertTrue(handler.isOrphan());
        // Message 4 is sent after the last owner is removed, so it is dropped, and only 2 is
        // recorded.
        handler.sendEmptyMessage(4);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[2]", iHeard.toString());
    }

    /**
     * Calls computeScroll and advances the looper 16 ms per step; 100 steps give 1.6 s of
     * simulated time for the drawer animation to finish.
     */
    private static void settle(DrawerLayout drawer_layout) {
        for (int i = 0; i < 100; i ++) {
            drawer_layout.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
        }
    }

    @Test
    public void sideBarOpensAndClosesARealDrawer() {
        DrawerLayout drawer_layout = new DrawerLayout(iActivity);
        drawer_layout.addView(new FrameLayout(iActivity), new DrawerLayout.LayoutParams(DrawerLayout.LayoutParams.MATCH_PARENT, DrawerLayout.LayoutParams.MATCH_PARENT));
        // The second child is the 240-pixel left drawer; the full-size first child is the content
        // view.
        drawer_layout.addView(new FrameLayout(iActivity), new DrawerLayout.LayoutParams(240, DrawerLayout.LayoutParams.MATCH_PARENT, Gravity.LEFT));
        iActivity.setContentView(drawer_layout);
        SideBarEventsCapturer capturer = new SideBarEventsCapturer(iActivity, drawer_layout, android.R.string.ok, android.R.string.cancel, new SideBarEventsCapturer.OnSideBarStateChangedListener() {
            @Override
            public void onSideBarStateChanged(boolean opened) { iHeard.add(opened); }
        });
        // The capturer hears slide and open/close events only after it is added as a drawer
        // listener.
        drawer_layout.addDrawerListener(capturer);
        shadowOf(Looper.getMainLooper()).idle();
        capturer.show();
        settle(drawer_layout);
        assertTrue(capturer.isOpened() && drawer_layout.isDrawerOpen(Gravity.LEFT));
        // An open bar sets the activity title to the first string resource (ok); the closed bar
        // sets it to the second (cancel).
        assertEquals(iActivity.getString(android.R.string.ok), iActivity.getTitle().toString());
        capturer.hide();
        settle(drawer_layout);
        assertFalse(capturer.isOpened() || drawer_layout.isDrawerOpen(Gravity.LEFT));
        assertEquals(iActivity.getString(android.R.string.cancel), iActivity.getTitle().toString());
        // The listener fires once for each state change: true on open, then false on close.
        assertEquals("[true, false]", iHeard.toString());
    }
}
