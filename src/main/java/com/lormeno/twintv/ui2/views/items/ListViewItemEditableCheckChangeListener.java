package com.lormeno.twintv.ui2.views.items;

import android.widget.CheckBox;
import android.widget.CompoundButton;

/**
 * Forwards check state changes to the parent editable list view item.
 */
final class ListViewItemEditableCheckChangeListener
  implements CompoundButton.OnCheckedChangeListener
{

  /**
   * Initializes a new instance of ListViewItemEditableCheckChangeListener.
   * 
   * @param liv
   *          Instance of the parent list view item.
   */
  ListViewItemEditableCheckChangeListener(ListViewItemEditable liv)
  {
    listViewItem = liv;
  }
  
  /**
   * Handles check state changes of the check box.
   * 
   * @param button
   *          The check box that was changed.
   * @param isChecked
   *          The new state of the checkbox.
   */
  @Override
  public final void onCheckedChanged(CompoundButton button, boolean isChecked)
  {
    // Needs a CheckBox for the cast; it runs for any state change, whether from the user or from
    // setChecked in code.
    ListViewItemEditable.onCheckboxChanged(listViewItem, (CheckBox)button, isChecked);
  }

  /**
   * Reference to the parent list view item.
   */
  final ListViewItemEditable listViewItem;
}
