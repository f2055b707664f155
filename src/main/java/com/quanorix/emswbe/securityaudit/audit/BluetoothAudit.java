/*
 * Audits whether the Bluetooth radio is on, with off shown as the desired state, and builds a
 * two-level AuditResult: one Bluetooth header row wraps an inner result that holds a status row
 * and a desired-status row. createReport reads the default BluetoothAdapter live, can switch it
 * off through applyFix first, and then picks buildStateResult or buildUnavailableResult.
 * buildSourceResult builds the same shape from a stored AuditLogEntry instead of the live adapter.
 * Only createReport sets the adapter field, so applyFix reports NotFixed until a report has run.
 */
package com.quanorix.emswbe.securityaudit.audit;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.quanorix.emswbe.R;
import com.quanorix.emswbe.settings.Preferences;
import com.quanorix.emswbe.jniwrappers.AuditLogEntry;
import com.quanorix.emswbe.library.AuditConstants;
import com.quanorix.emswbe.library.ProtectionFlags;

import java.util.ArrayList;
import java.util.List;

public class BluetoothAudit extends AuditItem {

  /**
   * Set by createReport. It is null before the first report, or when the device has no adapter,
   * and in either case applyFix does nothing.
   */
  BluetoothAdapter adapter;
  AuditStatus status;
  /**
   * True after a report found the radio off or turning off, or the logged current status equal to
   * the desired one. False after on, turning on or a mismatch. The unavailable path leaves it
   * unchanged.
   */
  boolean enabled2 = false;
  /**
   * Logged entry read by buildSourceResult. It stays null for objects made with the four-argument
   * constructor, and then buildSourceResult returns null.
   */
  AuditLogEntry source = null;

  public BluetoothAudit(String TestName, String Description, String ToString, Context context) {
    super(TestName, Description, ToString, context);
  }

  public BluetoothAudit(AuditLogEntry source, Context context) {
    super(context.getString(R.string.SecurityAudit_AuditItem_Bluetooth), context
        .getString(R.string.SecurityAudit_AuditItem_Bluetooth_Description),
        context.getString(R.string.SecurityAudit_AuditItem_Bluetooth_ToString), context);
    this.source = source;
  }

  /**
   * The Off or On string resource id serves as the shown value, picks the colour through
   * stateStatus and picks the setValues codes. Any id other than Off gets the G and A codes. Only
   * the status row is tagged with this item.
   */
  private AuditResult buildStateResult(int state) {
    List<AuditDetail> ret = new ArrayList<AuditDetail>();
    String that = context.getResources().getString(state) + " ";
    ret.add(new AuditDetail(context.getResources().getString(R.string.SecurityAudit_AuditItem_Bluetooth_Status), that,
        getStatusColor(stateStatus(state)), true).setTag(this));
    that = "<font color=\"#00cc00\">" + context.getResources().getString(R.string.SecurityAudit_AuditItem_Off)
        + "</font><br/>" + context.getResources().getString(R.string.SecurityAudit_AuditItem_Bluetooth_Note) + " ";
    ret.add(new AuditDetail(context.getResources().getString(R.string.SecurityAudit_AuditItem_Desired_Status), that,
        getStatusColor(AuditStatus.Neutral), false));
    AuditResult result = new AuditResult(ret, this);
    // The inner result becomes the payload of a single Bluetooth header row. No status is set on
    // that row here, so createReport sets it afterwards.
    List<AuditDetail> condition = new ArrayList<AuditDetail>();
    condition.add(new AuditDetail(context.getResources().getString(R.string.SecurityAudit_AuditItem_Bluetooth), null,
        null, result));
    result = new AuditResult(condition, this);
    if (state == R.string.SecurityAudit_AuditItem_Off)
      result.setValues(AuditConstants.c, AuditConstants.x, AuditConstants.F, AuditConstants.F, AuditConstants.y,
          AuditConstants.E);
    else
      result.setValues(AuditConstants.c, AuditConstants.x, AuditConstants.G, AuditConstants.F, AuditConstants.A,
          AuditConstants.E);
    return result;
  }

  /**
   * Only the On resource id maps to ERROR. Off and any other id map to OK.
   */
  private AuditStatus stateStatus(int state) {
    if (state == R.string.SecurityAudit_AuditItem_On)
      return AuditStatus.ERROR;
    return AuditStatus.OK;
  }

  /**
   * Here the header gets OK directly, because createReport sets no header status on the
   * unavailable path.
   */
  private AuditResult buildUnavailableResult() {
    List<AuditDetail> ret = new ArrayList<AuditDetail>();
    String that = "";
    ret.add(new AuditDetail(
        context.getResources().getString(R.string.SecurityAudit_AuditItem_Bluetooth_NotAvailable), that,
        getStatusColor(AuditStatus.Neutral), true));
    AuditResult result = new AuditResult(ret, this);
    List<AuditDetail> condition = new ArrayList<AuditDetail>();
    AuditDetail first = new AuditDetail(context.getResources().getString(R.string.SecurityAudit_AuditItem_Bluetooth),
        null, null, result);
    first.setStatus(AuditStatus.OK);
    condition.add(first);
    result = new AuditResult(condition, this);
    result.setValues(AuditConstants.c, AuditConstants.x, AuditConstants.I, AuditConstants.F, AuditConstants.y,
        AuditConstants.E);
    return result;
  }

