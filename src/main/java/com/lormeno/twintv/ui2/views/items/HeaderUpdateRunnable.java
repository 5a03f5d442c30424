package com.lormeno.twintv.ui2.views.items;

/**
 * Runnable to update the header view.
 */
final class HeaderUpdateRunnable
  implements Runnable
{

  /**
   * Initializes a new instance of HeaderUpdateRunnable.
   * 
   * @param hv
   *          The parent header view instance.
   */
  HeaderUpdateRunnable(HeaderView hv)
  {
    headerView = hv;
  }

  /**
   * Runs the runnable to update the header view.
   */
  @Override
  public final void run()
  {
    // Lets refreshTitle be posted or delayed as a Runnable; the header view stays referenced until
    // this runs.
    headerView.refreshTitle();    
  }

  /**
   * Reference to the parent header view instance.
   */
  final HeaderView headerView;
}
