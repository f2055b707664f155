package com.quanorix.emswbe.antitheft;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import com.quanorix.emswbe.R;
import com.quanorix.emswbe.antitheft.services.AntitheftService;
import com.quanorix.emswbe.antitheft.sms.SimCardFileIO;
import com.quanorix.emswbe.antitheft.sms.SimCardRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Trusted SIMs edited in TrustedSimActivity and saved through AntitheftService. */
@RunWith(RobolectricTestRunner.class)
public class AntitheftTrustedSimTest extends AntitheftTestBase {

	private static void click(int id) {
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
		idle();
	}

	private static void type(int id, String text) {
		((EditText) ShadowDialog.getLatestDialog().findViewById(id)).setText(text);
	}

	private ActivityController<TrustedSimActivity> open() throws Exception {
		ActivityController<TrustedSimActivity> c = Robolectric.buildActivity(TrustedSimActivity.class).setup();
		idle();
		return c;
	}

	private List<SimCardRecord> saved() {
		return new SimCardFileIO(app).load("simcards.sdf");
	}

	@Test
	public void addEditDeleteSavedThroughService() throws Exception {
		shadowOf(app.getSystemService(TelephonyManager.class)).setSubscriberId("231010000000001");
		AntitheftService service = Robolectric.buildService(AntitheftService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AntitheftService.class), service.onBind(null));

		ActivityController<TrustedSimActivity> c = open();
		TrustedSimActivity a = c.get();
		a.onAddSimButtonClicked(null);
		click(R.id.editReceipentButton);
		type(R.id.editTextInput, "Mine");
		click(R.id.buttonPositive);
		a.onAddSimButtonClicked(null);
		type(R.id.editTextInput1, "Work");
		type(R.id.editTextInput2, "231010000000002");
		click(R.id.buttonPositive);
		a.myListViewItemAdapter.setSelectedPosition(1);
		a.onEditSimButtonClicked(null);
		type(R.id.editTextInput1, "Office");
		click(R.id.buttonPositive);
		a.myListViewItemAdapter.setSelectedPosition(0);
		a.onDeleteSimButtonClicked(null);
		click(R.id.buttonPositive);
		c.pause().stop().destroy();
		idle();
		assertEquals(1, saved().size());
		assertEquals("Office", saved().get(0).getImei());
		assertEquals("231010000000002", saved().get(0).getImsi());

		c = open();
		a = c.get();
		assertEquals(1, a.myListViewItemAdapter.getCount());
		shadowOf(a).clickMenuItem(R.id.Antitheft_Menu_RemoveAll);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		c.pause().stop().destroy();
		idle();
		assertEquals(0, new SimCardFileIO(app).load("simcards.sdf").size());
	}
}
