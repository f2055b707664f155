/*
 * Lists the statuses the notification can show, each with a numeric code and a StatusCategory;
 * getCode exposes the code.
 */
package com.quanorix.emswbe.library;

/**
 * Notification status. Each status belongs to a category.
 *
 */
public enum NotificationStatus
{
	/**
	 * Codes run from 0 to 12 with no gaps or repeats. NotificationController indexes an array of
	 * length values().length by them, so a new constant needs the next code.
	 */
	AllOk(0, StatusCategory.Global), Warning(1, StatusCategory.Global), Error(2, StatusCategory.Global), ScanningInstall(3, StatusCategory.Scanner), ScanningDownload(4, StatusCategory.Scanner), ScanningSDCard(5,
			StatusCategory.Scanner), NotActivated(6, StatusCategory.Global), Expired(7, StatusCategory.Global), WillExpire(8, StatusCategory.Global), TrialExpired(9, StatusCategory.Global), TrialWillExpire(10,
			StatusCategory.Global), ScanningNormal(11, StatusCategory.Scanner), ScanningFolder(12, StatusCategory.Scanner);

	private int code;
	private StatusCategory category;
	/**
	 * Ctor
	 * 
	 * @param code
	 *            status code
	 * @param category
	 *            category
	 */
	private NotificationStatus(int code, StatusCategory category)
	{
		this.code = code;
		this.category = category;
	}

	public int getCode()
	{
		return code;
	}
}
