package com.lormeno.twintv.ui2.views.items;

/**
 * Implements the update runnable for the free disk space view.
 */
final class FreeDiskSpaceUpdateRunnable
  implements Runnable
{

  /**
   * Initializes a new instance of a FreeDiskSpaceUpdateRunnable.
   * 
   * @param hv
   *          Reference to the free disk space header view.
   */
  FreeDiskSpaceUpdateRunnable(FreeDiskSpaceHeaderView hv)
  {
    headerView = hv;
  }
  
  /**
   * Handles the update of the free disk space view.
   */
  @Override
  public final void run()
  {
    final int freeDiskSpace = headerView.diskSpaceSource.getFreeDiskSpace();
    if (headerView.quotaText != null)
    {
      // A negative value clears the text instead of showing a percentage.
      if (freeDiskSpace >= 0)
      {
        headerView.quotaText.setText(freeDiskSpace + "%");
      }
      else
      {
        headerView.quotaText.setText("");
      }
    }
    // Redraws the usage bar with the new value.
    headerView.invalidate();
  }

  /**
   * Reference to the free disk space header view.
   */
  final FreeDiskSpaceHeaderView headerView;
}
