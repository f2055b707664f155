/*
 * Shows the saved alert recipients in a list and lets the user add, edit and delete them.
 * initActivity binds a RecipientStore selection, a UniqueItemList over its items and a
 * RecipientAdapter to the list view. fillListView loads the stored selection into the adapter, and
 * each regain of window focus refills the adapter from the holder's items. Adding and editing
 * start other activities, while deletes go through confirmation dialogs whose listeners receive
 * this activity. The static myChangesWereMade flag, set here or by the add screen, makes onPause
 * save the selection and refresh the security status.
 */
package com.quanorix.emswbe.antitheft;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.quanorix.emswbe.EmsApplication;
import com.quanorix.emswbe.LogFile;
import com.quanorix.emswbe.R;
import com.quanorix.emswbe.antitheft.sms.RecipientStore;
import com.quanorix.emswbe.library.FeatureChecker;
import com.quanorix.emswbe.library.ListSelection;
import com.quanorix.emswbe.library.MutableItemList;
import com.quanorix.emswbe.library.ProtectionFlags;
import com.quanorix.emswbe.library.SecurityStatusChecker;
import com.quanorix.emswbe.library.UniqueItemList;
import com.quanorix.emswbe.library.gui.AutoResizeTextView;
import com.quanorix.emswbe.library.gui.NotificationActivity;

public class RecipientCollectionActivity extends NotificationActivity {
    /**
     * Intent extra key under which onEditReceipentButtonClicked puts the selected adapter
     * position.
     */
    public static final String RECIPIENT_INDEX = "SELECTED_RECIPIENT_INDEX";
    public static final String EDIT_RECIPIENT = "EDIT_RECIPIENT";
    static final String RECIPIENT_LIST_KEY = "RECIPIENT_LIST";
    RecipientAdapter myRecipientAdapter;
    ListView myRecipientList;
    ListSelection myRecipientsHolder;
    /**
     * Static, so other screens such as RecipientAddActivity can mark changes for saving. onPause
     * clears it once saving and the status refresh return without throwing, even if saveSelection
     * reported failure.
     */
    public static boolean myChangesWereMade = false;
    MutableItemList myCollOperations;
    final int PICK_CONTACT = 0xdead;
    AutoResizeTextView myAutoResizeTextView;

    /**
     * Must run after myRecipientList has been found, because it sets the adapter and the click and
     * long-click listeners on that view. Returns false when any step throws, leaving the later
     * fields unset.
     */
    protected boolean initActivity() {
        try {
            myRecipientsHolder = RecipientStore.getInstance(this);
            // Built over the list returned by the holder's getSelectedItems, so uniqueness checks
            // compare against the stored recipients.
            myCollOperations = new UniqueItemList(myRecipientsHolder.getSelectedItems(), this);

            myRecipientAdapter = new RecipientAdapter(this, R.layout.listview_recipient_item);
            myRecipientList.setAdapter(myRecipientAdapter);
            myRecipientList.setEnabled(true);

            myRecipientList.setOnItemClickListener(new RecipientItemClickListener(this));
            myRecipientList.setOnItemLongClickListener(new RecipientItemLongClickListener(this));
            return true;
        } catch (Exception e) {
            if (LogFile.loggingEnabled) {
                e.printStackTrace();
            }
            return false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // requestWindowFeature must come before setContentView; Android throws if a feature is
            // requested after content has been added.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.antitheft_alertrecepients_layout);
            myAutoResizeTextView = (AutoResizeTextView) findViewById(R.id.textViewMenuHeader);
            // While feature check 3 is active, the header text is replaced with another string
            // resource.
            if (FeatureChecker.isFeatureActive(3)) {
                String newText = getResources().getString(R.string.ERA_Antitheft_Menu_AlertRecipients);
                myAutoResizeTextView.setText(newText);
            }
            myRecipientList = (ListView) findViewById(R.id.recepientsListView);

            // The actual initialization is here
            initActivity();

            // A null adapter means the first initActivity threw before creating it, so
            // initialization is tried once more. If that also fails, fillListView throws on the
            // null adapter and the catch below logs the exception.
            if (myRecipientAdapter != null) {
                fillListView();
            } else {
                initActivity();
                fillListView();
            }
        } catch (Exception e) {
            ProtectionFlags.getInstance().sendLog(4, -1073741824, 50332928,
                    "AlertRecipientsActivity.onCreate().catch+=" + e.getMessage());
            ProtectionFlags.getInstance().sendLog(4, -1073741824, 50332928,
                    "AlertRecipientsActivity.onCreate().printStackTrace+=" + ProtectionFlags.stackTraceToString(e.getStackTrace()));
            Log.d("EMS_GUI", String.valueOf(e.getMessage()));
        }

    }

