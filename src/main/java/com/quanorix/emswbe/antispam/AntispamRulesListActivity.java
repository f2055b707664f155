package com.quanorix.emswbe.antispam;

import android.app.Activity;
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.quanorix.emswbe.EmsApplication;
import com.quanorix.emswbe.LogFile;
import com.quanorix.emswbe.R;
import com.quanorix.emswbe.library.ProtectionFlags;
import com.quanorix.emswbe.library.SecurityStatusChecker;

/**
 * Lists the antispam rules held by AntispamRulesListManager and offers add, edit, delete-selected,
 * clear-all and save.
 */
public class AntispamRulesListActivity extends Activity
{
	/**
	 * Static, shared with the add and edit screens. They set it; onPause tells the filter about the
	 * changes and clears it.
	 */
	public static boolean ChangesWereMade = false;

	ListView myRulesListView;
	AntispamRulesListAdapter myRulesListAdapter;
	AntispamRulesListManager myCollectionHolder;
	AntispamRulesListManager myCollectionOperations;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		try
		{
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.antispam_ruleslist_layout);

			myRulesListView = (ListView) findViewById(R.id.rulesListView);
			myCollectionHolder = AntispamRulesListManager.getInstance(this);
			myCollectionOperations = myCollectionHolder;
			// load the stored rules
			myCollectionHolder.loadSelection(true);

			myRulesListAdapter = new AntispamRulesListAdapter(this, R.layout.listview_antispam_rule_item);
			myRulesListView.setAdapter(myRulesListAdapter);
			myRulesListView.setOnItemClickListener(new AntispamItemClickListener(this));
			myRulesListView.setOnItemLongClickListener(new AntispamItemLongClickListener(this));
		}
		catch (Exception e)
		{
			Log.e("Ems", "-AntispamRulesListActivity onCreate catch");
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// The add and edit screens change the rules held by the manager; show them.
		myRulesListAdapter.refresh();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		if (ChangesWereMade)
		{
			try
			{
				myCollectionHolder.saveSelection();
				sendBroadcast(new Intent("BROADCAST_ANTISPAM_UPDATE_RULES_LIST"));
				SecurityStatusChecker.getInstance((EmsApplication) getApplication()).getSecurityStatus();
				ChangesWereMade = false;
			}
			catch (Exception e)
			{
				if (LogFile.loggingEnabled) e.printStackTrace();
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = new MenuInflater(this);
		inflater.inflate(R.menu.antispam_ruleslist_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		case R.id.Antispam_Menu_SaveRules:
			showQuestionDialog(R.string.Antispam_SaveRulesDialog_Title, R.string.Antispam_SaveRulesDialog_Text, 1);
			break;
		case R.id.Antispam_Menu_ClearRules:
			showQuestionDialog(R.string.Antispam_ClearRulesDialog_Title, R.string.Antispam_ClearRulesDialog_Text, 2);
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Opens the screen for adding a new rule
	 */
	public void onAddRuleButtonClicked(View view)
	{
		startActivity(new Intent(this, AntispamRuleAddActivity.class));
	}

	/**
	 * Opens the selected rule in the editor
	 */
	public void onEditRuleButtonClicked(View view)
	{
		if (myRulesListAdapter.getSelectedPosition() != AdapterView.INVALID_POSITION)
		{
			Intent editIntent = new Intent(this, AntispamRuleEditActivity.class);
			editIntent.setAction("ANTISPAM_EDIT_RULE");
			editIntent.putExtra("ANTISPAM_RULE_INDEX", myRulesListAdapter.getSelectedPosition());
			startActivity(editIntent);
		}
	}

	public void onDeleteRuleButtonClicked(View view)
	{
		showDeleteSelectedDialog();
	}

	/**
	 * Removes the selected rule from the rules and from the list
	 */
	final void deleteSelected()
	{
		int position = myRulesListAdapter.getSelectedPosition();
		if (position != AdapterView.INVALID_POSITION)
		{
			myCollectionHolder.getSelectedItems().remove(myRulesListAdapter.getItem(position));
			myRulesListAdapter.removeSelected();
			ChangesWereMade = true;
		}
	}

	/**
	 * Show a dialog asking users what to do with the selected rule (edit, delete)
	 */
	final void showAskActionDialog(int type, String title)
	{
		LayoutInflater LInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialogContent = LInflater.inflate(R.layout.antivirus_actionselector_dialog, (ViewGroup) findViewById(R.id.layoutActionSelector));

		Button btnEdit = (Button) dialogContent.findViewById(R.id.editReceipentButton);
		btnEdit.setText(R.string.Antispam_Button_EditRule);
		Button btnDelete = (Button) dialogContent.findViewById(R.id.deleteReceipentButton);
		btnDelete.setText(R.string.Antispam_Button_DeleteRule);
		((TextView) dialogContent.findViewById(R.id.textViewDialogTitle)).setText(title);

		AlertDialog dialogWindow = new AlertDialog.Builder(this).show();
		dialogWindow.setContentView(dialogContent);

		btnEdit.setOnClickListener(new AntispamRulesEditClickListener(this, dialogWindow));
		btnDelete.setOnClickListener(new AntispamRulesDeleteClickListener(this, dialogWindow));
	}

	final void showDeleteSelectedDialog()
	{
		// Does nothing without a selection.
		if (myRulesListAdapter.getSelectedPosition() != AdapterView.INVALID_POSITION)
		{
			showQuestionDialog(R.string.Antispam_DeleteRuleDialog_Title, R.string.Antispam_DeleteRuleDialog_Text, 0);
		}
	}

	/**
	 * Shows a yes/no dialog: 0 deletes the selected rule, 1 saves the rules, 2 clears them.
	 */
	private void showQuestionDialog(int title, int message, int type)
	{
		LayoutInflater LInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialogContent = LInflater.inflate(R.layout.antispam_question_dialog, (ViewGroup) findViewById(R.id.layoutQuestionDialog));

		((TextView) dialogContent.findViewById(R.id.textViewDialogTitle)).setText(title);
		((TextView) dialogContent.findViewById(R.id.textViewMessage)).setText(message);
		Button btnYes = (Button) dialogContent.findViewById(R.id.buttonPositive);
		btnYes.setText(R.string.Button_Yes);
		Button btnNo = (Button) dialogContent.findViewById(R.id.buttonNegative);
		btnNo.setText(R.string.Button_No);

		AlertDialog dialogWindow = new AlertDialog.Builder(this).show();
		dialogWindow.setContentView(dialogContent);

		switch (type)
		{
		case 0:
			btnYes.setOnClickListener(new DeleteSelectedConfirmListener(this, dialogWindow));
			btnNo.setOnClickListener(new CancelDialogListener(this, dialogWindow));
			break;
		case 1:
			btnYes.setOnClickListener(new AntispamRulesSaveClickListener(this, dialogWindow));
			btnNo.setOnClickListener(new DialogDismissListener(this, dialogWindow));
			break;
		default:
			btnYes.setOnClickListener(new ClearRulesConfirmListener(this, dialogWindow));
			btnNo.setOnClickListener(new DismissDialogListener(this, dialogWindow));
			break;
		}
		ProtectionFlags.getInstance().sendLog(2, 268435456, 50332416, "AntispamRulesListActivity.showQuestionDialog() == type = " + type);
	}
}
