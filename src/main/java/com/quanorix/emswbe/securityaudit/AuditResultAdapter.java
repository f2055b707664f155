package com.quanorix.emswbe.securityaudit;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanorix.emswbe.R;
import com.quanorix.emswbe.securityaudit.audit.AuditDetail;
import com.quanorix.emswbe.securityaudit.audit.AuditResult;
import com.quanorix.emswbe.securityaudit.audit.AuditStatus;
import com.quanorix.emswbe.securityaudit.audit.Auditor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Shows audit results as a tree, one level at a time. The root level lists the rows of all
 * results; a row with children opens them, and goBack returns to the level above.
 */
public class AuditResultAdapter extends ArrayAdapter {

    final LayoutInflater inflater;
    final Context context;
    final int resourceId;

    /** The auditor whose results are shown. */
    Auditor myAuditor;

    /** The results of the root level. */
    List myResults;

    /** The levels above the shown one, the root first. */
    final List myParents;

    /** The results of the shown level. */
    List myLevel;

    public AuditResultAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
        inflater = LayoutInflater.from(context);
        this.context = context;
        resourceId = textViewResourceId;
        myResults = new ArrayList();
        myParents = new ArrayList();
        myLevel = myResults;
    }

    public void setAuditor(Auditor auditor) {
        myAuditor = auditor;
    }

    /**
     * Sets the root results; the root level is shown on the next refresh.
     */
    public void setResults(List results) {
        myResults = new ArrayList(results);
        myParents.clear();
        myLevel = myResults;
    }

    /**
     * Shows the given results from their root level. Null results are left out.
     */
    public void showResults(AuditResult[] results) {
        setResults(Arrays.asList(results));
        refresh();
    }

    /**
     * Opens the level of the given details.
     */
    public void showDetails(AuditResult details) {
        myParents.add(myLevel);
        myLevel = new ArrayList();
        myLevel.add(details);
        refresh();
    }

    public boolean isAtRoot() {
        return myParents.isEmpty();
    }

    /**
     * Returns to the level above; at the root nothing changes.
     */
    public void goBack() {
        if (!isAtRoot()) {
            myLevel = (List) myParents.remove(myParents.size() - 1);
            refresh();
        }
    }

    /**
     * Fills the list with the rows of the shown level.
     */
    public void refresh() {
        clear();
        for (int i = 0; i < myLevel.size(); i++) {
            AuditResult result = (AuditResult) myLevel.get(i);
            if (result != null && result.getItems() != null) {
                for (int j = 0; j < result.getItems().size(); j++) {
                    add(result.getItems().get(j));
                }
            }
        }
        notifyDataSetChanged();
    }

    private int getStatusIcon(AuditStatus status) {
        if (status == AuditStatus.ERROR)
            return R.drawable.icon_ongoing_err;
        else if (status == AuditStatus.WARNING)
            return R.drawable.icon_ongoing_warn;
        return R.drawable.icon_ongoing_ok;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view;

        if (convertView != null) {
            view = convertView;
        } else {
            view = inflater.inflate(resourceId, null);
        }

        AuditDetail detail = (AuditDetail) getItem(position);
        ImageView icon = (ImageView) view.findViewById(R.id.imageViewAuditResultIcon);
        TextView label = (TextView) view.findViewById(R.id.textViewAuditResultLabel);
        TextView value = (TextView) view.findViewById(R.id.textViewAuditResultValue);
        ImageView next = (ImageView) view.findViewById(R.id.imageViewNextIcon);

        label.setText(detail.getLabel());

        // Group rows show their status, detail rows their own icon if they have one.
        if (detail.getStatus() != null) {
            icon.setImageResource(getStatusIcon(detail.getStatus()));
            icon.setVisibility(View.VISIBLE);
        } else if (detail.getIcon() != null) {
            icon.setImageDrawable(detail.getIcon());
            icon.setVisibility(View.VISIBLE);
        } else {
            icon.setVisibility(View.GONE);
        }

        // The items pass the status colour of a detail row in its indent slot.
        if (detail.getValue() != null) {
            value.setText(Html.fromHtml(detail.getValue()));
            value.setTextColor(0xFF000000 | detail.getIndent());
            value.setVisibility(View.VISIBLE);
        } else {
            value.setVisibility(View.GONE);
        }

        next.setVisibility(detail.getChildren() != null ? View.VISIBLE : View.GONE);

        return view;
    }
}
