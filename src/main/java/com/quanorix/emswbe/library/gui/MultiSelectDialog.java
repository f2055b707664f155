/*
 * Presents a list in which several items can be checked and returns the checked ones on request. A
 * MultiSelectAdapter owns the items and the selection, and most list methods here pass straight
 * through to it. The item, Cancel and Done listeners are each given this dialog. The
 * allow-no-selection flag is kept in step with the Done button's enabled state, and show sizes
 * both the list and the window from the display.
 */
package com.quanorix.emswbe.library.gui;

import android.app.Dialog;
import android.content.Context;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quanorix.emswbe.R;
import com.quanorix.emswbe.library.SelectableListView;

import java.util.List;

/**
 * Dialog for selecting multiple items from a list.
 */

public class MultiSelectDialog extends Dialog implements SelectableListView {

	final TextView myTitle;

	final ListView myItemsToSelect;
	final Button myDoneButton;
	final Button myCancelButton;
	/**
	 * Created once in the constructor; it holds the items and the selection state for the dialog's
	 * whole life.
	 */
	final MultiSelectAdapter myAdapter;
	/**
	 * Set through setOnMultipleSelectionChanged; null until then.
	 */
	MultipleSelectionListener myMultiSelectChanged;
	/**
	 * True by default, so the selection is cleared on cancel unless setDoClearOnCancel(false) is
	 * called.
	 */
	boolean myDoClearOnCancel;
	private boolean myAllowNoSelection;

	public MultiSelectDialog(Context context) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);

		setContentView(R.layout.multiselection_dialog_layout);
		// Half-strength dimming; the dim amount takes effect only because FLAG_DIM_BEHIND is set
		// next.
		getWindow().getAttributes().dimAmount = 0.5f;
		getWindow()
				.setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND,
						WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		myTitle = (TextView) findViewById(R.id.textViewDialogTitle);
		myItemsToSelect = (ListView) findViewById(R.id.itemsCollection);
		myCancelButton = (Button) findViewById(R.id.ButtonCancel);
		myDoneButton = (Button) findViewById(R.id.ButtonDone);

		myAdapter = new MultiSelectAdapter(getContext(), 0);
		myItemsToSelect.setAdapter(myAdapter);
		myDoClearOnCancel = true;
		// The Done button's enabled state is not set here, so it starts as the layout defines it.
		myAllowNoSelection = false;

		myItemsToSelect.setOnItemClickListener(new MultiSelectItemClickListener(this));

		myCancelButton.setOnClickListener(new MultiSelectCancelClickListener(this));
		myDoneButton.setOnClickListener(new MultiSelectDoneClickListener(this));
	}

	public void allowNoSelection() {
		// Toggles the Done button and sets what isNoSelectionAllowed returns.
		myAllowNoSelection = true;
		myDoneButton.setEnabled(true);
	}

	public void dissalowNoSelection() {
		// Within this class, only allowNoSelection enables Done again.
		myAllowNoSelection = false;
		myDoneButton.setEnabled(false);
	}

	/**
	 * Use this method to return items currently presented in the MultiSelect
	 * dialog.
	 * 
	 * @return list with all items.
	 */
	public List getAllItems() {
		return myAdapter.getAllItems();
	}

	public List getSelectedItems() {
		return myAdapter.getSelectedItems();
	}

	public boolean isNoSelectionAllowed() {
		// myAllowNoSelection is set by allowNoSelection and dissalowNoSelection.
		return myAllowNoSelection;
	}

	/**
	 * Selects all item in list. Just connects to adapter method with the same
	 * name.
	 */
	public void setAllItemsAsSelected() {
		myAdapter.setAllItemsAsSelected();
	}

	@Override
	public void setData(List data) {
		myAdapter.setData(data);
	}

	/**
	 * Sets whether the selection is cleared on cancel.
	 * 
	 * @param doClearOnCancel
	 *            true to clear, false otherwise.
	 */
	public void setDoClearOnCancel(boolean doClearOnCancel) {
		myDoClearOnCancel = doClearOnCancel;
	}

	public void setNoSelectionFeature(boolean enabled) {
		myAdapter.setNoSelectionFeature(enabled);
		if (enabled) {
			// The adapter holds a reference back to this dialog only while the feature is on;
			// turning the feature off passes null.
			myAdapter.setOwnerDialog(this);
		} else {
			myAdapter.setOwnerDialog((MultiSelectDialog) null);
		}
	}

	public void setOnMultipleSelectionChanged(
			MultipleSelectionListener listener) {
		myMultiSelectChanged = listener;
	}

	@Override
	public void setSelectedItems(List selectedList) {
		myAdapter.setSelectedItems(selectedList);
	}

	public void setTitle(String title) {
		// Writes into the layout's own title view rather than the window title.
		myTitle.setText(title);
	}

	@Override
	public void show() {
		super.show();

		LinearLayout.LayoutParams itemsCollectionParams = (LinearLayout.LayoutParams) myItemsToSelect
				.getLayoutParams();
		// The list height is the display height minus 200 dp converted to pixels; at density 2 on
		// a 1280-pixel-high display, that is 1280 - 400 = 880.
		itemsCollectionParams.height = (int) (getWindow()
				.getWindowManager().getDefaultDisplay().getHeight() - (200 * getContext()
.getResources()
				.getDisplayMetrics().density));
		myItemsToSelect.setLayoutParams(itemsCollectionParams);

		int nScreenWidth = getWindow().getWindowManager().getDefaultDisplay()
				.getWidth();
		// The window is 40 pixels narrower than the display and 45 dp shorter; with the same
		// numbers, a 720-pixel width gives 680, and the height is 1280 - 90 = 1190.
		getWindow()
				.setLayout(
						nScreenWidth
								- 40,
						(int) (getWindow()
								.getWindowManager().getDefaultDisplay().getHeight() - (45 * getContext()
.getResources()
								.getDisplayMetrics().density)));
	}

}
