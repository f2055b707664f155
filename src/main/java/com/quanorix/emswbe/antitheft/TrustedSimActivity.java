/*
 * Lets the user keep a list of trusted SIM records, shown through a SimAccountAdapter, and
 * exchanges that list with AntitheftService over Messenger messages. onStart binds to the service
 * through TrustedSimConnection. requestSimData asks for the stored list with myMessenger as the
 * reply target, so answers reach ReplyHandler. On destroy the list is sent back in a save message
 * while the service messenger is still set, and the activity then sends an unregister message and
 * unbinds. Add, edit and delete run through dialogs built here, and their listener classes get
 * this activity so they can act on the adapter. mySimInDevice holds the current device's SIM
 * record, read once in onCreate, so the add flow can offer it.
 */
package com.quanorix.emswbe.antitheft;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quanorix.emswbe.EmsApplication;
import com.quanorix.emswbe.LogFile;
import com.quanorix.emswbe.R;
import com.quanorix.emswbe.antitheft.services.AntitheftService;
import com.quanorix.emswbe.antitheft.sms.ActivationDataCollector;
import com.quanorix.emswbe.antitheft.sms.ImeiImsiRecord;
import com.quanorix.emswbe.library.ProtectionFlags;
import com.quanorix.emswbe.library.SecurityStatusChecker;

public class TrustedSimActivity extends Activity
{
    private static final String LOCAL_TAG = "_TrustedSimActivity";
    /**
     * Set to true by notInListAlready when the device has no SIM record. When true, the add button
     * goes straight to manual input.
     */
    boolean           mySimInDeviceAdded = false;
    int               mySimInDeviceIndex = -1;
    ImeiImsiRecord    mySimInDevice;
    ListView          mySimsList;
    SimAccountAdapter myListViewItemAdapter;
    /**
     * Stays null until the service connection assigns it. onDestroy and doUnbindService check it,
     * but requestSimData and saveSimList send on it directly and fall into their catch blocks if
     * it is null.
     */
    Messenger         myService          = null;
    private boolean   myIsBound;
    /**
     * When true, requestSimData sends no request. The value comes only from the saved-instance
     * bundle under RESTORING_STATE_KEY.
     */
    private boolean   myRestoringState;
    
    private final String         RESTORING_STATE_KEY = "ANTITHEFT_TRUSTEDSIM_ACTIVITY_RESTORE";
    
    /**
     * Used as replyTo on the data request, so the service's reply is handled by ReplyHandler with
     * a reference to this activity.
     */
    final Messenger myMessenger = new Messenger(new ReplyHandler(this));
    
    private ServiceConnection    myConnection        = new TrustedSimConnection(this);
    
    /**
     * Returns false only when the device SIM record exists and the adapter already contains it. A
     * null record returns true and also sets mySimInDeviceAdded. For example, with no SIM the add
     * button gets true with the flag set, and it opens the manual input dialog.
     */
    private boolean notInListAlready()
    {
        // check if SIM is already in list
        boolean added = true;
        
        if (mySimInDevice == null)
            mySimInDeviceAdded = true;
        else if (myListViewItemAdapter.containsItem(mySimInDevice))
            added = false;
        
        return added;
    }
    
    private void saveSimList()
    {
        try
        {
            // The adapter's item collection travels as msg.obj. No replyTo is set, so the service
            // has no messenger to answer on.
            Message msg = Message.obtain(null, 720878);
            msg.obj = myListViewItemAdapter.getItems();
            msg.replyTo = null;
            myService.send(msg);
        }
        catch (Exception ex)
        {
            // Any failure, including a null myService, is logged remotely and then shown to the
            // user as a service error dialog.
            ProtectionFlags.getInstance().sendLog(4, -1073741824, 50332928,
                    "TrustedSimActivity.saveSimList().catch+=" + ex.getMessage());
            ProtectionFlags.getInstance().sendLog(4,
                    -1073741824,
                    50332928,
                    "TrustedSimActivity.saveSimList().printStackTrace+=" + ProtectionFlags.stackTraceToString(ex.getStackTrace()));
            if (LogFile.loggingEnabled)
                ex.printStackTrace();
            showCommunicationErrorDialog();
        }
    }
    
