/*
 * Keeps one status-bar notification in step with the app's NotificationStatus, using a per-status
 * table of icon, title, message and target activity, plus an empty placeholder notification posted
 * under its own id. setStatus pushes the outgoing status onto one stack, and the show methods push
 * a copy of the current notification onto another; revertStatus pops both to go back. While
 * ScanStateHolder reports a running scan, the scan status is drawn but the requested status is
 * still recorded. Setting 20006 decides whether the notification is marked as an ongoing event and
 * whether AllOk removes it.
 */
package com.quanorix.emswbe.library;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViews;

import com.quanorix.emswbe.EmsApplication;
import com.quanorix.emswbe.LogFile;
import com.quanorix.emswbe.R;
import com.quanorix.emswbe.activation.core.ActivationActivityResolver;
import com.quanorix.emswbe.antitheft.services.AntitheftService;
import com.quanorix.emswbe.antivirus.AntivirusActivity;
import com.quanorix.emswbe.antivirus.ScanFolderActivity;
import com.quanorix.emswbe.antivirus.ScanStateHolder;
import com.quanorix.emswbe.settings.Preferences;
import com.quanorix.emswbe.main.IssuesFixActivity;
import com.quanorix.emswbe.main.MainActivity;

import java.util.Stack;

/**
 * Class for controlling notifications
 * 
 */
public class NotificationController
{

	/**
	 * Created eagerly when the class loads, so the constructor, with its FeatureChecker and
	 * ActivationActivityResolver calls, runs once at that point.
	 */
	private static final NotificationController instance = new NotificationController();
	// two status bar notifications
	private Notification ongoingNotification = null;
	/**
	 * Posted under id 26992 by refreshPlaceholder; it is a bare Notification with no fields set
	 * here.
	 */
	private Notification placeholderNotification = new Notification();

	// status related fields
	private NotificationStatus currentStatus = NotificationStatus.AllOk;
	/**
	 * previousStatuses gets a push on every setStatus, while savedNotifications gets one on every
	 * show or update that finds a live notification. Their depths can therefore differ, and
	 * revertStatus pops only when both are non-empty.
	 */
	private Stack previousStatuses = null;
	private Stack savedNotifications = null;

	private Preferences settings = null; // initialized lazily from the Application
	private NotificationManager notificationManager = null; // initialized lazily

	// specification of which icon etc. to use for every status
	private final NotificationSpec specs[] = new NotificationSpec[NotificationStatus.values().length];

	/**
	 * Private ctor
	 */
	private NotificationController()
	{
			previousStatuses = new Stack();
			savedNotifications = new Stack();

			// Title for AllOk and the scanning statuses: the app name, or the alternative name
			// when feature 3 is active.
			int resId = R.string.app_name;

			if (FeatureChecker.isFeatureActive(3))
			{
				resId = R.string.app_name_be;
			}
			// Each entry sits at its status's code, and all 13 statuses are filled, so
			// specs[status.getCode()] is never null.
			specs[NotificationStatus.AllOk.getCode()] = new NotificationSpec(R.drawable.icon_ongoing_ok, resId, R.string.GlobalStatus_MaximumSecurity, MainActivity.class);
			specs[NotificationStatus.Warning.getCode()] = new NotificationSpec(R.drawable.icon_ongoing_warn, R.string.Notification_MediumSecurity, R.string.GlobalStatus_Notification_Msg,
																				IssuesFixActivity.class);
			specs[NotificationStatus.Error.getCode()] = new NotificationSpec(R.drawable.icon_ongoing_err, R.string.Notification_NoSecurity, R.string.GlobalStatus_Notification_Msg,
																				IssuesFixActivity.class);
			specs[NotificationStatus.ScanningInstall.getCode()] = new NotificationSpec(R.drawable.icon_scan, resId, R.string.OnAccess_Notification_Msg_Install, AntivirusActivity.class);
			specs[NotificationStatus.ScanningDownload.getCode()] = new NotificationSpec(R.drawable.icon_scan, resId, R.string.OnAccess_Notification_Msg_Download, MainActivity.class);
			specs[NotificationStatus.ScanningSDCard.getCode()] = new NotificationSpec(R.drawable.icon_scan, resId, R.string.OnAccess_Notification_Msg_SdCard, MainActivity.class);
			// The activation target class is resolved once here and reused for every later
			// notification.
			specs[NotificationStatus.Expired.getCode()] = new NotificationSpec(R.drawable.icon_ongoing_err, R.string.Notification_Expired, R.string.GlobalStatus_Notification_Msg,
					ActivationActivityResolver.getActivityClass());
			specs[NotificationStatus.NotActivated.getCode()] = new NotificationSpec(R.drawable.icon_ongoing_err, R.string.Notification_NotActivated, R.string.GlobalStatus_Notification_Msg,
					ActivationActivityResolver.getActivityClass());
			specs[NotificationStatus.TrialExpired.getCode()] = new NotificationSpec(R.drawable.icon_ongoing_err, R.string.Notification_TrialExpired, R.string.GlobalStatus_Notification_Msg,
					ActivationActivityResolver.getActivityClass());
			specs[NotificationStatus.TrialWillExpire.getCode()] = new NotificationSpec(R.drawable.icon_ongoing_warn, R.string.Notification_TrialWillExpire, R.string.GlobalStatus_Notification_Msg,
					ActivationActivityResolver.getActivityClass());
			specs[NotificationStatus.WillExpire.getCode()] = new NotificationSpec(R.drawable.icon_ongoing_warn, R.string.Notification_WillExpire, R.string.GlobalStatus_Notification_Msg,
					ActivationActivityResolver.getActivityClass());
			specs[NotificationStatus.ScanningNormal.getCode()] = new NotificationSpec(R.drawable.icon_scan, resId, R.string.Antivirus_ScanDialog_Header, AntivirusActivity.class);
			specs[NotificationStatus.ScanningFolder.getCode()] = new NotificationSpec(R.drawable.icon_scan, resId, R.string.Antivirus_ScanDialog_Header, ScanFolderActivity.class);
	}

