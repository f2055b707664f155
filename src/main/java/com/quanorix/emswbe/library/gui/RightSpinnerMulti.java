/*
 * Header row that opens a MultiSelectDialog; its items come from an optional XML string array or
 * from setData. Every public query and setter is passed straight to that dialog, so selection
 * state lives there. The InitBeforeStartListener is stored for the click listener object, which
 * receives this view.
 */
package com.quanorix.emswbe.library.gui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;
import android.widget.TableLayout;
import android.widget.TextView;

import com.quanorix.emswbe.R;
import com.quanorix.emswbe.StyleableAttrs;
import com.quanorix.emswbe.library.Pair;

import java.util.ArrayList;
import java.util.List;

public class RightSpinnerMulti extends TableLayout {

	private final TextView myHeader;
	final MultiSelectDialog myMultiSelectDlg;
	private final List myValuesFromXML;
	InitBeforeStartListener myClickListener;

	public RightSpinnerMulti(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		inflater.inflate(R.layout.right_spinner_multi_layout, this, true);

		myHeader = (TextView) findViewById(R.id.textViewRightSpinnerText);

		myValuesFromXML = new ArrayList();
		myMultiSelectDlg = new MultiSelectDialog(context);

		setAttributes(attrs);

		hookControls();

	}

	private void hookControls() {
		setOnClickListener(new RightSpinnerMultiClickListener(this));
	}

	/**
	 * Uses the same attribute indices as RightSpinner: 3 header, 5 title, 0 size (scaled by 1.5),
	 * 2 array id.
	 */
	private void setAttributes(AttributeSet attrs) {
		TypedArray a = getContext().obtainStyledAttributes(attrs, StyleableAttrs.spinnerAttrs);

		final String header = a.getString(3);
		final String dialogTitle = a.getString(5);
		final float headerSize = a.getDimensionPixelSize(0, 14);
		final int spinnerArrayID = a.getResourceId(2, 0);
		a.recycle();

		myHeader.setText(header);
		myHeader.setTextSize(TypedValue.COMPLEX_UNIT_PX, headerSize * 1.5f);
		myMultiSelectDlg.setTitle(dialogTitle);

		// An array id of 0 means no resource was given, so no XML items are loaded.
		if (spinnerArrayID != 0) {
			ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getContext(), spinnerArrayID, android.R.layout.simple_spinner_dropdown_item);
			for (int i = 0; i < adapter.getCount(); i++) {

				// Each entry is wrapped as a Pair of Integer 0 and its text, so every XML item
				// gets 0 as its first element.
				myValuesFromXML.add(new Pair(new Integer(0), adapter.getItem(i)));
			}
		}
		// setData is called only when at least one XML entry was read.
		if (!myValuesFromXML.isEmpty()) {
			myMultiSelectDlg.setData(myValuesFromXML);
		}
	}

	/**
	 * Only stores the listener; nothing in this class calls it.
	 */
	public void SetOnInitBeforeStartListener(InitBeforeStartListener lstnr) {
		myClickListener = lstnr;
	}

	public List getItems() {
		return myMultiSelectDlg.getAllItems();
	}

	public List getSelectedItems() {
		return myMultiSelectDlg.getSelectedItems();
	}

	public boolean isNoSelectionAllowed() {
		return myMultiSelectDlg.isNoSelectionAllowed();
	}

	public void setAllItemsAsSelected() {
		myMultiSelectDlg.setAllItemsAsSelected();
	}

	public void setData(List data) {
		myMultiSelectDlg.setData(data);
	}

	public void setDoClearOnCancel(boolean _iscancelAllowed) {
		myMultiSelectDlg.setDoClearOnCancel(_iscancelAllowed);
	}

	public void setNoSelectionFeature(boolean value) {
		myMultiSelectDlg.setNoSelectionFeature(value);
	}

	public void setOnMultipleSelectionChanged(MultipleSelectionListener lstnr) {
		myMultiSelectDlg.setOnMultipleSelectionChanged(lstnr);
	}

	public void setSelectedItems(List selIDs) {
		myMultiSelectDlg.setSelectedItems(selIDs);
	}
}
