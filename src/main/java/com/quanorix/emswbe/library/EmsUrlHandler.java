package com.quanorix.emswbe.library;

import android.content.Context;
import android.util.Base64;

import com.quanorix.emswbe.EmsApplication;
import com.quanorix.emswbe.LogFile;
import com.quanorix.emswbe.antitheft.sms.ActivationDataCollector;
import com.quanorix.emswbe.antitheft.sms.ImeiImsiRecord;
import com.quanorix.emswbe.antitheft.sms.SimCardFileIO;
import com.quanorix.emswbe.antitheft.sms.SimCardManager;
import com.quanorix.emswbe.jniwrappers.ActivationWrappers;
import com.quanorix.emswbe.jniwrappers.RaWrappers;
import com.quanorix.emswbe.library.gui.LinkToolsPassword;
import com.quanorix.emswbe.settings.Preferences;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

/**
 * Handle uri
 */
public class EmsUrlHandler {
	private static String stripPrefix(String data, int type) {
		String result = "";

		switch (type) {
		case 1:
			result = data.substring("ras|".length());
			break;
		}

		return result;
	}

	/**
	 * Stores the current SIM card as the allowed one and activates the SIM
	 * selection
	 */
	private static void sendSimInfo() {
		try {
			EmsApplication app = (EmsApplication) EmsApplication.getAppContext();
			SimCardFileIO simCardsFile = new SimCardFileIO(app);
			ImeiImsiRecord record = ActivationDataCollector.getSimRecord(app, null);

			// Save the current SIM
			List simCards = new ArrayList();
			String imsi = record.getImsi();
			simCards.add(ActivationDataCollector.createSimCard(imsi, imsi));
			simCardsFile.save("simcards.sdf", simCards);
			SimCardManager.getInstance(app).loadSelection(true);
		} catch (Exception e) {
			if (LogFile.loggingEnabled)
				e.printStackTrace();
		}
	}

	/**
	 * Handles an EMS link
	 * 
	 * @param context
	 *            Context
	 * @param data
	 *            Data to handle
	 * @return true if the settings from the uri were applied
	 */
	public static boolean handleUrl(final Context context, String data) {
		boolean result = false;
		// check for EMS prefix and strip it (if not stripped nothing is done -
		// url is invalid)
		data = stripEmsPrefix(data);

		if (data.length() > 0) {
			// data is valid url
			data = decodeUrl(data);
			int urlType = getUrlType(data);
			data = stripPrefix(data, urlType);
			switch (urlType) {
			case 1:
				try {
					PasswordManager pm = PasswordManager.init((EmsApplication) EmsApplication.getAppContext());
					if (!pm.isPasswordSet()) {
						result = applySettings(data);
					} else {
						new LinkToolsPassword(context, data).show();
						result = false;
					}
				} catch (PasswordManagerException e) {
				}
				break;
			}

		}
		return result;
	}

	/**
	 * Apply settings from string
	 * 
	 * @param data
	 *            String data of settings to apply
	 * @return Boolean
	 */
	public static boolean applySettings(String data) {
		Preferences s = ((EmsApplication) EmsApplication.getAppContext()).getSettings();
		boolean success = false;
		try {
			String[] split = data.split("\\|");
			if (Array.getLength(split) <= 0) {
				return false;
			}

			// check all integer values before any setting is applied
			for (String setting : split) {
				String[] keyValuePair = setting.split(";");
				if (2 == Array.getLength(keyValuePair)
						&& !(keyValuePair[0].length() == 8 && keyValuePair[0].startsWith("4"))) {
					Integer.valueOf(keyValuePair[1]);
				}
			}

			for (String setting : split) {
				String[] keyValuePair = setting.split(";");
				if (2 == Array.getLength(keyValuePair)) {
					if (keyValuePair[0].length() == 8 && keyValuePair[0].startsWith("4")) {
						// assume key actually stores string value
						if (keyValuePair[0].equalsIgnoreCase("400a0002")) {
							// handle password encoding
							s.setString("400a0002", RaWrappers.RAPasswordEncode(keyValuePair[1]));
						} else {
							s.setString(keyValuePair[0], keyValuePair[1]);
						}
					} else {
						s.setInt(keyValuePair[0], Integer.valueOf(keyValuePair[1]));
					}
					if (keyValuePair[0].equalsIgnoreCase("70011")
							&& Tools.isCdmaDevice((EmsApplication) EmsApplication.getAppContext())) {
						sendSimInfo();
					}
				}
			}
			Thread initThread = new Thread(new InitTask());
			initThread.start();
			success = true;
		} catch (Exception e) {
			if (LogFile.loggingEnabled)
				e.printStackTrace();
		}
		return success;
	}

	private static String stripEmsPrefix(String data) {
		String result = "";

		if (data.startsWith("ems:")) {
			result = data.substring("ems:".length());
		} else if (data.startsWith("http://ems/")) {
			result = data.substring("http://ems/".length());
		}

		return result;
	}

	private static int getUrlType(String data) {
		int result = 0;

		if (data.startsWith("ras|")) {
			result = 1;
		}

		return result;
	}

	private static String decodeUrl(String data) {
		String result = "";
		try {
			byte[] encodedValue = Base64.decode(data, Base64.NO_WRAP);
			ActivationWrappers.IceEncrypt(encodedValue, 0, encodedValue.length);
			result = new String(encodedValue, "UTF-8");
		} catch (Exception e) {
		}

		return result;
	}
}