    /**
     * Reuses the action-selector layout and relabels its two buttons as edit and delete. The
     * dialog is shown first and then given this layout as its content.
     */
    final void showAskActionDialog()
    {
        
        LayoutInflater infalter = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = infalter.inflate(R.layout.antivirus_actionselector_dialog, (ViewGroup) findViewById(R.id.layoutActionSelector));
        
        Button btnEdit = (Button) layout.findViewById(R.id.editReceipentButton);
        btnEdit.setText(R.string.Antispam_Button_EditRule);
        
        Button btnDelete = (Button) layout.findViewById(R.id.deleteReceipentButton);
        btnDelete.setText(R.string.Antispam_Button_DeleteRule);
        
        TextView tvTitle = (TextView) layout.findViewById(R.id.textViewDialogTitle);
        
        AlertDialog dialog = new AlertDialog.Builder(this).show();
        dialog.setContentView(layout);
        
        Window window = getWindow();
        
        // Without an activity window the method returns before the size and the click listeners
        // are set.
        if (window == null)
            return;
        
        Display display = window.getWindowManager().getDefaultDisplay();
        
        // The dialog spans the screen width less 40 pixels, so a 480-pixel display gives 440.
        dialog.getWindow().setLayout((display.getWidth() - 40), WindowManager.LayoutParams.WRAP_CONTENT);
        
        // The title shows the selected record's alias only when the adapter has a selection.
        // Otherwise it keeps the layout's default text.
        if (myListViewItemAdapter != null && myListViewItemAdapter.getSelectedItem() != null)
            tvTitle.setText(myListViewItemAdapter.getSelectedItem().getAlias());
        
        btnEdit.setOnClickListener(new EditRuleListener(this, dialog));
        btnDelete.setOnClickListener(new DeleteRuleListener(this, dialog));
    }
    
    /**
     * Built from the same action-selector layout as the edit/delete dialog. Here the two buttons
     * mean "add the current SIM" and "enter data by hand".
     */
    private void showAskOptionDialog()
    {
        
        LayoutInflater infalter = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = infalter.inflate(R.layout.antivirus_actionselector_dialog, (ViewGroup) findViewById(R.id.layoutActionSelector));
        
        Button btnAddCurrent = (Button) layout.findViewById(R.id.editReceipentButton);
        btnAddCurrent.setText(R.string.Antitheft_DialogOption_AddCurrent);
        
        Button btnAddManualy = (Button) layout.findViewById(R.id.deleteReceipentButton);
        btnAddManualy.setText(R.string.Antitheft_DialogOption_ProvideData);
        
        TextView tvTitle = (TextView) layout.findViewById(R.id.textViewDialogTitle);
        
        AlertDialog dialog = new AlertDialog.Builder(this).show();
        dialog.setContentView(layout);
        
        Window window = getWindow();
        
        if (window == null)
            return;
        
        Display display = window.getWindowManager().getDefaultDisplay();
        
        dialog.getWindow().setLayout((display.getWidth() - 40), WindowManager.LayoutParams.WRAP_CONTENT);
        
        tvTitle.setText(getResources().getString(R.string.Antitheft_DialogOption_Title));
        
        btnAddCurrent.setOnClickListener(new AddCurrentListener(this, dialog));
        btnAddManualy.setOnClickListener(new ProvideDataListener(this, dialog));
    }
    
    private void showCommunicationErrorDialog()
    {
        // Its only button is a neutral OK that CommunicationErrorOkListener handles. The same
        // dialog is shown for failures in saving the list and in requesting SIM data.
        AlertDialog okDialog = new AlertDialog.Builder(this)
                .setMessage((getResources().getString(R.string.Antitheft_AlertDialog_ServiceError)))
                .setTitle(R.string.Antitheft_AlertDialog_ServiceError_Title)
                .setNeutralButton(R.string.Button_Ok, new CommunicationErrorOkListener(this)).show();
    }
    
    private void showDeleteAllDialog()
    {
        // A stock AlertDialog asks for confirmation. The Yes and No listeners do the work, so
        // nothing is removed here.
        AlertDialog okCancelDialog = new AlertDialog.Builder(this).setTitle(R.string.Antitheft_TrustedSimsDeleteAllDialog_Title)
                .setMessage(R.string.Antitheft_TrustedSimsDeleteAllDialog_Text)
                .setPositiveButton(R.string.Button_Yes, new DeleteAllYesListener(this))
                .setNegativeButton(R.string.Button_No, new DeleteAllNoListener(this)).show();
    }
    
