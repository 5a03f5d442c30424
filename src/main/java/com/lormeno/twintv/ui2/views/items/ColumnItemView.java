package com.lormeno.twintv.ui2.views.items;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lormeno.twintv.application.AppContext;
import com.lormeno.twintv.d3.R;
import com.lormeno.twintv.data.entities.ContentItem2;
import com.lormeno.twintv.ui.views.components.ZWTextView;
import com.lormeno.twintv.ui.views.items.AbstractMediaItemView;

/**
 * One entry of a column of ColumnDetail: the title and the action icon. The child views are made
 * here and the screen places them with applyLayoutParams. The subclasses add the texts of events,
 * recordings and reminders. The screen invalidates every entry each whole minute, so what depends
 * on the time is updated while drawing.
 */
public class ColumnItemView extends AbstractMediaItemView
{
    public ColumnItemView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // the title keeps to one line of the entry, ended by an ellipsis when it is longer
        TextView title = (TextView) addChild(new ZWTextView(context), R.id.item_title);
        title.setSingleLine(true);
        title.setEllipsize(TextUtils.TruncateAt.END);
        ImageView action = new ImageView(context);
        action.setImageResource(R.drawable.icon_more_normal);
        action.setScaleType(ImageView.ScaleType.CENTER);
        addChild(action, R.id.item_action);
        onFinishInflate();
    }

    /** Adds a child view under the given id, so the layout rules of the screen can name it. */
    protected final View addChild(View child, int id)
    {
        child.setId(id);
        addView(child);
        return child;
    }

    /**
     * A null action layout hides the action icon for good: bind leaves GONE views alone.
     */
    public final void applyLayoutParams(ViewGroup.LayoutParams item, RelativeLayout.LayoutParams title, RelativeLayout.LayoutParams action)
    {
        setLayoutParams(item);
        titleView.setLayoutParams(title);
        if (action == null)
            actionView.setVisibility(View.GONE);
        else
            actionView.setLayoutParams(action);
    }

    @Override
    public void bind(AppContext context, ContentItem2 item)
    {
        super.bind(context, item);
        refresh();
    }
}
