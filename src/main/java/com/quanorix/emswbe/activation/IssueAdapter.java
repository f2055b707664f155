/*
 * Renders each IssueItem as a list row, showing its name and, in dark red, its description. Items
 * are added through the inherited ArrayAdapter methods and must be IssueItem instances, because
 * getView casts them.
 */
package com.quanorix.emswbe.activation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quanorix.emswbe.R;

/**
 * Adapter displaying {@link IssueItem} entries.
 */
public class IssueAdapter extends ArrayAdapter {

    private final LayoutInflater inflater;

    public IssueAdapter(Context context) {
        super(context, R.layout.listview_issue_item);
        this.inflater = LayoutInflater.from(getContext());
    }

    @Override
    public View getView(int index, View view, ViewGroup parent) {

        // A recycled row is reused as it is; only new rows are inflated and made non-clickable,
        // and both kinds get their text set below.
        if (view == null) {
            view = inflater.inflate(R.layout.listview_issue_item, null);
            view.setClickable(false);
        }

        TextView nameView = (TextView) view.findViewById(R.id.textViewName);
        TextView descView = (TextView) view.findViewById(R.id.textViewDescription);

        nameView.setText(((IssueItem) getItem(index)).getName());
        descView.setText(((IssueItem) getItem(index)).getDescription());
        descView.setTextColor(getContext().getResources().getColor(R.color.dark_red));

        return view;
    }
}
