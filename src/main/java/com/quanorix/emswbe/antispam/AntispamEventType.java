package com.quanorix.emswbe.antispam;

/**
 * Indicates the type of the event that is being processed.
 */
public enum AntispamEventType
{
    /**
     * Each constant is a direction (in or out) combined with a channel: call, SMS or MMS.
     */
    In_Call,
    Out_Call,
    In_SMS,
    Out_SMS,
    In_MMS,
    Out_MMS
}
