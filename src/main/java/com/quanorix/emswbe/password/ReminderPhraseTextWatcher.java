package com.quanorix.emswbe.password;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Marks the reminder phrase field as edited, so storeSettings saves it.
 */
class ReminderPhraseTextWatcher implements TextWatcher {
    final PasswordTabActivity activity;

    ReminderPhraseTextWatcher(PasswordTabActivity activity) {
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable s) {
        activity.myReminderPhraseChanged = true;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
