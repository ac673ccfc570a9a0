/*
 * Contract for one editable row: its view, its emptiness, the model it builds, its position index
 * and its focus.
 */
package com.talravio.android.dictionary.activities.addword;

import android.view.View;

public interface IItemController<ItemModel> {
  View getView();

  boolean isEmpty();

  ItemModel build();

  void setCollectionIndex(int i);

  boolean isFocused();
}
