/*
 * Process-wide singleton that wraps PasswordData. init must run before getInstance, which throws
 * until then. Passwords are hashed to a single int through RaWrappers.RAPasswordHash and kept as
 * its decimal string. Both check methods compare a fresh hash against the value persisted in
 * settings, not the in-memory copy, so a password set with savePassword takes effect for checking
 * only after savePasswordData.
 */
package com.quanorix.emswbe.library;

import android.content.Context;
import android.widget.Toast;

import com.quanorix.emswbe.EmsApplication;
import com.quanorix.emswbe.R;
import com.quanorix.emswbe.jniwrappers.RaWrappers;

public class PasswordManager { 
	private static PasswordManager instance = null;
	PasswordData passwordData;
    final Context context; 
	
	private PasswordManager(Context context)
	{
		this.context = context; 
		passwordData = new PasswordData();	
	}
	
	public static PasswordManager getInstance() throws PasswordManagerException  {
		if (instance == null) 
			throw new PasswordManagerException();
		return instance;
	}
	
	public static PasswordManager init(Context context) throws PasswordManagerException
	{
		if (instance != null)
			return getInstance();
		// reset builds a second PasswordData right after the constructor built one, so settings
		// are read twice on first init.
		instance = new PasswordManager(context);
		instance.reset();
		return getInstance();
	}

	public void setFlag(int flag, boolean value) {
		passwordData.setFlag(flag, value);
	}

	public boolean isFlagSet(int flag)	{
		// Flag 64 is not a stored bit here. It means a password exists.
		if (flag == 64)
			return isPasswordSet();
		return passwordData.hasFlag(flag);
	}
	
	public boolean checkPasswordForFlag(int flag, String password)
    {
        ProtectionFlags.getInstance().sendLog(
                64,
                268435456,
                50331904,
                "PasswordManager.checkPassword() += entering method...");

        boolean result = false;
        // When the flag is not set, the method returns false without hashing.
        if (isFlagSet(flag))
        {
            int phash[] = new int[1];
            // A nonzero return code from the hash counts as a failed check. Only code 0 leads to a
            // comparison.
            int retval = RaWrappers.RAPasswordHash(password, phash);
            if (retval == 0)
            {
                // The comparison reads key 20001 again, so a value saved by another PasswordData
                // instance is seen.
                if (phash[0] == ((EmsApplication) EmsApplication.getAppContext()).getSettings().getIntOrZero("20001"))
                {
                    ProtectionFlags.getInstance()
                            .sendLog(
                                    64,
                                    268435456,
                                    50331904,
                                    "PasswordManager.checkPassword() -= leaving method (true)...");
                    return true;
                }

                else
                {
                    ProtectionFlags.getInstance()
                            .sendLog(
                                    64,
                                    268435456,
                                    50331904,
                                    "PasswordManager.checkPassword() -= leaving method (false)...");
                    return false;
                }
            }

            else
            {
                ProtectionFlags.getInstance()
                        .sendLog(
                                64,
                                268435456,
                                50331904,
                                "PasswordManager.checkPassword() -= leaving method (false)...");
                return false;
            }

        }
        return result;
    }

    public boolean checkPassword(String password) {

        if (passwordData.getPassword() == null) {
            return false;
        }

        ProtectionFlags.getInstance().sendLog(
                64,
                268435456,
                50331904,
                "PasswordManager.checkPassword() += entering method...");

        String storedPassword = passwordData.getPassword() + "\n";
        int phash[] = new int[1];
        int retVal = RaWrappers.RAPasswordHash(password, phash);
        if (retVal == 0) {
            // The comparison uses the persisted hash, so a hash set through savePassword but not
            // yet saved does not match.
            if (phash[0] == ((EmsApplication) EmsApplication.getAppContext()).getSettings().getIntOrZero(
                    "20001")) {
                ProtectionFlags.getInstance().sendLog(
                        64,
                        268435456,
                        50331904,
                        "PasswordManager.checkPassword() -= leaving method (true)...");
                return true;
            }

            else {
                ProtectionFlags.getInstance().sendLog(
                        64,
                        268435456,
                        50331904,
                        "PasswordManager.checkPassword() -= leaving method (true)...");
                return false;
            }
        }

        else {
            ProtectionFlags.getInstance().sendLog(
                    64,
                    268435456,
                    50331904,
                    "PasswordManager.checkPassword() -= leaving method (true)...");
            return false;
        }

    }

	public void clearPassword()
	{
		passwordData.setPassword(null);
	}
	

	
	public boolean savePassword(String password) {
	    // If hashing fails, the password becomes "", which save later stores as 0, meaning no
	    // password.
	    password = hashPassword(password);
		passwordData.setPassword(password);
		
		return true;
	}

    public String hashPassword(String password) {
        int phash[] = new int[1];
        int retval = RaWrappers.RAPasswordHash(password, phash);
        if (retval == 0) {
            // For example, a hash of -17 becomes "-17", which PasswordData.save parses back to the
            // same int.
            return String.valueOf(phash[0]);
        }
        return "";

    }

    public boolean savePasswordData() {
        return passwordData.save();
    }
	
	/**
	 * This setter and getPasswordHash actually read and write the recovery code, not the password
	 * hash.
	 */
	public void setPasswordHash(String hash) {
		passwordData.setRecoveryCode(hash);
	}
	
	public boolean isPasswordSet() {
		String password = passwordData.getPassword();
		// Both blank and "0" mean unset, because a stored 0 loads as "0".
		return !Tools.isBlank(password) && !password.equals("0");
	}
	
	public void deletePassword() {
		ProtectionFlags.getInstance().sendLog(64, 268435456, 50331904, "PasswordManager.deletePassword() += entering method...");
		// Only the in-memory value is cleared, to "". Settings keep the old hash until
		// savePasswordData runs.
		passwordData.setPassword(null);
		ProtectionFlags.getInstance().sendLog(64, 268435456, 50331904, "PasswordManager.deletePassword() -= leaving method...");	
		Toast.makeText(context, R.string.WrongPassword_Dialog_Restored, Toast.LENGTH_LONG).show();
	}
	
    public boolean reset() {
        // Unsaved changes to the password, flags or recovery code are discarded, and the values
        // are reloaded from settings.
        passwordData = new PasswordData();
        return true;
    }
	
	public String getPasswordHash()	{
		return passwordData.getRecoveryCode();
	}
	
	public boolean restorePassword() {
		Toast.makeText(context, R.string.WrongPassword_Dialog_Restored, Toast.LENGTH_LONG).show();
		
		((EmsApplication) EmsApplication.getAppContext()).getSettings().setInt("20001", 0);
		((EmsApplication) EmsApplication.getAppContext()).getSettings().setInt("20007", 0);
		((EmsApplication) EmsApplication.getAppContext()).getSettings().setString("40020002", "");
		
		// Settings were just zeroed, so the new PasswordData sets flag 0x20 in memory.
		passwordData = new PasswordData();
		return true;
	}
}
