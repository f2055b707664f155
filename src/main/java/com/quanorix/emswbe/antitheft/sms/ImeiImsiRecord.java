package com.quanorix.emswbe.antitheft.sms;

import android.content.Context;

import java.io.Serializable;

public class ImeiImsiRecord extends SimCardRecord implements Serializable {	
	protected ImeiImsiRecord(String imei, String imsi) {
		this.imei = imei;
		this.imsi = imsi;
	}
	
	public static SimCardRecord parse(String line) {
		if (line == null)
			return null;
		final String[] parts = line.split("_");
		if (parts == null || parts.length != 2)
			return null;
		return new ImeiImsiRecord(unknownToZeros(parts[0]), unknownToZeros(parts[1]));
	}
	
	private static String unknownToZeros(String s) {
		if ("?".equals(s))
			return "000000000000000";
		return s;
	}
	
	//compare by IMSI; must not be null or empty
	public int compareByImsi(SimCardRecord compared, Context context) {
		if (imsi.equals(compared.imsi))
			return 0;
		return -1;
	}
	
	@Override
	public String getImei() {
		return super.getImei();
	}

	//the imei field holds the alias the user gave the SIM card
	public String getAlias() {
		return getImei();
	}
	
	@Override
	public String getImsi() {
		return super.getImsi();
	}

	//implementation of ShallowCopyable
	public SimCardRecord copy() {
		return new ImeiImsiRecord(getImei(), getImsi());
	}
	
	//implementation of ContextComparable
	@Override
	public int compareTo(Object compared, Context context) {
		return compareByImsi((SimCardRecord)compared, context);
	}

	@Override
	public Object shallowCopy() {
		return copy();
	}
}
