/*
 * Updates the virus database using credentials from the activation state and exposes the resulting
 * database version as the command argument. execute fetches the user name and password, each
 * falling back to an empty string, and runs a revertable update. On success it formats the version
 * of the opened database; on failure it clears the version. getResult always returns null, so the
 * dispatcher posts the version, or null, with arg1 0.
 */
package com.quanorix.emswbe.library.commands.impl;

import com.quanorix.emswbe.EmsApplication;
import com.quanorix.emswbe.LogFile;
import com.quanorix.emswbe.activation.core.ActivationState;
import com.quanorix.emswbe.activation.core.ActivationStatusProvider;
import com.quanorix.emswbe.jniwrappers.ScannerWrappers;
import com.quanorix.emswbe.library.PasswordManagerException;
import com.quanorix.emswbe.library.ProtectionFlags;
import com.quanorix.emswbe.library.commands.Command;
import com.quanorix.emswbe.library.commands.CommandResult;
import com.quanorix.emswbe.logging.Logger;
import com.quanorix.emswbe.settings.Preferences;
import com.quanorix.emswbe.update.virusdb.VirusDbUpdater;

public class UpdateCommand implements Command {
    private final VirusDbUpdater updater;
    private final ActivationStatusProvider activation;
    /**
     * Starts as "". getArgument maps both "" and null to null, so listeners see null until a
     * successful update reads a version.
     */
    private String version;

    public UpdateCommand(EmsApplication application, Preferences pm) {
        this.activation = application;
        this.updater = new VirusDbUpdater(application, pm);
        this.version = "";
    }

    public static void logEvent(int event, Object... args) {
        Logger.log(event, UpdateCommand.class, args);
    }

    /**
     * Returns "" when there is no activation state or when reading it throws
     * PasswordManagerException; that exception is reported through two ProtectionFlags log calls.
     */
    private String getPassword() {
        String password = "";
        try {
            ActivationState state = this.activation.getStateObj();
            if (state != null) {
                password = state.getPassword();
            }
        } catch (PasswordManagerException e) {
            ProtectionFlags.getInstance().sendLog(256, -2147483648, 50332672, "CommandUpdate.getPassword() += An Exception has been thrown");

            ProtectionFlags.getInstance().sendLog(256, -2147483648, 50332672, "CommandUpdate.getPassword() == Exception message:" + e.getMessage());

            if (LogFile.loggingEnabled)
                e.printStackTrace();
        }
        return password;
    }

    /**
     * Same fallback as getPassword: "" when the state is null or reading it fails.
     */
    private String getUserName() {
        String userName = "";
        try {
            ActivationState state = this.activation.getStateObj();
            if (state != null) {
                userName = state.getUserName();
            }
        } catch (PasswordManagerException e) {
            ProtectionFlags.getInstance().sendLog(256, -2147483648, 50332672, "CommandUpdate.getUserName() += An Exception has been thrown");

            ProtectionFlags.getInstance().sendLog(256, -2147483648, 50332672, "CommandUpdate.getUserName() == Exception message:" + e.getMessage());

            if (LogFile.loggingEnabled)
                e.printStackTrace();
        }
        return userName;
    }

    public int getId() {
        return 3;
    }

    public void setId(int id)
    {
    }

    public void setArgument(Object argument)
    {
    }

    public Object getArgument() {
        return "".equals(this.version) ? null : this.version;
    }

    public void execute() {
        logEvent(1, new Object[]{"execute"});
        String username = getUserName();
        String password = getPassword();

        // An empty user name or password is passed through unchanged.
        boolean success = this.updater.updateRevertable("update-server.example", username, password);
        ScannerWrappers.DbHeader header;
        if (success) {
            header = ScannerWrappers.getDbHeader();
            // The version is set only when IsVirusDbOpened returns 0; otherwise the earlier value
            // stays.
            if (ScannerWrappers.IsVirusDbOpened(header) == 0)
                this.version = ((header.dbVersion >> 16) + "." + (header.dbVersion & 0xFFFF));
        }
        else
        {
            // After a failed update the version is null rather than "", and getArgument returns
            // null in either case.
            this.version = null;
        }

        logEvent(32, new Object[]{"execute"});
    }

    public CommandResult getResult() {
        return null;
    }
}
