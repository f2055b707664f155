/*
 * Holds one audit outcome: a list of detail objects plus the audit item it came from, six integer
 * codes set together through setValues, an optional fix status and a free list of extra objects.
 * Results can nest, since a detail may carry an inner result, as the battery item builds.
 */
package com.quanorix.emswbe.securityaudit.audit;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AuditResult implements Serializable {

  private AuditResult parent;

  private FixStatus fixResult;

  // Collection of audit details
  private List items;

  // Related item;
  private AuditItem owner;

  private int titleId;

  private int typeId;

  private int valueId;

  private int lowId;

  private int highId;

  private int hintId;

  // Additional data if needed
  private ArrayList extras;

  /**
   * Starts with an empty detail list and no parent; the owner stays null because only the
   * two-argument constructor sets it.
   */
  public AuditResult() {
    extras = new ArrayList();
    setItems(new ArrayList());
    parent = null;
  }

  /**
   * Stores the given list itself, not a copy, so later changes by the caller show up here.
   */
  public AuditResult(List list, AuditItem item) {
    extras = new ArrayList();
    this.setItems(list);
    this.setOwner(item);
  }

  private void setOwner(AuditItem item) {
    this.owner = item;
  }

  public ArrayList getExtras() {
    return this.extras;
  }

  public void setValues(int titleId, int typeId, int valueId, int lowId, int highId, int hintId) {
    this.titleId = titleId;
    this.typeId = typeId;
    this.valueId = valueId;
    this.lowId = lowId;
    this.highId = highId;
    this.hintId = hintId;
  }

  public void setFixResult(FixStatus status) {
    fixResult = status;
  }

  public void addExtra(Object item) {
    extras.add(item);
  }

  public void setItems(List items) {
    this.items = items;
  }

  public List getItems() {
    return items;
  }

  public int getTitleId() {
    return this.titleId;
  }

  public int getTypeId() {
    return this.typeId;
  }

  public int getValueId() {
    return this.valueId;
  }

  public int getLowId() {
    return this.lowId;
  }

  public int getHighId() {
    return this.highId;
  }
}
