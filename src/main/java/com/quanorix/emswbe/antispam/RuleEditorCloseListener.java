/*
 * Close button handler that disables the editor's positive button first, then finishes the editor
 * activity.
 */
package com.quanorix.emswbe.antispam;

import android.view.View;

class RuleEditorCloseListener implements View.OnClickListener {
	final AntispamRuleEditorBase ruleEditor;
	RuleEditorCloseListener(final AntispamRuleEditorBase ruleEditor) {
		super();
		this.ruleEditor = ruleEditor;
	}
	public void onClick(View v) {
		this.ruleEditor.disablePositiveButton();
		this.ruleEditor.finishActivity();
	}
}