    private void fillListView() {
        // The adapter is cleared first, so a failed or skipped load leaves an empty list instead
        // of stale rows. loadSelection(true) must succeed before the holder's items replace the
        // adapter contents.
        myRecipientAdapter.clear();

        // load and display the already existing recipients
        if (myRecipientsHolder != null && myRecipientsHolder.loadSelection(true)) {
            myRecipientAdapter.replaceItems(myRecipientsHolder.getSelectedItems());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = new MenuInflater(this);
        inflater.inflate(R.menu.antitheft_alertrecipients_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Show a dialog asking users what to do with the selected item (edit, delete)
     */
    final void showAskActionDialog() {
        LayoutInflater LInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogContent = LInflater.inflate(R.layout.antivirus_actionselector_dialog, (ViewGroup) findViewById(R.id.layoutActionSelector));

        Button btnEdit = (Button) dialogContent.findViewById(R.id.editReceipentButton);
        btnEdit.setText(R.string.Antispam_Button_EditRule);

        Button btnDelete = (Button) dialogContent.findViewById(R.id.deleteReceipentButton);
        btnDelete.setText(R.string.Antispam_Button_DeleteRule);

        TextView txtDialogTitle = (TextView) dialogContent.findViewById(R.id.textViewDialogTitle);

        AlertDialog.Builder ad = new AlertDialog.Builder(this);

        // The builder's empty dialog is shown first, and its content is then replaced with the
        // inflated action layout.
        AlertDialog dialogWindow = ad.show();
        dialogWindow.setContentView(dialogContent);

        Window wd = getWindow(); // we need to get the original window for parameter
        if (wd != null) {
            // The dialog is widened to the display width minus 40 pixels; for example, on a
            // 480-pixel display it becomes 440 wide. The title and button listeners are set only
            // when the activity window exists.
            int displayWidth = wd.getWindowManager().getDefaultDisplay().getWidth();
            dialogWindow.getWindow().setLayout(displayWidth - 40, WindowManager.LayoutParams.WRAP_CONTENT);

            // Calls getDisplayName directly on the adapter's selected item, so a recipient must be
            // selected before this dialog opens.
            txtDialogTitle.setText(myRecipientAdapter.getSelectedItem().getDisplayName(this));

            // Set the custom listeners
            btnEdit.setOnClickListener(new EditRecipientClickListener(this, dialogWindow, btnEdit));
            btnDelete.setOnClickListener(new DeleteRecipientClickListener(this, dialogWindow));
        }
    }

    private void showDeleteAllDialog() {
        int titleString = R.string.Antitheft_RecipientDeleteAllDialog_Title;
        int messageString = R.string.Antitheft_RecipientDeleteAllDialog_Text;
        // While feature check 3 is active, alternate title and message strings are used. Yes hands
        // off to DeleteAllRecipientsListener and No to DismissDialogListener.
        if (FeatureChecker.isFeatureActive(3)) {
            titleString = R.string.ERA_Antitheft_RecipientDeleteAllDialog_Title;
            messageString = R.string.ERA_Antitheft_RecipientDeleteAllDialog_Text;
        }
        new AlertDialog.Builder(this).setTitle(titleString).setMessage(messageString).setPositiveButton(R.string.Button_Yes, new DeleteAllRecipientsListener(this))
                .setNegativeButton(R.string.Button_No, new DismissDialogListener(this)).show();
    }

    final void showDeleteSelectedDialog() {
        // Does nothing when no row is selected. The position is captured now, so the Yes listener
        // acts on the row that was selected when the dialog opened.
        if (myRecipientAdapter.getSelectedPosition() != AdapterView.INVALID_POSITION) {
            int selectedPosition = myRecipientAdapter.getSelectedPosition();
            int messageString = R.string.Antitheft_DeleteSelectedRecipientDialog_Text;
            if (FeatureChecker.isFeatureActive(3)) {
                messageString = R.string.ERA_Antitheft_DeleteSelectedRecipientDialog_Text;
            }

            new AlertDialog.Builder(this).setTitle(R.string.Antitheft_DeleteSelectedRecipientDialog_Title).setMessage(messageString)
                    .setPositiveButton(R.string.Button_Yes, new DeleteRecipientListener(this, selectedPosition))
                    .setNegativeButton(R.string.Button_No, new DeleteSelectedCancelListener(this)).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the delete-all item gets special handling here; every item still goes on to the
        // superclass.
        switch (item.getItemId()) {
        case R.id.Antitheft_Menu_DeleteAll:
            showDeleteAllDialog();
            break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Refills from the holder's current items without calling loadSelection, so the list
        // reflects in-memory changes each time this window regains focus, for example after
        // returning from the add screen.
        if (hasFocus) {
            if (myRecipientAdapter != null) {
                // replace all the items in the adapter
                myRecipientAdapter.clear();
                myRecipientAdapter.replaceItems(myRecipientsHolder.getSelectedItems());
            }
        }
    }

    /**
     * Opens the screen for adding a new recipient
     * */
    public void onAddReceipentButtonClicked(View view) {
        try {
            // Opens the add screen with no action or extras, unlike the edit path, which passes
            // the selected position.
            final Intent phonebookIntent = new Intent(this, RecipientAddActivity.class);

            startActivity(phonebookIntent);
        } catch (Exception e) {
            ProtectionFlags.getInstance().sendLog(4, -1073741824, 50332928,
                    "AlertRecipientsActivity.onAddReceipentButtonClicked().catch+=" + e.getMessage());
            ProtectionFlags.getInstance().sendLog(4, -1073741824, 50332928,
                    "AlertRecipientsActivity.onAddReceipentButtonClicked().printStackTrace+=" + ProtectionFlags.stackTraceToString(e.getStackTrace()));
            e.printStackTrace();
        }
    }

    /**
     * Delete the selected item from the recipient list
     * 
     * @param view
     */
    public void onDeleteReceipentButtonClicked(View view) {
        // delete item from the list
        if (myRecipientAdapter.getCount() > 0)
            showDeleteSelectedDialog();
    }

    /**
     * Edit the selected recipient
     * 
     * @param view
     */
    public void onEditReceipentButtonClicked(View view) {
        // The edit screen receives the EDIT_RECIPIENT action and the selected position, which can
        // be AdapterView.INVALID_POSITION when no row is selected.
        final Intent recipientEditIntent = new Intent(this, RecipientEditActivity.class);

        recipientEditIntent.setAction(EDIT_RECIPIENT);
        recipientEditIntent.putExtra(RECIPIENT_INDEX, myRecipientAdapter.getSelectedPosition());

        startActivity(recipientEditIntent);
    }

    @Override
    public void onStart() {
        super.onStart();

        try {
            // Two log entries are sent back to back; the catch runs only if sendLog itself throws.
            ProtectionFlags.getInstance().sendLog(4, 268435456, 50332928, "AlertRecipientsActivity.onStart()+=Starting");
            ProtectionFlags.getInstance().sendLog(4, 268435456, 50332928, "AlertRecipientsActivity.onStart()+=OK");
        } catch (Exception e) {
            ProtectionFlags.getInstance().sendLog(4, -1073741824, 50332928,
                    "AlertRecipientsActivity.onStart().catch+=" + e.getMessage());
            ProtectionFlags.getInstance().sendLog(4, -1073741824, 50332928,
                    "AlertRecipientsActivity.onStart().printStackTrace+=" + ProtectionFlags.stackTraceToString(e.getStackTrace()));
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        boolean ioError = false;

        // The superclass is paused first, then any pending changes are written.
        super.onPause();

        if (myChangesWereMade) {
            try {
                // A false result from saveSelection and any exception are both treated as an IO
                // error and lead to one log entry below.
                ioError = !myRecipientsHolder.saveSelection();
                // load security status information
                SecurityStatusChecker.getInstance((EmsApplication) getApplication()).getSecurityStatus();

                myChangesWereMade = false;
            } catch (Exception e) {
                if (LogFile.loggingEnabled)
                    e.printStackTrace();
                ioError = true;
            }
            if (ioError) {
                ProtectionFlags.getInstance().sendLog(4, Integer.MIN_VALUE, 50332928,
                        "RecipientsCollectionActivity.onPause() += an IO error occured while writing Recipients to file");
            }
        }
    }

    /**
     * Shows an error dialog with the given title and message
     * */
    protected void showErrorDialog(int title, int message) {

        // The content is inflated and filled before the dialog exists. Only showing and sizing are
        // inside the try, which catches BadTokenException, the error Android raises when the
        // activity's window token is no longer valid.
        LayoutInflater LInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogContent = LInflater.inflate(R.layout.default_dialog1_layout, (ViewGroup) findViewById(R.id.layoutDefaultDialog2));

        Button btnOK = (Button) dialogContent.findViewById(R.id.buttonPositive);
        btnOK.setText(R.string.Button_Ok);

        TextView txtDialogTitle = (TextView) dialogContent.findViewById(R.id.textViewDialogTitle);
        txtDialogTitle.setText(title);

        TextView txtDialogText = (TextView) dialogContent.findViewById(R.id.textViewMessage);
        txtDialogText.setText(message);

        try {
            AlertDialog.Builder ad = new AlertDialog.Builder(this);

            AlertDialog dialogWindow = ad.show();
            dialogWindow.setContentView(dialogContent);

            Window wd = getWindow(); // we need to get the original window for parameter
            if (wd != null) {
                int displayWidth = wd.getWindowManager().getDefaultDisplay().getWidth();
                // Uses the same rule as the action dialog: display width minus 40 pixels, with the
                // height wrapping the content.
                dialogWindow.getWindow().setLayout(displayWidth - 40, WindowManager.LayoutParams.WRAP_CONTENT);

                // The OK button gets its dismiss listener only when the activity window exists.
                btnOK.setOnClickListener(new DismissIfShowingListener(this, dialogWindow));
            }

        } catch (android.view.WindowManager.BadTokenException e) {
            ProtectionFlags.getInstance().sendLog(4, -1073741824, 50332928,
                    "AlertRecipientsActivity.showErrorDialog().catch+=" + e.getMessage());
            ProtectionFlags.getInstance().sendLog(4, -1073741824, 50332928,
                    "AlertRecipientsActivity.showErrorDialog().printStackTrace+=" + ProtectionFlags.stackTraceToString(e.getStackTrace()));
            e.printStackTrace();
        }
    }

}
