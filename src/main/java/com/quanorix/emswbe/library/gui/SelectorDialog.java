/*
 * Dimmed translucent dialog with a title and a ListView that starts out bound to a
 * SelectorAdapter, which the add overloads fill. setAdapter rebinds the ListView to any
 * ArrayAdapter; after that, add still fills the SelectorAdapter, but the list shows the new
 * adapter. show() sizes the window to the display width minus 40 px.
 */
package com.quanorix.emswbe.library.gui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quanorix.emswbe.R;

public class SelectorDialog extends Dialog {
	SelectorAdapter myAdapter;
	ArrayAdapter myAdapte;
	ListView myItemsToSelect;

	TextView myTitle;

	DialogInterface.OnClickListener myListener;

	Context myContext;

	public SelectorDialog(Context context) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		setContentView(R.layout.selection_dialog_layout);

		// Half-strength dimming, which takes effect through FLAG_DIM_BEHIND on the next line.
		getWindow().getAttributes().dimAmount = 0.5f;
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		myContext = context;
		myTitle = (TextView) findViewById(R.id.textViewDialogTitle);
		myItemsToSelect = (ListView) findViewById(R.id.itemsCollection);

		myAdapter = new SelectorAdapter(getContext(), 0);
		myItemsToSelect.setAdapter(myAdapter);

		myAdapter.setItemClickListener(new SelectorItemClickListener(this));
	}

	public void add(String str) {
		myAdapter.addItem(str);
		myAdapter.notifyDataSetChanged();
	}

	/**
	 * Each int is boxed as an Integer, and the list is notified once after the loop.
	 */
	public void add(int[] strings) {
		for (int i = 0; i < strings.length; i++) {
			myAdapter.addItem(Integer.valueOf(strings[i]));
		}
		myAdapter.notifyDataSetChanged();
	}

	public void add(CharSequence[] strings) {
		for (int i = 0; i < strings.length; i++) {
			myAdapter.addItem(strings[i]);
		}
		myAdapter.notifyDataSetChanged();
	}

	/**
	 * Refreshes the SelectorAdapter each time the dialog starts.
	 */
	@Override
	public void onStart() {
		myAdapter.notifyDataSetChanged();
	}

	public void setAdapter(ArrayAdapter adapter) {
		myItemsToSelect.setAdapter(adapter);
	}

	public void setListener(AdapterView.OnItemClickListener lstnr) {
		myItemsToSelect.setOnItemClickListener(lstnr);
	}

	/**
	 * In Android, setItemChecked has a visible effect only if the ListView has a choice mode set.
	 */
	public void setPosition(int i) {
		myItemsToSelect.setItemChecked(i, true);
	}

	/**
	 * Only stores the listener; no method here calls it.
	 */
	public void setSingleChoiceListener(DialogInterface.OnClickListener lstnr) {
		myListener = lstnr;
	}

	public void setTitle(String title) {
		myTitle.setText(title);
	}

	@Override
	public void show() {
		super.show();

		// Runs after super.show(). Example: a 720 px-wide display gives a 680 px-wide dialog,
		// centered horizontally.
		getWindow().setLayout(getWindow().getWindowManager().getDefaultDisplay().getWidth() - 40, WindowManager.LayoutParams.WRAP_CONTENT);
		getWindow().setGravity(Gravity.CENTER_HORIZONTAL);

	}
}
