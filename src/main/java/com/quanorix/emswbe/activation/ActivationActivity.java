/*
 * Provides the shared screen for activation forms. onCreate inflates the layout, binds the input
 * fields, labels and separators, and wires an ActivationRunner to a Handler created on the UI
 * thread. Subclasses pick which rows to show through the hide and visibility helpers, and install
 * their button listener with setActivateButtonClickListener and their result handler with
 * setActivityHandler. The validation methods and getters read the current text of the fields.
 * ActivationResultHandler calls the progress and error dialog helpers once activation finishes.
 * Settings and the command runner are taken from the EmsApplication instance, so this activity
 * depends on that application class.
 */
package com.quanorix.emswbe.activation;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanorix.emswbe.EmsApplication;
import com.quanorix.emswbe.R;
import com.quanorix.emswbe.activation.core.ActivationRunner;
import com.quanorix.emswbe.library.FeatureChecker;
import com.quanorix.emswbe.library.Tools;
import com.quanorix.emswbe.library.commands.CommandManager;
import com.quanorix.emswbe.library.gui.RightSpinner;
import com.quanorix.emswbe.main.MainActivity;
import com.quanorix.emswbe.settings.Preferences;

/**
 * Base class providing activation functionality
 *
 */
public abstract class ActivationActivity extends Activity {

    Dialog dialog;
    TextView myPasswordText;
    protected TextView myEmailText;
    TextView myUserNameText;
    protected TextView myTextHeader;

    protected EditText myUserName;

    protected EditText myPassword;

    public EditText myEmail;

    LinearLayout myUserNameLayout;

    LinearLayout myPasswordLayout;

    LinearLayout myEmailLayout;

    View mySeparator01;

    View mySeparator02;

    View mySeparator03;

    protected TextView myActInfo;

    protected TextView myActProduct;

    public RightSpinner countryspinner;

    Preferences mySettings;

    CommandManager myCommandRunner;

    public Button myActivateButton;

    String[] errorMessages;

    public Handler myResultHandler;

    public ActivationRunner myActivator;

    ProgressDialog myProgressDlg;

    /**
     * Switches password input field to key input field
     */
    private void switchPassToKey() {
        // setInputType replaces the field's whole input type, so whatever type the layout gave the
        // password field is not kept after this call.
        myPassword.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
    }

    /**
     * Checks if e-mail input field data are valid
     *
     * @return true if data are valid, otherwise false
     */
    public boolean checkDataMail() {
        // The raw text is passed to Tools.isValidEmail without trimming.
        return Tools.isValidEmail(myEmail.getText().toString());
    }

    /**
     * Checks if password input field data are valid
     *
     * @return true if data are valid, otherwise false
     */
    public boolean checkDataPass() {
        // Any non-empty text passes, including text made only of spaces, since the string is not
        // trimmed.
        return myPassword.getText().toString().length() >= 1;
    }

    /**
     * Checks if username input field data are valid
     *
     * @return true if data are valid, otherwise false
     */
    public boolean checkDataUsername() {
        return myUserName.getText().toString().length() >= 1;
    }

    /**
     * @return e-mail input field string
     */
    public String getEmail() {
        return myEmail.getText().toString();
    }

    /**
     * @return password input field string
     */
    public String getKeyPass() {
        return myPassword.getText().toString();
    }

    /**
     * @return username input field string
     */
    public String getUsername() {
        return myUserName.getText().toString();
    }

    /**
     * Hides the email row, the field itself and mySeparator03; setVisibilitySpinner also sets that
     * separator, so calling it afterwards can show the separator again.
     */
    protected void hideEmail() {
        myEmailLayout.setVisibility(View.GONE);
        myEmail.setVisibility(View.GONE);
        mySeparator03.setVisibility(View.GONE);
    }

    protected void hideKeyPass() {
        myPasswordLayout.setVisibility(View.GONE);
        mySeparator02.setVisibility(View.GONE);
    }

    /**
     * Hides progress dialog
     */
    public void hideProgressDialog() {
        // The null check lets this run from onDestroy even if the dialog was never created.
        if (myProgressDlg != null) {
            myProgressDlg.dismiss();
        }
    }

