/*
 * Compound row that inflates a label beside a checkbox into a TableLayout, taking its initial
 * text, text size and checked state from XML attributes. Clicks on the row and on the box go to
 * listener objects that receive this view. The package-private listener and position fields are
 * stored for those objects to read.
 */
package com.quanorix.emswbe.library.gui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TableLayout;
import android.widget.TextView;

import com.quanorix.emswbe.R;
import com.quanorix.emswbe.StyleableAttrs;

public class RightCheckBox extends TableLayout {
	private final TextView myName;
	final CheckBox myCheckBox;

	View.OnClickListener myClickListener;

	CheckStateChangedListener myCheckedChangedListener;

	/**
	 * Stays -1 until setPosition is called.
	 */
	int myPosition = -1;

	public RightCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		inflater.inflate(R.layout.right_checkbox_layout, this, true);

		myName = (TextView) findViewById(R.id.costumCheckboxName);
		myCheckBox = (CheckBox) findViewById(R.id.costumCheckBoxCheckBox);

		// Must run after both child views have been found, because it writes to them.
		setAttributes(attrs);

		hookClickToCheckBox();
	}

	private void hookClickToCheckBox() {
		setOnClickListener(new CheckBoxRootClickListener(this));
		myCheckBox.setOnClickListener(new CheckBoxClickListener(this));
	}


	/**
	 * Reads attribute index 2 as the text, 1 as checked (default false) and 0 as the size (default
	 * 14 px). The size is scaled by 1.5, so 14 becomes 21 px. The array is recycled once all reads
	 * are done.
	 */
	private void setAttributes(AttributeSet attrs) {
		TypedArray a = getContext().obtainStyledAttributes(attrs, StyleableAttrs.itemAttrs);

		final String header = a.getString(2);
		final boolean isChecked = a.getBoolean(1, false);
		final float headerSize = a.getDimensionPixelSize(0, 14);

		myName.setText(header);
		myName.setTextSize(TypedValue.COMPLEX_UNIT_PX, headerSize * 1.5f);
		myCheckBox.setChecked(isChecked);
		a.recycle();
	}

	public String getText() {
		return (String) myName.getText();
	}

	public boolean isChecked() {
		return myCheckBox.isChecked();
	}

	public void setChecked(boolean checked) {
		myCheckBox.setChecked(checked);
	}

	/**
	 * Keeps the row and the inner checkbox enabled or disabled together.
	 */
	@Override
	public void setEnabled(boolean enable) {
		super.setEnabled(enable);
		myCheckBox.setEnabled(enable);
	}

	public void setListener(View.OnClickListener lstnr) {
		myClickListener = lstnr;
	}

	public void setOnCheckStateChangedListener(CheckStateChangedListener listener) {
		myCheckedChangedListener = listener;
	}

	public void setPosition(int position) {
		myPosition = position;
	}

	public void setText(String value) {
		myName.setText(value);
	}

	public void setTextColor(int color) {
		myName.setTextColor(color);
	}

	/**
	 * The touch listener is attached only when this method is called, never by the constructor.
	 */
	public void setTouchHook() {
		setOnTouchListener(new CheckBoxTouchListener(this));
	}

}
