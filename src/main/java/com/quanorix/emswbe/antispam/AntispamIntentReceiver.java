/*
 * Handles telephony broadcasts for the antispam filter. It only acts when the device has telephony
 * and the activation check passes, and then it branches on the action. For incoming SMS it parses
 * the text for remote commands and forwards them to a command service; otherwise it checks the
 * sender against the rules list. MMS arrivals wake a monitor thread. Phone-state changes go to
 * ProcessIncomming, which ends blocked calls through the hidden ITelephony interface. Outgoing
 * calls to blocked numbers are cancelled. An init or boot broadcast starts the monitor thread
 * once, and other broadcasts refresh the rules or the settings. The static thread, the flag and
 * the rules list are shared by all receiver instances in the process; the cached managers belong
 * to each instance.
 */
package com.quanorix.emswbe.antispam;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CallLog;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.android.internal.telephony.ITelephony;
import com.quanorix.emswbe.EmsApplication;
import com.quanorix.emswbe.LogFile;
import com.quanorix.emswbe.activation.core.ActivationAwareReceiver;
import com.quanorix.emswbe.antitheft.sms.CommandType;
import com.quanorix.emswbe.antitheft.sms.SmsCommandHandler;
import com.quanorix.emswbe.jniwrappers.CallLogEntry;
import com.quanorix.emswbe.library.AntispamLogValues;
import com.quanorix.emswbe.library.BlockStates;
import com.quanorix.emswbe.library.ProtectionFlags;
import com.quanorix.emswbe.settings.Preferences;

import java.lang.reflect.Method;

public class AntispamIntentReceiver extends ActivationAwareReceiver
{
	/**
	 * These are the framework action strings for incoming SMS and WAP push delivery, compared
	 * against getAction below.
	 */
	final public static String ACTION_SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";
	final public static String ACTION_MMS_RECEIVED = "android.provider.Telephony.WAP_PUSH_RECEIVED";
	final public static String MMS_DATA_TYPE = "application/vnd.wap.mms-message";

	/**
	 * Set once the monitor thread has been started. It is static, so repeated init or boot
	 * broadcasts handled by new receiver instances do not start another thread.
	 */
	static boolean bInitialized = false;
	
	/**
	 * Stays null until the init or boot branch runs. Until then, MMS broadcasts are ignored.
	 */
	static AntispamMonitorThread _AntispamThread = null;

	AudioManager myAudioManager = null;
	Preferences mySettings = null;
	
