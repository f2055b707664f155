/*
 * An activity that lists quarantined items and lets the user restore or delete one of them, or
 * delete them all. onStart reloads the list from ScanManager every time the screen becomes visible
 * and sorts it with QuarantineDateComparator. The action and confirmation dialogs all follow one
 * pattern: inflate a custom layout, show an empty AlertDialog, swap in the layout, size it to the
 * activity's display width minus 40 pixels, and give each button a listener class that holds the
 * dialog so it can close it. The per-item dialogs take an adapter position and pass it on to those
 * listeners, so the follow-up step acts on the same row.
 */
package com.quanorix.emswbe.antivirus;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.quanorix.emswbe.R;
import com.quanorix.emswbe.jniwrappers.ScannerWrappers;
import com.quanorix.emswbe.library.ProtectionFlags;

public class QuarantineActivity extends Activity {

	/**
	 * These fields are package-private, so other classes in this package can reach them.
	 */
	ListView myQuarantineListView;
	ScanLogAdapter myLogItemAdapter;
	
	private void LoadQuarantine()	{
		// Clearing first keeps repeated onStart calls from piling up duplicate entries.
		myLogItemAdapter.clear();

		myLogItemAdapter.addItems(ScanManager.getInstance().getQuarantineItems());
		
		// Sorting happens once, after every item has been added.
		myLogItemAdapter.sort(new QuarantineDateComparator(this));
		
		// Reports the completed load through the protection logging channel.
		ProtectionFlags.getInstance().sendLog(1, 268435456, 50331904,
				"QuarantineActivity.LoadQuarantine().+=OK");
	}

	/**
	 * Removes every listed file through the native wrapper, then empties the adapter and refreshes
	 * the list; the adapter is emptied whatever each removal returned.
	 */
	final void deleteAll(){
		for(int i=0; i<myLogItemAdapter.getCount(); i++){
			// The path is handed over as bytes from String.getBytes, which uses the platform
			// default charset.
			ScannerWrappers.RemoveFile(((QuarantineItem)myLogItemAdapter.getItem(i)).path.getBytes());
		}
		myLogItemAdapter.clear();
		myLogItemAdapter.notifyDataSetChanged();
	}
	
	/**
	 * The position is an adapter index; both listeners receive it so the later confirm dialog
	 * targets the same quarantine item.
	 */
	final void showAskActionDialog(final int position, String dialogTitle){
    	LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

		View dialogLayout = inflater.inflate(R.layout.antivirus_actionselector_dialog, 
		  							(ViewGroup) findViewById(R.id.layoutActionSelector));

		// The shared action-selector layout's buttons are relabelled here, the editReceipentButton
		// becoming Restore and the deleteReceipentButton becoming Delete.
		Button editRecipientButton = (Button)dialogLayout.findViewById(R.id.editReceipentButton);
		editRecipientButton.setText(R.string.Antivirus_Quarantine_Restore);
				
		Button coverOnlyButton = (Button)dialogLayout.findViewById(R.id.deleteReceipentButton); 
		coverOnlyButton.setText(R.string.Antivirus_Quarantine_Delete);
		
		TextView dialogTitleTextView = (TextView)dialogLayout.findViewById(R.id.textViewDialogTitle);
		
		// create the dialog itself
		final AlertDialog alertDialog = new AlertDialog.Builder(this).show();
		// The dialog is shown empty first, and then its content is replaced with the inflated
		// layout.
		alertDialog.setContentView(dialogLayout);
		Window window = getWindow();
		
		if (window != null) {
			// The dialog width is the activity's display width minus 40 pixels, so a 480-pixel
			// display gives a 440-pixel dialog; the height wraps its content.
			alertDialog.getWindow().setLayout( window.getWindowManager().getDefaultDisplay().getWidth() - 40, ViewGroup.LayoutParams.WRAP_CONTENT );		
			
			dialogTitleTextView.setText(dialogTitle);
			
			// set the listeners for 
			// 1, restore
			editRecipientButton.setOnClickListener(new QuarantineConfirmRestoreListener(this, alertDialog, position));
			// 2, delete
			coverOnlyButton.setOnClickListener(new QuarantineConfirmDeleteListener(this, alertDialog, position));
			
		}
	
	}
	
	private void showAskDeleteAll(){
    	// The confirmation only appears when there is at least one item; with an empty list the
    	// menu entry does nothing.
    	if(myLogItemAdapter.getCount()>=1){
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View dialogLayout = inflater.inflate(R.layout.defaul_dialog2_layout, 
	  								(ViewGroup) findViewById(R.id.layoutDefaultDialog2));
			
			Button okButton = (Button)dialogLayout.findViewById(R.id.buttonPositive);
			okButton.setText(R.string.Button_Yes);
			
			Button cancelButton = (Button)dialogLayout.findViewById(R.id.buttonNegative); 
			cancelButton.setText(R.string.Button_No);
			
			TextView dialogTitleTextView = (TextView)dialogLayout.findViewById(R.id.textViewDialogTitle);
	    	dialogTitleTextView.setText(R.string.Antivirus_Quarantine_DlgTitle);
	    	
	    	TextView dialogMessageTextView = (TextView)dialogLayout.findViewById(R.id.textViewMessage);
	    	dialogMessageTextView.setText(R.string.Antivirus_Quarantine_Really_DeleteAll);
	    	
			// create the dialog itself
			final AlertDialog alertDialog = new AlertDialog.Builder(this).show();
			alertDialog.setContentView(dialogLayout);
			Window window = getWindow();
			
			if (window != null) {
				alertDialog.getWindow().setLayout( window.getWindowManager().getDefaultDisplay().getWidth() - 40, ViewGroup.LayoutParams.WRAP_CONTENT );		
				
				// set the listeners for
				// 1, delete all
				okButton.setOnClickListener(new DeleteAllClickListener(this,alertDialog));
				// 2, cancel
				cancelButton.setOnClickListener(new DismissAlertDialogListener(this,alertDialog));
				
				
			}
    	}
	}

	
	private void showPreviousActivity() {
		// finish returns to whichever activity lies below this one in the back stack.
		finish();
	}
	
