package com.quanorix.emswbe.activation.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.widget.EditText;
import android.widget.ListView;

import com.quanorix.emswbe.R;
import com.quanorix.emswbe.activation.ActivationTestBase;
import com.quanorix.emswbe.activation.IssueItem;
import com.quanorix.emswbe.activation.core.ActivationException;
import com.quanorix.emswbe.library.gui.RightSpinner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.servers.LicenceServer;
import stubs.servers.StoreBillingService;

/** The market screens, tried from their own screens, with the stand-in store's billing service. */
@RunWith(RobolectricTestRunner.class)
public class ActivationMarketTest extends ActivationTestBase {

	@After
	public void unpaid() {
		StoreBillingService.paid = false;
	}

	private static String failed(android.app.Activity screen, int code) {
		return screen.getString(R.string.Activation_FailedDialog_Title) + " " + code + ": " + ActivationException.getErrorMessage(screen, code);
	}

	@Test
	public void marketMenuListsTheOptionsForNoLicence() {
		MarketActivationActivity screen = Robolectric.buildActivity(MarketActivationActivity.class).setup().get();
		ListView options = (ListView) screen.findViewById(R.id.listViewItemsToFix);
		int[] names = { R.string.ActivationTypeActivity_Trial, R.string.ActivationTypeActivity_Renew, R.string.ActivationTypeActivity_Load,
				R.string.ActivationTypeActivity_BuyNow };
		assertEquals(names.length, options.getAdapter().getCount());
		for (int i = 0; i < names.length; i++) {
			assertEquals(screen.getString(names[i]), ((IssueItem) options.getAdapter().getItem(i)).getName());
		}
		options.performItemClick(null, 3, 3);
		assertEquals(MarketBuyActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void trialLoadAndRenewRunTheirRequests() throws Exception {
		MarketTrialActivity trial = Robolectric.buildActivity(MarketTrialActivity.class).setup().get();
		((EditText) trial.findViewById(R.id.edittextEmail)).setText("user@example.com");
		RightSpinner countries = (RightSpinner) trial.findViewById(R.id.spinnerCountry);
		countries.setSelection(countries.getAdapter().getPosition("Austria"));
		trial.myActivateButton.performClick();
		assertEquals(failed(trial, 20), awaitDialog());
		assertEquals("AT", LicenceServer.lastRequest.get("CountryCode"));

		MarketLoadActivity load = Robolectric.buildActivity(MarketLoadActivity.class).setup().get();
		((EditText) load.findViewById(R.id.edittextEmail)).setText("user@example.com");
		load.myActivateButton.performClick();
		assertEquals(failed(load, 20), awaitDialog());
		assertTrue(LicenceServer.lastRequest.get("AuxilliaryParams").contains("TYPE=\"ANDROIDMARKET\" ACTION=\"RESYNC\""));

		org.robolectric.android.controller.ActivityController<MarketRenewActivity> renewing = Robolectric.buildActivity(MarketRenewActivity.class).setup();
		MarketRenewActivity renew = renewing.get();
		((EditText) renew.findViewById(R.id.edittextUserName)).setText("TRIAL-0123");
		((EditText) renew.findViewById(R.id.edittextPassword)).setText("secret");
		renew.myActivateButton.performClick();
		assertEquals(renew.getString(R.string.Activation_FailedDialog_Title) + " 513: " + renew.getString(R.string.ActivationError_09), dialogText());
		ShadowDialog.getLatestDialog().dismiss();
		((EditText) renew.findViewById(R.id.edittextUserName)).setText("EAV-0123456789");
		renew.myActivateButton.performClick();
		// the credentials are checked first (mode 2); the refusal stops the renewal before any purchase
		assertEquals(failed(renew, 2), awaitDialog());
		assertEquals("8", LicenceServer.lastRequest.get("UidType"));
		renewing.pause().stop(); // its purchase observer leaves the store's registry, as the other test's purchase is not its own
	}

	@Test
	public void purchaseIsAnsweredUnpaidUnlessTheStoreIsPaid() throws Exception {
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(StoreBillingService.BIND,
				new ComponentName("com.android.vending", StoreBillingService.class.getName()), new StoreBillingService().onBind(StoreBillingService.BIND));
		MarketBuyActivity buy = Robolectric.buildActivity(MarketBuyActivity.class).setup().get();

		// the resync is refused, so the licence is bought; the store answers unpaid and the button is offered again
		buy.myActivateButton.performClick();
		assertFalse(buy.myActivateButton.isEnabled());
		assertTrue(idleUntil(() -> buy.myActivateButton.isEnabled()));
		assertFalse(settings.getFlag("10029"));
		assertEquals("", settings.getString("40010023"));

		StoreBillingService.paid = true;
		buy.myActivateButton.performClick();
		// the purchase's ticket is stored and sent; the licence server refuses it
		assertEquals(buy.getString(R.string.Activation_FailedDialog_Title) + " 24: " + buy.getString(R.string.ActivationErrorMarket_01), awaitDialog());
		assertTrue(settings.getFlag("10029"));
		assertEquals(6, settings.getIntOrZero("10027"));
		assertTrue(LicenceServer.lastRequest.get("AuxilliaryParams").contains("<ANDROID_MARKET_TICKET>" + settings.getString("40010023")));
	}
}