	/**
	 *
	 * @return Instance
	 */
	public static NotificationController getInstance()
	{
		return instance;
	}

	/**
	 * Update notification with new status - differs from set status because it does not store current status to the
	 * status stack.
	 *
	 * @param app
	 *            Application
	 * @param status
	 *            status
	 * @param flags
	 *            flags
	 */
	private void updateNotification(Application app, NotificationStatus status, int flags)
	{
		// store copy of current notification first
		if (ongoingNotification != null)
		{
			// The copy is pushed before any change is made, so a later revert can take its flags.
			Notification copy = new Notification();
			copyNotification(copy, ongoingNotification, app);
			savedNotifications.push(copy);
		}

		// With setting 20006 off, AllOk removes the notification instead of redrawing it; in every
		// other case the update happens only if a notification exists.
		if (!isFeatureEnabled(app) && status == NotificationStatus.AllOk)
		{
			cancelOngoing((Context) app);
		}

		else

		// set new status
		if (ongoingNotification != null)
		{
			ongoingNotification.contentView.setTextViewText(R.id.textViewNotificationTitle, app.getString(specs[status.getCode()].titleRes));
			ongoingNotification.contentView.setTextViewText(R.id.textViewNotificationMsg, app.getString(specs[status.getCode()].messageRes));
			ongoingNotification.icon = specs[status.getCode()].iconRes;

			Intent intent = new Intent(app, specs[status.getCode()].targetClass);
			// Only ScanningNormal's intent carries the ACTION_SCAN action; the others are plain
			// launches of the target class.
			if (status.getCode() == NotificationStatus.ScanningNormal.getCode())
			{
				intent.setAction("ACTION_SCAN");
			}
			ongoingNotification.contentIntent = PendingIntent.getActivity(app, 0, intent, 0);
			// Flags come from the caller, namely the saved notification's flags passed by
			// revertStatus, rather than being fixed as in the show methods.
			ongoingNotification.flags = flags;

			// notificationManager is used without a null check; revertStatus, the only caller,
			// sets it first.
			notificationManager.notify(26985, ongoingNotification);
		}
	}

	private void copyNotification(Notification target, Notification source, Context context)
	{
		// Copying is by reference, so the RemoteViews object is shared: later text changes on the
		// ongoing notification also appear in every saved copy, while icon and flags stay
		// independent values.
		target.contentView = source.contentView;
		target.icon = source.icon;
		target.contentIntent = source.contentIntent;
		target.flags = source.flags;
	}