    protected void hideUsername() {
        myUserNameLayout.setVisibility(View.GONE);
        mySeparator01.setVisibility(View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activation_layout);

        // Both lookups cast the Application to EmsApplication, so this activity only works with
        // that application class.
        mySettings = ((EmsApplication) getApplication()).getSettings();
        myCommandRunner = ((EmsApplication) getApplication()).getCommandRunner();

        myUserName = (EditText) findViewById(R.id.edittextUserName);
        myEmail = (EditText) findViewById(R.id.edittextEmail);
        myPassword = (EditText) findViewById(R.id.edittextPassword);

        myUserNameText = (TextView) findViewById(R.id.textViewUserName);
        myPasswordText = (TextView) findViewById(R.id.textViewActivationPassTitle);

        myEmailText = (TextView) findViewById(R.id.textViewEmail);

        myActInfo = (TextView) findViewById(R.id.activation_Info);
        myActProduct = (TextView) findViewById(R.id.activation_product);
        myTextHeader = (TextView) findViewById(R.id.textViewHeader);

        myUserNameLayout = (LinearLayout) findViewById(R.id.linearLayoutUsername);
        myPasswordLayout = (LinearLayout) findViewById(R.id.linearLayoutPassword);
        myEmailLayout = (LinearLayout) findViewById(R.id.linearLayoutEmail);

        mySeparator01 = (View) findViewById(R.id.viewSeparator01);
        mySeparator02 = (View) findViewById(R.id.viewSeparator02);
        mySeparator03 = (View) findViewById(R.id.viewSeparator03);

        countryspinner = (RightSpinner) findViewById(R.id.spinnerCountry);

        myActivateButton = (Button) findViewById(R.id.buttonActivateNow);

        // The Handler is created on the thread running onCreate, the UI thread, so messages sent
        // to it are handled where views may be changed.
        myResultHandler = new Handler();

        // The runner is given this default handler and the activity; setActivityHandler later
        // replaces the handler it reports results to.
        myActivator = new ActivationRunner(myResultHandler, this);

        myProgressDlg = new ProgressDialog(this);

        myProgressDlg.setIndeterminate(true);

        // getButton returns null when the dialog has no such button, hence the checks before
        // hiding.
        if (myProgressDlg.getButton(DialogInterface.BUTTON_POSITIVE) != null) {
            myProgressDlg.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.GONE);
        }

        if (myProgressDlg.getButton(DialogInterface.BUTTON_NEGATIVE) != null) {
            myProgressDlg.getButton(DialogInterface.BUTTON_NEGATIVE).setVisibility(View.GONE);
        }

        String googleMail = Tools.getGoogleAccountName(getApplicationContext());

        // When no account name is found and feature 1 is active, a placeholder string fills the
        // field; otherwise the account name is used as is, even when it is blank.
        if (Tools.isBlank(googleMail) && FeatureChecker.isFeatureActive(1))
            myEmail.setText(R.string.Activation_Empty_Email);

        else
            myEmail.setText(googleMail);

        // With feature 1 active the email field is not editable, whatever text it holds.
        if (FeatureChecker.isFeatureActive(1))
            myEmail.setEnabled(false);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The progress dialog is dismissed here so it does not stay attached to a destroyed
        // activity window.
        hideProgressDialog();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void refreshMainActivity() {
        // MainActivity is started with the RECHECK_ACTIVATION action, which marks this launch
        // apart from a plain one.
        Intent i = new Intent(this, MainActivity.class);
        i.setAction("RECHECK_ACTIVATION");
        startActivity(i);
    }

    /**
     * Sets onclick listener for inherited button
     *
     * @param listener
     */
    protected void setActivateButtonClickListener(View.OnClickListener listener) {
        myActivateButton.setOnClickListener(listener);
    }

    /**
     * Sets handler for inherited activation object
     *
     * @param defErrMsgId Id of the message shown in a toast when activation succeeds
     */
    public void setActivityHandler(int defErrMsgId) {
        // Binds an ActivationResultHandler to this activity and the given string id, replacing the
        // handler the runner reports to.
        myActivator.setHandler(new ActivationResultHandler(this, defErrMsgId));
    }

    /**
     * Sets header shown on current layout
     *
     * @param headerId string resource with header value
     */
    protected void setHeader(int headerId) {
        ((TextView) findViewById(R.id.textViewMenuHeader)).setText(headerId);
    }

    /**
     * Sets strings for key pass input field corresponding to registration key
     */
    protected void setKeyPassToRegKey() {
        TextView keyPassText = ((TextView) findViewById(R.id.textViewActivationPassTitle));

        // The string is parsed as HTML, so markup in Activation_Key is rendered in the label.
        keyPassText.setText(Html.fromHtml(ActivationActivity.this.getString(R.string.Activation_Key)));

        switchPassToKey();
    }

    /**
     * Sets visibility of spinner and its right separator
     *
     * @param isVisible
     */
    protected void setVisibilitySpinner(boolean isVisible) {
        // The spinner and mySeparator03 are shown alternately: a visible spinner hides the
        // separator, and a hidden spinner shows it.
        if (isVisible) {
            countryspinner.setVisibility(View.VISIBLE);
            mySeparator03.setVisibility(View.GONE);
        } else {
            countryspinner.setVisibility(View.GONE);
            mySeparator03.setVisibility(View.VISIBLE);
        }
    }

    public void showErrorDialog(int titleId, int message) {
        // Both ids are resolved to strings here, while the String overloads pass their text
        // through unchanged.
        Tools.showCustomDialog(this, ActivationActivity.this.getString(titleId), ActivationActivity.this.getString(message));
    }

    protected void showErrorDialog(int titleId, String message) {
        Tools.showCustomDialog(this, ActivationActivity.this.getString(titleId), message);
    }

    /**
     * Shows error dialog
     *
     * @param title
     * @param message
     */
    public void showErrorDialog(String title, String message) {
        Tools.showCustomDialog(this, title, message);
    }

    /**
     * Shows progress dialog and sets its message
     *
     * @param msgResource String resource id of dialog message
     */
    public void showProgressDialog(int msgResource) {
        // The message is set again on each call, so one dialog instance serves every progress
        // step.
        myProgressDlg.setMessage(getResources().getString(msgResource));

        myProgressDlg.show();

    }

}
