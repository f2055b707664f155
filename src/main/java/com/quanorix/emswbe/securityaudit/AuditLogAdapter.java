package com.quanorix.emswbe.securityaudit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quanorix.emswbe.R;
import com.quanorix.emswbe.securityaudit.audit.LogEntry;

/**
 * Lists stored audits by name and start date.
 */
public class AuditLogAdapter extends ArrayAdapter {

    final LayoutInflater inflater;
    final Context context;
    final int resourceId;

    public AuditLogAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
        inflater = LayoutInflater.from(context);
        this.context = context;
        resourceId = textViewResourceId;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view;

        if (convertView != null) {
            view = convertView;
        } else {
            view = inflater.inflate(resourceId, null);
        }

        TextView name = (TextView) view.findViewById(R.id.listViewItemNameText);
        TextView date = (TextView) view.findViewById(R.id.listViewItemDateText);
        name.setText(((LogEntry) getItem(position)).name);
        date.setText(((LogEntry) getItem(position)).date.toLocaleString());

        return view;
    }
}