    /**
     * Confirmation for deleting the selected record uses the two-button default layout and the
     * same 40-pixel width rule as the other dialogs.
     */
    final void showDeleteSelectedDialog()
    {
        LayoutInflater infalter = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = infalter.inflate(R.layout.defaul_dialog2_layout, (ViewGroup) findViewById(R.id.layoutDefaultDialog2));
        
        Button btnPositive = (Button) layout.findViewById(R.id.buttonPositive);
        btnPositive.setText(R.string.Button_Yes);
        
        Button btnNegative = (Button) layout.findViewById(R.id.buttonNegative);
        btnNegative.setText(R.string.Button_No);
        
        TextView tvTitle = (TextView) layout.findViewById(R.id.textViewDialogTitle);
        tvTitle.setText(R.string.Antitheft_DeleteSelectedDialog_Title);
        
        TextView tvMessage = (TextView) layout.findViewById(R.id.textViewMessage);
        tvMessage.setText(R.string.Antitheft_DeleteSelectedDialog_Text);
        
        AlertDialog dialog = new AlertDialog.Builder(this).show();
        dialog.setContentView(layout);
        
        Window window = getWindow();
        
        if (window == null)
            return;
        
        Display display = window.getWindowManager().getDefaultDisplay();
        
        dialog.getWindow().setLayout((display.getWidth() - 40), WindowManager.LayoutParams.WRAP_CONTENT);
        
        btnPositive.setOnClickListener(new DeleteSelectedYesListener(this, dialog));
        btnNegative.setOnClickListener(new DeleteSelectedNoListener(this, dialog));
    }
    
    final void showEditSelectedDialog()
    {
        // Does nothing when no record is selected. Otherwise AddSimDialog is filled in with the
        // record's alias and IMSI, and the positive listener gets the record itself to update.
        ImeiImsiRecord itemToEdit = myListViewItemAdapter.getSelectedItem();
        if (itemToEdit != null)
        {
            AddSimDialog dialog = new AddSimDialog(this);
            dialog.setAlias(itemToEdit.getAlias());
            dialog.setIMSI(itemToEdit.getImsi());
            dialog.setPositiveButtonListener(new EditSimPositiveListener(this, dialog, itemToEdit));
            dialog.setNegativeButtonListener(new EditSimNegativeListener(this, dialog));
            dialog.show();
        }
    }
    
    /**
     * A single-button message dialog: the positive button is hidden and the negative one becomes
     * OK with a fixed width of 60 pixels. Title and message are passed in as string resource ids.
     */
    final void showErrorDialog(int titleId, int messageId)
    {
        LayoutInflater infalter = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = infalter.inflate(R.layout.defaul_dialog2_layout, (ViewGroup) findViewById(R.id.layoutDefaultDialog2));
        
        ((Button) layout.findViewById(R.id.buttonPositive)).setVisibility(View.GONE);
        
        Button btnNegative = (Button) layout.findViewById(R.id.buttonNegative);
        btnNegative.setText(R.string.Button_Ok);
        
        ViewGroup.LayoutParams prms = btnNegative.getLayoutParams();
        prms.width = 60;
        btnNegative.setLayoutParams(prms);
        
        TextView tvTitle = (TextView) layout.findViewById(R.id.textViewDialogTitle);
        tvTitle.setText(titleId);
        
        TextView tvMessage = (TextView) layout.findViewById(R.id.textViewMessage);
        tvMessage.setText(messageId);
        
        AlertDialog dialog = new AlertDialog.Builder(this).show();
        dialog.setContentView(layout);
        
        Window window = getWindow();
        
        if (window == null)
            return;
        
        Display display = window.getWindowManager().getDefaultDisplay();
        
        dialog.getWindow().setLayout((display.getWidth() - 40), WindowManager.LayoutParams.WRAP_CONTENT);
        
        btnNegative.setOnClickListener(new ErrorOkListener(this, dialog));
    }
    
