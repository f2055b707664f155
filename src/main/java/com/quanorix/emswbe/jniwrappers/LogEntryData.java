/*
 * Plain holder of one numeric code and three text fields.
 */
package com.quanorix.emswbe.jniwrappers;

public class LogEntryData {
    public int code;
    public String textA;
    public String textB;
    public String textC;
}
