/*
 * Holds imei and imsi strings for a SIM entry. writeTo writes "imei_imsi\n" with "?" for a null or
 * empty field; imei "" with imsi "123" gives "?_123\n". It returns false if the write throws.
 * getImei turns null into "".
 */
package com.quanorix.emswbe.antitheft.sms;

import com.quanorix.emswbe.library.ShallowCopyable;
import com.quanorix.emswbe.library.ContextComparable;

import java.io.FileOutputStream;

public abstract class SimCardRecord implements ShallowCopyable, ContextComparable {
	protected String imei;
	protected String imsi;
	
	public String getImei() {
		if (imei == null)
			imei = "";
		return imei;
	}
	
	public boolean writeTo(FileOutputStream fos) {
		String str = "";
		if (imei == null || "".equals(imei))
			str += "?";
		else
			str += imei;
		str += "_";
		if (imsi == null || "".equals(imsi))
			str += "?";
		else
			str += imsi;
		str += "\n";
		try {
			fos.write(str.getBytes());
			return true;
		} catch (Exception e) {
		}
		return false;
	}
	
	public String getImsi() {
		return imsi;
	}
}
