/*
 * Audits whether data roaming is enabled, with roaming not allowed as the desired state.
 * createReport reads Settings.Secure.DATA_ROAMING live, and buildNetworkResult reads the logged
 * status from an AuditLogEntry. Both build the same shape: an inner result with a roaming row and
 * a desired-status row, wrapped by one Data header row that carries the overall status. No fix
 * exists: applyFix always answers NotFixable, and createReport ignores makeFix.
 */
package com.quanorix.emswbe.securityaudit.audit;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;

import com.quanorix.emswbe.R;
import com.quanorix.emswbe.settings.Preferences;
import com.quanorix.emswbe.jniwrappers.AuditLogEntry;
import com.quanorix.emswbe.library.AuditConstants;
import com.quanorix.emswbe.library.ProtectionFlags;

import java.util.ArrayList;
import java.util.List;

public class DataAudit extends AuditItem {

  /**
   * Last evaluated status. createReport leaves it unchanged when reading the setting throws.
   */
  AuditStatus status = AuditStatus.OK;
  AuditLogEntry source = null;

  public DataAudit(String TestName, String Description, String ToString, Context context) {
    super(TestName, Description, ToString, context);
  }

  public DataAudit(AuditLogEntry source, Context context) {
    super(context.getString(R.string.SecurityAudit_AuditItem_Data), context
        .getString(R.string.SecurityAudit_AuditItem_Data_Description),
        context.getString(R.string.SecurityAudit_AuditItem_Data_ToString), context);
    this.source = source;
  }

  @Override
  public FixStatus applyFix(Handler checkerMsgHandler) {
    // When a handler is given, it receives NotFixable as the FixStatus ordinal in the Message's
    // what field.
    if (checkerMsgHandler != null)
      checkerMsgHandler.sendMessage(Message.obtain(null, FixStatus.NotFixable.ordinal()));
    return FixStatus.NotFixable;
  }

  @Override
  public AuditResult createReport(boolean makeFix, boolean source) {
    List<AuditDetail> auditInfo = new ArrayList<AuditDetail>();
    // If reading the setting throws, these defaults remain: the header shows OK, current status 0
    // goes to setValues, and the inner result holds only the desired-status row.
    AuditStatus auditResult = AuditStatus.OK;
    int currentStatus = 0;
    try {
      // Only the value 1 counts as roaming on, and any other value is treated as off. getInt
      // without a default throws SettingNotFoundException when the setting is absent.
      if (Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.DATA_ROAMING) == 1) {
        String msg = context.getResources().getString(R.string.SecurityAudit_AuditItem_DataNetworking);
        String value = context.getResources().getString(R.string.SecurityAudit_AuditItem_Yes) + " ";
        auditInfo.add(new AuditDetail(msg, value, getStatusColor(AuditStatus.ERROR), true));
        auditResult = AuditStatus.ERROR;
        // Z is stored as the current status for roaming on and aa for off. buildNetworkResult
        // tests only against Z.
        currentStatus = AuditConstants.Z;
      } else {
        auditResult = AuditStatus.OK;
        String msg = context.getResources().getString(R.string.SecurityAudit_AuditItem_DataNetworking);
        String value = context.getResources().getString(R.string.SecurityAudit_AuditItem_No) + " ";
        auditInfo.add(new AuditDetail(msg, value, getStatusColor(auditResult), true));
        currentStatus = AuditConstants.aa;
      }
      status = auditResult;
    } catch (Settings.SettingNotFoundException e) {
      ProtectionFlags.getInstance().sendLog(8, 268435456, 50332930,
          "DataAudit.doAudit().catchSettings+=" + e.getMessage());
      ProtectionFlags.getInstance().sendLog(
          8,
          268435456,
          50332930,
          "DataAudit.doAudit().printStackTraceSettings+="
              + ProtectionFlags.stackTraceToString(e.getStackTrace()));
      e.printStackTrace();
    } catch (Resources.NotFoundException e) {
      ProtectionFlags.getInstance().sendLog(8, 268435456, 50332930,
          "DataAudit.doAudit().catch+=" + e.getMessage());
      ProtectionFlags.getInstance().sendLog(8, 268435456, 50332930,
          "DataAudit.doAudit().printStackTrace+=" + ProtectionFlags.stackTraceToString(e.getStackTrace()));
      e.printStackTrace();
    }
    // The desired-status row is added on every path, so the inner result always has at least this
    // row.
    String msg = context.getResources().getString(R.string.SecurityAudit_AuditItem_Desired_Status);
    String value = context.getResources().getString(R.string.SecurityAudit_AuditItem_DataNetworking_NotAllowed) + " ";
    auditInfo.add(new AuditDetail(msg, value, getStatusColor(AuditStatus.OK), false));
    AuditResult result = new AuditResult(auditInfo, this);
    List<AuditDetail> condition = new ArrayList<AuditDetail>();
    AuditDetail first = new AuditDetail(context.getResources().getString(R.string.SecurityAudit_AuditItem_Data), null,
        null, result);
    first.setStatus(auditResult);
    condition.add(first);
    result = new AuditResult(condition, this);
    // The j, x and ab codes are fixed and E fills both outcome slots, so only the current status
    // differs between runs.
    result.setValues(AuditConstants.j, AuditConstants.x, currentStatus, AuditConstants.ab, AuditConstants.E,
        AuditConstants.E);
    return result;
  }

  @Override
  public void applyAction(Preferences prefs) {

  }

  /**
   * Builds the result from the logged entry, where only current status Z counts as roaming on. It
   * returns null without an entry, and unlike createReport it calls no setValues on the result.
   */
  public AuditResult buildNetworkResult() {
    List<AuditDetail> ret = new ArrayList<AuditDetail>();
    AuditStatus cond = AuditStatus.OK;
    if (source != null) {
      if (source.getCurrentStatus() == AuditConstants.Z) {
        cond = AuditStatus.ERROR;
        String msg = context.getResources().getString(R.string.SecurityAudit_AuditItem_DataNetworking);
        String value = context.getResources().getString(R.string.SecurityAudit_AuditItem_Yes) + " ";
        ret.add(new AuditDetail(msg, value, getStatusColor(cond), true));
      } else {
        cond = AuditStatus.OK;
        String msg = context.getResources().getString(R.string.SecurityAudit_AuditItem_DataNetworking);
        String value = context.getResources().getString(R.string.SecurityAudit_AuditItem_No) + " ";
        ret.add(new AuditDetail(msg, value, getStatusColor(cond), true));
      }
      // Stores the logged outcome in the same field createReport writes, so the last of the two
      // calls wins.
      status = cond;
      String msg = context.getResources().getString(R.string.SecurityAudit_AuditItem_Desired_Status);
      String value = context.getResources().getString(R.string.SecurityAudit_AuditItem_DataNetworking_NotAllowed) + " ";
      ret.add(new AuditDetail(msg, value, getStatusColor(AuditStatus.OK), false));
      AuditResult result = new AuditResult(ret, this);
      List<AuditDetail> condition = new ArrayList<AuditDetail>();
      AuditDetail first = new AuditDetail(context.getResources().getString(R.string.SecurityAudit_AuditItem_Data), null,
          null, result);
      first.setStatus(cond);
      condition.add(first);
      return new AuditResult(condition, this);
    }
    return null;
  }

  @Override
  public String toString() {
    return displayName;
  }

}
