/*
 * Wraps the support-library drawer toggle so the drawer's open or closed state is kept in a flag,
 * shown as the activity title and reported to an optional listener. Each drawer callback sets the
 * flag first, then the title, options menu, listener and toggle icon, in that order.
 */
package com.briravex.utilities;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.Gravity;
import android.view.View;

public class SideBarEventsCapturer extends ActionBarDrawerToggle {
	private boolean iOpened = false;
	private int iGravity = Gravity.LEFT;
	private final Activity iActivity;
	private final DrawerLayout iDrawerLayout;
	private String iOpenedTitle;
	private String iClosedTitle;
	private OnSideBarStateChangedListener iStateChangedListener;
	
	public SideBarEventsCapturer(Activity activity, DrawerLayout drawer_layout, int open_drawer_content_desc_res, int close_drawer_content_desc_res, OnSideBarStateChangedListener state_changed_listener) {
        super(activity, drawer_layout, open_drawer_content_desc_res, close_drawer_content_desc_res);
        iActivity = activity;
        // Both titles start as the strings used for the accessibility descriptions, until
        // setOpenedTitle or setClosedTitle replaces them.
        iOpenedTitle = iActivity.getString(open_drawer_content_desc_res);
        iClosedTitle = iActivity.getString(close_drawer_content_desc_res);
        iDrawerLayout = drawer_layout;
        iStateChangedListener = state_changed_listener;
    }

    public void onDrawerClosed(View view) {
        super.onDrawerClosed(view);
        iOpened = false;
    	iActivity.setTitle(iClosedTitle);
        // The activity rebuilds its options menu, so menu code that reads isOpened already sees
        // the new state.
        iActivity.invalidateOptionsMenu();
        if (iStateChangedListener != null) iStateChangedListener.onSideBarStateChanged(false);
        syncState();
    }

    public void onDrawerOpened(View drawerView) {
        super.onDrawerOpened(drawerView);
        iOpened = true;
        iActivity.setTitle(iOpenedTitle);
        iActivity.invalidateOptionsMenu(); 
        if (iStateChangedListener != null) iStateChangedListener.onSideBarStateChanged(true);
        syncState();
    }
    
    public void show() {
    	// Opens only the drawer at iGravity, which is LEFT unless setGravity changed it, while
    	// hide closes every drawer.
    	iDrawerLayout.openDrawer(iGravity);
    }
    
    public void hide() {
    	iDrawerLayout.closeDrawers();
    }

    public boolean isOpened() {
    	// Changes only in the drawer callbacks, so it stays false after show until the drawer
    	// reports that it has opened.
    	return iOpened;
    }
    
    public void setGravity(int gravity) {
    	iGravity = gravity;
    }
    
    public void setOpenedTitle(String title) {
    	iOpenedTitle = title;
    	if (iOpened) iActivity.setTitle(iOpenedTitle);
    }

    public void setClosedTitle(String title) {
    	iClosedTitle = title;
    	if (! iOpened) iActivity.setTitle(iClosedTitle);
    }

    public interface OnSideBarStateChangedListener {
    	public void onSideBarStateChanged(boolean opened);
    }
}
