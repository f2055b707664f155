package com.quanorix.emswbe.antitheft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.quanorix.emswbe.antitheft.sms.CommandType;
import com.quanorix.emswbe.antitheft.sms.RecipientFactory;
import com.quanorix.emswbe.antitheft.sms.RecipientStore;
import com.quanorix.emswbe.library.PasswordManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Remote password reset, only from a trusted friend. */
@RunWith(RobolectricTestRunner.class)
public class AntitheftResetTest extends AntitheftTestBase {

	@Test
	public void resetOnlyFromTrustedFriend() throws Exception {
		setPassword("Secret1");
		RecipientStore.getInstance(app).getSelectedItems().add(RecipientFactory.createRecipient("Friend", "+421900555666"));
		assertEquals(CommandType.Unknown, receive("#RC# remote reset", "+421900999999"));
		assertNull(lastSms());
		assertTrue(PasswordManager.init(app).isPasswordSet());

		assertEquals(CommandType.ResetPwd, receive("#rc# remote reset", "+421900555666"));
		assertFalse(PasswordManager.init(app).isPasswordSet());
		assertEquals(0, settings.getIntOrZero("20001"));
		assertTrue(lastSms().contains("Confirmed #RC# remote reset"));
	}
}
