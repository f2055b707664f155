package com.quanorix.emswbe.library;

/**
 * Class that holds config for notification for every status
 * 
 */
class NotificationSpec
{

	/**
	 * Resource ids for one status's icon, title and message, and the activity opened on tap.
	 */
	public int iconRes;
	public int titleRes;
	public int messageRes;

	public Class targetClass;

	public NotificationSpec(int iconRes, int titleRes, int messageRes, Class targetClass)
	{
		this.iconRes = iconRes;
		this.titleRes = titleRes;
		this.messageRes = messageRes;
		this.targetClass = targetClass;
	}

};
