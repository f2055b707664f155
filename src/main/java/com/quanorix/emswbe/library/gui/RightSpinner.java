/*
 * Spinner-like row that shows a header and the current choice; tapping it opens a SelectorDialog
 * listing a string-array resource named in XML. The selected index lives in position, and
 * getSelectedItem and getSelectedItemId read myAdapter at that index. setAdapter resets the index
 * to 0, and setSelection updates the shown text and, for one chosen index, its color.
 */
package com.quanorix.emswbe.library.gui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TableLayout;
import android.widget.TextView;

import com.quanorix.emswbe.R;
import com.quanorix.emswbe.StyleableAttrs;

import java.util.ArrayList;
import java.util.List;

public class RightSpinner extends TableLayout {

	private final Context myContext;
	private final TextView myDescription;
	private final TextView mySelected;

	/**
	 * Index into myAdapter. Both setAdapter overloads reset it to 0.
	 */
	int position;

	int mySelectedColor;

	/**
	 * -1 means no index gets special coloring; setTextColor(int, int) sets it.
	 */
	int myWhichToColor;

	ArrayAdapter myAdapter;
	SelectorDialog dialog;

	/**
	 * Both lists are filled with the same resource entries; clear() empties both.
	 */
	final List myDataKey, myDataValue;

	public RightSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
		position = 0;
		myContext = context;

		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.right_spinner_layout, this, true);

		myDataValue = new ArrayList();
		myDataKey = new ArrayList();
		myDescription = (TextView) findViewById(R.id.textViewRightSpinnerText);
		mySelected = (TextView) findViewById(R.id.textViewRightSpinnerActual);

		// The dialog must exist before setAttributes, which gives it its adapter, listener and
		// title.
		dialog = new SelectorDialog(myContext);

		setAttributes(attrs);

		hookControls();

		myWhichToColor = -1;
	}

	private void hookControls() {
		setOnClickListener(new RightSpinnerClickListener(this));
	}

	/**
	 * Attribute indices: 3 header, 5 dialog title, 2 array id, 0 size (default 14), 1 selected
	 * color (default dark_green), 4 hide header.
	 */
	private void setAttributes(AttributeSet attrs) {
		TypedArray a = getContext().obtainStyledAttributes(attrs, StyleableAttrs.spinnerAttrs);

		final String header = a.getString(3);
		final String dialogTitle = a.getString(5);

		final int spinnerArrayID = a.getResourceId(2, 0);
		final float headerSize = a.getDimensionPixelSize(0, 14);

		mySelectedColor = a.getColor(1, myContext.getResources().getColor(R.color.dark_green));

		final boolean setHeaderHidden = a.getBoolean(4, false);
		a.recycle();

		myDescription.setText(header);
		myDescription.setTextSize(TypedValue.COMPLEX_UNIT_PX, headerSize * 1.5f);
		mySelected.setTextColor(mySelectedColor);
		// With the header hidden, the selected text takes the header size (scaled by 1.5) and is
		// forced to black, overriding the color attribute.
		if (setHeaderHidden == true) {
			myDescription.setVisibility(View.GONE);
			mySelected.setTextSize(TypedValue.COMPLEX_UNIT_PX, headerSize * 1.5f);
			mySelectedColor = myContext.getResources().getColor(R.color.black);
			mySelected.setTextColor(mySelectedColor);
		} else {
			myDescription.setVisibility(View.VISIBLE);
		}

		// This first adapter only feeds the two lists; the second adapter below is the one the
		// dialog shows.
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getContext(), spinnerArrayID, R.layout.simple_one_item_layout);
		for (int i = 0; i < adapter.getCount(); i++) {
			myDataKey.add(adapter.getItem(i));
			myDataValue.add((String) adapter.getItem(i));
		}

		myAdapter = ArrayAdapter.createFromResource(myContext, spinnerArrayID, R.layout.simple_one_item_layout);
		dialog.setAdapter(myAdapter);

		// Shows item 0 to match position 0, so the array resource needs at least one entry.
		mySelected.setText(myAdapter.getItem(0).toString());

		dialog.setListener(new RightSpinnerItemListener(this));

		dialog.setTitle(dialogTitle);

	}

	/**
	 * getCount returns 0 afterwards, because myAdapter is replaced by an empty adapter.
	 */
	public void clear() {
		myAdapter = new ArrayAdapter(getContext(), R.layout.simple_one_item_layout);
		myDataKey.clear();
		myDataValue.clear();
	}

	public void dismiss() {
		dialog.dismiss();
	}

	public ArrayAdapter getAdapter() {
		return myAdapter;
	}

	public int getCount() {
		return myAdapter.getCount();
	}

	public TextView getMyDescription() {
		return myDescription;
	}

	public TextView getMySelected() {
		return mySelected;
	}

	public Object getSelectedItem() {
		return myAdapter.getItem(position);
	}

	public long getSelectedItemId() {
		return myAdapter.getItemId(position);
	}

	public int getSelectedItemPosition() {
		return position;
	}

	/**
	 * Both overloads reset position to 0 and show item 0, so the adapter must be non-empty and its
	 * items castable to CharSequence.
	 */
	public void setAdapter(ArrayAdapter adapter) {
		myAdapter = adapter;
		dialog.setAdapter(myAdapter);
		position = 0;
		mySelected.setText((CharSequence) myAdapter.getItem(0));
	}

	public void setAdapter(ArrayList array) {
		myAdapter = new ArrayAdapter(myContext, R.layout.simple_one_item_layout, array);
		dialog.setAdapter(myAdapter);
		position = 0;
		mySelected.setText((CharSequence) myAdapter.getItem(0));
	}

	public void setListener(AdapterView.OnItemClickListener lstnr) {
		dialog.setListener(lstnr);
	}

	/**
	 * pos is not range-checked. Example: after setTextColor(c, 2), setSelection(2) applies c,
	 * while setSelection(1) keeps whatever color is current.
	 */
	public void setSelection(int pos) {
		position = pos;

		mySelected.setText((CharSequence) myAdapter.getItem(pos));
		if (myWhichToColor != -1 && myWhichToColor == pos) {
			mySelected.setTextColor(mySelectedColor);
		}
	}

	public void setTextColor(int selectedColor) {
		mySelectedColor = selectedColor;

		mySelected.setTextColor(mySelectedColor);
	}

	/**
	 * Only stores the values; the color shows on the next setSelection of that index.
	 */
	public void setTextColor(int selectedColor, int which) {
		mySelectedColor = selectedColor;
		myWhichToColor = which;
	}
}
