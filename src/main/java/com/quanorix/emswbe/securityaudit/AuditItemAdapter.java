package com.quanorix.emswbe.securityaudit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.quanorix.emswbe.R;
import com.quanorix.emswbe.securityaudit.audit.AuditItem;

import java.util.ArrayList;

/**
 * Lists the audit items with their enabled state.
 */
public class AuditItemAdapter extends BaseAdapter {

    final LayoutInflater inflater;
    final Context context;
    final int resourceId;

    /** The audit items, in the auditor's order. */
    ArrayList myItems;

    public AuditItemAdapter(Context context, int textViewResourceId) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        resourceId = textViewResourceId;
        myItems = new ArrayList();
    }

    /**
     * Keeps the given list itself, so enabling an item here changes it for its owner too.
     */
    public void setItems(ArrayList items) {
        myItems = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return myItems.size();
    }

    @Override
    public Object getItem(int position) {
        return myItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;

        if (convertView != null) {
            view = convertView;
        } else {
            view = inflater.inflate(resourceId, null);
        }

        AuditItem item = (AuditItem) getItem(position);
        TextView title = (TextView) view.findViewById(R.id.textViewAuditItemTitle);
        TextView description = (TextView) view.findViewById(R.id.textViewAuditItemDescription);
        CheckBox enabled = (CheckBox) view.findViewById(R.id.checkBoxAuditItem);
        title.setText(item.getTitle());
        description.setText(item.getDescription());
        enabled.setChecked(item.isEnabled());

        return view;
    }
}
