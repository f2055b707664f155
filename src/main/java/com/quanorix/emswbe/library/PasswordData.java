/*
 * Holds the password, recovery code and flag bits, loaded from application settings when
 * constructed and written back by save. The password is stored in settings as an int, under key
 * 20001, and kept here as its decimal string. Flags live under key 20007 and the recovery code
 * under key 40020002. setFlag and setPassword change memory only, so nothing persists until save
 * is called.
 */
package com.quanorix.emswbe.library;

import com.quanorix.emswbe.EmsApplication;

class PasswordData {
    private String password;
    private String recoveryCode;
    private int flags;

    public PasswordData() { 
        ProtectionFlags.getInstance().sendLog(64, 268435456, 50331904,
                "PasswordData.PasswordData() += entering constructor ...");

        flags = ((EmsApplication) EmsApplication.getAppContext()).getSettings().getIntOrZero("20007");
        int password = ((EmsApplication) EmsApplication.getAppContext()).getSettings()
                .getIntOrZero("20001");
        // When no password and no flags are stored, bit 0x20 is set in memory. It is written back
        // only if save runs later.
        if (password == 0 && flags == 0) {
            flags |= 0x20;
        }
        // A stored 0 becomes the string "0", which PasswordManager.isPasswordSet treats as no
        // password.
        this.password = String.valueOf(password);
        recoveryCode = ((EmsApplication) EmsApplication.getAppContext()).getSettings().getString("40020002");

        ProtectionFlags.getInstance()
                .sendLog(64, 268435456, 50331904, "PasswordData.PasswordData() -= leaving constructor ...");
    }

    private void saveSettings() {
    	((EmsApplication) EmsApplication.getAppContext()).getSettings().setInt("20007", flags);
    }

    public void setFlag(int flag, boolean value) {
        if (value) {
            this.flags |= flag;
        }
        else {
            this.flags &= (~flag);
        }
    }

    public void setPassword(String password) {
        this.password = (password == null) ? "" : password;
    }
    public boolean save() {
    	// A blank password is stored as 0. Text that is not a decimal int makes Integer.valueOf
    	// throw NumberFormatException before anything is written.
    	int password = Tools.isBlank(this.password) ? 0 : Integer.valueOf(this.password);
    	((EmsApplication) EmsApplication.getAppContext()).getSettings().setInt("20001", password);
    	((EmsApplication) EmsApplication.getAppContext()).getSettings().setString("40020002", recoveryCode);
        saveSettings();
        return true;
    }
    public boolean hasFlag(int flag) {
        // The check is true when any bit of the mask is set.
        return ((flags & flag) > 0) ;
    }
    public String getPassword() {
        return password;
    }
    

    public void setRecoveryCode(String recoveryCode) {
        this.recoveryCode = recoveryCode;
    }

    public String getRecoveryCode() {
        return recoveryCode;
    }
}
