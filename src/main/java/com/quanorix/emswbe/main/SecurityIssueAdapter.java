/*
 * Turns a security-status bit mask into a list of fixable issues. setIssues empties the list and
 * picks one text colour for the batch. It then adds a SecurityIssue for each set bit in a fixed
 * order, each pointing at a fix screen or a system settings action, may add a licence-expiry
 * reminder, and notifies the list; getView draws each row from its issue.
 */
package com.quanorix.emswbe.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quanorix.emswbe.EmsApplication;
import com.quanorix.emswbe.R;
import com.quanorix.emswbe.activation.core.ActivationActivityResolver;
import com.quanorix.emswbe.activation.core.ActivationReminder;
import com.quanorix.emswbe.activation.core.ActivationStatusProvider;
import com.quanorix.emswbe.antitheft.AddDeviceAdminActivity;
import com.quanorix.emswbe.antitheft.RecipientCollectionActivity;
import com.quanorix.emswbe.antitheft.TrustedSimActivity;
import com.quanorix.emswbe.antitheft.SmsCommandsActivity;
import com.quanorix.emswbe.antivirus.SettingsTabActivity;
import com.quanorix.emswbe.library.FeatureChecker;
import com.quanorix.emswbe.library.VersionCheckActivity;
import com.quanorix.emswbe.password.PasswordTabActivity;
import com.quanorix.emswbe.update.SettingsActivity;
import com.quanorix.emswbe.update.UpdateActivity;

public class SecurityIssueAdapter extends ArrayAdapter
{
  /**
   * Field initialisers run after super(context, resId), so getContext already returns the context
   * here.
   */
  private final LayoutInflater inflater = LayoutInflater.from(getContext());
  private final int layoutResId;
  private final ActivationReminder licenseValidator;
  /**
   * Set only by the public constructor; when it is null, setIssues adds no licence entry.
   */
  private ActivationStatusProvider licenseState;

  private SecurityIssueAdapter(Context context, int resId)
  {
    super(context, resId);
    this.layoutResId = resId;
    this.licenseValidator = new ActivationReminder((EmsApplication)getContext().getApplicationContext());
  }

  public SecurityIssueAdapter(Context context, int resId, ActivationStatusProvider licenseState)
  {
    this(context, resId);
    this.licenseState = licenseState;
  }

