package com.lormeno.twintv.ui2.views.items;

import android.widget.CheckBox;
import android.widget.CompoundButton;

/**
 * Forwards check state changes to the parent editable list view item.
 */
final class ListViewItemEditableCheckListener
  implements CompoundButton.OnCheckedChangeListener
{

  /**
   * Initializes a new instance of ListViewItemEditableCheckListener.
   * 
   * @param liv
   *          Instance of the parent list view item.
   */
  ListViewItemEditableCheckListener(ListViewItemEditable liv)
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
    // The cast requires the listener to sit on a CheckBox; it fires on user clicks and on
    // setChecked calls that change the state.
    ListViewItemEditable.onCheckboxChanged(listViewItem, (CheckBox)button, isChecked);
  }

  /**
   * Reference to the parent list view item.
   */
  final ListViewItemEditable listViewItem;
}
