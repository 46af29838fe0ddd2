/*
 * Handles messages only while an owner Context is set and drops them otherwise, so delayed
 * messages that arrive after the owner is gone do nothing. Owner changes and handling are
 * synchronized on the handler. Subclasses override the hooks for handling and for owner changes.
 */
package com.briravex.utilities;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

public class EnhancedHandler extends Handler {
	private Context iOwner = null;
	
    protected void onHandleMessage(Message message) {}
    
    protected Context getOwner() { return iOwner; }
    
    public boolean hasOwner() { return iOwner != null; }
    public boolean isOrphan() { return ! hasOwner(); }
    
    @Override
    public synchronized void handleMessage(Message message) {
    	if (iOwner != null) onHandleMessage(message);
    }

    protected void onOwnerAssigned() {}
    
    public synchronized void setOwner(Context owner) {
    	iOwner = owner;
        onOwnerAssigned();
    }

    protected void onOwnerUnassigned() {}
    
    public synchronized void unsetOwner(Context owner) {
    	// Only the current owner can unset itself, so a late call from an old owner doesn't clear
    	// a newer one.
    	if (iOwner == owner) {
	    	iOwner = null;
	        onOwnerUnassigned();
    	}
    }
    
    protected void removeMessages(int[] what) {
    	if (what != null) for (int number : what) removeMessages(number);
    }
}
