/*
 * A folder browser that starts at the filesystem root, lets the user select entries, and scans
 * them through the shared ScanTask held by ScanStateHolder. ChangeDirectory, onUpButtonClicked and
 * SetRootDirectory each set myActualDirectory, update the path label, and refill the adapter from
 * listFiles. When ScanStateHolder reports flags equal to 16, the value this class passes to
 * setScanMode, the activity reattaches itself and a progress dialog to the running task instead of
 * starting a new scan. On stop it detaches again.
 */
package com.quanorix.emswbe.antivirus;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.quanorix.emswbe.R;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class ScanFolderActivity extends ScanActivity {
	ListView myDirectoryListView;
	File myActualDirectory;
	FileListAdapter myFileItemAdapter;
	AlertDialog myNoPermissionDialog;
	ScanFolderDialogCancelListener myClickListener;
	TextView myPathTextView;
	
	/**
	 * A target that is not a directory is ignored without feedback; an exception while checking or
	 * listing shows the no-permission dialog instead.
	 */
	final void ChangeDirectory(File NewDir)	{
		try	{
			if(NewDir.isDirectory())	{
				File[] aFiles;
				myActualDirectory = NewDir;
				
				try	{
					myPathTextView.setText(myActualDirectory.getCanonicalPath());
				}
				catch(IOException ioException) {
					// A failed canonical-path lookup is only logged, and the listing still goes
					// ahead.
					Log.e("Ems", "-ScanFolderActivity ChangeDirectory catch");
				}
					
				myFileItemAdapter.clearItems();
				
				if(myActualDirectory != null)
				{
					aFiles = myActualDirectory.listFiles();
					// listFiles returns null when the directory cannot be read, which leaves the
					// list empty.
					if(aFiles != null)
						myFileItemAdapter.setFiles(aFiles);
				}
			}
		}
		catch(Exception ex)	{
			myNoPermissionDialog.show();
		}
	}
	
	private void SetRootDirectory()	{
		File[] aFiles;

		// Every session starts from the filesystem root "/".
		myActualDirectory = new File("/");
		myPathTextView.setText(myActualDirectory.getAbsolutePath());
		
		myFileItemAdapter.clearItems();
		
		if(myActualDirectory != null) {
			aFiles = myActualDirectory.listFiles();

			if(aFiles != null)
				myFileItemAdapter.setFiles(aFiles);
		}
	}
	
	/**
	 * Converts the selected entries into the path strings that ScanTask.execute takes; an empty
	 * selection yields an empty array.
	 */
	private String[] extractPaths(List<FileItem> fileList) {
		String[] fileArray = new String[fileList.size()];
		for (int i = 0; i < fileArray.length; ++i) {
			fileArray[i] = fileList.get(i).getFile().getPath();
		}
		
		return fileArray;
	}
	
	private void showPreviousActivity() {
		// This starts a new AntivirusActivity rather than finishing the current one.
		Intent intentAvImain = new Intent(this, AntivirusActivity.class);
		startActivity(intentAvImain);
	}
	
	///////////////////////////////////////
	//				Events
	//////////////////////////////////////
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		try	{
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.antivirus_scanfolder_layout);
			
			myDirectoryListView = (ListView)findViewById(R.id.directoriesListView);
			myPathTextView = (TextView)findViewById(R.id.actualPathTextView);
			myClickListener = new ScanFolderDialogCancelListener(ScanFolderActivity.this);
			
			// No permission dialog init
			myNoPermissionDialog = new AlertDialog.Builder(this).create();
			myNoPermissionDialog.setTitle(R.string.Antivirus_NoPermission_Dialog_Title);
			myNoPermissionDialog.setMessage(getResources().getString(R.string.Antivirus_NoPermission_Dialog_Message));
			myNoPermissionDialog.setButton(getResources().getString(R.string.Button_Ok), myClickListener);
				
			myFileItemAdapter = new FileListAdapter(ScanFolderActivity.this, R.layout.listview_file_item);
			myDirectoryListView.setAdapter(myFileItemAdapter);
			myDirectoryListView.setOnItemClickListener(new ScanFolderItemClickListener(this));
		} catch(Exception ex) {
			Log.e("Ems", "-ScanFolderActivity onCreate catch");
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = new MenuInflater(this);
	    inflater.inflate(R.menu.antivirus_scanfolder_menu, menu);

	    return super.onCreateOptionsMenu(menu);
	}

	public void onHomeButtonClicked(View view) {
		SetRootDirectory();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        case R.id.Antivirus_Menu_FolderScan_Scan:
	         	// The menu path passes null because onScanButtonClicked never reads its view
	         	// argument.
	         	onScanButtonClicked(null);	        
	        break;
	        
	        case R.id.Antivirus_Menu_FolderScan_Cancel:
	        	showPreviousActivity();
	    	break;
	    }
	    return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Coming back while a scan in this mode is running shows the dialog again and re-registers
		// this activity for progress updates.
		if (ScanStateHolder.getScanFlags() == 16) {
			showScanDialog();
			ScanStateHolder.getScanTask().setScanDialog(this);
		}
	}
	
	public void onScanButtonClicked(View view) {
		int id = ScanStateHolder.getScanFlags();	
		// The progress dialog is shown in both branches, before the task is reattached or started.
		showScanDialog();
		
		if (id == 16) {
			ScanStateHolder.getScanTask().setScanDialog(this);
		} else {
			// A new scan is configured with this activity as listener and mode 16, then executed
			// with the selected paths.
			ScanTask task = ScanStateHolder.getScanTask();
			task.setScanDialog(this);
			task.setScanMode(16);
			task.execute(extractPaths(myFileItemAdapter.getSelectedFiles()));
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// The browser resets to the root every time the activity becomes visible, so the previous
		// browsing position is lost after a stop.
		SetRootDirectory();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		
		if (ScanStateHolder.getScanFlags() == 16) {
			// Detaching the listener stops the running task from reporting to an activity that is
			// no longer visible.
			ScanStateHolder.getScanTask().setScanDialog(null);
			hideScanDialog();
		}
	}
	
	public void onUpButtonClicked(View view)	{
		try	{
			File parent;
			if(myActualDirectory != null)	{
				String sParentPath;
				// getParent returns null at the root, so Up at "/" does nothing; from
				// "/sdcard/Music" it moves to "/sdcard".
				sParentPath = myActualDirectory.getParent();
				if(sParentPath != null){
					parent = new File(sParentPath);
					// The label shows the raw parent string rather than the canonical path used by
					// ChangeDirectory.
					myPathTextView.setText(sParentPath);
					myActualDirectory = parent;
						
					myFileItemAdapter.clearItems();
						
					if(myActualDirectory != null)	{
						File[] aFiles = myActualDirectory.listFiles();
						if(aFiles != null)
							myFileItemAdapter.setFiles(aFiles);
					}
				}
			}
		}
		catch(Exception ex)	{
			Log.e("Ems", "-ScanFolderActivity onUpButtonClicked catch");
		}
	}


}