  @Override
  public FixStatus applyFix(Handler checkerMsgHandler) {
    // Only a radio fully in STATE_ON is switched off. TURNING_ON, OFF or a null adapter all yield
    // NotFixed. disable() only requests the change, so the state may still read TURNING_OFF
    // afterwards, which createReport treats as off.
    if (adapter != null && adapter.getState() == BluetoothAdapter.STATE_ON) {
      adapter.disable();
      if (checkerMsgHandler != null)
        checkerMsgHandler.sendMessage(Message.obtain(null, FixStatus.Fixed.ordinal()));
      return FixStatus.Fixed;
    } else {
      if (checkerMsgHandler != null)
        checkerMsgHandler.sendMessage(Message.obtain(null, FixStatus.NotFixed.ordinal()));
      return FixStatus.NotFixed;
    }
  }

  /**
   * The status row follows the logged current status: F shows the Off string, G shows On, and
   * anything else shows not available. The header is OK only when the current status equals the
   * desired one. setValues takes every code after the first from the entry itself.
   */
  public AuditResult buildSourceResult() {
    List<AuditDetail> ret = new ArrayList<AuditDetail>();
    // status is reset on every call, even before the null check, and becomes WARNING only for G.
    status = AuditStatus.OK;
    AuditResult result = null;
    if (source == null)
      return result;
    if (source.getCurrentStatus() == AuditConstants.G)
      status = AuditStatus.WARNING;
    if (source.getCurrentStatus() == AuditConstants.F) {
      String that = context.getResources().getString(R.string.SecurityAudit_AuditItem_Off) + " ";
      ret.add(new AuditDetail(context.getResources().getString(R.string.SecurityAudit_AuditItem_Bluetooth_Status), that,
          getStatusColor(AuditStatus.OK), true));
    } else if (source.getCurrentStatus() == AuditConstants.G) {
      String that = context.getResources().getString(R.string.SecurityAudit_AuditItem_On) + " ";
      ret.add(new AuditDetail(context.getResources().getString(R.string.SecurityAudit_AuditItem_Bluetooth_Status), that,
          getStatusColor(AuditStatus.ERROR), true));
    } else {
      String that = "";
      ret.add(new AuditDetail(
          context.getResources().getString(R.string.SecurityAudit_AuditItem_Bluetooth_NotAvailable), that,
          getStatusColor(AuditStatus.OK), true));
    }
    String that = "<font color=\"#00cc00\">" + context.getResources().getString(R.string.SecurityAudit_AuditItem_Off)
        + "</font><br/>" + context.getResources().getString(R.string.SecurityAudit_AuditItem_Bluetooth_Note) + " ";
    ret.add(new AuditDetail(context.getResources().getString(R.string.SecurityAudit_AuditItem_Desired_Status), that,
        getStatusColor(AuditStatus.Neutral), false));
    result = new AuditResult(ret, this);
    List<AuditDetail> condition = new ArrayList<AuditDetail>();
    AuditDetail first = new AuditDetail(context.getResources().getString(R.string.SecurityAudit_AuditItem_Bluetooth),
        null, null, result);
    if (source.getCurrentStatus() == source.getDesiredStatus()) {
      first.setStatus(AuditStatus.OK);
      enabled2 = true;
    } else {
      first.setStatus(AuditStatus.ERROR);
      enabled2 = false;
    }
    condition.add(first);
    result = new AuditResult(condition, this);
    result.setValues(AuditConstants.c, source.getMonitor(), source.getCurrentStatus(), source.getDesiredStatus(),
        source.getOutcome(), source.getFixOutcome());
    return result;
  }

  @Override
  public AuditResult createReport(boolean makeFix, boolean source) {
    AuditResult result = null;
    try {
      adapter = BluetoothAdapter.getDefaultAdapter();
      // The boolean source parameter hides the source field here. The fix runs only when both
      // flags are true, and it runs before the state is read, so the report shows the state after
      // disable() was requested.
      if (makeFix && source) {
        applyFix(null);
      }
      if (adapter == null) {
        result = buildUnavailableResult();
      } else {
        int btState = adapter.getState();
        // Each transitional state is grouped with its target: TURNING_OFF counts as off and
        // TURNING_ON as on. A state outside these four leaves result null.
        if (btState == BluetoothAdapter.STATE_OFF || btState == BluetoothAdapter.STATE_TURNING_OFF) {
          result = buildStateResult(R.string.SecurityAudit_AuditItem_Off);
          ((AuditDetail) result.getItems().get(0)).setStatus(AuditStatus.OK);
          enabled2 = true;
        }
        if (btState == BluetoothAdapter.STATE_ON || btState == BluetoothAdapter.STATE_TURNING_ON) {
          result = buildStateResult(R.string.SecurityAudit_AuditItem_On);
          ((AuditDetail) result.getItems().get(0)).setStatus(AuditStatus.ERROR);
          enabled2 = false;
        }
      }
    } catch (Exception e) {
      // Any exception is logged twice, first the message and then the stack trace, and is reported
      // as the unavailable result instead of being thrown on.
      ProtectionFlags.getInstance().sendLog(8, 268435456, 50332930,
          "BluetoothAudit.doAudit().catch+=" + e.getMessage());
      ProtectionFlags.getInstance().sendLog(8, 268435456, 50332930,
          "BluetoothAudit.doAudit().printStackTrace+=" + ProtectionFlags.stackTraceToString(e.getStackTrace()));
      e.printStackTrace();
      result = buildUnavailableResult();
    }
    return result;
  }

  @Override
  public void applyAction(Preferences prefs) {
  }

  @Override
  public String toString() {
    return displayName;
  }

}
