/*
 * Callback deciding whether a notification reaches a given observer.
 */
package motive.utilities;

public interface NotificationFilter
{ 
  public boolean allowNotificationToObserver(Notification aNotification, NotificationObserver Observer);
}
