/*
 * Confirm handler for deleting one recipient: it removes the entry at the stored position from the
 * collection operations, drops the adapter's selected row and marks the activity as changed.
 */
package com.quanorix.emswbe.antitheft;

import android.content.DialogInterface;

class DeleteRecipientListener implements DialogInterface.OnClickListener {

	final RecipientCollectionActivity activity;
	final int position;

	DeleteRecipientListener(RecipientCollectionActivity self, int position) {
		activity = self;
		this.position = position;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		activity.myCollOperations.removeAt(position);
		// This removes the adapter's selected row, not the stored position, so the two must refer
		// to the same recipient.
		activity.myRecipientAdapter.removeSelected();

		activity.myChangesWereMade = true;
	}
}
