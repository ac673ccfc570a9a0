/*
 * Callback through which an item list reports changes to its owner.
 */
package com.talravio.android.dictionary.activities.addword;

public interface ItemListHost {
  void itemChanged();
}
