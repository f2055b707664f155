/*
 * Gathers device, account and build details into an ActivationRequest for activation, and offers
 * helpers that read system properties and the virus database version. Several helpers run the
 * getprop command and scan its output line by line for a bracketed property name. createInfo sets
 * the fields one after another inside a single try block, so an exception leaves the later fields
 * unset and returns the partly filled request.
 */
package com.quanorix.emswbe.activation.core;

import android.content.Context;
import android.util.Base64;

import com.quanorix.emswbe.EmsApplication;
import com.quanorix.emswbe.LogFile;
import com.quanorix.emswbe.R;
import com.quanorix.emswbe.antitheft.sms.ActivationDataCollector;
import com.quanorix.emswbe.jniwrappers.ScannerWrappers;
import com.quanorix.emswbe.library.Tools;

public final class ActivationInfoCollector {
	
	private ActivationInfoCollector() {}
	
	public static ActivationRequest createInfo(Context context) {
		ActivationRequest info = new ActivationRequest();
		try {
			String countryCode = ActivationDataCollector.getCountryCode(context, ActivationDataCollector.getImsi(context, false), 1, 0);
			// Any result containing "unknow", which also matches "unknown", is replaced by "US".
			if(countryCode.contains("unknow")){
				countryCode = "US";
			}
			info.setCountryCode(countryCode);
			info.setEmailAddress(Tools.getGoogleAccountName(context));
			info.setNote(getDeviceModel());
			info.setPlatform(getOsDisplayName());
			info.setProduct(Tools.getBuildNumber());
			info.setVersion(Tools.getSoftwareVersion(context));
			info.setLocaleCode(getLanguageCode(context));
			info.setCustomCode(Tools.getDefaultStatus());
			info.setEvCode(Tools.getDeviceId(context, true));
			// The ICode is the first six characters of the IMSI followed by the unlock code, both
			// as bytes in the platform default charset, Base64-encoded without line breaks; an
			// IMSI shorter than six characters throws here and leaves ICode unset.
			info.setICode(Base64.encodeToString(Tools.concatBytes(ActivationDataCollector.getImsi(context, false).substring(0,6).getBytes(), Tools.getUnlockCode(context).getBytes()), Base64.NO_WRAP));
		} catch(Exception e) {
			if(LogFile.loggingEnabled) {
				e.printStackTrace();
			}
		}
		return info;
	}

	public static String getOsRelease() {
		return android.os.Build.VERSION.RELEASE;
	}

	public static String getOsVersion() {
		String line = null;
		String retStr = "null";
		try {
			line = Tools.executeCommand("getprop");
			retStr = "";
			if (line != null) {
			  String[] str = line.split("\n");
			  
			  for(int i=0; i < str.length; i++)
			  {
			      String temp = str[i];
			      final String PROPERTY = "[ro.build.version.full]";
			      if(temp.contains(PROPERTY)){
			       // Skips the property name and the one character after it, so the line
			       // "[ro.build.version.full]: [x]" yields "[x]" with its brackets kept; this
			       // assumes the name starts the line.
			       retStr = temp.substring(PROPERTY.length() + 1).trim();
			       
			      }
			      // The loop stops at the first line that gives a non-blank value; with no match
			      // the result is the empty string, and an exception gives the text "null".
			      if (Tools.isBlank(retStr)) {
			      }
			      else {
			    	  break;
			      }
			  }
			}
		} catch (Exception e) {
			retStr = "null";
		}
		return retStr;
	}
	public static String getLanguageCode(Context context)
	{
		// Read from the app's string resources, so the code follows whichever localized resource
		// set Android selects.
		String disp = ((EmsApplication)context.getApplicationContext()).getResources().getString(R.string.Language_code);
		return disp;
	}
	public static String getDeviceModel() {
		String device = "",
		line = null, 
		retStr = "null"; 
		try {
			line = Tools.executeCommand("getprop");
			String model = "";
			String manufacturer = "";
			if (line != null) {
			  String[] str = line.split("\n");
			  
			  for(int i=0; i < str.length; i++)
			  {
			      String temp = str[i];
			      final String MODEL = "[ro.product.model]";
			      final String BRAND = "[ro.product.brand]";
			      if(temp.contains(MODEL))
			       model = temp.substring(MODEL.length() + 1).trim();
			      if(temp.contains(BRAND))
			       manufacturer= temp.substring(BRAND.length() + 1).trim();
			      // Scanning stops once both brand and model are found; either one stays empty if
			      // its property is missing.
			      if (!Tools.isBlank(model) && !Tools.isBlank(manufacturer)) {
			       break;
			      }
			  }
			}
			// Lines "[ro.product.brand]: [b]" and "[ro.product.model]: [m]" give "[b] [m]"; if
			// neither is found the result is a single space.
			device = manufacturer + " " + model;

			retStr = device;
		} catch (Exception e) {
			retStr = "null";
		} 
		return retStr;
	}
	public static String getOsDisplayName() {
		return "Android " + android.os.Build.VERSION.RELEASE;
	}
	public static int getVirusDbVersion () {
		ScannerWrappers.DbHeader myDbHeader = ScannerWrappers.getDbHeader();
		// A return of 0 from IsVirusDbOpened is taken to mean the database is open; otherwise the
		// version reads as 0.
		return (ScannerWrappers.IsVirusDbOpened(myDbHeader) == 0 ? myDbHeader.dbVersion : 0);
	}
	
	public static String getVirusDbVersionString () {
		ScannerWrappers.DbHeader myDbHeader = ScannerWrappers.getDbHeader();
		// The high 16 bits form the major part and the low 16 bits the minor part, so 0x00030010
		// becomes "3.16".
		return (ScannerWrappers.IsVirusDbOpened(myDbHeader) == 0 ? (myDbHeader.dbVersion >> 16) + "." + (myDbHeader.dbVersion & 0xFFFF) : "Error");
	}

}
