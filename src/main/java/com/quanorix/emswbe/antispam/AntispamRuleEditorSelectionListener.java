/*
 * Keeps the selection flags in the editor's myAllPhones in step with a multi-selection list: it
 * first shows the new selection, then rebuilds every flag from it.
 */
package com.quanorix.emswbe.antispam;

import com.quanorix.emswbe.library.Pair;
import com.quanorix.emswbe.library.gui.MultipleSelectionListener;

import java.util.List;

class AntispamRuleEditorSelectionListener implements
                                         MultipleSelectionListener {

    final AntispamRuleEditorBase myEditor;

    AntispamRuleEditorSelectionListener(final AntispamRuleEditorBase editor) {
        myEditor = editor;
    }

    @Override
    public void onMultipleSelectionChanged(final List selectedPhones) {
        myEditor.showSelectedPhones(selectedPhones);
        // All flags are cleared first, so phones dropped from the selection end up false; an empty
        // selection clears every flag.
        for (int i = 0; i < myEditor.myAllPhones.size(); i++) {
            ((Pair) myEditor.myAllPhones.get(i)).first = false;
        }
        for (int i = 0; i < myEditor.myAllPhones.size(); i++) {
            for (int j = 0; j < selectedPhones.size(); j++) {
                // Matches by number string, comparing the selected item's second with the inner
                // pair's second of each stored phone; every stored duplicate of a selected number
                // gets flagged.
                if (((String) ((Pair) selectedPhones.get(j)).second).equals(
                        ((Pair) ((Pair) myEditor.myAllPhones.get(i)).second).second)) {
                    ((Pair) myEditor.myAllPhones.get(i)).first = true;
                }
            }
        }
    }
}
