/*
 * Reacts to edits of the rule editor's phone field, but only after a number was filled in from
 * contacts: afterTextChanged is the only callback with a body, and it passes the new text to the
 * editor's GUI switcher.
 */
package com.quanorix.emswbe.antispam;

import android.text.Editable;
import android.text.TextWatcher;

import com.quanorix.emswbe.library.ContactNameFilter;

class PhoneInputWatcher implements TextWatcher {
	final AntispamRuleEditorBase ruleEditor;
	PhoneInputWatcher(final AntispamRuleEditorBase ruleEditor) {
		super();
		this.ruleEditor = ruleEditor;
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}
	@Override
	public void afterTextChanged(Editable s) {
		if (s != null && this.ruleEditor.myHasBeenAddedFromContacts) {
			ContactNameFilter filter = new ContactNameFilter(this.ruleEditor, s.toString());
			// The three switcher calls are chained with &&, so a false result skips the later
			// ones. Only when all three return true is the picked contact dropped, and the field
			// is then treated as typed input.
			boolean hide = this.ruleEditor.myGuiSwitcher.showView(filter, this.ruleEditor.myContact, this.ruleEditor.myPhoneInputLayout);
			hide = hide && this.ruleEditor.myGuiSwitcher.hideView(filter, this.ruleEditor.myContact, this.ruleEditor.myPhoneSelector);
			hide = hide && this.ruleEditor.myGuiSwitcher.hideView(filter, this.ruleEditor.myContact, this.ruleEditor.mySelectedPhonesLayout);
			if (hide) {
				this.ruleEditor.myContact = null;
				this.ruleEditor.myHasBeenAddedFromContacts = false;
			}
		}
		
	}
}
