/*
 * Checks free space on external storage, the data partition and RAM against a percentage
 * threshold, and can try to free space by deleting files in the download cache directory.
 * createReport reads the three percentages into fields, evaluateStatus turns them into per-area
 * states and an overall status, and buildItems turns the same fields into display rows.
 * buildResult or buildStatusResult then wraps those rows in a DiskSpace header and attaches one
 * StorageInfo extra per area. applyAction must run before a report, or threshold stays 0.
 * buildSourceResult instead walks the disk records of a logged AuditLogEntry and rewinds it
 * afterwards.
 */
package com.quanorix.emswbe.securityaudit.audit;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.util.Log;

import com.quanorix.emswbe.LogFile;
import com.quanorix.emswbe.R;
import com.quanorix.emswbe.settings.Preferences;
import com.quanorix.emswbe.jniwrappers.AuditLogEntry;
import com.quanorix.emswbe.library.AuditConstants;
import com.quanorix.emswbe.library.ProtectionFlags;
import com.quanorix.emswbe.library.StorageInfo;
import com.quanorix.emswbe.library.Tools;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DiskSpaceAudit extends AuditItem {

  /**
   * Percent of free space required, set by applyAction as a multiple of 5 or by buildSourceResult
   * from the entry. An area passes only when it is strictly above this value.
   */
  int threshold;
  /**
   * Each percent field holds a whole number, because it is computed with long division before
   * being widened to float.
   */
  float sdCardPercent;
  /**
   * -1 marks external storage as unread, and buildItems then shows a not-available row instead of
   * sizes.
   */
  long sdCardFree;
  long sdCardTotal;
  float romPercent;
  long romFree;
  long romTotal;
  float ramPercent;
  long ramFree;
  long ramTotal;
  /**
   * Overall status from the last evaluateStatus. tryFix skips cleanup when it is OK.
   */
  AuditStatus status;
  AuditLogEntry source = null;

  // states
  int sdCardState, romState, ramState;

  /**
   * Starts with ERROR status and N for every area until a report runs.
   */
  public DiskSpaceAudit(String TestName, String Description, String ToString, Context context) {
    super(TestName, Description, ToString, context);
    sdCardFree = -1;
    romFree = -1;
    status = AuditStatus.ERROR;
    sdCardState = AuditConstants.N;
    romState = AuditConstants.N;
    ramState = AuditConstants.N;
  }

  /**
   * Only sdCardFree gets its -1 marker here. status stays null and the states stay 0 until
   * createReport runs.
   */
  public DiskSpaceAudit(AuditLogEntry source, Context context) {
    super(context.getString(R.string.SecurityAudit_AuditItem_DiskSpace), context
        .getString(R.string.SecurityAudit_AuditItem_DiskSpace_Description),
        context.getString(R.string.SecurityAudit_AuditItem_DiskSpace_ToString), context);
    this.source = source;
    sdCardFree = -1;
  }

  /**
   * Maps Fixed to D and NotFixed to C. Anything else, including NotFixable or null, maps to E.
   */
  private int toFixCode(FixStatus status) {
    if (status == FixStatus.Fixed)
      return AuditConstants.D;
    else if (status == FixStatus.NotFixed)
      return AuditConstants.C;
    else
      return AuditConstants.E;
  }

  /**
   * Truncates before comparing. With threshold 10, a reading of 10.9 becomes 10 and gives WARNING,
   * 11 gives OK and 9 gives ERROR.
   */
  private AuditStatus percentStatus(float percent) {
    if ((int) percent > threshold)
      return AuditStatus.OK;
    else if ((int) percent == threshold)
      return AuditStatus.WARNING;
    else
      return AuditStatus.ERROR;
  }

  /**
   * OK when every value is above threshold, ERROR when none is, WARNING otherwise. An empty list
   * makes good equal size 0, so it gives OK.
   */
  private AuditStatus listStatus(List<Float> values) {
    int good = 0;
    for (int i = 0; i < values.size(); i++) {
      if (values.get(i) > threshold)
        good++;
    }
    return good == values.size() ? AuditStatus.OK : good == 0 ? AuditStatus.ERROR : AuditStatus.WARNING;
  }

  /**
   * Unlike buildStatusResult, this records the fix result and its code. Any exception, such as
   * describeSpace dividing by a zero total, is logged and turns into a null result. The header
   * takes the status field, not the auditResult argument.
   */
  private AuditResult buildResult(AuditStatus auditResult, FixStatus Fixed) {
    try {
      AuditResult result = buildItems();
      List<AuditDetail> ret = new ArrayList<AuditDetail>();
      AuditDetail first = new AuditDetail(context.getResources().getString(R.string.SecurityAudit_AuditItem_DiskSpace),
          null, null, result);
      first.setStatus(status);
      ret.add(first);
      result = new AuditResult(ret, this);
      result.setFixResult(Fixed);
      // The current and outcome slots get 0, and the desired slot carries threshold.
      result.setValues(AuditConstants.e, AuditConstants.x, 0, threshold, 0,
          toFixCode(Fixed));
      // Extras go in as RAM, data, then external storage, the reverse of the row order in
      // buildItems.
      result.addExtra(new StorageInfo(context.getResources().getString(R.string.SecurityAudit_AuditItem_DiskSpace_RAM),
          ramFree, ramTotal, ramState));
      result.addExtra(new StorageInfo(context.getResources().getString(R.string.SecurityAudit_AuditItem_DiskSpace_ROM),
          romFree, romTotal, romState));
      result
          .addExtra(new StorageInfo(context.getResources().getString(R.string.SecurityAudit_AuditItem_DiskSpace_SDcard),
              sdCardFree, sdCardTotal, sdCardState));
      return result;
    } catch (Exception e) {
      ProtectionFlags.getInstance().sendLog(
          8,
          268435456,
          50332930,
          "DiskSpaceAudit.generateResult().catch+=" + e.getMessage());
      ProtectionFlags.getInstance().sendLog(
          8,
          268435456,
          50332930,
          "DiskSpaceAudit.generateResult().printStackTrace+="
              + ProtectionFlags.stackTraceToString(e.getStackTrace()));
      e.printStackTrace();
      return null;
    }
  }

  /**
   * Same shape as buildResult, but with E as the fix code, no fix result and no catch, so a zero
   * data total throws to the caller.
   */
  private AuditResult buildStatusResult(AuditStatus auditResult) {
    AuditResult result = buildItems();
    List<AuditDetail> ret = new ArrayList<AuditDetail>();
    AuditDetail first = new AuditDetail(context.getResources().getString(R.string.SecurityAudit_AuditItem_DiskSpace),
        null, null, result);
    first.setStatus(status);
    ret.add(first);
    result = new AuditResult(ret, this);
    result.setValues(AuditConstants.e, AuditConstants.x, 0, threshold, 0,
        AuditConstants.E);
    result.addExtra(new StorageInfo(context.getResources().getString(R.string.SecurityAudit_AuditItem_DiskSpace_RAM),
        ramFree, ramTotal, ramState));
    result.addExtra(new StorageInfo(context.getResources().getString(R.string.SecurityAudit_AuditItem_DiskSpace_ROM),
        romFree, romTotal, romState));
    result.addExtra(new StorageInfo(context.getResources().getString(R.string.SecurityAudit_AuditItem_DiskSpace_SDcard),
        sdCardFree, sdCardTotal, sdCardState));
    return result;
  }

  /**
   * Block size is widened to long before multiplying, so large volumes do not overflow int.
   * Example: 4096-byte blocks with 250000 free of 1000000 gives 100*1024000000/4096000000 = 25. A
   * zero total returns 0 and leaves sdCardFree and sdCardTotal as they were.
   */
  private float readSdCardPercent() {
    StatFs sdCardStat = new StatFs(Environment.getExternalStorageDirectory().getPath());
    long sdAvailSize = (long) sdCardStat.getBlockSize() * sdCardStat.getFreeBlocks();
    long sdtotalSize = (long) sdCardStat.getBlockSize() * sdCardStat.getBlockCount();
    float retVal = 0;
    if (sdtotalSize == 0)
      retVal = 0;
    else {
      sdCardFree = sdAvailSize;
      sdCardTotal = sdtotalSize;
      retVal = (100 * sdAvailSize) / sdtotalSize;
    }
    return retVal;
  }

  /**
   * Same arithmetic as for external storage but with no zero check, so a zero total throws
   * ArithmeticException. romFree and romTotal are overwritten on every call.
   */
  private float readRomPercent() {
    StatFs romCardStat = new StatFs(Environment.getDataDirectory().getAbsolutePath());
    romFree = (long) romCardStat.getBlockSize() * romCardStat.getFreeBlocks();
    romTotal = (long) romCardStat.getBlockSize() * romCardStat.getBlockCount();
    return (100 * romFree) / romTotal;
  }

  /**
   * States are reset to N and then raised to O here, so each run reflects only its own readings.
   * A RAM reading of -1 from a failed meminfo read counts as at or below threshold.
   */
  private AuditStatus evaluateStatus() {
    sdCardState = romState = ramState = AuditConstants.N;
    if (sdCardPercent > threshold)
      sdCardState = AuditConstants.O;
    if (ramPercent > threshold)
      ramState = AuditConstants.O;
    if (romPercent > threshold)
      romState = AuditConstants.O;
    // With threshold 20 and readings of 50, 10 and 30, the mix gives WARNING. All three above 20
    // gives OK, and all at or below gives ERROR.
    return romPercent > threshold && sdCardPercent > threshold && ramPercent > threshold ? AuditStatus.OK
        : romPercent <= threshold && sdCardPercent <= threshold && ramPercent <= threshold ? AuditStatus.ERROR
            : AuditStatus.WARNING;
  }

  /**
   * Rows appear in the order external storage, data, RAM, then threshold. describeSpace divides by
   * each total, so a zero data total throws here. RAM that was never read has a zero total and
   * gets no row.
   */
  private AuditResult buildItems() {
    List<AuditDetail> auditInfo = new ArrayList<AuditDetail>();

    String msg;

    // -1 means external storage was never read with a non-zero total, so a not-available row shown
    // as WARNING replaces the sizes.
    if (sdCardFree != -1) {
      msg = describeSpace(sdCardTotal, sdCardFree);
      AuditStatus state = percentStatus(sdCardPercent);
      auditInfo.add(new AuditDetail(context.getResources().getString(R.string.SecurityAudit_AuditItem_DiskSpace_SDcard),
          msg, getStatusColor(state), false));
    } else {
      msg = "";
      AuditStatus state = AuditStatus.WARNING;
      auditInfo.add(new AuditDetail(context.getResources()
          .getString(R.string.SecurityAudit_AuditItem_DiskSpace_SCcardNA), msg, getStatusColor(state), true));
    }
    msg = describeSpace(romTotal, romFree);
    AuditStatus state = percentStatus(romPercent);
    auditInfo.add(new AuditDetail(context.getResources().getString(R.string.SecurityAudit_AuditItem_DiskSpace_ROM),
        msg, getStatusColor(state), false));
    if (ramTotal != 0) {
      msg = describeSpace(ramTotal, ramFree);
      state = percentStatus(ramPercent);
      auditInfo.add(new AuditDetail(context.getResources().getString(R.string.SecurityAudit_AuditItem_DiskSpace_RAM), msg,
          getStatusColor(state), false));
    }
    state = AuditStatus.OK;
    msg = String.valueOf(threshold) + " %";
    auditInfo.add(new AuditDetail(context.getResources().getString(R.string.SecurityAudit_AuditItem_Treshold), msg,
        getStatusColor(state), false));
    AuditResult result = new AuditResult(auditInfo, this);
    return result;
  }

  /**
   * Deletes only the direct entries of the download cache directory and ignores each delete
   * result; File.delete does not remove non-empty subdirectories. External storage and data are
   * then read again, but RAM keeps its earlier reading. status is re-evaluated and stored, and
   * Fixed comes back only when the new status is OK. When status already was OK, nothing is
   * touched and NotFixed is returned.
   */
  public FixStatus tryFix() {
    if (status == AuditStatus.OK)
      return FixStatus.NotFixed;
    else {
      try {
        File dir = Environment.getDownloadCacheDirectory();
        File[] allFiles = dir.listFiles();
        // listFiles returns null when the directory cannot be listed.
        if (allFiles == null)
          return FixStatus.NotFixed;
        for (int i = 0; i < allFiles.length; i++)
          allFiles[i].delete();// delete all files
      } catch (Exception e) {
        // A failure during deletion is logged, and the re-read and re-evaluation below still run.
        ProtectionFlags.getInstance().sendLog(8, 268435456, 50332930,
            "DiskSpaceAudit.fix().catch+=" + e.getMessage());
        ProtectionFlags.getInstance().sendLog(8, 268435456, 50332930,
            "DiskSpaceAudit.fix().printStackTrace+="
                + ProtectionFlags.stackTraceToString(e.getStackTrace()));
        if (LogFile.loggingEnabled)
          Log.e("Ems", String.valueOf(e.getMessage()));
      }
      sdCardPercent = readSdCardPercent();
      romPercent = readRomPercent();
      if ((status = evaluateStatus()) == AuditStatus.OK)
        return FixStatus.Fixed;
      else
        return FixStatus.NotFixed;
    }
  }

  @Override
  public AuditResult createReport(boolean makeFix, boolean source) {
    sdCardPercent = readSdCardPercent();
    romPercent = readRomPercent();
    ramPercent = readRamPercent();
    status = evaluateStatus();
    // The boolean source parameter hides the field, and a fix runs only for makeFix true with
    // source false. status is evaluated as an argument before tryFix updates it, but buildResult
    // reads the field, so the header shows the status after the fix.
    return makeFix && !source ? buildResult(status, tryFix()) : buildStatusResult(status);
  }

  @Override
  public FixStatus applyFix(Handler callback) {
    return FixStatus.NotFixed;
  }

  /**
   * Lines are joined with <br> for HTML display. The percentage uses long division: 3 GB free of 8
   * GB gives 100*3/8 = 37, with 37.5 truncated. A zero total throws ArithmeticException.
   */
  public String describeSpace(long total, long free) {
    String ret = context.getResources().getString(R.string.SecurityAudit_AuditItem_TotalSpace) + " "
        + Tools.formatByteSize(total) + "<br>";
    ret += context.getResources().getString(R.string.SecurityAudit_AuditItem_FreeSpace) + " "
        + Tools.formatByteSize(free) + "<br>";
    ret += context.getResources().getString(R.string.SecurityAudit_AuditItem_Percentage) + " "
        + String.valueOf((100 * free) / total) + " %";
    return ret;
  }

  @Override
  public void applyAction(Preferences pref) {
    // Preference value v gives threshold 5*(v+1): 0 gives 5 percent and 3 gives 20.
    threshold = 5 * (1 + pref.getIntOrZero("80004"));
  }

  public AuditResult buildSourceResult() {
    if (source == null)
      return null;
    List<AuditDetail> ret = new ArrayList<AuditDetail>();

    List<Float> percentages = new ArrayList<Float>();
    // The entry's desired status replaces any threshold set by applyAction.
    threshold = source.getDesiredStatus();
    StorageInfo info;
    String msg;
    // The loop runs while readAuditDisk returns 0 and stops on the first other value. Row colours
    // come from the size ratio, while the header status comes from the entry's own percentages
    // through listStatus.
    while (source.readAuditDisk() == 0) {// no error
      try {
        info = new StorageInfo(source.getDiskName(), source.getFreeSize(), source.getTotalSize(),
            source.getCurrentStatus());
        // The percentage is added before describeSpace, so a record whose zero total makes
        // describeSpace throw is skipped as a row but still counts in the header status.
        percentages.add((float) source.getFreeSpacePerc());
        msg = describeSpace(info.getTotal(), info.getFree());
        AuditStatus state = percentStatus((float) (100 * info.getFree()) / info.getTotal());
        ret.add(new AuditDetail(info.getName(), msg, getStatusColor(state), true));
      } catch (ArithmeticException e) {

      }
    }
    // rewindRecord is called once the loop ends, so the records can be read again later.
    source.rewindRecord();
    String toString = context.getResources().getString(R.string.SecurityAudit_AuditItem_Treshold);
    String desiredStatus = String.valueOf(threshold) + " %";
    AuditStatus thisStatus = AuditStatus.OK;
    ret.add(new AuditDetail(toString, desiredStatus, getStatusColor(thisStatus), false));
    AuditResult result = new AuditResult(ret, this);
    List<AuditDetail> condition = new ArrayList<AuditDetail>();
    AuditDetail first = new AuditDetail(context.getResources().getString(R.string.SecurityAudit_AuditItem_DiskSpace),
        null, null, result);
    first.setStatus(listStatus(percentages));
    condition.add(first);
    return new AuditResult(condition, this);
  }

  /**
   * meminfo values are taken as kilobytes, hence the * 1024 to get bytes. If the command fails,
   * it gives no output, and the method returns -1 and leaves ramFree and ramTotal unchanged. A
   * zero MemTotal throws ArithmeticException.
   */
  public float readRamPercent() {
    String meminfo = Tools.executeCommand("cat /proc/meminfo");
    float retVal = -1;
    if (!Tools.isBlank(meminfo)) {
      long totalMem = Tools.parseMemFileValue(meminfo, "MemTotal:");
      long availMem = Tools.getAvailableMemory();
      ramTotal = totalMem * 1024;
      ramFree = availMem * 1024;
      // Long division. Example: MemTotal 4000000 and 1000000 available gives 25.
      retVal = (100 * availMem) / totalMem;
    }
    return retVal;
  }

  @Override
  public String toString() {
    return displayName;
  }

}
