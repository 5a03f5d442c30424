/*
 * A list row that shows or hides its side switchers, checkboxes, arrow and grabber according to an
 * ItemViewMode. onFinishInflate attaches listeners to the remove and select checkboxes.
 * onCheckboxChanged updates the right switcher and, for the select checkbox, the row's enabled
 * state. applyMode stores the mode and checkbox flag, then lays out the title between or beside
 * the switchers. setItemChecked and isItemChecked address the remove checkbox in edit mode and the
 * select checkbox in both create modes.
 */
package com.lormeno.twintv.ui2.views.items;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.lormeno.twintv.d3.R;
import com.lormeno.twintv.ui.display.RtlHelper;

/**
 * Edit mode of the generic list view
 *
 */
public class ListViewItemEditable extends RelativeLayout {
    /**
     * Starts as normal, so until applyMode runs, isItemChecked returns false and setItemChecked
     * does nothing, because neither switch has a normal case.
     */
    private ItemViewMode mode = ItemViewMode.normal;
    private boolean showCheckboxes;

    // Reacts to a change of the remove or select checkbox of the item
    static void onCheckboxChanged(ListViewItemEditable editable, CheckBox box, boolean checked) {
        // Dispatch is by checkbox id; any other id is ignored.
        switch (box.getId()) {
            case R.id.listview_item_editable_remove: {
                ViewSwitcher rightSwitcher = (ViewSwitcher) editable.findViewById(R.id.listview_item_editable_rightviewswitcher);
                // For the remove checkbox, checked shows the right switcher's second child and
                // unchecked shows its first.
                if (checked) {
                    rightSwitcher.setDisplayedChild(1);
                    break;
                }
                rightSwitcher.setDisplayedChild(0);
                break;
            }
            case R.id.listview_item_editable_checkbox: {
                ViewSwitcher rightSwitcher = (ViewSwitcher) editable.findViewById(R.id.listview_item_editable_rightviewswitcher);
                // For the select checkbox, the right switcher is visible only while checked and
                // always goes back to its first child. The row is enabled or disabled along with
                // it, and through setEnabled this also changes the title color.
                if (checked) {
                    rightSwitcher.setVisibility(VISIBLE);
                } else {
                    rightSwitcher.setVisibility(GONE);
                }
                rightSwitcher.setDisplayedChild(0);
                editable.setEnabled(checked);
                break;
            }
            default:
                break;
        }
    }

    public ListViewItemEditable(Context context) {
        super(context);
    }

    public ListViewItemEditable(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        ((CheckBox) findViewById(R.id.listview_item_editable_checkbox)).setOnCheckedChangeListener(new ListViewItemEditableCheckListener(this));
        ((CheckBox) findViewById(R.id.listview_item_editable_remove)).setOnCheckedChangeListener(new ListViewItemEditableCheckChangeListener(this));
        // The listeners are attached in onFinishInflate because the checkbox children exist only
        // once the layout has been inflated.
        super.onFinishInflate();
    }