  /**
   * Entries follow the order below, not bit order. Example: issues 0x41 gives 0x41 & 0x3f0 = 0x40,
   * so red text, and adds the UpdateActivity entry (bit 1) before the SmsCommandsActivity entry
   * (0x40).
   */
  public void setIssues(int issues)
  {
    int color;

    // error-level issues are shown in red
    if ((issues & 0x3f0) > 0) {
      color = getContext().getResources().getColor(R.color.dark_red);
    }
    else {
      // One colour serves every entry added below, so a single error bit turns all of them red.
      color = getContext().getResources().getColor(R.color.black);
    }

    // Emptying first makes each call replace the list instead of appending to it.
    clear();

    if ((issues & 1) > 0) {
      add(new SecurityIssue(getContext().getString(R.string.SecurityIssue_Old_DB), getContext().getString(R.string.SecurityIssue_Old_DB_HowToFix), UpdateActivity.class, 0, color));
    }
    if ((issues & 2) > 0) {
      add(new SecurityIssue(getContext().getString(R.string.SecurityIssue_AutoUpdate_DB), getContext().getString(R.string.SecurityIssue_AudoUpdate_DB_HowToFix), SettingsActivity.class, 0, color));
    }
    if ((issues & 0x100) > 0) {
      // Opens SettingsTabActivity on tab 2, behind the password dialog because its guard type is
      // non-zero.
      add(new SecurityIssue(getContext().getString(R.string.SecurityIssue_OnAccess_Disabled), getContext().getString(R.string.SecurityIssue_OnAccess_Disabled_HowToFix), SettingsTabActivity.class, 1, color, 2));
    }

    if ((issues & 0x40) > 0) {
      add(new SecurityIssue(getContext().getString(R.string.SecurityIssue_RC_Disabled), getContext().getString(R.string.SecurityIssue_RC_Disabled_HowToFix), SmsCommandsActivity.class, 4, color));
    }

    if ((issues & 0x200) > 0) {
      // Written in full because the imported SettingsActivity is the update package's class.
      add(new SecurityIssue(getContext().getString(R.string.SecurityIssue_SimMatching_Disabled), getContext().getString(R.string.SecurityIssue_SimMatching_Disabled_HowToFix), com.quanorix.emswbe.antitheft.SettingsActivity.class, 4, color));
    }

    if ((issues & 8) > 0) {
      // Action-based entries have no class, so launch starts them without a password check.
      add(new SecurityIssue(getContext().getString(R.string.SecurityIssue_LowMemory), getContext().getString(R.string.SecurityIssue_LowMemory_HowToFix), "android.settings.APPLICATION_SETTINGS", color));
    }
    if ((issues & 0x20) > 0) {
      add(new SecurityIssue(getContext().getString(R.string.SecurityIssue_NoTrustedSim), getContext().getString(R.string.SecurityIssue_NoTrustedSim_HowToFix), TrustedSimActivity.class, 4, color));
    }
    if ((issues & 4) > 0) {
      add(new SecurityIssue(getContext().getString(R.string.SecurityIssue_No_SDcard), getContext().getString(R.string.SecurityIssue_No_SDcard_HowToFix), "android.settings.MEMORY_CARD_SETTINGS", color));
    }
    if ((issues & 0x10) > 0) {
      add(new SecurityIssue(getContext().getString(R.string.SecurityIssue_No_Password), getContext().getString(R.string.SecurityIssue_No_Password_HowToFix), PasswordTabActivity.class, 0, color));
    }
    if ((issues & 0x80) > 0) {
      add(new SecurityIssue(getContext().getString(R.string.SecurityIssue_NotDeviceAdmin), getContext().getString(R.string.SecurityIssue_NotDeviceAdmin_HowToFix), AddDeviceAdminActivity.class, 0, color, 1));
    }
    if ((issues & 0x400) > 0) {
      // Feature 3 changes only the title; the fix text and target stay the same.
      int string = FeatureChecker.isFeatureActive(3) ? R.string.ERA_SecurityIssue_No_TrustedFriend : R.string.SecurityIssue_No_TrustedFriend;
      add(new SecurityIssue(getContext().getString(string), getContext().getString(R.string.SecurityIssue_No_TrustedFriend_HowToFix), RecipientCollectionActivity.class, 4, color));
    }

    // Without feature 2 the 0x800 bit adds nothing.
    if (FeatureChecker.isFeatureActive(2)) {
      if ((issues & 0x800) > 0) {
        String versionMsg = getContext().getString(R.string.UpdateSettings_Version_check_1) + " " +
          ((EmsApplication)getContext().getApplicationContext()).getSettings().getString("40090007");
        add(new SecurityIssue(getContext().getString(R.string.UpdateSettings_Version_check_Name), versionMsg, VersionCheckActivity.class, 0, color));
      }
    }
    // A failing licence check is printed and swallowed, so the entries already added still show.
    try {
      if (this.licenseState != null) {
        // At most one expiry entry is added: the trial text when the licence is a trial, else the
        // general text, each only when expiry is near and shouldRemind agrees.
        if ((this.licenseState.isTrialLicense()) && (this.licenseState.willExpireSoon()) && (this.licenseValidator.shouldRemind())) {
          add(new SecurityIssue(getContext().getString(R.string.GlobalStatus_TrialWillExpire), getContext().getString(R.string.SecurityIssue_LicenseWillExpire_HowToFix), ActivationActivityResolver.getActivityClass(), 0, color));
        }
        else if ((this.licenseState.willExpireSoon()) && (this.licenseValidator.shouldRemind()))
          add(new SecurityIssue(getContext().getString(R.string.GlobalStatus_WillExpire), getContext().getString(R.string.SecurityIssue_LicenseWillExpire_HowToFix), ActivationActivityResolver.getActivityClass(), 0, color));
      }
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
    notifyDataSetChanged();
  }

  public View getView(int position, View convertView, ViewGroup parent)
  {
    if (convertView == null) {
      convertView = this.inflater.inflate(this.layoutResId, null);
      // Non-clickable rows leave taps to the list's item-click listener.
      convertView.setClickable(false);
    }
    TextView title = (TextView)convertView.findViewById(R.id.textViewName);
    TextView descr = (TextView)convertView.findViewById(R.id.textViewDescription);

    title.setText(((SecurityIssue)getItem(position)).getTitle());
    descr.setText(((SecurityIssue)getItem(position)).getDescription());
    // Only the description takes the issue colour; the title keeps the layout's colour.
    descr.setTextColor(((SecurityIssue)getItem(position)).getColor());

    return convertView;
  }
}
