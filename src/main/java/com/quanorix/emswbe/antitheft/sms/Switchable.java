package com.quanorix.emswbe.antitheft.sms;

/**
 * This interface is implemented by classes that can be turned on and off (i.e.
 * facets of a settings interface)
 */
public interface Switchable
{

	/**
	 * Gets whether the object/controller has been changed since last re-setting
	 * it.
	 * 
	 * @return Returns <code>true</code> if the object is dirty, otherwise
	 *         <code>false</code>.
	 */
	boolean apply(boolean newValue, int selectedTab);

	/**
	 * Resets the object/controller's "isChanged()" status to false.
	 */
	void reset();

	/**
	 * Activates or deactivates the controller dependent on the given value.
	 * 
	 * @param active
	 *        Defines whether the controller is to be activated
	 *        (<code>true</code>) or deactivated (<code>false</code>)
	 */
	void setActive(boolean active);
}
