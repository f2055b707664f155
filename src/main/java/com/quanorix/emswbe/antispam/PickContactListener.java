/*
 * Opens the system contact picker for the rule editor and logs entering and leaving the click
 * handler.
 */
package com.quanorix.emswbe.antispam;

import android.content.Intent;
import android.view.View;

import com.quanorix.emswbe.library.ProtectionFlags;

class PickContactListener implements View.OnClickListener {
	final AntispamRuleEditorBase ruleEditor;
	PickContactListener(final AntispamRuleEditorBase ruleEditor) {
		super();
		this.ruleEditor = ruleEditor;
	}
	public void onClick(View v) {
    	ProtectionFlags.getInstance().sendLog(2, 268435456, 0x3000300, "AntispamAddRuleDlg.View.onClick() += adding a Trusted friend from device contacts");
		Intent intentcontact = new Intent(Intent.ACTION_PICK);
		intentcontact.setType("vnd.android.cursor.dir/contact");
		// The picked contact returns to the rule editor's onActivityResult under request code
		// 2989. startActivityForResult returns at once, so the next log line runs before any
		// contact is picked.
		this.ruleEditor.startActivityForResult(intentcontact, 2989);
    	ProtectionFlags.getInstance().sendLog(2, 268435456, 0x3000300, "AntispamAddRuleDlg.View.onClick() -= finished adding contacts");
	}
}
