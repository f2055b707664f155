/*
 * Callback for anti-theft SMS commands: handleRequest receives a command type, sender, receipt
 * number and body, and onEvent receives a command handler.
 */
package com.quanorix.emswbe.library;

import com.quanorix.emswbe.antitheft.sms.CommandType;
import com.quanorix.emswbe.antitheft.sms.SmsCommandHandler;

/**
 * Callback for internal anti theft operation
 */
public interface AntiTheftCallback {

	boolean handleRequest(CommandType cmd, String sender, String receiptNo, String body);

	void onEvent(SmsCommandHandler handler);
}