    void doBindService()
    {
        try
        {
            // BIND_AUTO_CREATE starts the service if it is not running. myService is filled in
            // later by the connection callback, not here.
            bindService(new Intent(this, AntitheftService.class), myConnection, Context.BIND_AUTO_CREATE);
            // Set only when bindService did not throw, so doUnbindService skips unbinding after a
            // failed bind attempt.
            myIsBound = true;
        }
        catch (Exception ex)
        {
            ProtectionFlags.getInstance().sendLog(4, -1073741824, 50332928,
                    "TrustedSimActivity.doBindService().catch+=" + ex.getMessage());
            ProtectionFlags.getInstance().sendLog(4,
                    -1073741824,
                    50332928,
                    "TrustedSimActivity.doBindService().printStackTrace+=" + ProtectionFlags.stackTraceToString(ex.getStackTrace()));
            Log.d("EMS_ANTITHEFT" + LOCAL_TAG, String.valueOf(ex.getMessage()));
            ex.printStackTrace();
        }
    }
    
    void doUnbindService()
    {
        if (myIsBound)
        {
            // If we have received the service, and hence registered with it,
            // then now is the time to unregister.
            
            if (myService != null)
            {
                try
                {
                    // Message 171 is sent before unbinding, while the messenger is still usable,
                    // so the service hears about it before the connection goes away.
                    Message msg = Message.obtain(null, 171);
                    myService.send(msg);
                }
                catch (RemoteException e)
                {
                    // There is nothing special we need to do if the service has
                    // crashed.
                    if (LogFile.loggingEnabled)
                        Log.e("Ems", String.valueOf(e.getMessage()));
                }
            }
            // Detach our existing connection.
            unbindService(myConnection);
            // Clearing the flag makes a second call do nothing.
            myIsBound = false;
        }
    }
    
    public void onAddSimButtonClicked(View inView)
    {
        // The choice dialog appears only when a device SIM record exists and is not yet listed.
        // With no SIM record, or a SIM already in the list, the user goes straight to manual
        // entry.
        if (notInListAlready())
        {
            if (!mySimInDeviceAdded)
                showAskOptionDialog();
            else
                showDialogAddUserInput();
        }
        else
            showDialogAddUserInput();
    }
    
    @Override
    public void onCreate(Bundle inSavedInstanceState)
    {
        try
        {
            super.onCreate(inSavedInstanceState);
            
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.antitheft_trustedsim_layout);
            
            mySimsList = (ListView) findViewById(R.id.simListView);
            // The list gets its own adapter built on the SIM-pair item layout. The notify flag and
            // the item listeners are set before any data arrives.
            myListViewItemAdapter = new SimAccountAdapter(this, R.layout.listview_simpair_item);
            myListViewItemAdapter.setNotifyOnChange(true);
            mySimsList.setAdapter(myListViewItemAdapter);
            mySimsList.setEnabled(true);
            
            myRestoringState = false;
            // The flag defaults to false, so only a bundle carrying a true value under
            // RESTORING_STATE_KEY stops the data request.
            if (inSavedInstanceState != null)
                myRestoringState = inSavedInstanceState.getBoolean(RESTORING_STATE_KEY);
            
            mySimsList.setOnItemLongClickListener(new SimItemLongClickListener(this));
            // May yield null when there is no SIM data, and notInListAlready handles that case.
            mySimInDevice = ActivationDataCollector.getSimRecord(this, null);
        }
        
        catch (Exception ex)
        {
            ProtectionFlags.getInstance().sendLog(4, -1073741824, 50332928,
                    "TrustedSimActivity.onCreate().catch+=" + ex.getMessage());
            ProtectionFlags.getInstance().sendLog(4,
                    -1073741824,
                    50332928,
                    "TrustedSimActivity.onCreate().printStackTrace+=" + ProtectionFlags.stackTraceToString(ex.getStackTrace()));
            Log.d("EMS_GUI", String.valueOf(ex.getMessage()));
        }
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = new MenuInflater(this);
        inflater.inflate(R.menu.antitheft_trustedsim_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }
    
    public void onDeleteSimButtonClicked(View inView)
    {
        // The delete dialog opens only when the list has at least one entry.
        if (myListViewItemAdapter.getCount() > 0)
            showDeleteSelectedDialog();
    }
    
