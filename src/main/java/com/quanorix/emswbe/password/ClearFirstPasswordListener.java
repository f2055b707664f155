/*
 * Empties the password field on its first click only, then clears the activity's shared
 * myIsFirstTime flag so later clicks keep typed text.
 */
package com.quanorix.emswbe.password;

import android.view.View;

class ClearFirstPasswordListener implements View.OnClickListener {
    final PasswordTabActivity activity;

    ClearFirstPasswordListener(PasswordTabActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if(activity.myIsFirstTime){
            activity.myIsFirstTime = false;
            activity.editTextPassword.setText("");
        }
    }
}
