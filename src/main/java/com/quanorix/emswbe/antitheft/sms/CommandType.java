package com.quanorix.emswbe.antitheft.sms;

public enum CommandType {
	Location,	// -> req. location (by sms)
	Lock,		// -> req. remote lock
	Wipe,		// -> req. remote wipe
	ResetPwd,	// -> req. remote reset
	Unknown		// -> wrong password | corrupted data
}
