package com.lormeno.twintv.ui2.views.items;

/**
 * Notifies the scroll listener of the catalog view.
 */
final class VListCatalogNotifyRunnable implements Runnable
{

  /**
   * Initializes a new instance of a VListCatalogNotifyRunnable.
   * 
   * @param cv
   *          The parent catalog view whose scroll listener is notified.
   */
  VListCatalogNotifyRunnable(VListCatalogView cv)
  {
    catalogView = cv;
  }

  /**
   * Notifies the scroll listener, if any.
   */
  @Override
  public final void run()
  {
    // When no listener is set, this run does nothing.
    if (catalogView.scrollListener != null)
    {
      catalogView.scrollListener.onScrollStopped(catalogView);
    }
  }

  /**
   * Reference to the parent catalog view instance.
   */
  final VListCatalogView catalogView;
}
