package com.quanorix.emswbe.securityaudit.audit;

import android.content.Context;

import com.quanorix.emswbe.R;
import com.quanorix.emswbe.settings.Preferences;

import java.io.Serializable;

/**
 * Abstract base audit item.
 * 
 * @see AuditCheck
 */
public abstract class AuditItem implements AuditCheck, Serializable {
	/**
	 * Subclasses must supply the display text.
	 */
	public abstract String toString();

	protected boolean enabled;
	protected String title;
	protected String description;
	protected String displayName;
	

	/**
	 * Audit item enabled and title initialization constructor
	 * 
	 * @param title
	 *            human readable title
	 * @param desc
	 *            human readable description
	 * @param displayName
	 *            human readable name
	 */
	public AuditItem(String title, String desc, String displayName, Context c) {
		// The context is final and is used by getStatusColor and by subclass reports to resolve
		// strings, so a null context makes those calls throw.
		this.context = c;
		this.title = title;
		this.description = desc;

		this.displayName = displayName;
		// Every item starts enabled.
		this.enabled = true;
	}

	public abstract void applyAction(Preferences prefs);

	/**
	 * Sets enebled state
	 * 
	 * @param enabled
	 *            new enebled state
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * Returns title
	 * 
	 * @return title
	 */
	public String getTitle() {
		return this.title;
	}

	/**
	 * Returns description
	 * 
	 * @return description
	 */
	public String getDescription() {
		return this.description;
	}

	/**
	 * Return enabled status of this item
	 * 
	 * @return true if enabled otherwise false
	 */
	public boolean isEnabled() {
		return this.enabled;
	}

	/**
	 * Neutral and any unlisted status fall back to black. A null status throws
	 * NullPointerException at the switch.
	 */
	public int getStatusColor(AuditStatus auditStatus) {

		int res = context.getResources().getColor(R.color.black);
		switch (auditStatus) {
		case OK:
			res = context.getResources().getColor(R.color.dark_green);
			break;
		case ERROR:
			res = context.getResources().getColor(R.color.dark_red);
			break;
		case WARNING:
			res = context.getResources().getColor(R.color.dark_yellow);
			break;
		}
		return res;
	}

	protected final Context context;

}
