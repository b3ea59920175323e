/*
 * Callback that receives notifications dispatched by NotificationCenter.
 */
package motive.utilities;

public interface NotificationObserver
{ 
  public void notificationReceived(Notification aNotification);
}
