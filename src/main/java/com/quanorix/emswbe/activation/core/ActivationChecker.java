/*
 * Turns the stored license into an ActivationStatus value. The ActivationState is loaded from the
 * encrypted file on first use and then cached in the state field, so later getState and isTrial
 * calls reuse it until reload reads the file again. The reminder, built from the application's
 * settings, decides whether an active license near expiry is reported as a warning status or
 * simply as Active.
 */
package com.quanorix.emswbe.activation.core;

import android.content.Context;

import com.quanorix.emswbe.EmsApplication;
import com.quanorix.emswbe.LogFile;
import com.quanorix.emswbe.library.ProtectionFlags;
import com.quanorix.emswbe.library.Tools;

public class ActivationChecker {

	/**
	 * Null until first loaded, and it stays null when loadFromFile fails, which getState reports
	 * as NotActivated.
	 */
	protected ActivationState state = null; 
	protected ActivationReminder reminder = null;
	private final Context context;

	public ActivationChecker(EmsApplication appContext) {
		reminder = new ActivationReminder(appContext);
		this.context = appContext;
	}

	public ActivationStatus getState()  {
		ProtectionFlags.getInstance().sendLog(32, 268435456, 50331904, "ActivationChecker.getState() += entering method ...");
		// Default result: the catch below swallows any exception, so a check that throws before a
		// status is chosen yields NotActivated.
		ActivationStatus _state = ActivationStatus.NotActivated;
		try {
			if (this.state == null) this.state = ActivationState.loadFromFile(context);
			if (this.state != null) {
				if (!this.state.isInited()) {
					this.state.init(Tools.getDeviceId(context, false));
				}
			}
			if (this.state == null)
			{
				_state = ActivationStatus.NotActivated;
				ProtectionFlags.getInstance().sendLog(32, 0, 50331904, "ActivationChecker.getState() == _state = " + _state.name());
			} else 
			{
				if (state.isActive())
				{
					// A license close to expiry is reported as expiring only when the reminder
					// period allows it; otherwise it reads as Active.
					if ( (state.willExpireSoon()) && reminder.shouldRemind() )
					{
						if (state.isTrialLicense()) 
						{
							_state = ActivationStatus.TrialWillExpire;
							ProtectionFlags.getInstance().sendLog(32, 0, 50331904, "ActivationChecker.getState() == _state = " + _state.name());
						} else 
						{
							_state = ActivationStatus.WillExpire;
							ProtectionFlags.getInstance().sendLog(32, 0, 50331904, "ActivationChecker.getState() == _state = " + _state.name());
						}
					} else 
					{
						_state = ActivationStatus.Active;
						ProtectionFlags.getInstance().sendLog(32, 0, 50331904, "ActivationChecker.getState() == _state = " + _state.name());
					}
				} else 
				{
					// The license is present but not active, and the trial flag picks TrialExpired
					// or Expired.
					if (state.isTrialLicense()) {
						_state = ActivationStatus.TrialExpired;
						ProtectionFlags.getInstance().sendLog(32, 0, 50331904, "ActivationChecker.getState() == _state = " + _state.name());
					} else 
					{
						_state = ActivationStatus.Expired;
						ProtectionFlags.getInstance().sendLog(32, 0, 50331904, "ActivationChecker.getState() == _state = " + _state.name());
					}
				}
			}
		} catch (Exception e) {

		}
		ProtectionFlags.getInstance().sendLog(32, 268435456, 50331904, "ActivationChecker.getState() -= leaving method ...");
		return _state;
	}

	/**
	 * Read again current state of the license 
	 * from the storage 
	 */
	public void reload(ActivationListener listener) {
		// Always replaces the cached state, with null if the file cannot be read, then passes a
		// fresh getState result to the listener.
		state = ActivationState.loadFromFile(context);
		if (state != null) {
			state.init(Tools.getDeviceId(context, false));
		}
		if (listener != null) {
			listener.update(getState());
		}
	}

	public boolean isTrial() {
		// Same lazy load and init as getState; a load failure leaves state null and the result
		// false.
		if (this.state == null) this.state = ActivationState.loadFromFile(context);
		if (this.state != null) {
			if (!this.state.isInited()) {
				this.state.init(Tools.getDeviceId(context, false));
			}
		}
		boolean trialVersion = false;
		try {
			if ((this.state != null) && (this.state.isTrialLicense())) {
				trialVersion = true;
			}
		} catch (Exception e) {
			if (LogFile.loggingEnabled) {
				e.printStackTrace();
			}
		}
		return trialVersion;
	}

	/**
	 * Returns the cached object without loading it, so it is null until getState, isTrial or
	 * reload has run.
	 */
	public ActivationState getActivationState() {
		return state;
	}

}