    /**
     * The list is saved before unbinding, because saveSimList needs the service messenger; without
     * a connected service there is nothing to save to.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (myService != null)
            saveSimList();
        doUnbindService();
    }
    
    public void onEditSimButtonClicked(View inView)
    {
        showEditSelectedDialog();
    }
    
    @Override
    public boolean onKeyDown(int inKeyCode, KeyEvent inKeyEvent)
    {
        if (inKeyCode == KeyEvent.KEYCODE_BACK)
        {
            // Back refreshes the security status and then hands the key on to the default
            // handling, which still closes the activity as usual.
            SecurityStatusChecker.getInstance((EmsApplication) getApplication()).getSecurityStatus();
        }
        return super.onKeyDown(inKeyCode, inKeyEvent);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem inItem)
    {
        
        switch (inItem.getItemId())
        {
            case R.id.Antitheft_Menu_RemoveAll:
                // The delete-all confirmation is offered only when there is something to remove.
                if (myListViewItemAdapter.getCount() > 0)
                    showDeleteAllDialog();
                break;
        }
        return super.onOptionsItemSelected(inItem);
    }
    
    @Override
    public void onStart()
    {
        super.onStart();
        // Binding starts on every start. The list request and any use of myService have to wait
        // until the connection supplies the messenger.
        doBindService();
    }
    
    protected void requestSimData() 
    {
        try
        {
            // Nothing is requested while restoring state, so the list stays as the adapter holds
            // it.
            if (myRestoringState == false)
            {
                // replyTo is set to myMessenger so the service's answer reaches ReplyHandler,
                // which fills the list.
                Message msg = Message.obtain(null, 716543);
                msg.replyTo = myMessenger;
                myService.send(msg);
            }
        }
        catch (Exception ex)
        {
            ProtectionFlags.getInstance().sendLog(4, -1073741824, 50332928,
                    "TrustedSimActivity.requestSimData().catch+=" + ex.getMessage());
            ProtectionFlags.getInstance().sendLog(4,
                    -1073741824,
                    50332928,
                    "TrustedSimActivity.requestSimData().printStackTrace+=" + ProtectionFlags.stackTraceToString(ex.getStackTrace()));
            if (LogFile.loggingEnabled)
                ex.printStackTrace();
            showCommunicationErrorDialog();
        }
    }
    
    /**
     * Asks for an alias for the current device's SIM. The input field goes to the positive
     * listener, which reads it when Add is pressed.
     */
    protected void showDialogAddFromDevice()
    {
        LayoutInflater infalter = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = infalter.inflate(R.layout.edittext_default_dialog, (ViewGroup) findViewById(R.id.layoutDefaultDialog2));
        
        ImageView imgTitle = (ImageView) layout.findViewById(R.id.imageViewDialogTitleImg);
        imgTitle.setImageResource(R.drawable.icon_context_menu);
        
        Button btnPositive = (Button) layout.findViewById(R.id.buttonPositive);
        btnPositive.setText(R.string.Button_Add);
        
        Button btnNegative = (Button) layout.findViewById(R.id.buttonNegative);
        btnNegative.setText(R.string.Button_Cancel);
        
        TextView tvTitle = (TextView) layout.findViewById(R.id.textViewDialogTitle);
        tvTitle.setText(R.string.Antitheft_DialogAlias_Title);
        
        EditText etInput = (EditText) layout.findViewById(R.id.editTextInput);
        
        Dialog dialog = new Dialog(this);
        dialog.show();
        dialog.setContentView(layout);
        
        Window window = getWindow();
        
        if (window == null)
            return;
        
        Display display = window.getWindowManager().getDefaultDisplay();
        dialog.getWindow().setLayout((display.getWidth() - 40), WindowManager.LayoutParams.WRAP_CONTENT);
        
        // The window background is made transparent so only the inflated layout's own background
        // shows.
        dialog.getWindow().getDecorView().setBackgroundColor(getResources().getColor(android.R.color.transparent));
        
        btnPositive.setOnClickListener(new AddFromDevicePositiveListener(this, etInput, dialog));
        
        btnNegative.setOnClickListener(new AddFromDeviceCancelListener(this, dialog));
    }
    
    /**
     * Shows an empty AddSimDialog for manual entry. Adding or cancelling is left entirely to the
     * two listeners.
     */
    protected void showDialogAddUserInput()
    {
        AddSimDialog dialog = new AddSimDialog(this);
        
        dialog.setPositiveButtonListener(new AddUserPositiveListener(this, dialog));
        dialog.setNegativeButtonListener(new AddUserNegativeListener(this, dialog));
        
        dialog.show();
    }
    
}
