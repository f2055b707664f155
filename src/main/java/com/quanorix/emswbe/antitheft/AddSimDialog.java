/*
 * Translucent, title-less dialog with alias and IMSI inputs and two buttons whose click handling
 * the caller supplies. The constructor sets fixed labels. The getters return the current input
 * text. setAlias also turns the positive label from Add to Ok.
 */
package com.quanorix.emswbe.antitheft;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.quanorix.emswbe.R;

public class AddSimDialog extends Dialog {
	final Button myNegativeButton;

	final Button myPositiveButton;
	final TextView myInput1Title;
	final TextView myInput2Title;
	final EditText myInputAlias;
	final EditText myInputIMSI;

	public AddSimDialog(final Context context) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);

		this.setContentView(R.layout.antitheft_addsim_dialog_layout);

		this.myInput1Title = (TextView) this.findViewById(R.id.textViewInput1Title);
		this.myInput1Title.setText(R.string.Antitheft_AddSimDialog_Alias);
		this.myInput2Title = (TextView) this.findViewById(R.id.textViewInput2Title);
		this.myInput2Title.setText(R.string.Antitheft_AddSimDialog_IMSI);

		this.myInputAlias = (EditText) this.findViewById(R.id.editTextInput1);
		this.myInputIMSI = (EditText) this.findViewById(R.id.editTextInput2);

		this.myPositiveButton = (Button) this.findViewById(R.id.buttonPositive);
		this.myPositiveButton.setText(R.string.Button_Add);
		this.myNegativeButton = (Button) this.findViewById(R.id.buttonNegative);
		this.myNegativeButton.setText(R.string.Button_Cancel);
	}

	public String getAlias() {
		return this.myInputAlias.getEditableText().toString();
	}

	public String getIMSI() {
		return this.myInputIMSI.getEditableText().toString();
	}

	public void setAlias(final String a) {
		myInputAlias.setText(a);
		// Only setAlias changes the label, so a dialog prefilled with just an IMSI still shows
		// Add.
		myPositiveButton.setText(R.string.Button_Ok);
	}

	public void setIMSI(final String i) {
		myInputIMSI.setText(i);
	}

	/**
	 * Nothing in this class dismisses the dialog on a click; the listeners passed here decide what
	 * happens.
	 */
	public void setNegativeButtonListener(final View.OnClickListener l) {
		this.myNegativeButton.setOnClickListener(l);
	}

	public void setPositiveButtonListener(final View.OnClickListener l) {
		this.myPositiveButton.setOnClickListener(l);
	}
}
