/*
 * Ends the rule editor on a click by calling finish on the editor given at construction; the
 * clicked view itself is not used.
 */
package com.quanorix.emswbe.antispam;

import android.view.View;

class AntispamRuleEditorCloseListener implements
                                      View.OnClickListener {

    final AntispamRuleEditorBase myEditor;

    AntispamRuleEditorCloseListener(final AntispamRuleEditorBase editor) {
        myEditor = editor;
    }

    @Override
    public void onClick(final View v) {
        myEditor.finish();
    }

}
