/*
 * Keeps an ordered list of row controllers and the child views of one container in the same order,
 * and always ends the list with a blank row for new input. load rebuilds everything from a list of
 * models. itemChanged adds another blank row once the last row gets content and then tells the
 * host. build collects the models of the non-empty rows. Subclasses supply the blank model and the
 * controller for each model.
 */
package com.talravio.android.dictionary.activities.addword;

import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemListController<ItemModel, ItemController extends IItemController<ItemModel>> {
  private final ViewGroup container;

  private final List<ItemController> itemControllers = new ArrayList<>();

  private final ItemListHost host;

  public ItemListController(ViewGroup container, ItemListHost host) {
    this.container = container;
    this.host = host;
  }

  public ViewGroup getContainer() {
    return container;
  }

  public void load(List<ItemModel> models) {
    itemControllers.clear();
    container.removeAllViews();
    for (ItemModel m: models) {
      addItem(m);
    }
    // With an empty models list, the container ends up holding only this blank row.
    addNewEmptyItem();
  }

  public List<ItemModel> build() {
    List<ItemModel> result = new ArrayList<>();
    for (ItemController ic: itemControllers) {
      // Blank rows, including the trailing one, are skipped, and a row whose build returns null is
      // left out too.
      if (!ic.isEmpty()) {
        ItemModel item = ic.build();
        if (item != null) {
          result.add(item);
        }
      }
    }
    return result;
  }


  public void addNewEmptyItem() {
    addItem(createEmptyModel());
  }

  protected abstract ItemModel createEmptyModel();

  protected abstract ItemController createItemController(ItemModel model);

  void addItem(ItemModel model) {
    ItemController ic = createItemController(model);
    itemControllers.add(ic);
    container.addView(ic.getView());
    // Every add renumbers all rows, so the indices stay 0..n-1 in list order.
    renumber();
  }

  public void itemChanged() {
    ItemController lastItem = getLastItemController();
    // Edits to earlier rows change nothing here; only content in the last row adds a new blank row
    // and notifies the host.
    if (lastItem != null && !lastItem.isEmpty()) {
      addNewEmptyItem();
      notifyItemChanged();
    }
  }

  protected void notifyItemChanged() {
    host.itemChanged();
  }

  public ItemController getLastItemController() {
    int size = itemControllers.size();
    return (size > 0) ? itemControllers.get(size - 1) : null;
  }

  public void moveUp(ItemController ic) {
    int index = itemControllers.indexOf(ic);
    if (index < 0) {
      throw new AssertionError();
    }
    if (index == 0) {
        return;
    }
    ItemController previous = itemControllers.get(index - 1);
    itemControllers.remove(index);
    itemControllers.add(index - 1, ic);
    // Both branches give the same view order: rows A,B with B moved up become B,A. When the moving
    // row has focus, its neighbour's view is moved instead, so the focused view stays attached.
    if (ic.isFocused()) {
      container.removeView(previous.getView());
      container.addView(previous.getView(), index);
    } else {
      container.removeView(ic.getView());
      container.addView(ic.getView(), index - 1);
    }
    renumber();
  }

  private void renumber() {
    int index = 0;
    for (ItemController ic: itemControllers) {
      ic.setCollectionIndex(index++);
    }
  }

  public boolean isEmpty() {
    for (ItemController ic: itemControllers) {
      if (!ic.isEmpty()) {
        return false;
      }
    }
    return true;
  }

  public boolean isFocused() {
    for (ItemController ic: itemControllers) {
      if (ic.isFocused()) {
        return true;
      }
    }
    return false;
  }
}