    public final void applyMode(ItemViewMode mode, boolean showCheckboxes) {
        this.mode = mode;
        this.showCheckboxes = showCheckboxes;
        ViewSwitcher leftSwitcher = (ViewSwitcher) findViewById(R.id.listview_item_editable_leftviewswitcher);
        ViewSwitcher rightSwitcher = (ViewSwitcher) findViewById(R.id.listview_item_editable_rightviewswitcher);
        View title = findViewById(R.id.listview_item_editable_title);
        View arrow = findViewById(R.id.listview_item_editable_arrow);
        // The title's RelativeLayout params are changed in place; the normal and edit cases push
        // them back with updateViewLayout.
        LayoutParams layoutParams = (LayoutParams) title.getLayoutParams();

        switch (mode) {
            case normal:
                leftSwitcher.setVisibility(GONE);
                rightSwitcher.setVisibility(GONE);
                // The title is aligned to the start edge, using RtlHelper's start rule so that it
                // follows the layout direction.
                layoutParams.addRule(RtlHelper.getStartRule());
                updateViewLayout(title, layoutParams);
                break;
            case edit:
                if (showCheckboxes) {
                    leftSwitcher.setVisibility(VISIBLE);
                    leftSwitcher.setDisplayedChild(0);
                    rightSwitcher.setVisibility(VISIBLE);
                    // The mode was assigned above, so isItemChecked already reads the edit mode's
                    // remove checkbox here; if it is checked, the second child is shown.
                    rightSwitcher.setDisplayedChild(isItemChecked() ? 1 : 0);
                    arrow.setVisibility(VISIBLE);
                    // The title is placed between the two switchers. Passing 0 clears the start
                    // alignment that normal mode adds, because RelativeLayout treats a 0 subject
                    // as no rule.
                    layoutParams.addRule(RtlHelper.getStartIndex(), R.id.listview_item_editable_leftviewswitcher);
                    layoutParams.addRule(RtlHelper.getEndIndex(), R.id.listview_item_editable_rightviewswitcher);
                    layoutParams.addRule(RtlHelper.getStartRule(), 0);
                } else {
                    leftSwitcher.setVisibility(GONE);
                    rightSwitcher.setVisibility(GONE);
                    layoutParams.addRule(RtlHelper.getStartRule());
                    layoutParams.addRule(RtlHelper.getEndRule());
                }
                updateViewLayout(title, layoutParams);
                break;
            // Both create modes show the left switcher's second child, show the right switcher
            // only while the select checkbox is checked, and hide the arrow.
            case create_edit:
                leftSwitcher.setVisibility(VISIBLE);
                leftSwitcher.setDisplayedChild(1);
                rightSwitcher.setVisibility(isItemChecked() ? VISIBLE : GONE);
                rightSwitcher.setDisplayedChild(0);
                arrow.setVisibility(GONE);
                layoutParams.addRule(RtlHelper.getStartIndex(), R.id.listview_item_editable_leftviewswitcher);
                layoutParams.addRule(RtlHelper.getEndIndex(), R.id.listview_item_editable_rightviewswitcher);
                layoutParams.addRule(RtlHelper.getStartRule(), 0);
                break;
            case create_new:
                leftSwitcher.setVisibility(VISIBLE);
                leftSwitcher.setDisplayedChild(1);
                rightSwitcher.setVisibility(isItemChecked() ? VISIBLE : GONE);
                rightSwitcher.setDisplayedChild(0);
                arrow.setVisibility(GONE);
                layoutParams.addRule(RtlHelper.getStartIndex(), R.id.listview_item_editable_leftviewswitcher);
                layoutParams.addRule(RtlHelper.getEndIndex(), R.id.listview_item_editable_rightviewswitcher);
                layoutParams.addRule(RtlHelper.getStartRule(), 0);
                break;
        }
        // The grabber is the inverse of the arrow. Normal mode never sets the arrow, so there the
        // grabber follows whatever visibility the arrow kept from an earlier mode.
        findViewById(R.id.listview_item_editable_grabber).setVisibility(arrow.getVisibility() == VISIBLE ? GONE : VISIBLE);
    }

    public final void setItemChecked(boolean checked) {
        switch (mode) {
            case edit:
                ((CheckBox) findViewById(R.id.listview_item_editable_remove)).setChecked(checked);
                break;
            case create_edit:
                ((CheckBox) findViewById(R.id.listview_item_editable_checkbox)).setChecked(checked);
                break;
            case create_new:
                ((CheckBox) findViewById(R.id.listview_item_editable_checkbox)).setChecked(checked);
                break;
        }
    }

    /**
     * In normal mode no case matches, so the result stays false.
     */
    public final boolean isItemChecked() {
        boolean checked = false;

        switch (mode) {
            case edit:
                checked = ((CheckBox) findViewById(R.id.listview_item_editable_remove)).isChecked();
                break;
            case create_edit:
                checked = ((CheckBox) findViewById(R.id.listview_item_editable_checkbox)).isChecked();
                break;
            case create_new:
                checked = ((CheckBox) findViewById(R.id.listview_item_editable_checkbox)).isChecked();
                break;
        }

        return checked;
    }

    /**
     * If set disabled, then the textcolor should be changed to light gray
     */
    @Override
    public void setEnabled(boolean enabled) {
        // An enabled title is black and a disabled one gray, and the color is set before the
        // superclass updates the enabled state.
        if (enabled) {
            ((TextView) findViewById(R.id.listview_item_editable_title)).setTextColor(Color.parseColor("#000000"));
        } else {
            ((TextView) findViewById(R.id.listview_item_editable_title)).setTextColor(Color.parseColor("#a9a9a9"));
        }

        super.setEnabled(enabled);
    }

    public final boolean getShowCheckboxes() {
        return showCheckboxes;
    }
}
