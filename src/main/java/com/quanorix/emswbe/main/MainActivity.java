/*
 * Drives the app's main screen: a list whose first row is a header chosen from activation status
 * and a security check, followed by feature entries that are enabled only when the license is
 * usable. onCreate wires up the application-wide command runner, the application as status
 * provider and the settings. onResume gates everything behind EULA acceptance, may start an
 * asynchronous activation or queue a resync, and then rebuilds the menu. Intents arriving through
 * onStart or onNewIntent can hand a URL to EmsUrlHandler or trigger a recheck. Both update methods
 * rebuild the list, and mySecState caches the last security level so unchanged levels skip a
 * rebuild.
 */
package com.quanorix.emswbe.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ListView;

import com.quanorix.emswbe.EmsApplication;
import com.quanorix.emswbe.LogFile;
import com.quanorix.emswbe.R;
import com.quanorix.emswbe.activation.core.ActivationActivityResolver;
import com.quanorix.emswbe.activation.core.ActivationInfoCollector;
import com.quanorix.emswbe.activation.core.ActivationListener;
import com.quanorix.emswbe.activation.core.ActivationRequest;
import com.quanorix.emswbe.activation.core.ActivationRunner;
import com.quanorix.emswbe.activation.core.ActivationState;
import com.quanorix.emswbe.activation.core.ActivationStatus;
import com.quanorix.emswbe.activation.core.ActivationStatusProvider;
import com.quanorix.emswbe.antispam.AntispamActivity;
import com.quanorix.emswbe.antitheft.AntitheftActivity;
import com.quanorix.emswbe.antivirus.AntivirusActivity;
import com.quanorix.emswbe.library.PasswordManagerException;
import com.quanorix.emswbe.library.Pair;
import com.quanorix.emswbe.library.ProtectionFlags;
import com.quanorix.emswbe.library.SecurityLevel;
import com.quanorix.emswbe.library.SecurityStatusChecker;
import com.quanorix.emswbe.library.Tools;
import com.quanorix.emswbe.library.EmsUrlHandler;
import com.quanorix.emswbe.library.FeatureChecker;
import com.quanorix.emswbe.library.commands.CommandDispatcher;
import com.quanorix.emswbe.library.commands.CommandListener;
import com.quanorix.emswbe.library.commands.CommandManager;
import com.quanorix.emswbe.library.commands.Command;
import com.quanorix.emswbe.library.command.ActivationCommand;
import com.quanorix.emswbe.library.command.DelayCommand;
import com.quanorix.emswbe.password.PasswordTabActivity;
import com.quanorix.emswbe.ra.gui.RemoteAdminActivity;
import com.quanorix.emswbe.securityaudit.SecurityAuditActivity;
import com.quanorix.emswbe.settings.Preferences;
import com.quanorix.emswbe.update.UpdateActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class MainActivity extends Activity implements ActivationListener {
	private static final boolean bLocDbgMsg = false;
	int myResyncCmdId;
	CommandManager myRunner;
	ListView myMenuListView;
	MenuItemAdapter myItemsAdapter;
	/**
	 * Static, so it is shared by every instance of this activity and survives recreation;
	 * update(SecurityLevel) compares against it to decide whether a rebuild is needed.
	 */
	private static SecurityLevel mySecState;
	WebView myWebView;
	Dialog dialog;
	Command myResyncCommand;
	Command myRefreshCommand;
	int myRefreshCmdId;
	ActivationStatusProvider myLicenseState;
	Preferences mySettings;

	private SecurityLevel checkSecurityStatus() {
		SecurityStatusChecker suitStatus = SecurityStatusChecker.getInstance((EmsApplication)getApplication());
		int statusFlags = suitStatus.getSecurityStatus();
		SecurityLevel secState = SecurityLevel.MaximumSecurity;
	
		// Risk bits are tested first, so flags 0x011 give SecurityRisc because 0x011 & 0x3F0 =
		// 0x010, even though 0x011 & 0x0C0F = 0x001 also matches; 0x001 alone gives
		// AttentionRequired, and 0 keeps MaximumSecurity.
		if ( (statusFlags & 0x3F0) > 0 )
			secState = SecurityLevel.SecurityRisc;
		else
			if ( (statusFlags & 0x0C0F) > 0 )
				secState = SecurityLevel.AttentionRequired;
		
		return secState;
		
	}

	/**
	 * Creates a fresh adapter on each call, so repeated calls replace the list rather than append
	 * to it. The header row goes in first through setHeader, and each licensed feature row takes
	 * its enabled state from actState.first.
	 */
	private void initMenu() throws PasswordManagerException {
		myItemsAdapter = new MenuItemAdapter(this,R.layout.listview_menu_item);
		Pair actState = setHeader(myItemsAdapter);

		myItemsAdapter.add(new MenuItem(getResources().getDrawable(R.drawable.icon_antivirus),getResources().getString(R.string.MenuItem_Antivirus_Header), AntivirusActivity.class,1).setEnabled(((Boolean)actState.first).booleanValue()));
		
		myItemsAdapter.add(new MenuItem(getResources().getDrawable(R.drawable.icon_antispam),getResources().getString(R.string.MenuItem_Antispam_Header), AntispamActivity.class,2).setEnabled(((Boolean)actState.first).booleanValue()));
		
		myItemsAdapter.add(new MenuItem(getResources().getDrawable(R.drawable.icon_antitheft),getResources().getString(R.string.MenuItem_Antitheft_Header), AntitheftActivity.class,4).setEnabled(((Boolean)actState.first).booleanValue()));
		
		myItemsAdapter.add(new MenuItem(getResources().getDrawable(R.drawable.icon_securityaudit),getResources().getString(R.string.MenuItem_SecurityAudit_Header), SecurityAuditActivity.class,8).setEnabled(((Boolean)actState.first).booleanValue()));
		
		myItemsAdapter.add(new MenuItem(getResources().getDrawable(R.drawable.icon_update),getResources().getString(R.string.MenuItem_Update_Header), UpdateActivity.class,0).setEnabled(((Boolean)actState.first).booleanValue()));
		
		myItemsAdapter.add(new MenuItem(getResources().getDrawable(R.drawable.icon_password),getResources().getString(R.string.MenuItem_Password_Header), PasswordTabActivity.class,64).setEnabled(((Boolean)actState.first).booleanValue()));
		//always enable
		myItemsAdapter.add(new MenuItem(getResources().getDrawable(R.drawable.icon_activation),getResources().getString(R.string.MenuItem_Activation_Item), ActivationActivityResolver.getActivityClass(),0).setEnabled(true));
		// The language entry appears only when at least one language asset is counted.
		if (Tools.countLanguageAssets(this) > 0) {
			myItemsAdapter.add(new MenuItem(getResources().getDrawable(R.drawable.icon_languages),getResources().getString(R.string.Language_Header), LanguageActivity.class,0).setEnabled(true));
		}
		// The remote admin entry, like the banner swap in onCreate, depends on feature 3 being
		// active.
		if (FeatureChecker.isFeatureActive(3) ) {
			myItemsAdapter.add(new MenuItem(getResources().getDrawable(R.drawable.icon_remote_admin),getResources().getString(R.string.remote_admin_main), RemoteAdminActivity.class, 16).setEnabled(true));
		}
		myItemsAdapter.add(new MenuItem(getResources().getDrawable(R.drawable.icon_help),getResources().getString(R.string.Antivirus_Menu_Help), HelpActivity.class,0).setEnabled(true));
		//uninstall wizard
		myItemsAdapter.add(new MenuItem(getResources().getDrawable(R.drawable.icon_uninstallwizard),getResources().getString(R.string.UninstalWizard_Title), UninstallWizard.class,0).setEnabled(true));
		// The adapter is attached only after it is filled; initMenu(ActivationStatus) later
		// refills this same attached adapter.
		myMenuListView.setAdapter(myItemsAdapter);
	}
	/**
	 * Appends to the existing myItemsAdapter instead of creating one, so initMenu() must already
	 * have run and the caller must clear the adapter first, as update(ActivationStatus) does. The
	 * status comes from the caller rather than from myLicenseState, and the activation row uses
	 * the MenuItem_Activate_Header label instead of MenuItem_Activation_Item.
	 */
	private void initMenu(ActivationStatus LicenseStaus) {
		boolean licenseValid = setHeader(LicenseStaus);

		myItemsAdapter.add(new MenuItem(getResources().getDrawable(R.drawable.icon_antivirus),getResources().getString(R.string.MenuItem_Antivirus_Header), AntivirusActivity.class,1).setEnabled(licenseValid));
		
		myItemsAdapter.add(new MenuItem(getResources().getDrawable(R.drawable.icon_antispam),getResources().getString(R.string.MenuItem_Antispam_Header), AntispamActivity.class,2).setEnabled(licenseValid));
		
		myItemsAdapter.add(new MenuItem(getResources().getDrawable(R.drawable.icon_antitheft),getResources().getString(R.string.MenuItem_Antitheft_Header), AntitheftActivity.class,4).setEnabled(licenseValid));
		
		myItemsAdapter.add(new MenuItem(getResources().getDrawable(R.drawable.icon_securityaudit),getResources().getString(R.string.MenuItem_SecurityAudit_Header), SecurityAuditActivity.class,8).setEnabled(licenseValid));
		
		myItemsAdapter.add(new MenuItem(getResources().getDrawable(R.drawable.icon_update),getResources().getString(R.string.MenuItem_Update_Header), UpdateActivity.class,0).setEnabled(licenseValid));
		
		myItemsAdapter.add(new MenuItem(getResources().getDrawable(R.drawable.icon_password),getResources().getString(R.string.MenuItem_Password_Header), PasswordTabActivity.class,64).setEnabled(licenseValid));
		//always enable
		myItemsAdapter.add(new MenuItem(getResources().getDrawable(R.drawable.icon_activation),getResources().getString(R.string.MenuItem_Activate_Header), ActivationActivityResolver.getActivityClass(),0).setEnabled(true));
		if (Tools.countLanguageAssets(this) > 0) {
			myItemsAdapter.add(new MenuItem(getResources().getDrawable(R.drawable.icon_languages),getResources().getString(R.string.Language_Header), LanguageActivity.class,0).setEnabled(true));
		}
		if (FeatureChecker.isFeatureActive(3) ) {
			myItemsAdapter.add(new MenuItem(getResources().getDrawable(R.drawable.icon_remote_admin),getResources().getString(R.string.remote_admin_main), RemoteAdminActivity.class, 16).setEnabled(true));
		}
		myItemsAdapter.add(new MenuItem(getResources().getDrawable(R.drawable.icon_help),getResources().getString(R.string.Antivirus_Menu_Help), HelpActivity.class,0).setEnabled(true));
		//uninstall wizard
		myItemsAdapter.add(new MenuItem(getResources().getDrawable(R.drawable.icon_uninstallwizard),getResources().getString(R.string.UninstalWizard_Title), UninstallWizard.class,0).setEnabled(true));
	}

	/**
	 * Needs myRunner and myMenuListView to be set, which is why onCreate calls it after both. If a
	 * pair returned by registerListener names module 1 or 2 and the dispatcher is ready, the menu
	 * is built right away through setState, once for each matching pair.
	 */
	private void setCallbacks() {
		List<Pair> im = null;
		
		_executionFinishCallBack = new MainCommandCallback(this);
		im = myRunner.registerListener(_executionFinishCallBack);
		

		myMenuListView.setOnItemClickListener(new MainItemClickListener(this));
		// rebuild the menu if module 1 or 2 is listed and the runner is ready
		for (Pair p: im) {
			if ((1 == (Integer)p.first) || 
				(2 == (Integer)p.first)) {
				if (((CommandDispatcher)((EmsApplication)getApplication()).getCommandRunner()).isReady())
					setState();
			}
		}
	}

	/**
	 * Kept in a field so that onDestroy can unregister the same instance that was registered.
	 */
	private CommandListener _executionFinishCallBack;


	/**
	 * The Pair starts as (false, NotActivated), but both slots are overwritten: second with the
	 * provider's current status, and first with whether setMenuHeader judged that status usable.
	 */
	private Pair setHeader(MenuItemAdapter listAdapter) {
		
		Pair result = new Pair(false, ActivationStatus.NotActivated);
		result.second = myLicenseState.getState();
		result.first = setMenuHeader(listAdapter, (ActivationStatus)result.second);
		return result;
	}
	/**
	 * Status-driven variant used by initMenu(ActivationStatus); it always writes into
	 * myItemsAdapter.
	 */
	private boolean setHeader(ActivationStatus LicenseStatus) {

		return setMenuHeader(myItemsAdapter, LicenseStatus);
	}
	/**
	 * Returns the asset URL of the EULA page that best matches the default locale, falling back to
	 * the default asset folder.
	 */
	private String setLocalizationHelp(){
		String res = null;
		Locale loc = Locale.getDefault();
		ProtectionFlags.getInstance().sendLog(256,268435456,50331904,"MainActivity.setLocalizationHelp().Locale+="+loc.toString());
		String BaseFolder = loc.toString();
		// A locale such as de_DE becomes de-rDE, which gives the exact folder values-de-rDE and
		// the fallback prefix values-de; any parts after the second are dropped.
		if(BaseFolder.contains("_")){
			String [] parts = BaseFolder.split("_");
			BaseFolder = parts[0] + "-r"+parts[1];
		}
		String exactFolder = "values-" + BaseFolder;
		AssetManager assetsLoc = getAssets();
		String [] filesLoc = null;
		String partFolder = null;
		boolean success = false;
		// partFolder keeps only the language part, so for a bare locale such as en it equals the
		// exact folder name values-en.
		if(BaseFolder.contains("-"))
			partFolder = "values-" + BaseFolder.substring(0, BaseFolder.indexOf("-"));
		else
			partFolder = "values-" + BaseFolder;
		
		try {
			filesLoc = assetsLoc.list("");
			for(String nextDir: filesLoc){
				if(nextDir.equals(exactFolder)){
					success = true;
					BaseFolder = nextDir;
					res = "file:///android_asset/"+BaseFolder;
					break;
				}
			}
			// The fallback matches with contains, so values-de also matches a regional folder such
			// as values-de-rAT, and the first such entry listed wins.
			if(!success){
				for(String nextDir: filesLoc){
					if(nextDir.contains(partFolder)){
						success = true;
						BaseFolder = nextDir;
						res = "file:///android_asset/"+BaseFolder;
						break;
					}
				}
			}
			if(success){
				//try to find eula.htm file in current folder in other way existing default folder is used
				filesLoc = assetsLoc.list(BaseFolder);
				// A matched folder that is empty or has no eula.htm falls back to the default
				// folder, just as having no match at all does.
				if(filesLoc != null  && filesLoc.length != 0){
					List<String> theFiles = new ArrayList<String>();  
					Collections.addAll(theFiles, filesLoc);			
					if(!theFiles.contains("eula.htm")){
						res = "file:///android_asset/default";
					}
				} else res = "file:///android_asset/default";
			}else res = "file:///android_asset/default";
			ProtectionFlags.getInstance().sendLog(256,268435456,50331904,"MainActivity.setLocalizationHelp().path eula.htm+="+res);
		} catch (IOException e) {
			ProtectionFlags.getInstance().sendLog(256,-1073741824,50331904,"MainActivity.setLocalizationHelp().catch+="+e.getMessage());
			ProtectionFlags.getInstance().sendLog(256,-1073741824,50331904,"MainActivity.setLocalizationHelp().printStackTrace+="+ProtectionFlags.stackTraceToString(e.getStackTrace()));
			e.printStackTrace();
		}
		// The branches above leave res as a folder path, and the file name is appended here
		// exactly once.
		res += "/eula.htm";
		return res;
	}
	/**
	 * Returns true only for Active, WillExpire and TrialWillExpire, and that result enables the
	 * licensed rows. In that case exactly one header is added, because checkSecurityStatus returns
	 * one of three levels. Expiry warnings replace the green header only at MaximumSecurity; for
	 * example, WillExpire with AttentionRequired shows the orange header. Expired, NotActivated
	 * and TrialExpired each add their own header, and any other status adds none.
	 */
	private Boolean setMenuHeader(MenuItemAdapter listAdapter, ActivationStatus LicenseStatus) {
		boolean result = false;
		
		if ((LicenseStatus == ActivationStatus.Active) || (LicenseStatus == ActivationStatus.WillExpire) ||
			(LicenseStatus == ActivationStatus.TrialWillExpire)) {
			SecurityLevel securityLevel = checkSecurityStatus();
			if ((securityLevel == SecurityLevel.MaximumSecurity) && (LicenseStatus == ActivationStatus.WillExpire)) {
				listAdapter.add(new MenuItem(MenuItemType.ActivationWillExpireHeader));
			} else 
			if ((securityLevel == SecurityLevel.MaximumSecurity) && (LicenseStatus == ActivationStatus.TrialWillExpire)) {
				listAdapter.add(new MenuItem(MenuItemType.ActivationTrialWillExpireHeader));
			} else
			if (securityLevel == SecurityLevel.MaximumSecurity) {
				listAdapter.add(new MenuItem(MenuItemType.GreenHeader));
			} else 
			if (securityLevel == SecurityLevel.AttentionRequired) {
				listAdapter.add(new MenuItem(MenuItemType.OrangeHeader));
			} else
			if (securityLevel == SecurityLevel.SecurityRisc) {
				listAdapter.add(new MenuItem(MenuItemType.RedHeader));
			}
			result = true;
		} else if (LicenseStatus == ActivationStatus.Expired) {
			listAdapter.add(new MenuItem(MenuItemType.ActivationExpiredHeader));
		} else if (LicenseStatus == ActivationStatus.NotActivated) {
			listAdapter.add(new MenuItem(MenuItemType.NotActivatedHeader));
		} else if (LicenseStatus == ActivationStatus.TrialExpired) {
			listAdapter.add(new MenuItem(MenuItemType.ActivationTrialExpiredHeader));
		}
		return result;
	}
	/**
	 * Passed to each ActivationRunner started in onResume so that it can report activation
	 * results.
	 */
	private Handler messageHandler = new  MainActivationHandler(this);

	private void showAboutDialog() {

		Intent intent = new Intent(this, AboutActivity.class);
    	startActivity(intent);

	}
	/**
	 * Builds the dialog only once; while dialog is set, later calls do nothing, and onResume
	 * dismisses it once the EULA flag is set. setCancelable(false) forces a choice between the
	 * accept and decline listeners.
	 */
	private void showEulaDialog() {
		if (dialog == null) {
			LayoutInflater factory = LayoutInflater.from(this);
	        final View textEntryView = factory.inflate(R.layout.eula_layout, null);
			dialog =  new AlertDialog.Builder(this)
			.setTitle(R.string.eulaName)
			.setPositiveButton(R.string.Button_Accept, new MainInitDialogListener(this))
			.setNegativeButton(R.string.Button_Decline, new MainExitDialogListener(this))
			.setCancelable(false)
			.setView(textEntryView)
			.show();
			// The web view is looked up on the dialog after show(), once the inflated layout
			// belongs to it, and then loads the localized EULA page.
			myWebView = (WebView)dialog.findViewById(R.id.webViewHelp);
			WebViewClient myWWebViewClient = new WebViewClient();
			myWebView.setWebViewClient(myWWebViewClient);
			myWebView.loadUrl(setLocalizationHelp());
	        dialog. setOnKeyListener(new MainKeyListener(this));
	    }

	}
	private void showLoggingSettings(){

		Intent intent = new Intent(this, LoggingSettings.class);
    	startActivity(intent);
	}
	private void showNotifiSettings(){

		Intent intent = new Intent(this, NotifiSettings.class);
    	startActivity(intent);
	}
	private void showSendFeedback(){

		Intent intent = new Intent(this, FeedbackActivity.class);
    	startActivity(intent);
	}
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.menu_layout_state);
        
        if (FeatureChecker.isFeatureActive(3)) {
            // display only BE Banner.
            ImageView image = (ImageView)findViewById(R.id.imageViewBanner);
            image.setImageDrawable(getResources().getDrawable(R.drawable.main_banner_title_be));
        }
        
        // The runner, status provider and settings come from the application object.
        // myLicenseState must be set before setCallbacks, because that method may already build
        // the menu, which reads it.
        myRunner = ((EmsApplication)getApplication()).getCommandRunner();
        myLicenseState = (EmsApplication)getApplication();
        mySettings = ((EmsApplication)getApplication()).getSettings();
        
        myMenuListView = (ListView)findViewById(R.id.menuListView);
        
        Tools.applyLocale(this);
        
        setCallbacks();
        
        // Both commands are created once and enqueued again as needed: the delay command on each
        // focus gain, and the activation command whenever onResume decides a resync is required.
        myRefreshCommand = new DelayCommand(this);
        myResyncCommand  = new ActivationCommand(getApplication(),0);
  
    }
	//redefining menu creation
    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
		MenuInflater inflater =new MenuInflater(this);
    	inflater.inflate(R.menu.main_menu, menu);
    	return super.onCreateOptionsMenu(menu);  
    }

    
    @Override
    protected void onDestroy() {
    	
		// Removes the listener instance stored in setCallbacks, so the runner no longer calls back
		// into this destroyed activity.
		myRunner.unregisterListener(_executionFinishCallBack);

		
    	super.onDestroy();
    }
    
    @Override
    public void onNewIntent(Intent intent) {
    	if (intent == null) { 
    		return; // nothing to handle.
    	} else { 
    		String aUrl = intent.getDataString();
    		if ((aUrl != null) && (aUrl.length() != 0)) {
    			// Clearing the data stops the same URL from being handled again, since onStart
    			// passes getIntent() back through this method.
    			intent.setData(null);
    			
    		    // URLs are acted on only when feature 3 is active; otherwise the intent is dropped
    		    // after its data is cleared.
    		    if (FeatureChecker.isFeatureActive(3)) {
    		        // wait up to about 10 seconds for the command runner
        		    int limit = 0;
                    // Polls the dispatcher every 100 ms and stops once limit passes 100, about 10
                    // seconds, or when interrupted, blocking the calling thread meanwhile. The URL
                    // is handled whether or not the dispatcher became ready.
                    while (!((CommandDispatcher)((EmsApplication)getApplication()).getCommandRunner()).isReady()){
                        limit++;
                        try {Thread.sleep(100);} catch(InterruptedException e){break;}	
                    	if (100 < limit) break;
                    }
    		        EmsUrlHandler.handleUrl( this, aUrl);
                    return;
    		    }
    		} else if (Tools.isLicenseChangedIntent(intent)) {
				// A license change rechecks the security level and then runs commands 2 and 3 on
				// the runner.
				update( (SecurityLevel)null );
	    		myRunner.executeCommand(2);
	    		myRunner.executeCommand(3);
			} else {
        		String receivedAction = intent.getAction();
        		if (!Tools.isBlank(receivedAction)) {
        			// This action only re-evaluates the security level; passing null is what makes
        			// update(SecurityLevel) do any work.
        			if ("RECHECK_ACTIVATION".equals(receivedAction)) {
        				SecurityLevel aNewState = null;
        		        update( aNewState );
        				return;
        			}
        		}        		

			}
    		
    	}
    }
    
    @Override
 	public boolean onOptionsItemSelected(android.view.MenuItem item) {
 		
    	switch (item.getItemId()) {
			case R.id.Menu_LoggingSettings:
    			showLoggingSettings();
    			break;
			case R.id.Menu_NotificationSettings:
    			showNotifiSettings();
    			break;
			case R.id.Menu_BetaFeedback:
    			showSendFeedback();
			break;
			case R.id.Menu_Aboutinfo:
    			showAboutDialog();
    			break;
			
		}
		// The superclass is called for every item, handled or not, and its result is returned.
		return super.onOptionsItemSelected(item);
	}
    @Override
    public void onResume() { 
		super.onResume();
		
		try {
			// Until flag 1001f is set, the only other step that runs is the final setState, so the
			// menu is still built behind the EULA dialog.
			if (!mySettings.getFlag("1001f")) {
				showEulaDialog();
			} else {
			
			if ((dialog != null) && (dialog.isShowing())) {
				dialog.dismiss();			
			}
			
			// Zero lets startup continue; any other value is shown in a confirm dialog, with the
			// number appended to the header text.
			int installStatus = Tools.getActivationStatus(this);
			
			if (installStatus == 0) {
				
				// With flag 10029 set and a network available, setting 10027 selects the
				// activation mode. Mode 4 needs custID, sID, licKey and licPass, and mode 6 needs
				// only the first two. A blank value skips activation, and any other mode does
				// nothing.
				if (mySettings.getFlag("10029")) {

					if (Tools.isNetworkAvailable(this)) {
						switch (mySettings.getIntOrZero("10027")) {
						case 4:{
							
							String licKey = mySettings.getString("40010025");
							String licPass   = mySettings.getString("40010026");
							
							String custID = mySettings.getString("40010023");
							String sID = mySettings.getString("40010024");
								
							if (!Tools.isBlank(custID) && !Tools.isBlank(sID) && !Tools.isBlank(licKey) && !Tools.isBlank(licPass)) {

								ActivationRunner licenseProcessor = new ActivationRunner( messageHandler, this);

								ActivationRequest request = ActivationInfoCollector.createInfo(getApplicationContext());

								ProtectionFlags.getInstance().sendLog(32,0,50331904, "MainActivity.onResume()==" +			  
								"trying send ticket and signature to license server.");
								
								request.setMarketActivateParams(custID, sID);
								request.setLicenseUsername(licKey);
								request.setLicensePassword(licPass);
								
								licenseProcessor.activateAsync(4, request);
							
							}
						}
							break;
						case 6:{
							String custID = mySettings.getString("40010023");
							String sID = mySettings.getString("40010024");
								
							if (!Tools.isBlank(custID) && !Tools.isBlank(sID)) {

								ActivationRunner activationRunner = new ActivationRunner(messageHandler, this);

								ActivationRequest request = ActivationInfoCollector.createInfo(getApplicationContext());

								ProtectionFlags.getInstance().sendLog(32,0,50331904, "MainActivity.onResume()==" +			  
								"trying send ticket and signature to license server.");
								
								request.setMarketActivateParams(custID, sID);
								
								activationRunner.activateAsync(6, request);
							
							}
						}
							break;
						default:
							break;
						}
						
					}
					
				} else if (ActivationState.licenseExists(getApplicationContext()) || FeatureChecker.isFeatureActive(3) ||
						!mySettings.getFlag("10028")) {
					
					// Reached when a license exists, feature 3 is active or flag 10028 is unset.
					// The checker reloads its settings before the level is computed, so mySecState
					// reflects the current settings.
					SecurityStatusChecker suitStatus = SecurityStatusChecker.getInstance((EmsApplication)getApplication());
					suitStatus.loadSettings(((EmsApplication)this.getApplication()).getSettings());
					mySecState = checkSecurityStatus();
					
				} else {
				
					// In every other case an activation resync is queued, and its id is kept in
					// myResyncCmdId.
					myResyncCmdId = myRunner.enqueue(myResyncCommand);

				}
				
			} else {

				Tools.showConfirmDialog(this,getResources().getString(R.string.isInstalledHeader)+ " " + installStatus, 
				Tools.getErrorMessage(this, installStatus), 
				Tools.getButtonTextResId(this, installStatus), installStatus, 
				Tools.createActionHandler(this, installStatus));
			}
			}
			
			// Runs on every resume, whatever branch was taken, and rebuilds the menu with a new
			// adapter.
			setState();
		} catch (Exception e) {
			// Any exception from the steps above is only logged, so onResume does not throw.
			ProtectionFlags.getInstance().sendLog(256,-1073741824,50331904,"MainActivity.Handler.onCreate().printStackTrace+="+ProtectionFlags.stackTraceToString(e.getStackTrace()));
		}
	}
    @Override
    protected void onStart() { 
		super.onStart();
		
		// Sends the launch intent through the same handling as later intents.
		onNewIntent(getIntent());
	}
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

    	// refresh list each time user shows up
		super.onWindowFocusChanged(hasFocus);

		// Each gain of focus queues the delay command; losing focus queues nothing.
		if (hasFocus) myRefreshCmdId = myRunner.enqueue(myRefreshCommand);		
	}
    
    /**
     * Public entry point that rebuilds the whole menu, logging a PasswordManagerException instead
     * of passing it on.
     */
    public void setState() {
		try {
				initMenu();
		} catch (PasswordManagerException e) {
			ProtectionFlags.getInstance().sendLog(256,-1073741824,50331904,"MainActivity.setState().catch+="+e.getMessage());
			ProtectionFlags.getInstance().sendLog(256,-1073741824,50331904,"MainActivity.setState().printStackTrace+="+ProtectionFlags.stackTraceToString(e.getStackTrace()));
			e.printStackTrace();
		}
	}

    @Override
    public void update(ActivationStatus state) {
		// ActivationListener callback that empties the attached adapter and refills it for the
		// given status after broadcasting a request to start the services. The adapter must
		// already exist from an earlier initMenu().
		myItemsAdapter.clear();
		
		//try to run necessary ems services 
		sendBroadcast(new Intent("BROADCAST_RUN_EMS_SERVICES"));
		initMenu(state);
	}

    public void update(SecurityLevel aState) {
		SecurityLevel aNewState;
 
		// Only a null argument triggers any work, and a non-null level is ignored. The menu is
		// rebuilt only when the computed level differs from the cached one, and the cache is
		// updated in either case.
		if (aState == null){
			try {
				aNewState = checkSecurityStatus();
				if (aNewState != mySecState) { // real change.
					initMenu();
				}
				mySecState = aNewState;
			}  catch (Exception e) {
			    if( LogFile.loggingEnabled ) {
			        e.printStackTrace();
			    }
			}		
		}
	}
}
