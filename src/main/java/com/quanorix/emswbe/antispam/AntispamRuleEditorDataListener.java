/*
 * Fills a SelectableListView just before it starts, from the editor's myAllPhones. The list data
 * comes from compatibilityConverter, and the items shown as already selected come from
 * filterPhones, both run over the same phone list.
 */
package com.quanorix.emswbe.antispam;

import com.quanorix.emswbe.library.SelectableListView;
import com.quanorix.emswbe.library.gui.InitBeforeStartListener;

class AntispamRuleEditorDataListener implements
                                     InitBeforeStartListener {

    final AntispamRuleEditorBase myEditor;

    AntispamRuleEditorDataListener(final AntispamRuleEditorBase editor) {
        myEditor = editor;
    }

    @Override
    public void onInitBeforeStart(final SelectableListView listView) {
        listView.setData(myEditor.compatibilityConverter(myEditor.myAllPhones));
        listView.setSelectedItems(myEditor.filterPhones(myEditor.myAllPhones));
    }
}
