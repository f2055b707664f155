/*
 * ArrayAdapter that draws each entry as a row with a name, a formatted date and a visible next
 * icon. It reuses a recycled row whenever Android supplies one.
 */
package com.quanorix.emswbe.antivirus;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanorix.emswbe.R;

import java.util.ArrayList;
import java.util.Date;

public class ScanLogAdapter extends ArrayAdapter {

    final LayoutInflater inflater;
    final Context context;
    final int resourceId;

    public ScanLogAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
        inflater = LayoutInflater.from(context);
        this.context = context;
        resourceId = textViewResourceId;

    }

    /**
     * Appends the items one by one, in list order.
     */
    public void addItems(ArrayList arrayList) {
        int size = arrayList.size();
        for (int i = 0; i < size; i++) {
            add(arrayList.get(i));
        }
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view;

        // A recycled row is reused instead of inflating a new one. The row must come from the same
        // layout, because the three ids are looked up in it.
        if (convertView != null) {
            view = convertView;
        } else {
            view = inflater.inflate(resourceId, null);
        }

        TextView name = (TextView) view.findViewById(R.id.listViewItemNameText);
        TextView date = (TextView) view.findViewById(R.id.listViewItemDateText);
        ImageView icon = (ImageView) view.findViewById(R.id.imageViewNextIcon);
        icon.setVisibility(View.VISIBLE);
        // Items are cast to QuarantineItem, so only those may be added. Their date is a
        // millisecond value shown through Date.toLocaleString.
        name.setText(((QuarantineItem) getItem(position)).name);
        date.setText((new Date(((QuarantineItem) getItem(position)).date)).toLocaleString());

        return view;
    }
}