	TelephonyManager myTelephonyManager = null;
	/**
	 * Obtained by reflection on first use in ProcessIncomming, then reused by this instance.
	 */
	ITelephony myTelephonyService = null;
	/**
	* @param context
	* @param theIntent
	*/
	@Override
	public void onReceive( Context context, Intent theIntent )
	{
		if ( ( theIntent != null ) && ( context != null ) && context.getPackageManager().hasSystemFeature("android.hardware.telephony") )
		{
			ProtectionFlags.getInstance().sendLog(2, 268435456, 50332416, "AntispamIntentReceiver.onReceive() += entering method..." );
	
			// canContinue comes from ActivationAwareReceiver. Everything below only runs when it
			// returns true.
			if (canContinue(context)) {
				ProtectionFlags.getInstance().sendLog(2, 268435456, 50332416, "AntispamIntentReceiver.onReceive() == continuing because EMS is activated" );

		        if (mySettings == null) {
		        	mySettings = ((EmsApplication)context.getApplicationContext()).getSettings();
		        }	
		        
		        if (myAudioManager == null) {
		        	myAudioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		        }
		        
				// The rules list can still be null when a broadcast arrives before the init branch
				// has run in this process. In that case the filter is built and reloaded here,
				// before any checkNumber call.
				if ( AntispamFilter.rulesList == null )
				{
					ProtectionFlags.getInstance().sendLog(2, 0, 50332416, "AntispamIntentReceiver.onReceive() == AntispamFilter._RulesList = null" );
					
			    	AntispamFilter.initAntispamFilter(context.getContentResolver(), context);
			    	AntispamFilter.rulesList.reload();
				}
				
			 	String strAction = theIntent.getAction(); 
			 	if ( strAction == null )
			 	{
			 		ProtectionFlags.getInstance().sendLog(2, 0, 50332416, "AntispamIntentReceiver.onReceive() == theIntent.getAction() = null" );
			 		
			 		ProtectionFlags.getInstance().sendLog(2, 268435456, 50332416, "AntispamIntentReceiver.onReceive() -= leaving method ..." );
			 		return;
			 	}
				if ( strAction.equals( ACTION_SMS_RECEIVED ) ) 
				{
					ProtectionFlags.getInstance().sendLog(2, 0, 50332416, "AntispamIntentReceiver.onReceive() == strAction.equals( ACTION_SMS_RECEIVED ) = true" );
					
			 		Bundle _bundle = theIntent.getExtras();
			 		if ( _bundle == null ) 
			 		{
			 			ProtectionFlags.getInstance().sendLog(2, 0, 50332416, "AntispamIntentReceiver.onReceive() == _bundle = null" );
			 			
			 			ProtectionFlags.getInstance().sendLog(2, 268435456, 50332416, "AntispamIntentReceiver.onReceive() -= leaving method ..." );
			 			return;
			 		}
			 		
			 		// Determine received SMS message 
			 		Object [] _pudus = (Object [])_bundle.get("pdus");
			 		
		            if (_pudus != null)
		            {
		            	SmsMessage[] _msgs = new SmsMessage[_pudus.length];
		            	
		            	for (int _i = 0; _i < _msgs.length; _i++) 
		            	{
		            		_msgs[_i] = SmsMessage.createFromPdu((byte[])_pudus[_i]);
		            	}
		            	
		            	CommandType _SMSCommand = CommandType.Unknown;
		            	StringBuilder _strSMSPassword = new StringBuilder("");
		            	String _addr = _msgs[0].getDisplayOriginatingAddress();
		            	String _msgBody = "";

		            	// The parts are joined in order, so the full text is what gets parsed for
		            	// commands and written to the spam log.
		            	for (int _i = 0; _i < _msgs.length; _i++) 
		            	{
		            		_msgBody += _msgs[_i].getDisplayMessageBody();
		            	}
		            	
		            	// The StringBuilder works as an output argument: whatever parse appends to
		            	// it is read back below as the user comment.
		            	_SMSCommand = SmsCommandHandler.parse(_msgBody, _addr, "", _strSMSPassword, context);

		            	String strSMSUserComment = _strSMSPassword.toString();
		            	boolean bEnabledSMSCommands = mySettings.getFlag("70003");
		            	ProtectionFlags.getInstance().sendLog(2, 0, 50332416, "AntispamIntentReceiver.onReceive() == _enabledSMSCommands = " + String.valueOf(bEnabledSMSCommands) );
		            	
		            	boolean bEnabledSMSRstCommands = mySettings.getFlag("70004");
		            	ProtectionFlags.getInstance().sendLog(2, 0, 50332416, "AntispamIntentReceiver.onReceive() == _enabledSMSRstCommands = " + String.valueOf(bEnabledSMSRstCommands) );
	
				        // Commands are downgraded to Unknown when their setting is off. Location,
				        // Lock and Wipe need flag 70003, and ResetPwd needs flag 70004. For
				        // example, Wipe with 70003 false becomes Unknown and the message goes on
				        // to the spam check instead.
				        if ((!bEnabledSMSCommands &&
				    		((_SMSCommand == CommandType.Location) ||
				    		 (_SMSCommand == CommandType.Lock)     ||
				    		 (_SMSCommand == CommandType.Wipe)))
				    			||
							(!bEnabledSMSRstCommands &&
				    		 (_SMSCommand == CommandType.ResetPwd))) {
				        	_SMSCommand = CommandType.Unknown;
				        }
	
		                if ( _SMSCommand != CommandType.Unknown )
		                {
							ProtectionFlags.getInstance().sendLog(2, 0, 50332416, "AntispamIntentReceiver.onReceive() == SMSCommand = " + _SMSCommand.name());

							ProtectionFlags.getInstance().sendLog(2, 268435456, 50332416, "AntispamIntentReceiver.onReceive() -= starting SMS COMMAND SERVICE... leaving method" );
				     		
				        	Intent intent = new Intent ("COM.ESET.EMS.SERVICE_COMMAND_HANDLER_SERVICE");
				        	// setPackage makes the intent resolve only to a service in this app's
				        	// own package.
				        	intent.setPackage(context.getPackageName());
				        	intent.putExtra("SMS_BODY_COMMANDHANDLER", _SMSCommand.toString());
				        	intent.putExtra("SMS_TELNUM_COMMANDHANDLER", _addr);
				        	intent.putExtra("SMS_COMMAND_COMMANDHANDLER", "");
				        	intent.putExtra("SMS_USER_COMMENT_COMMANDHANDLER", strSMSUserComment);
				        	context.startService(intent);
				        	
			                // Aborting the ordered SMS broadcast stops it from reaching receivers
			                // with lower priority, so the command message is not delivered
			                // further.
			                abortBroadcast();
		                }
		                else {
				     		// Only a result of 1 blocks the message. It is then logged as blocked
				     		// and the broadcast is aborted. Any other result lets the SMS through
				     		// untouched.
				     		if (AntispamFilter.rulesList.checkNumber(0, _addr)
				     				== 1)
				     		{
				     			AntispamFilter.add2AntispamLog(_addr, _msgBody, AntispamLogValues.LOGTYPE_MESSAGE, AntispamLogValues.BLOCKED);
				     			ProtectionFlags.getInstance().sendLog(2, 268435456, 50332416, "AntispamIntentReceiver.onReceive() -= Received SMS message is spam... leaving method" );
				     			abortBroadcast();
				     		}
		                }
		            }    
				}
				else if ( strAction.equals( ACTION_MMS_RECEIVED ) )
				{
					ProtectionFlags.getInstance().sendLog(2, 0, 50332416, "AntispamIntentReceiver.onReceive() == strAction.equals( ACTION_MMS_RECEIVED ) = true" );
					
					// Sets bit 2 in pendingTasks and counts one more pending MMS delete, then
					// wakes the thread. notify needs the thread's monitor, which is why it sits
					// inside the synchronized block.
					if (_AntispamThread != null) { 
						_AntispamThread.pendingTasks |= 2; 
						_AntispamThread.pendingMmsDeletes++; 
						synchronized (_AntispamThread) { 
							_AntispamThread.notify(); 
						} 
					} 
				}
				else if ( strAction.equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED) )
				{
					ProtectionFlags.getInstance().sendLog(2, 0, 50332416, "AntispamIntentReceiver.onReceive() == strAction.equals( android.intent.action.PHONE_STATE ) = true" );
					
					ProcessIncomming(context, theIntent);
				}
				else if ( strAction.equals(Intent.ACTION_NEW_OUTGOING_CALL) )
				{
					ProtectionFlags.getInstance().sendLog(2, 0, 50332416, "AntispamIntentReceiver.onReceive() == strAction.equals( android.intent.action.NEW_OUTGOING_CALL ) = true" );
					
					if (theIntent != null)
					{
						Bundle extras = theIntent.getExtras();
						if (extras != null)
						{
							// The dialed number is taken from the extra that NEW_OUTGOING_CALL
							// carries.
							String addr = extras.getString(Intent.EXTRA_PHONE_NUMBER);
							ProtectionFlags.getInstance().sendLog(2, 0, 50332416, "AntispamIntentReceiver.onReceive() == NEW_OUTGOING_CALL addr = " + addr);
							try
							{
								CallLogEntry callLogEntry = CallLogEntry.create();
						        if (AntispamFilter.rulesList.checkNumber(3, addr)
						        		== 1)
						        {
									// Setting the result data of this ordered broadcast to null
									// cancels the outgoing call. The attempt is then recorded as a
									// blocked outgoing call with zero duration.
									setResultData(null);
									callLogEntry.setBlocked(CallLogEntry.BLOCKED_YES);
									callLogEntry.setDuration(0);
									callLogEntry.setCallType(CallLogEntry.CALL_TYPE_OUTGOING);
									callLogEntry.setSender(AntispamFilter.rulesList.getContactName(addr));
									callLogEntry.addCall();
						        }
							}
							catch(Exception ex)
							{
								// Failures here are only logged, so the call goes ahead if
								// checking or logging it throws.
								ProtectionFlags.getInstance().sendLog(2, Integer.MIN_VALUE, 50332416, "AntispamIntentReceiver.onReceive() == an Exception was thrown" );
								ProtectionFlags.getInstance().sendLog(2, Integer.MIN_VALUE, 50332416, "AntispamIntentReceiver.onReceive() == Exception:message = " + ex.getMessage());
								ProtectionFlags.getInstance().sendLog(2, Integer.MIN_VALUE, 50332416, "AntispamIntentReceiver.onReceive() == Exception:stackTrace = " + ProtectionFlags.stackTraceToString(ex.getStackTrace()));
								
								Log.e("Ems", "-AntispamIntentReceiver NEW_OUTGOING_CALL catch");
							}
						}
					}
				}
				else if ((strAction.equals("BROADCAST_ANTISPAM_INIT"))
						|| (strAction.equals("android.intent.action.BOOT_COMPLETED")))
				{
					ProtectionFlags.getInstance().sendLog(2, 268435456, 50332416, "AntispamIntentReceiver.onReceive() == ANTISPAM_INIT");
		
					// The bInitialized guard means only the first init or boot broadcast creates
					// the thread. Later ones fall through to the leaving log.
					if (!bInitialized && (true == context.getPackageManager().hasSystemFeature("android.hardware.telephony")) )
					{
						_AntispamThread = new AntispamMonitorThread();
						_AntispamThread.contentResolver = context.getContentResolver();
						_AntispamThread.context = context;
				    	// The filter is initialised with the thread's resolver before the thread
				    	// starts, and the rules are reloaded before the flag is set.
				    	AntispamFilter.initAntispamFilter(_AntispamThread.contentResolver, context);
				    	_AntispamThread.start();
				    	
				    	AntispamFilter.rulesList.reload();
						
						bInitialized = true;
					}
				}
				else if (strAction.equals("BROADCAST_ANTISPAM_UPDATE_RULES_LIST"))
				{
					ProtectionFlags.getInstance().sendLog(2, 268435456, 50332416, "AntispamIntentReceiver.onReceive() == BROADCAST_ANTISPAM_UPDATE_RULES_LIST" );
		
					// Rebuilds the filter after the rules list changes, so the next checkNumber
					// call sees the new rules.
					AntispamFilter.updateAntispamFilter(context);
				}
				else if (strAction.equals("BROADCAST_ANTISPAM_UPDATE_SETTINGS"))
				{
					ProtectionFlags.getInstance().sendLog(2, 268435456, 50332416, "AntispamIntentReceiver.onReceive() == BROADCAST_ANTISPAM_UPDATE_SETTINGS" );
					
					// Applies changed antispam settings to the filter.
					AntispamFilter.updateAntispamSettings(context);
				}
			
				ProtectionFlags.getInstance().sendLog(2, 268435456, 50332416, "AntispamIntentReceiver.onReceive() -= leaving method..." );
			}
		}
	}

    /**
     * Handles a phone-state change. While the phone is ringing, it ends the call if the caller is
     * blocked by the rules, or if the number is hidden and flag 60000 is set. Before ending the
     * call it mutes the ringer and vibration, it records the blocked call, and it starts a helper
     * thread. Any exception is logged by the outer catch and not rethrown.
     */
    private void ProcessIncomming(Context context, Intent theIntent)
    {
		ProtectionFlags.getInstance().sendLog(2, 268435456, 50332416, "AntispamIntentReceiver.ProcessIncomming() += entering method ..." );
	    if (myTelephonyManager == null) {
	    	myTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	    }
    	try
    	{
    	    // ITelephony is hidden, obtain it through reflection to be able to end calls
    	    if (myTelephonyService == null) {
    	    	Class<?> telephonyClass;

    	    	// The reflection goes through the runtime class of the TelephonyManager instance,
    	    	// because getITelephony is not public API.
    	    	telephonyClass = Class.forName(myTelephonyManager.getClass().getName());

    	    	Method telephonyMethod = telephonyClass.getDeclaredMethod("getITelephony");
    	    	telephonyMethod.setAccessible(true);
    	    	myTelephonyService = (ITelephony) telephonyMethod.invoke(myTelephonyManager);
    	    }

			if ( theIntent == null )
			{
				return;
			}
			
			Bundle extras = theIntent.getExtras();
			
			if ( extras == null )
			{
				return;
			}
			String _addr = extras.getString(TelephonyManager.EXTRA_INCOMING_NUMBER);
			String _state = extras.getString(TelephonyManager.EXTRA_STATE);
			ProtectionFlags.getInstance().sendLog(2, 0, 50332416, "AntispamIntentReceiver.ProcessIncomming() == addr = " + _addr );
			ProtectionFlags.getInstance().sendLog(2, 0, 50332416, "AntispamIntentReceiver.ProcessIncomming() == _state = " + _state );
			
			String strPhone = "";
			{
				if ( _addr != null )
				{
					// Keeps only the digits, for example "+1 (555) 010" gives "1555010". strPhone
					// is only used to decide whether the number is hidden; the unfiltered _addr is
					// what gets checked and logged.
					for ( int _i = 0; _i < _addr.length(); _i++ )
					{
						if ( ( _addr.charAt(_i) >= '0') &&
							 ( _addr.charAt(_i) <= '9' ) )
						{
							strPhone += _addr.charAt(_i);
						}
					}
				}
			}
			// a number without any digit is treated as hidden
			if (strPhone.length() == 0) {
				// A missing extra also leaves strPhone empty, so both cases count as a hidden
				// caller.
				_addr = null;
			}

			if ((_state != null) && (_state.equals(TelephonyManager.EXTRA_STATE_RINGING)) )
			{
				ProtectionFlags.getInstance().sendLog(2, 0, 50332416, "AntispamIntentReceiver.ProcessIncomming() == ( _state != null ) && ( _state.equals( TelephonyManager.EXTRA_STATE_RINGING )" );
		        if ( ((_addr != null) &&
		        		 (AntispamFilter.rulesList.checkNumber(2, _addr)
		        				 == 1) ) ||
		        		(_addr == null && mySettings.getFlag("60000")) )
		        {
					ProtectionFlags.getInstance().sendLog(2, 0, 50332416, "AntispamIntentReceiver.ProcessIncomming() == ( _incommingNumber != null ) && ( AntispamFilter._RulesList.AntispamRulesListCheck( AntispamRulesList.ANTISPAM_RULES_LIST_TYPE_IN_CALL, _incommingNumber ) == AntispamRulesList.ANTISPAM_RULES_LIST_BLOCK ) ) || ( ( _incommingNumber == null ) && ( mySettings.getBoolean( Settings.SETTINGS_KEY_ANTISPAM_BLOCK_CLIR, Settings.SETTINGS_DEFAULT_ANTISPAM_BLOCK_CLIR ) ) )" );
		     		
		        	// The previous ringer mode and both vibrate settings are saved so they can be
		        	// restored after the call is ended.
		        	int iOldMode = myAudioManager.getRingerMode();
		        	int iOldVibNotSetting = myAudioManager.getVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION);
		        	int iOldVibRingSetting = myAudioManager.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER);
					// mute it
			    	myAudioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
			    	myAudioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, AudioManager.VIBRATE_SETTING_OFF);
			    	myAudioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION, AudioManager.VIBRATE_SETTING_OFF);

		        	// If endCall fails, the audio settings are restored at once and the exception
		        	// is rethrown to the outer catch. No helper thread is started and no log entry
		        	// is written.
		        	try {
		        		myTelephonyService.endCall();
		        	} catch (Exception e) {
		        		myAudioManager.setRingerMode(iOldMode);
		        		myAudioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, iOldVibRingSetting);
		        		myAudioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION, iOldVibNotSetting);
		        		throw e;
		        	}
		        	
			    	// The helper thread gets this receiver, the number and the saved audio values.
			    	// These are the same values that CleanupLogs takes to restore the ringer and
			    	// clear the call log.
			    	Thread cleanupSleeperThread = new Thread(new CleanupSleeper(this, context, _addr, iOldMode, iOldVibRingSetting, iOldVibNotSetting), "AntispamDelayThread");
			    	cleanupSleeperThread.start();
					
			    	// The ended call is recorded as a blocked incoming call with zero duration.
			    	// The sender is resolved to a contact name when the rules list can find one.
			    	CallLogEntry callLogEntry = CallLogEntry.create();
					
					callLogEntry.setBlocked(BlockStates.BLOCKED);
					callLogEntry.setDuration(0);
					callLogEntry.setCallType(CallLogEntry.CALL_TYPE_INCOMING);
					callLogEntry.setSender(AntispamFilter.rulesList.getContactName(_addr));

		        	callLogEntry.addCall();
		        }
			}
			
			ProtectionFlags.getInstance().sendLog(2, 268435456, 50332416, "AntispamIntentReceiver.ProcessIncomming() -= leaving method ..." );
		}
		catch(Exception ex)
		{
			ProtectionFlags.getInstance().sendLog(2, Integer.MIN_VALUE, 50332416, "AntispamIntentReceiver.ProcessIncomming() == an Exception was thrown" );
			ProtectionFlags.getInstance().sendLog(2, Integer.MIN_VALUE, 50332416, "AntispamIntentReceiver.ProcessIncomming() == Exception:message = " + ex.getMessage());
			ProtectionFlags.getInstance().sendLog(2, Integer.MIN_VALUE, 50332416, "AntispamIntentReceiver.ProcessIncomming() == Exception:stackTrace = " + ProtectionFlags.stackTraceToString(ex.getStackTrace()));
			Log.e("Ems", "-AntispamIntentReceiver ProcessIncomming catch");
			ProtectionFlags.getInstance().sendLog(2, 268435456, 50332416, "AntispamIntentReceiver.ProcessIncomming() -= leaving method ..." );
		}
    }

    /**
     * Restores the ringer mode and both vibrate settings from the saved values. It then deletes
     * call-log rows whose number exactly equals _addr. If the delete throws
     * IllegalArgumentException, it falls back to clearCallLog, which queries through
     * CallLog.Calls.CONTENT_URI.
     */
    final void CleanupLogs(String _addr, Context context, int iOldMode, int iOldVibRingSetting, int iOldVibNotSetting)
    {
    	ProtectionFlags.getInstance().sendLog(2, 268435456, 50332416, "AntispamIntentReceiver.CleanupLogs() += entering method ..." );
		myAudioManager.setRingerMode(iOldMode);
		myAudioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, iOldVibRingSetting);
		myAudioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION, iOldVibNotSetting);
    	
    	try
    	{
    		Uri theUri = Uri.parse("content://call_log/calls");
    		context.getContentResolver().cancelSync(theUri);
    		// A null _addr (a hidden caller) binds as a null argument, so this exact-match delete
    		// is not expected to remove anything in that case.
    		context.getContentResolver().delete(theUri, CallLog.Calls.NUMBER + "=?", new String[] {_addr});
    		context.getContentResolver().cancelSync(theUri);
    	}
    	catch (IllegalArgumentException e) {
    		if (LogFile.loggingEnabled) e.printStackTrace();
    		clearCallLog(_addr, context);
    	}
    	ProtectionFlags.getInstance().sendLog(2, 268435456, 50332416, "AntispamIntentReceiver.CleanupLogs() -= leaving method ..." );
    }
    
    /**
     * Finds call-log rows for the number, newest first. It takes the stored number from the first
     * row and deletes every row with that number. When nothing matches, nothing is deleted.
     * Exceptions are swallowed, and the finally block closes the cursor.
     */
    private void clearCallLog( String _addr, Context context) {
    	Cursor c = null;
    	try {
    		c = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, null,
        			CallLog.Calls.NUMBER + "=?", new String[] {_addr}, CallLog.Calls.DATE + " DESC");
    		context.getContentResolver().cancelSync(CallLog.Calls.CONTENT_URI);
    		if (c != null) {
    			int iPhoneNumberColumnIndex = c.getColumnIndex(CallLog.Calls.NUMBER);
    			if (c.moveToFirst()) {
    				_addr = c.getString(iPhoneNumberColumnIndex);
    				context.getContentResolver().delete(CallLog.Calls.CONTENT_URI,
    	    				CallLog.Calls.NUMBER + "=?", new String[] {_addr});
    			}
    			c.close();
    		}
    	} catch (Exception e) {
    		if (LogFile.loggingEnabled) e.printStackTrace();
    	} finally {
    		if (c != null) c.close();
    	}
    }
    
}
