package com.quanorix.emswbe.library;

/**
 * ItemIndex
 */
public interface ItemIndex {

  /**
   * Remove item from list
   * 
   * @param i
   *            index of the item
   */
  public void removeAt(int i);

  /**
   * Index of s
   * 
   * @param s
   *            item to look for
   * @return index
   */
  public int indexOf(String s);
}
