/*
 * Dialog click handler that re-enables the editor's positive button and then dismisses the dialog,
 * for any button, since the which argument is never read.
 */
package com.quanorix.emswbe.antispam;

import android.content.DialogInterface;

//Get a dialog positive button handler
class AntispamRuleEditorDialogClickListener implements DialogInterface.OnClickListener {

    final AntispamRuleEditorBase myEditor;

    AntispamRuleEditorDialogClickListener(final AntispamRuleEditorBase editor) {
        myEditor = editor;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        myEditor.enablePositiveButton();
        dialog.dismiss();
    }
}