	/**
	 * Cancels ongoing notification
	 *
	 * @param context
	 *            context
	 */
	private void cancelOngoing(Context context)
	{
		if (notificationManager == null)
		{
			notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		// Id 26985 is the one every show and update method posts under.
		notificationManager.cancel(26985);
		// Clearing the field makes the show and update methods skip posting, and lets setStatus
		// build a fresh notification next time.
		ongoingNotification = null;
	}

	/**
	 * Sets status of notification
	 *
	 * @param context
	 *            context
	 * @param status
	 *            status
	 */
	private void showStatus(Context context, NotificationStatus status)
	{
		// Draws the same way as showStatusFlagged, but the flags are replaced below rather than
		// added to.
		if (ongoingNotification != null)
		{
			Notification copy = new Notification();
			copyNotification(copy, ongoingNotification, context);
			savedNotifications.push(copy);
		}

		if (ongoingNotification != null)
		{
			ongoingNotification.contentView.setTextViewText(R.id.textViewNotificationTitle, context.getString(specs[status.getCode()].titleRes));
			ongoingNotification.contentView.setTextViewText(R.id.textViewNotificationMsg, context.getString(specs[status.getCode()].messageRes));
			ongoingNotification.icon = specs[status.getCode()].iconRes;

			Intent intent = new Intent(context, specs[status.getCode()].targetClass);
			if (status.getCode() == NotificationStatus.ScanningNormal.getCode())
			{
				intent.setAction("ACTION_SCAN");
			}
			ongoingNotification.contentIntent = PendingIntent.getActivity(context, 0, intent, 0);
			// Assignment drops FLAG_ONGOING_EVENT and any other flag, leaving a notification the
			// user cannot clear but that is not marked as ongoing.
			ongoingNotification.flags = Notification.FLAG_NO_CLEAR;
			notificationManager.notify(26985, ongoingNotification);
		}
	}

	private Notification createOngoingNotification(Context context)
	{
		// status bar notification
		RemoteViews notificationView = new RemoteViews(context.getPackageName(), R.layout.notification_layout);
		// Only the content view is set here; the show methods fill in icon, intent and flags
		// before posting.
		Notification ongoing = new Notification();
		ongoing.contentView = notificationView;
		return ongoing;
	}

	/**
	 * Sets status of notification
	 *
	 * @param context
	 *            context
	 * @param status
	 *            status
	 */
	private void showStatusFlagged(Context context, NotificationStatus status)
	{
		if (ongoingNotification != null)
		{
			Notification copy = new Notification();
			copyNotification(copy, ongoingNotification, context);
			savedNotifications.push(copy);
		}

		if (ongoingNotification != null)
		{
			ongoingNotification.contentView.setTextViewText(R.id.textViewNotificationTitle, context.getString(specs[status.getCode()].titleRes));
			ongoingNotification.contentView.setTextViewText(R.id.textViewNotificationMsg, context.getString(specs[status.getCode()].messageRes));
			ongoingNotification.icon = specs[status.getCode()].iconRes;
			Intent intent = new Intent(context, specs[status.getCode()].targetClass);
			if (status.getCode() == NotificationStatus.ScanningNormal.getCode())
			{
				intent.setAction("ACTION_SCAN");
			}
			ongoingNotification.contentIntent = PendingIntent.getActivity(context, 0, intent, 0);
			// OR-ing keeps the existing flags, so flags of FLAG_NO_CLEAR (0x20) become 0x22 once
			// FLAG_ONGOING_EVENT (0x02) is added.
			ongoingNotification.flags = ongoingNotification.flags | (Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT);

			notificationManager.notify(26985, ongoingNotification);
		}

		if (LogFile.loggingEnabled)
			Log.i("Ems", "--------Update ongoing notification icon------------ : " + status.name());
	}

	/**
	 * Check whether flag 20006 is set in settings
	 *
	 * @param app
	 *            Application
	 * @return true if the flag is set
	 */
	private boolean isFeatureEnabled(Application app)
	{
		// Settings are fetched only once; the cast assumes the Application is an EmsApplication
		// and throws ClassCastException otherwise.
		if (settings == null)
		{
			settings = ((EmsApplication) app).getSettings();
		}
		return settings.getFlag("20006");
	}

	/**
	 * Refresh Antitheft notification
	 */
	private void refreshAntitheftNotification()
	{
		// refresh anti-theft notification
		Intent intent = new Intent(EmsApplication.getAppContext(), AntitheftService.class);
		// AntitheftService is started with this action, as written, so that it redraws its own
		// notification.
		intent.setAction("REFRESH_PERNAMENT_NOTIFICATION");
		EmsApplication.getAppContext().startService(intent);
	}

	/**
	 * Return new status depending on flags
	 *
	 * @param flags
	 *            flags
	 * @return status
	 */
	public NotificationStatus statusForFlags(int flags)
	{
		// Bits are tested in priority order 0x1, 0x10, 0x1000. Flags 0x11 give ScanningNormal,
		// 0x1010 give ScanningFolder, 0x1000 give ScanningSDCard, and flags with none of these
		// bits, such as 0x100, fall back to ScanningNormal.
		NotificationStatus newStatus = NotificationStatus.ScanningNormal;

		if ((flags & 1) > 0)
		{
			newStatus = NotificationStatus.ScanningNormal;
		}
		else

		if ((flags & 0x10) > 0)
		{
			newStatus = NotificationStatus.ScanningFolder;
		}
		else

		if ((flags & 0x1000) > 0)
		{
			newStatus = NotificationStatus.ScanningSDCard;
		}

		return newStatus;
	}

	/**
	 * Shows placeholder notification
	 *
	 * @param app
	 *            Application
	 */
	public void refreshPlaceholder(Application app)
	{
		if (notificationManager == null)
		{
			notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		// Cancelling before notifying makes the placeholder post anew even when it is already
		// shown.
		notificationManager.cancel(26992);
		notificationManager.notify(26992, placeholderNotification);
	}

	/**
	 * Set new status
	 *
	 * @param app
	 *            Application
	 * @param status
	 *            status
	 */
	public void setStatus(Application app, NotificationStatus status)
	{
		if (ongoingNotification == null)
		{
			// A new notification is built on the first call and after any cancel.
			ongoingNotification = createOngoingNotification(app);
		}

		if (notificationManager == null)
		{
			notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		}

		// The outgoing status is pushed on every call, including when a scan overrides what is
		// drawn.
		previousStatuses.push(currentStatus);

		boolean isScanFlag = isFeatureEnabled(app);

		int flags = ScanStateHolder.getScanFlags();

		// Any non-zero scan flags take precedence over the requested status for display.
		if (flags > 0)
		{
			// case when scanner is running

			NotificationStatus scanStatus = statusForFlags(flags);

			if (isScanFlag)
			{
				showStatusFlagged(app, scanStatus);
			}
			else
			{
				showStatus(app, scanStatus);
			}

		}
		else

		if (!isScanFlag && (status == NotificationStatus.AllOk))
		{
			cancelOngoing((Context) app);
		}
		else

		if (isScanFlag)
		{
			showStatusFlagged(app, status);
		}
		else
		{
			// set new status
			showStatus(app, status);
		}

		// The requested status is recorded even when a scan status was drawn or the notification
		// was cancelled.
		currentStatus = status;

		// The anti-theft notification is refreshed after every status change.
		refreshAntitheftNotification();
	}

	/**
	 * Set status to previous status
	 *
	 * @param app
	 *            Application
	 * @param category
	 *            category
	 */
	public void revertStatus(Application app, StatusCategory category)
	{
		if (notificationManager == null)
		{
			notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		// With nothing saved and no notification, the notification is cancelled; otherwise, if
		// either stack is empty, nothing happens.
		if (savedNotifications.isEmpty() && ongoingNotification == null)
		{
			// cancel notification
			cancelOngoing((Context) app);
		}
		else

		// restore to previous status from stack
		if (!savedNotifications.isEmpty() && !previousStatuses.isEmpty())
		{
			// For example, from AllOk, setStatus(Warning) pushes AllOk and a copy of the
			// notification. Here both are popped, and AllOk is redrawn from its spec using the
			// copy's flags, while updateNotification pushes a new copy of its own.
			currentStatus = (NotificationStatus) previousStatuses.pop();
			Notification previousNotification = (Notification) savedNotifications.pop();

			if (LogFile.loggingEnabled)
				Log.i("Ems", "--------Reverting notification icon------------ : " + currentStatus.name());

			updateNotification(app, currentStatus, previousNotification.flags);
		}
	}

	/**
	 * Refreshes the notification state
	 *
	 * @param context
	 *            Context
	 */
	public void refresh(Context context, boolean isScanEnabled)
	{
		if (notificationManager == null)
		{
			notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		}

		if (ongoingNotification != null)
		{
			// Only an existing notification is touched. isScanEnabled comes from the caller rather
			// than from setting 20006, and it chooses between flagged and plain drawing or, for
			// AllOk, cancelling.
			if (!isScanEnabled && currentStatus == NotificationStatus.AllOk)
			{
				// cancel notification
				cancelOngoing(context);
			}
			else

			if (isScanEnabled)
			{
				showStatusFlagged(context, currentStatus);
			}
			else
			{
				// set new status
				showStatus(context, currentStatus);
			}
		}
	}

	/**
	 *
	 * @return Current status.
	 */
	public NotificationStatus getStatus()
	{
		return currentStatus;
	}

	/**
	 * Return placeholder notification
	 *
	 * @return notification
	 */
	public Notification getPlaceholderNotification()
	{
		return placeholderNotification;
	}

	/**
	 * Return ongoing notification
	 *
	 * @return notification
	 */
	public Notification getOngoingNotification()
	{
		// Returns the live object, which is null before the first setStatus and after any cancel.
		return ongoingNotification;
	}

};
