package com.quanorix.emswbe.main;

import static com.quanorix.emswbe.main.MainScreenTest.app;
import static com.quanorix.emswbe.main.MainScreenTest.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.widget.ListView;
import android.widget.TextView;

import com.quanorix.emswbe.AppStatics;
import com.quanorix.emswbe.R;
import com.quanorix.emswbe.TopLevelAssetList;
import com.quanorix.emswbe.antitheft.receiver.AdminReceiver;
import com.quanorix.emswbe.jniwrappers.ActivationWrappers;
import com.quanorix.emswbe.library.PasswordManager;
import com.quanorix.emswbe.library.ProtectionFlags;
import com.quanorix.emswbe.library.gui.LinkToolsPassword;
import com.quanorix.emswbe.library.gui.PasswordGuardDialog;
import com.quanorix.emswbe.library.gui.RightCheckBox;
import com.quanorix.emswbe.password.PasswordTabActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadow.api.Shadow;

/** Issues, help and language, uninstall, logging and notification settings, about, links. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TopLevelAssetList.class)
public class MainScreensTest {

	@Before
	@After
	public void resetStatics() {
		AppStatics.reset();
	}

	static void setPassword(String password, int modules) throws Exception {
		PasswordManager pm = PasswordManager.init(app());
		pm.savePassword(password);
		pm.setFlag(modules, true);
		pm.savePasswordData();
	}

	@Test
	public void issuesListOpensTargetsBehindPassword() throws Exception {
		IssuesFixActivity issues = Robolectric.buildActivity(IssuesFixActivity.class).setup().get();
		ListView list = (ListView) issues.findViewById(R.id.listViewItemsToFix);
		int noPassword = -1, simGuard = -1;
		for (int i = 0; i < issues.myIssueAdapter.getCount(); i++) {
			String title = ((SecurityIssue) issues.myIssueAdapter.getItem(i)).getTitle();
			noPassword = title.equals(issues.getString(R.string.SecurityIssue_No_Password)) ? i : noPassword;
			simGuard = title.equals(issues.getString(R.string.SecurityIssue_SimMatching_Disabled)) ? i : simGuard;
		}
		list.performItemClick(null, noPassword, 0);
		assertEquals(PasswordTabActivity.class.getName(), shadowOf(issues).getNextStartedActivity().getComponent().getClassName());
		setPassword("secret", 4);
		list.performItemClick(null, simGuard, 0);
		assertTrue(ShadowDialog.getLatestDialog() instanceof PasswordGuardDialog);
		assertEquals(null, shadowOf(issues).getNextStartedActivity());
	}

	@Test
	public void helpShowsModulePageAndLanguageIsApplied() {
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class,
				new Intent().putExtra(HelpActivity.HELP_FILE_NAME, 2)).setup().get();
		android.webkit.WebView web = (android.webkit.WebView) ((android.view.ViewGroup) help.findViewById(R.id.webViewHelpContainer)).getChildAt(0);
		assertTrue(((ShadowWebView) Shadow.extract(web)).getLastLoadedUrl().endsWith("/an_antispam.htm"));

		LanguageActivity lang = Robolectric.buildActivity(LanguageActivity.class).setup().get();
		ListView list = (ListView) lang.findViewById(R.id.listLanguage);
		assertEquals("English (United States)", list.getAdapter().getItem(1));
		list.setItemChecked(1, true);
		shadowOf(lang).clickMenuItem(R.id.Antivirus_Menu_Settings_Done);
		assertEquals("en_US", app().getSettings().getString("40010022"));
		assertEquals("US", app().getResources().getConfiguration().locale.getCountry());
	}

	@Test
	public void uninstallRemovesAdminThenUninstalls() throws Exception {
		ComponentName admin = new ComponentName(app(), AdminReceiver.class);
		DevicePolicyManager dpm = (DevicePolicyManager) app().getSystemService(Context.DEVICE_POLICY_SERVICE);
		shadowOf(dpm).setActiveAdmin(admin);
		UninstallWizard wizard = Robolectric.buildActivity(UninstallWizard.class).setup().get();
		assertFalse(wizard.findViewById(R.id.buttonUninstall).isEnabled());
		wizard.findViewById(R.id.buttonRemoveDevAdmin).performClick();
		assertFalse(dpm.isAdminActive(admin));
		assertTrue(wizard.findViewById(R.id.buttonUninstall).isEnabled());
		wizard.findViewById(R.id.buttonUninstall).performClick();
		Intent delete = shadowOf(wizard).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, delete.getAction());
		assertEquals("package:com.quanorix.emswbe", delete.getDataString());

		shadowOf(dpm).setActiveAdmin(admin);
		setPassword("secret", 32);
		UninstallWizard guarded = Robolectric.buildActivity(UninstallWizard.class).setup().get();
		guarded.findViewById(R.id.buttonRemoveDevAdmin).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof PasswordGuardDialog);
		assertTrue(dpm.isAdminActive(admin));
	}

	@Test
	public void loggingAndNotificationSettingsAreSaved() throws Exception {
		startMain();
		LoggingSettings logging = Robolectric.buildActivity(LoggingSettings.class).setup().get();
		((RightCheckBox) logging.findViewById(R.id.checkBoxAntispam)).setChecked(true);
		((RightCheckBox) logging.findViewById(R.id.checkBoxUpdate)).setChecked(true);
		shadowOf(logging).clickMenuItem(R.id.Update_Menu_Settings_Done);
		assertTrue(ProtectionFlags.getInstance().isFlagSet(2) && ProtectionFlags.getInstance().isFlagSet(16));
		assertFalse(ProtectionFlags.getInstance().isFlagSet(1));

		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		NotifiSettings notifi = Robolectric.buildActivity(NotifiSettings.class).setup().get();
		RightCheckBox always = (RightCheckBox) notifi.findViewById(R.id.checkBoxNotifiEnabled);
		always.setChecked(true);
		shadowOf(notifi).clickMenuItem(R.id.Update_Menu_Settings_Done);
		assertTrue((shadowOf(nm).getNotification(26985).flags & Notification.FLAG_ONGOING_EVENT) != 0);
		always.setChecked(false);
		shadowOf(notifi).clickMenuItem(R.id.Update_Menu_Settings_Done);
		assertFalse(app().getSettings().getBoolean("20006", true));
		assertEquals(Notification.FLAG_NO_CLEAR, shadowOf(nm).getNotification(26985).flags);
	}

	@Test
	public void aboutShowsVersionsAndLicence() {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		String versions = ((TextView) about.findViewById(R.id.textViewVersions)).getText().toString();
		assertTrue(versions, versions.contains("1.0") && versions.contains(about.getString(R.string.Main_About_Dialog_DB)));
		assertTrue(((TextView) about.findViewById(R.id.textViewLastUpdate)).getText().length() > 0);
		assertEquals("Not activated",
				((TextView) about.findViewById(R.id.textViewLicense)).getText().toString());
	}

	static String link(String payload) throws Exception {
		byte[] data = payload.getBytes("UTF-8");
		ActivationWrappers.IceEncrypt(data, 0, data.length);
		return "ems:" + Base64.encodeToString(data, Base64.NO_WRAP);
	}

	@Test
	public void settingsLinkIsStoredOrAsksForPassword() throws Exception {
		startMain();
		Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW,
				Uri.parse(link("ras|400a0000;ra.example|a0015;1")))).setup();
		assertEquals("ra.example", app().getSettings().getString("400a0000"));
		assertTrue(app().getSettings().getFlag("a0015"));

		setPassword("secret", 64);
		Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW,
				Uri.parse(link("ras|400a0000;other.example")))).setup();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(ask instanceof LinkToolsPassword);
		((TextView) ask.findViewById(R.id.editTextPassword)).setText("secret");
		ask.findViewById(R.id.unlockButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("other.example", app().getSettings().getString("400a0000"));
	}
}
