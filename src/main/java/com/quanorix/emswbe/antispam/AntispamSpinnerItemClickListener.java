/*
 * Handles a click in a RightSpinner's item list. It copies the clicked item's text into the
 * spinner's selected-text view, colours it, selects that position and then calls dismiss on the
 * spinner.
 */
package com.quanorix.emswbe.antispam;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.quanorix.emswbe.R;
import com.quanorix.emswbe.library.gui.RightSpinner;

public class AntispamSpinnerItemClickListener implements AdapterView.OnItemClickListener {

    final AntispamRuleEditorBase myEditor;
    RightSpinner spinner;
    Context context;

    public AntispamSpinnerItemClickListener(
            final AntispamRuleEditorBase editor, final Context mContext,
            final RightSpinner mSpinner) {
        myEditor = editor;
        spinner = mSpinner;
        context = mContext;
    }

    @Override
    public void onItemClick(AdapterView arg0, View arg1, int position,
                            long id) {
        // The shown label is the item's toString, so the adapter's items decide which text
        // appears.
        String selectedSpinnerString = arg0.getItemAtPosition(position).toString();
        spinner.getMySelected().setText(selectedSpinnerString);
        // the first item is shown in red, all others in green
        if (position != 0) {
            spinner.setTextColor(context.getResources().getColor(R.color.dark_green));
            // Both branches select the clicked position; only the text colour depends on whether
            // the first entry was picked.
            spinner.setSelection(position);
        } else {
            spinner.setTextColor(context.getResources().getColor(R.color.dark_red));
            spinner.setSelection(position);
        }
        spinner.dismiss();
    }
}
