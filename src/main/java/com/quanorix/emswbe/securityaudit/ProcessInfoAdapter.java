package com.quanorix.emswbe.securityaudit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanorix.emswbe.R;
import com.quanorix.emswbe.library.Tools;
import com.quanorix.emswbe.securityaudit.audit.ProcessInfo;

/**
 * Lists processes, services or tasks with icon, name and memory in use.
 */
public class ProcessInfoAdapter extends ArrayAdapter {

    final LayoutInflater inflater;
    final Context context;
    final int resourceId;

    public ProcessInfoAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
        inflater = LayoutInflater.from(context);
        this.context = context;
        resourceId = textViewResourceId;
    }

    /**
     * Replaces the shown entries.
     */
    public void setItems(ProcessInfo[] infos) {
        clear();
        for (int i = 0; i < infos.length; i++) {
            add(infos[i]);
        }
        notifyDataSetChanged();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view;

        if (convertView != null) {
            view = convertView;
        } else {
            view = inflater.inflate(resourceId, null);
        }

        ProcessInfo info = (ProcessInfo) getItem(position);
        ImageView icon = (ImageView) view.findViewById(R.id.imageViewProcessIcon);
        TextView name = (TextView) view.findViewById(R.id.textViewProcessName);
        TextView memory = (TextView) view.findViewById(R.id.textViewProcessMemory);
        if (info.getIcon() != null)
            icon.setImageBitmap(info.getIcon());
        else
            icon.setImageResource(R.drawable.icon_taskmgr);
        name.setText(info.getName());
        // PSS is in kilobytes; -1 when it could not be read.
        memory.setText(context.getString(R.string.SecurityAudit_TaskMgr_Memory,
                info.getMemoryPss() < 0 ? context.getString(R.string.SecurityAudit_AuditItem_Unknown)
                        : Tools.formatByteSize(1024L * info.getMemoryPss())));

        return view;
    }
}
