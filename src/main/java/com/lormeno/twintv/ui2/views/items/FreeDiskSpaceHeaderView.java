/*
 * Shows a header with the free disk space percentage as text and, drawn under that text, a bar
 * whose filled part grows with used space. FreeDiskSpaceLayoutListener records the text bounds in
 * quotaBounds and writes the first value after layout; until then dispatchDraw draws only the
 * children. While attached, quota-changed notifications post FreeDiskSpaceUpdateRunnable, which
 * rewrites the text and invalidates, so the bar is redrawn from a fresh read of the same source.
 */
package com.lormeno.twintv.ui2.views.items;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lormeno.twintv.d3.R;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.data2.notifications.Notification;
import com.lormeno.twintv.data2.notifications.NotificationCenter;
import com.lormeno.twintv.data2.notifications.NotificationListener;
import com.lormeno.twintv.data2.notifications.NotificationType;
import com.lormeno.twintv.data2.interfaces.DiskQuotaSource;
import com.lormeno.twintv.ui.display.IxletecStyler;
import com.lormeno.twintv.ui.display.RtlHelper;
import com.lormeno.twintv.ui.views.components.AntiAliasPaint;

public final class FreeDiskSpaceHeaderView
  extends RelativeLayout
  implements NotificationListener
{

  private Bitmap frameBitmap;
  private Bitmap backgroundBitmap;

  Paint paint;
  /**
   * Bounds of quotaText in this view's coordinates; null until the layout listener sets it, and
   * the bar is drawn only once it is set.
   */
  Rect quotaBounds;
  Rect drawRect;

  TextView quotaText;
  DiskQuotaSource diskSpaceSource;

  public FreeDiskSpaceHeaderView(Context context)
  {
    super(context);
    paint = new AntiAliasPaint();
    drawRect = new Rect();

    View.inflate(getContext(), R.layout.header_freediskspace, this);
    quotaText = (TextView) findViewById(R.id.header_quota);
    // Initial text, shown until the first global layout writes the value read from the quota
    // source.
    quotaText.setText("99%");
    quotaText.getViewTreeObserver().addOnGlobalLayoutListener(new FreeDiskSpaceLayoutListener(this));
    // The first recording handler is the quota source here, in the layout listener and in the
    // update runnable alike.
    diskSpaceSource = HandlerRegistry.getInstance().getRecordingHandlers()[0];
    ImageView headerIcon = (ImageView) findViewById(R.id.header_icon);
    headerIcon.setImageResource(R.drawable.icon_quota);
    frameBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.event_timeline_mini_quota);
    backgroundBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.background_event_timeline_mini);
  }

  @Override
  protected void dispatchDraw(Canvas canvas)
  {
    super.dispatchDraw(canvas);

    if (quotaBounds != null)
    {
      float freeDiskSpace = diskSpaceSource.getFreeDiskSpace();
      // Used percentage, e.g. 25 free gives 75; a free value above 100 makes it negative.
      float percent = 100 - freeDiskSpace;
      // Nothing to draw for a negative usage value
      if (percent < 0)
      {
        return;
      }

      // Scaled to a fraction, e.g. 75 becomes 0.75, so a 200-pixel wide bar fills 150 pixels.
      percent = percent / 100;
      if (RtlHelper.isRtl())
      {
        // Mirrors the text's horizontal span across the view width, so the bar stays under the
        // text in right-to-left layouts.
        drawRect.set(getWidth() - quotaBounds.right, quotaBounds.bottom, getWidth() - quotaBounds.left, quotaBounds.bottom + frameBitmap.getHeight());
      }
      else
      {
        drawRect.set(quotaBounds.left, quotaBounds.bottom, quotaBounds.right, quotaBounds.bottom + frameBitmap.getHeight());
      }

      // The background covers the whole bar; drawRect is then narrowed through RtlHelper to the
      // used width before the frame bitmap is drawn into it.
      canvas.drawBitmap(backgroundBitmap, null, drawRect, paint);
      RtlHelper.setRectDirectional(drawRect, 0, (int) (percent * drawRect.width()));
      canvas.drawBitmap(frameBitmap, null, drawRect, paint);
    }
  }

  @Override
  public boolean onNotification(Notification notification)
  {
    if (notification.getType() == NotificationType.NTF_QUOTA_CHANGED)
    {
      // The text change and redraw run later on the view's message queue, not inside the
      // notification callback.
      post(new FreeDiskSpaceUpdateRunnable(this));
    }

    return false;
  }

  @Override
  protected void onAttachedToWindow()
  {
    // Registering on attach and removing on detach means only attached views receive quota
    // updates.
    NotificationCenter.getInstance().addListener(NotificationType.NTF_QUOTA_CHANGED, this);
    super.onAttachedToWindow();
  }

  @Override
  protected void onDetachedFromWindow()
  {
    NotificationCenter.getInstance().removeListener(NotificationType.NTF_QUOTA_CHANGED, this);
    super.onDetachedFromWindow();
  }

  public void applyTextStyle()
  {
    // Applied only when Ixletec styling is off.
    if (!(IxletecStyler.ixletecEnabled))
    {
      quotaText.setTextAppearance(getContext(), R.style.s16_bold_white);
    }
  }
}
