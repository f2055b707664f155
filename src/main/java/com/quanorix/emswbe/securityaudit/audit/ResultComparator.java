/*
 * Orders audit results by title id, ascending; the stored session takes no part in the comparison.
 */
package com.quanorix.emswbe.securityaudit.audit;

import java.util.Comparator;

class ResultComparator implements java.util.Comparator {
  final AuditReport session;

  ResultComparator(AuditReport sessionArg) {
    this.session = sessionArg;
  }

  /**
   * Compares rather than subtracts, so ids far apart cannot overflow the result.
   */
  public int compareTitleIds(AuditResult r1, AuditResult r2) {
    int ret_val = 0;
    int id1 = r1.getTitleId();
    int id2 = r2.getTitleId();
    if (id1 < id2)
      ret_val = -1;
    else if (id1 > id2)
      ret_val = 1;
    return ret_val;
  }

  @Override
  public int compare(Object o1, Object o2) {
    return compareTitleIds((AuditResult) o1, (AuditResult) o2);
  }
}
