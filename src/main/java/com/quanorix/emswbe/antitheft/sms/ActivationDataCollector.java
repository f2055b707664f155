package com.quanorix.emswbe.antitheft.sms;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.MccTable;

import java.util.Locale;

/**
 * Reads the device and SIM identity (IMEI, IMSI, SIM operator and country) that activation,
 * support requests, updates and the SIM guard send or store, and turns an IMSI, an operator, an
 * ISO country code or a country name into a country code or name. Missing data reads as "unknow".
 */
public final class ActivationDataCollector {

	public static final String UNKNOWN = "unknow";

	private static final String NO_IMEI = "000000000000000";

	/** Field asked of getCountryCode: the ISO country code, e.g. "SK". */
	public static final int FIELD_CODE = 1;

	/** Field asked of getCountryCode: the English country name, e.g. "Slovakia". */
	public static final int FIELD_NAME = 2;

	/** Kind of value given to getCountryCode: an IMSI, an operator (MCC first) or an ISO code. */
	public static final int FROM_SIM = 0;

	/** Kind of value given to getCountryCode: an English country name. */
	public static final int FROM_NAME = 2;

	private ActivationDataCollector() {
	}

	private static TelephonyManager getTelephony(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	private static boolean isBlank(String s) {
		return s == null || s.trim().length() == 0;
	}

	/**
	 * @return the device IMEI, or 000000000000000 if there is none
	 */
	public static String getImei(Context context) {
		try {
			String imei = getTelephony(context).getDeviceId();
			if (!isBlank(imei))
				return imei;
		} catch (Exception e) {
		}
		return NO_IMEI;
	}

	/**
	 * @param log
	 *            the value is the same either way, callers pass false
	 * @return the SIM's IMSI, or "unknow" if there is no SIM or it can't be read
	 */
	public static String getImsi(Context context, boolean log) {
		try {
			String imsi = getTelephony(context).getSubscriberId();
			if (!isBlank(imsi))
				return imsi;
		} catch (Exception e) {
		}
		return UNKNOWN;
	}

	/**
	 * @return the SIM operator (mobile country code then network code), or "unknow"
	 */
	public static String getSimOperator(Context context, boolean log) {
		try {
			String op = getTelephony(context).getSimOperator();
			if (!isBlank(op))
				return op;
		} catch (Exception e) {
		}
		return UNKNOWN;
	}

	/**
	 * @return the SIM's ISO country code, or "unknow"
	 */
	public static String getSimCountry(Context context, boolean log) {
		try {
			String iso = getTelephony(context).getSimCountryIso();
			if (!isBlank(iso))
				return iso.toUpperCase(Locale.US);
		} catch (Exception e) {
		}
		return UNKNOWN;
	}

	/**
	 * @return the mobile country code of the SIM (first three digits of the IMSI), or "" if
	 *         unknown
	 */
	public static String getMobileCountryCode(Context context) {
		String imsi = getImsi(context, false);
		if (imsi.length() >= 3 && Character.isDigit(imsi.charAt(0)))
			return imsi.substring(0, 3);
		return "";
	}

	/**
	 * Finds the country of a value and returns the asked field of it.
	 * 
	 * @param value
	 *            IMSI, operator or ISO code (kind FROM_SIM), or English country name (FROM_NAME)
	 * @param field
	 *            FIELD_CODE or FIELD_NAME
	 * @param kind
	 *            FROM_SIM or FROM_NAME
	 * @return the field, or "unknow" if the country is not known
	 */
	public static String getCountryCode(Context context, String value, int field, int kind) {
		if (isBlank(value) || UNKNOWN.equals(value))
			return UNKNOWN;
		String iso = null;
		if (kind == FROM_NAME) {
			for (String c : Locale.getISOCountries()) {
				if (new Locale("", c).getDisplayCountry(Locale.ENGLISH).equalsIgnoreCase(value.trim())) {
					iso = c;
					break;
				}
			}
		} else if (Character.isDigit(value.charAt(0))) {
			if (value.length() >= 3)
				iso = MccTable.countryCodeForMcc(value.substring(0, 3));
		} else if (value.trim().length() == 2) {
			iso = value.trim();
		}
		if (isBlank(iso))
			return UNKNOWN;
		iso = iso.toUpperCase(Locale.US);
		if (field == FIELD_NAME)
			return new Locale("", iso).getDisplayCountry(Locale.ENGLISH);
		return iso;
	}

	/**
	 * @param telephony
	 *            the telephony manager to read, or null for the context's
	 * @return the record of the SIM in the device (IMEI and IMSI)
	 */
	public static ImeiImsiRecord getSimRecord(Context context, TelephonyManager telephony) {
		String imei = null;
		String imsi = null;
		try {
			TelephonyManager tm = telephony != null ? telephony : getTelephony(context);
			imei = tm.getDeviceId();
			imsi = tm.getSubscriberId();
		} catch (Exception e) {
		}
		return new ImeiImsiRecord(isBlank(imei) ? NO_IMEI : imei, isBlank(imsi) ? "" : imsi);
	}

	/**
	 * @return a SIM record to store, made of the given alias (kept in the IMEI field) and IMSI
	 */
	public static SimCardRecord createSimCard(String alias, String imsi) {
		return new ImeiImsiRecord(alias, imsi);
	}
}
