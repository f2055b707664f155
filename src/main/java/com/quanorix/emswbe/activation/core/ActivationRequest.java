/*
 * Collects activation fields into a fixed array of fifteen slots. Each slot holds a Pair of the
 * field name and an inner Pair of text value and ValueType tag. Each setter writes its own fixed
 * index and replaces whatever is there, so call order matters only where setters share a slot.
 * Slots never set stay null in the array that getParameters hands out.
 */
package com.quanorix.emswbe.activation.core;

import com.quanorix.emswbe.library.Pair;
import com.quanorix.emswbe.library.Tools;

public class ActivationRequest {

    /**
     * Must cover the highest index used: the setters write indices 0 through 14.
     */
    private final static int FIELDS_COUNT = 15; // fields count in request
    // Common
    private Pair[] parameters = null;
    private final static String UID_TYPE = "UidType";
    private final static String SERIAL_NUMBER = "SerialNumber";
    private final static String COUNTRY_CODE = "CountryCode";
    private final static String EMAIL_ADDRESS = "EmailAddress";
    private final static String NOTE = "Note";
    private final static String PLATFORM = "Platform";
    private final static String PRODUCT = "Product";
    private final static String VERSION = "Version";
    private final static String LOCALE_CODE = "LocaleCode";
    private final static String AUXILLIARY_PARAMS = "AuxilliaryParams";
    private final static String EVCODE = "EvCode";
    private final static String CUSTOMCODE = "CustomCode";
    private final static String ICODE = "ICode";
    private final static String LICENSE_USERNAME = "LicenseUsername";
    private final static String LICENSE_PASSWORD = "LicensePassword";

    public ActivationRequest() {
        parameters = new Pair[FIELDS_COUNT];
    }

    public int getUidType() {
        // Reads back the text stored by setUidType and parses it; before setUidType runs, slot 0
        // is null and this throws NullPointerException.
        return Integer.parseInt((String) ((Pair) parameters[0].second).first);
    }

    public void setUidType(int uidType) {
        // Stored as decimal text tagged DWORD; for example, 3 becomes "3".
        parameters[0] = new Pair(UID_TYPE, new Pair(String.valueOf(uidType), ValueType.DWORD));
    }

    public void setLicenseUsername(String v) {
        // The plain string setters pass values through Tools.escapeHtml first; the market and
        // auxiliary setters do not.
        parameters[13] = new Pair(LICENSE_USERNAME, new Pair(Tools.escapeHtml(v), ValueType.STRING));
    }

    /**
     * Market activation params.
     *
     * @param ticket      the ticket
     * @param fingerprint the fingerprint
     */
    public void setMarketActivateParams(String ticket, String fingerprint) {

        // Ticket and fingerprint are inserted verbatim into a CDATA section. Neither may be null,
        // because String.replace throws NullPointerException on a null replacement.
        String xmlPattern = "<![CDATA[<?xml version=\"1.0\" encoding=\"utf-8\" ?>\n" +
                            "<AUX>\n" +
                            "<ACTIVATION_SOURCE TYPE=\"ANDROIDMARKET\" ACTION=\"ACTIVATE\">\n" +
                            "<ANDROID_MARKET_TICKET>[TICKET_VAL]</ANDROID_MARKET_TICKET>\n" +
                            "<FINGERPRINT>[FINGERPRINT_VAL]</FINGERPRINT>\n" +
                            "</ACTIVATION_SOURCE>\n" +
                            "</AUX>]]>\n";


        String xml = xmlPattern.replace("[TICKET_VAL]", ticket).replace(
                "[FINGERPRINT_VAL]",
                fingerprint);
        // Slot 9 is shared with setMarketRenewalParams and setAuxilliaryParams, so the last of
        // these calls wins.
        parameters[9] = new Pair(AUXILLIARY_PARAMS, new Pair(xml, ValueType.XML));
    }

    public void setProduct(int product) {
        // Decimal text but tagged STRING, unlike the DWORD uid type; for example, 42 becomes "42".
        parameters[6] = new Pair(PRODUCT, new Pair(String.valueOf(product), ValueType.STRING));
    }

    public void setLicensePassword(String v) {
        parameters[14] = new Pair(LICENSE_PASSWORD, new Pair(Tools.escapeHtml(v), ValueType.STRING));
    }

    public void setMarketRenewalParams(String ticket, String fingerprint) {

        String xmlPattern = "<![CDATA[<?xml version=\"1.0\" encoding=\"utf-8\" ?>\n" +
                            "<AUX>\n" +
                            "<ACTIVATION_SOURCE TYPE=\"ANDROIDMARKET\" ACTION=\"RENEWAL\">\n" +
                            "<ANDROID_MARKET_TICKET>[TICKET_VAL]</ANDROID_MARKET_TICKET>\n" +
                            "<FINGERPRINT>[FINGERPRINT_VAL]</FINGERPRINT>\n" +
                            "</ACTIVATION_SOURCE>\n" +
                            "</AUX>]]>\n";


        // Same template as the activation one except for ACTION="RENEWAL".
        String xml = xmlPattern.replace("[TICKET_VAL]", ticket).replace(
                "[FINGERPRINT_VAL]",
                fingerprint);
        parameters[9] = new Pair(AUXILLIARY_PARAMS, new Pair(xml, ValueType.XML));
    }

    public Pair[] getParameters() {
        // Returns the live array, not a copy, so changes made by the caller alter this request.
        return parameters;
    }

    public void setCustomCode(int customCode) {
        // Stored as lowercase hex with no prefix: 255 becomes "ff" and -1 becomes "ffffffff", yet
        // it is tagged DWORD like the decimal uid type.
        parameters[11] = new Pair(CUSTOMCODE, new Pair(Integer.toHexString(customCode), ValueType.DWORD));
    }

    public void setSerialNumber(String v) {
        parameters[1] = new Pair(SERIAL_NUMBER, new Pair(Tools.escapeHtml(v), ValueType.STRING));
    }

    public void setCountryCode(String v) {
        parameters[2] = new Pair(COUNTRY_CODE, new Pair(Tools.escapeHtml(v), ValueType.STRING));
    }

    public void setEmailAddress(String v) {
        parameters[3] = new Pair(EMAIL_ADDRESS, new Pair(Tools.escapeHtml(v), ValueType.STRING));
    }

    public void setNote(String v) {
        parameters[4] = new Pair(NOTE, new Pair(Tools.escapeHtml(v), ValueType.STRING));
    }

    public void setPlatform(String v) {
        parameters[5] = new Pair(PLATFORM, new Pair(Tools.escapeHtml(v), ValueType.STRING));
    }

    public void setVersion(String v) {
        parameters[7] = new Pair(VERSION, new Pair(Tools.escapeHtml(v), ValueType.STRING));
    }

    public void setLocaleCode(String v) {
        parameters[8] = new Pair(LOCALE_CODE, new Pair(Tools.escapeHtml(v), ValueType.STRING));
    }

    public void setEvCode(String v) {
        parameters[10] = new Pair(EVCODE, new Pair(Tools.escapeHtml(v), ValueType.STRING));
    }

    public void setICode(String v) {
        parameters[12] = new Pair(ICODE, new Pair(Tools.escapeHtml(v), ValueType.STRING));
    }

    public void setAuxilliaryParams(String v) {
        // Stored unescaped and tagged XML; it overwrites any market parameters in slot 9.
        parameters[9] = new Pair(AUXILLIARY_PARAMS, new Pair(v, ValueType.XML));
    }
}
