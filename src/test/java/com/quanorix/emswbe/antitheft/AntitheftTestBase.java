package com.quanorix.emswbe.antitheft;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.telephony.SmsManager;

import com.android.internal.telephony.ISms;
import com.quanorix.emswbe.EmsApplication;
import com.quanorix.emswbe.antitheft.services.CommandHandlerService;
import com.quanorix.emswbe.antitheft.sms.CommandType;
import com.quanorix.emswbe.antitheft.sms.PhoneLocker;
import com.quanorix.emswbe.antitheft.sms.RecipientStore;
import com.quanorix.emswbe.antitheft.sms.SimCardManager;
import com.quanorix.emswbe.antitheft.sms.SmsCommandHandler;
import com.quanorix.emswbe.antitheft.sms.SmsSender;
import com.quanorix.emswbe.library.PasswordManager;
import com.quanorix.emswbe.library.commands.CommandDispatcher;
import com.quanorix.emswbe.settings.Preferences;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.function.BooleanSupplier;

/** The app with fresh antitheft singletons; SMS commands enter as AntispamIntentReceiver passes them on. */
public abstract class AntitheftTestBase {
	protected EmsApplication app;
	protected Preferences settings;

	@Before
	public void startApp() throws Exception {
		app = (EmsApplication) RuntimeEnvironment.getApplication();
		settings = app.getSettings();
		// the app's start command reloads the password on the worker thread: let it finish first
		idleUntil(() -> ((CommandDispatcher) app.getCommandRunner()).isReady());
		for (Class<?> c : new Class<?>[] { RecipientStore.class, SimCardManager.class })
			ReflectionHelpers.setStaticField(c, "instance", null);
		ReflectionHelpers.setStaticField(SmsSender.class, "sInstance", null);
		ReflectionHelpers.setStaticField(PasswordManager.class, "instance", null);
		PasswordManager.init(app);
		PhoneLocker.setLocked(false);
		// the host's SMS service, which SmsManager.divideMessage asks for the subscription
		IBinder binder = new Binder();
		ShadowServiceManager.addBinderService("isms", ISms.class, (ISms) Proxy.newProxyInstance(ISms.class.getClassLoader(),
				new Class<?>[] { ISms.class }, (p, m, a) -> m.getName().equals("asBinder") ? binder
						: ReflectionHelpers.defaultValueForType(m.getReturnType().getName())));
		sms().clearLastSentTextMessageParams();
	}

	protected PasswordManager setPassword(String password) throws Exception {
		PasswordManager pm = PasswordManager.init(app);
		pm.savePassword(password);
		pm.savePasswordData();
		return pm;
	}

	protected static ShadowSmsManager sms() {
		return shadowOf(SmsManager.getDefault());
	}

	/** Text of the last SMS sent, or null. */
	protected static String lastSms() {
		ShadowSmsManager.TextSmsParams p = sms().getLastSentTextMessageParams();
		return p == null ? null : p.getText();
	}

	/** The SMS parsed as AntispamIntentReceiver parses it and, if a command, handed on as it hands it on. */
	protected CommandType receive(String body, String from) {
		StringBuilder comment = new StringBuilder();
		CommandType type = SmsCommandHandler.parse(body, from, "", comment, app);
		if (type != CommandType.Unknown) {
			Intent intent = new Intent(app, CommandHandlerService.class);
			intent.putExtra("SMS_BODY_COMMANDHANDLER", type.toString());
			intent.putExtra("SMS_TELNUM_COMMANDHANDLER", from);
			intent.putExtra("SMS_COMMAND_COMMANDHANDLER", "");
			intent.putExtra("SMS_USER_COMMENT_COMMANDHANDLER", comment.toString());
			Robolectric.buildService(CommandHandlerService.class, intent).create().startCommand(0, 1);
		}
		return type;
	}

	/** The next service started with the given action, or null. */
	protected Intent startedService(String action) {
		Intent i;
		while ((i = shadowOf(app).getNextStartedService()) != null)
			if (action.equals(i.getAction()))
				return i;
		return null;
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static boolean idleUntil(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		return condition.getAsBoolean();
	}
}
