package com.lanbeto.platform.management;

////////////////////////////////////////////////////////////////////////////
//
// Public Class LifeCycle
//
////////////////////////////////////////////////////////////////////////////
/**
 * Component Lifecycle object for the module
 */
public class LifeCycle
    extends com.lanbeto.platform.component.Notifier
{
  ////////////////////////////////////////////////////////////////////////////
  //
  // Helper Methods
  //
  ////////////////////////////////////////////////////////////////////////////
  /**
   * Called before configuration initialization
   */
  protected void preConfigurationInitialize()
  {
    // Start up a cleanup
    new Cleanup();

    // The Cleanup notifier has to exist before startup, so that a rollback of this transaction
    // reaches cleanupService.
    Service service = new Service();
    Boolean ok = service.startup();
    // Comparing the Boolean with false unboxes it, so a null result would throw
    // NullPointerException. On failure nothing is stored, and later cleanup returns early.
    if (ok == false)
    {
        ServiceStore.m_service = null;
      return;
    }
    ServiceStore.m_service = service;
  }

  private static void cleanupService()
  {
    // Null means either no service was started or it has already been shut down. This lets a
    // rollback and a later terminate both call this method.
    Service service = ServiceStore.m_service;
    if (service == null)
    {
      return;
    }

    service.shutdown();
    ServiceStore.m_service = null;
  }

  ////////////////////////////////////////////////////////////////////////////
  //
  // post Configuration Terminate
  //
  ////////////////////////////////////////////////////////////////////////////
  /**
   * Called after current configuration terminates (remove the service)
   */
  protected void postConfigurationTerminate()
  {
      cleanupService();
  }

  ////////////////////////////////////////////////////////////////////////////
  //
  // Static Member Variables
  //
  ////////////////////////////////////////////////////////////////////////////
  private static class ServiceStore
  {
    /**
     * Holds the running service; it is set only after startup succeeds.
     */
    static Service m_service;
  }

  ////////////////////////////////////////////////////////////////////////////
  //
  // Private Class Cleanup
  //
  ////////////////////////////////////////////////////////////////////////////
  /**
   * Handle invocation of the TransactionNotifier
   * This class is used to register with the transaction notification in
   * case a rollback occurs during the initialization of the service;
   * on rollback the service is shut down.
   */
  private static class Cleanup
      extends com.lanbeto.platform.swbuiltin.TransactionNotifier
  {
    public void onRollback()
    {
        cleanupService();
    }
  }
}
