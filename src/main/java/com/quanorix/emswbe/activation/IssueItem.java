/*
 * Describes one issue listed by IssueAdapter and the action taken when it is chosen. execute
 * checks the fields in a fixed order and runs the first action found. A reminder shows its dialog,
 * a target class starts that activity, a title plus message shows a simple dialog, a URI is opened
 * with ACTION_VIEW, and otherwise a click listener is called. Each constructor here sets either a
 * reminder or a target class and leaves every other action field null.
 */
package com.quanorix.emswbe.activation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.quanorix.emswbe.R;
import com.quanorix.emswbe.activation.core.ActivationReminder;

public class IssueItem {
    private final String name;
    private final String description;
    private final Class targetClass;
    private final String dialogMessage;
    private final String dialogTitle;
    private final View.OnClickListener clickListener;
    private final Uri uri;
    private final ActivationReminder reminder;

    public IssueItem(String name, String description, ActivationReminder reminder) {
        this.name = name;
        this.description = description;
        this.targetClass = null;
        this.dialogMessage = null;
        this.dialogTitle = null;
        this.clickListener = null;
        this.uri = null;
        this.reminder = reminder;
    }

    public IssueItem(String name, String description, Class targetClass) {
        this.name = name;
        this.description = description;
        this.targetClass = targetClass;
        this.dialogMessage = null;
        this.dialogTitle = null;
        this.clickListener = null;
        this.uri = null;
        this.reminder = null;
    }

    /**
     * Shows dialog with specified title and message
     */
    private void showDialog(String title, String message, Activity activity) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.default_dialog1_layout, (ViewGroup) activity.findViewById(R.id.layoutDefaultDialog2));

        Button okButton = (Button) view.findViewById(R.id.buttonPositive);
        okButton.setText(R.string.Button_Ok);

        TextView dialogTitle = (TextView) view.findViewById(R.id.textViewDialogTitle);
        dialogTitle.setText(title);

        TextView dialogMessage = (TextView) view.findViewById(R.id.textViewMessage);
        dialogMessage.setText(message);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // The dialog is shown first, and its content is then replaced by the inflated view.
        AlertDialog dialog = builder.show();

        dialog.setContentView(view);

        Window win = activity.getWindow();
        if (win != null) {
            // The dialog is made 40 pixels narrower than the display, so a 720-pixel display gives
            // a width of 680. The OK button gets its dismiss listener only when the activity has a
            // window.
            int width = win.getWindowManager().getDefaultDisplay().getWidth() - 40;
            dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);

            // OnClickListener implementation
            okButton.setOnClickListener(new DialogDismissListener(this, dialog));
        }
    }

    /**
     * Opens specified URI by starting ACTION.VIEW activity
     */
    private void openUri(Activity activity) {
        // startActivity throws ActivityNotFoundException when no app can view the URI, and nothing
        // here catches it.
        Intent viewIntent = new Intent(Intent.ACTION_VIEW, uri);
        activity.startActivity(viewIntent);
    }

    public String getName() {
        return name;
    }

    public void execute(Activity activity) {
        // Only the first matching branch runs, so an item with a reminder never starts an activity
        // or opens a URI.
        if (reminder != null)
            reminder.showDialog();
        else if (targetClass != null) {
            Intent intent = new Intent(activity, targetClass);
            activity.startActivity(intent);
        } else if (dialogTitle != null && dialogMessage != null) {
            showDialog(dialogTitle, dialogMessage, activity);
        } else if (uri != null) {
            openUri(activity);
        } else if (clickListener != null) {
            // The listener is called with a null view rather than a real clicked view.
            clickListener.onClick(null);
        }
    }

    public String getDescription() {
        return description;
    }
}
