package com.quanorix.emswbe.antitheft;

import android.text.Editable;
import android.text.TextWatcher;

class UnlockTextWatcher implements TextWatcher
{
	final LockingDialog dialog;
	
	UnlockTextWatcher(LockingDialog self)
	{
		dialog = self;
	}
	
	@Override
	public void afterTextChanged(Editable s) 
	{
		dialog.myUnlockText = s.toString();
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {}
}
