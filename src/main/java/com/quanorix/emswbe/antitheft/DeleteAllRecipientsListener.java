/*
 * Dialog button handler that empties the recipient collection screen. It clears the selection in
 * the recipients holder, empties the adapter and flags the activity as changed.
 */
package com.quanorix.emswbe.antitheft;

import android.content.DialogInterface;

import com.quanorix.emswbe.library.ProtectionFlags;

class DeleteAllRecipientsListener implements DialogInterface.OnClickListener
{
	final RecipientCollectionActivity activity;
	
	DeleteAllRecipientsListener(RecipientCollectionActivity self)
	{
		activity = self;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) 
	{		
		try
		{
			activity.myRecipientsHolder.clearSelection();												
			activity.myRecipientAdapter.clear();
			
			// Set only after both clears succeed, so if either one throws, the flag keeps its
			// earlier value.
			activity.myChangesWereMade = true;
		}
		catch (Exception e) 
    	{
			// A failure is reported through ProtectionFlags twice, once with the message and once
			// with the stack trace text, and is then printed locally.
			ProtectionFlags.getInstance().sendLog(4, -1073741824, 50332928,
    				"AlertRecipientsActivity.showDeleteAllDialog().catch+=" + e.getMessage());
    		ProtectionFlags.getInstance().sendLog(4, -1073741824, 50332928,
    				"AlertRecipientsActivity.showDeleteAllDialog().printStackTrace+=" + ProtectionFlags.stackTraceToString(e.getStackTrace()));
			e.printStackTrace();
		}													
	}

}