	///////////////////////////////////////
	//				Events
	//////////////////////////////////////
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Any exception during setup is logged and swallowed, so the activity stays open.
		try {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
	        setContentView(R.layout.antivirus_quarantine_layout);
	        
	        myQuarantineListView = (ListView)findViewById(R.id.quarantineListView);
	        // The explicit check turns a missing list view into an exception, which the catch
	        // below logs.
	        if(myQuarantineListView == null) {
	        	throw new Exception("Invalid or wrong layout, cant find QuarantineListView");
	        }
	        
	        myLogItemAdapter = new ScanLogAdapter(QuarantineActivity.this, R.layout.listview_quarantinelog_item);
	        myQuarantineListView.setAdapter(myLogItemAdapter);
	        // Row taps go to QuarantineItemClickListener, which receives this activity.
	        myQuarantineListView.setOnItemClickListener(new QuarantineItemClickListener(this));
		}
		catch(Exception ex) {
			Log.e("Ems", "-QuarantineActivity onCreate catch");
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = new MenuInflater(this);
	    inflater.inflate(R.menu.antivirus_quarantine_menu, menu);
	    
	    return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Both handled items, like unknown ones, still fall through to the superclass result.
	    switch (item.getItemId()) {
	        case R.id.Antivirus_Quarantine_DeleteAll:
	         	showAskDeleteAll();
	        break;
	        
	        case R.id.Antivirus_Menu_Quarantine_Cancel:
	         	showPreviousActivity();	    
	    	break;
	    }
	    return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Reloading on each start means that returning from another screen shows the current
		// quarantine contents.
		LoadQuarantine();
	}
	
	/**
	 * Confirms deleting one item: Yes hands the position and the dialog to
	 * QuarantineDeleteListener, No only closes the dialog.
	 */
	protected void showReallyDelete(final int Position) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View dialogLayout = inflater.inflate(R.layout.defaul_dialog2_layout,  (ViewGroup) findViewById(R.id.layoutDefaultDialog2));
		
		Button okButton = (Button)dialogLayout.findViewById(R.id.buttonPositive);
		okButton.setText(R.string.Button_Yes);
		
		Button cancelButton = (Button)dialogLayout.findViewById(R.id.buttonNegative);
		cancelButton.setText(R.string.Button_No);
		
		TextView dialogTitleTextView = (TextView)dialogLayout.findViewById(R.id.textViewDialogTitle);
    	dialogTitleTextView.setText(R.string.Antivirus_Quarantine_DlgTitle);
    	
    	TextView dialogMessageTextView = (TextView)dialogLayout.findViewById(R.id.textViewMessage);
    	dialogMessageTextView.setText(R.string.Antivirus_Quarantine_Really_Delete);
    	
		final AlertDialog alertDialog = new AlertDialog.Builder(this).show();
		alertDialog.setContentView(dialogLayout);
		Window window = getWindow();
		
		if (window != null) {
			alertDialog.getWindow().setLayout( window.getWindowManager().getDefaultDisplay().getWidth() - 40, ViewGroup.LayoutParams.WRAP_CONTENT );		
			
			// set the listeners for
			// 1, delete
			okButton.setOnClickListener(new QuarantineDeleteListener(this,Position,alertDialog));
			// 2, cancel
			cancelButton.setOnClickListener(new DismissDialogListener(this, alertDialog));
		}
	}

	/**
	 * Confirms restoring one item: Yes hands the position and the dialog to
	 * QuarantineRestoreListener, No only closes the dialog.
	 */
	protected void showReallyRestore(final int Position) {
	    LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View dialogLayout = inflater.inflate(R.layout.defaul_dialog2_layout,  (ViewGroup) findViewById(R.id.layoutDefaultDialog2));
		
		Button okButton = (Button)dialogLayout.findViewById(R.id.buttonPositive);
		okButton.setText(R.string.Button_Yes);
		
		Button cancelButton = (Button)dialogLayout.findViewById(R.id.buttonNegative);
		cancelButton.setText(R.string.Button_No);
		
		TextView dialogTitleTextView = (TextView)dialogLayout.findViewById(R.id.textViewDialogTitle);
    	dialogTitleTextView.setText(R.string.Antivirus_Quarantine_DlgTitle);
    	
    	TextView dialogMessageTextView = (TextView)dialogLayout.findViewById(R.id.textViewMessage);
    	dialogMessageTextView.setText(R.string.Antivirus_Quarantine_Really_Restore);

		final AlertDialog alertDialog = new AlertDialog.Builder(this).show();
    	alertDialog.setContentView(dialogLayout);
    	Window window = getWindow();
		
		if (window != null) {
			alertDialog.getWindow().setLayout( window.getWindowManager().getDefaultDisplay().getWidth() - 40, ViewGroup.LayoutParams.WRAP_CONTENT );		
			
			// set the listeners for
			// 1, restore
			okButton.setOnClickListener(new QuarantineRestoreListener(this,Position,alertDialog));
			// 2, cancel
			cancelButton.setOnClickListener(new DismissAlertListener(this,alertDialog));
		}
	}

}
