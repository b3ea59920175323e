package motive.utilities;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import motive.logging.Log;

/**
A mechanism for dispatching messages to a group of interested observers.
A notification center allows objects to register for notifications with specific keys.
Notifications will be asynchronously posted as soon as the thread allows.
Whenever a notification is posted, the observers registered for its key are sent the notification.
*/
public class NotificationCenter
{
  private static final Log log = Log.getLog(NotificationCenter.class);

  protected Hashtable _observersByKey; // keys into postNotification calls
  protected Hashtable _filtersByObserver; // for filtering notifications sent to observers 
  protected Hashtable _filtersByKey; // for filtering notifications posted with key 
  protected Vector _observersForAllKeys; // this applies to every notification posted to the center

  /**
   * Volatile so the double-checked creation in defaultCenter publishes a fully built center.
   */
  protected static volatile NotificationCenter _defaultCenter; // shared center

  public static boolean debugEnabled = false;

  public NotificationCenter()
  {
    _observersByKey = new Hashtable();
    _filtersByObserver = new Hashtable();
    _filtersByKey = new Hashtable();
    _observersForAllKeys = new Vector();
  }

  /********* Static class to handle asynchronous posting of notifications **************/

  static class AsyncMessageSender extends Thread
  {
    /**
     * Static, so one queue and one sender thread serve every center. Observers run one after
     * another, so a slow observer delays all later notifications.
     */
    public static Vector messageQueue = new Vector(20,10);
    private static AsyncMessageSender theSender = new AsyncMessageSender();

    private AsyncMessageSender()
    { 
      super();

      setName("notif: " + getName());

      // Start the thread
      start();
    }

    public static AsyncMessageSender sharedInstance()
    {
      return theSender;
    }

    public static AsyncMessageSender theSender()
    { 
      return theSender;
    }

    public void send(NotificationMulticast aMessage)
    {
      if(aMessage == null) {
        return;
      }

      // Adding and notifying under the queue lock pairs with the wait in run, so no notification
      // is missed between the size check and the wait.
      synchronized(messageQueue) {
        messageQueue.addElement(aMessage);  // queue it
        messageQueue.notify();              // wake up sender thread
      }
    }

    public void run() 
    {
      NotificationMulticast msg = null;
      while(true) {
        try {
          if(msg != null) {
            // send msg to observers
            if(msg.observers != null && msg.notification != null) {
              for (int i = 0; i < msg.observers.size(); i++) {
                Object anObserver = msg.observers.elementAt(i);

                Class observerClass = anObserver.getClass();
                // Get the observer to grab the notification.
                if(anObserver instanceof NotificationObserver) {
                  try {
                    ((NotificationObserver) anObserver).notificationReceived(msg.notification);
                  } 
                  catch (Exception clientEx) {
                    log.error("NotificationCenter$AsyncMessageSender:  caught exception from observer: "+anObserver+" exception: "+clientEx, clientEx);
                  }
                } 
                else {
                  log.debug(this + "NotificationCenter$AsyncMessageSender: Unsupported observer class " + observerClass);
                }
              }
            }

            // done with message
            msg = null;
          }

          // wait waiting waiting
          while(msg == null) {
            synchronized(messageQueue) {
              if(messageQueue.size() > 0) {
                // Taken from the front, so notifications are delivered in the order they were
                // queued.
                msg = (NotificationMulticast) messageQueue.elementAt(0);
                messageQueue.removeElementAt(0);
              }
              else {
                msg = null;
              }

              // sleep waiting for notifications
              if(msg == null) {
                try {
                  // The surrounding loop rechecks the queue after every wakeup, including
                  // interrupts and spurious wakeups.
                  messageQueue.wait();
                } 
                catch (InterruptedException e) {
                  log.error("NotificationCenter$AsynMessageSender: message queue interrupted ", e );
                }
              }
            }
          }
        }
        catch(Exception ex ) {
          // Catches everything so the single sender thread keeps running after an unexpected
          // error. The current message is dropped.
          log.error("NotificationCenter$AsynMessageSender: ", ex);
          msg = null;
        }
      }
    }
  }

  /********* Shared Notification Center **************/

  /** Get the default notification center */
  public static NotificationCenter defaultCenter()
  {
    // Double-checked locking creates the center only once. It relies on the field being volatile.
    if (_defaultCenter == null) {
      synchronized (NotificationCenter.class) {
        if (_defaultCenter == null) {
          _defaultCenter = new NotificationCenter();
        }
      }
    }
    return _defaultCenter; 
  }

  /** Set the default notification center */
  public static void setDefaultCenter(NotificationCenter aCenter)
  { 
    // Replaces the center used by the static post methods. Observers registered on the old center
    // no longer receive those posts.
    _defaultCenter = aCenter; 
  }

  /********* Posting Notifications **************/

  /** Post a notification to the default notification center */
  public static void post(Notification aNotification)
  { 
    defaultCenter().postNotification(aNotification); 
  }

  /** Post a notification to the default notification center on same thread */
  public static void postOnSameThread(Notification aNotification)
  { 
    defaultCenter().postNotificationOnSameThread(aNotification); 
  }

  /** Post a notification to any interested observers */
  public void postNotification(Notification aNotification)
  { 
    // A null notification is ignored.
    if(aNotification == null){
      if(debugEnabled) { 
        log.debug(this + "NotificationCenter.postNotification received null notification.");
      }
      return;
    }
    
    // Check to see if we have any interested observers
    Vector someObservers = observersForNotification(aNotification.key);
    postNotificationToObservers(aNotification, someObservers);
  }


  /**
   * Returns key observers followed by observers of all keys. An observer registered both ways
   * appears twice and receives the notification twice. The result is always a copy, taken at
   * once, so observers removed meanwhile by another thread do not disturb it.
   */
  public Vector observersForNotification(final String aNotifKey)
  {
    Vector someObservers = observersForKey(aNotifKey);
    if(someObservers == null){
        if(debugEnabled) {
          log.trace("observersForNotification: no observers for key "+aNotifKey+
                           ", just posting to observers of all keys ("+_observersForAllKeys.size()+")");
        }
        someObservers = new Vector(_observersForAllKeys);
    }
    else {
      // Work on a copy so the registered observers for the key are left unchanged
      someObservers = new Vector(someObservers);
      // Vector locks itself, so holding its lock keeps a removal from shifting the indexes.
      synchronized(_observersForAllKeys) {
        for(int i=0; i<_observersForAllKeys.size(); i++) {
          someObservers.addElement(_observersForAllKeys.elementAt(i));
        }
      }
    }
    
    return someObservers;
  }
  

  public void postNotificationToObservers(Notification aNotification, Vector someObservers)
  { 
    NotificationMulticast aBroadcast = createNotificationMulticast(aNotification, someObservers);
    // Filtering and copying happen now on the caller's thread, so observers or filters changed
    // during the delay do not affect this notification. send ignores a null broadcast.
    if(aNotification.delay == 0) {
      AsyncMessageSender.theSender().send(aBroadcast);
    }
    else if(aBroadcast != null) {
        //Delay the send on a new thread
        new SendDelayThread(aBroadcast);
    }
  }
  
  
  /** Post a notification to any interested observers, on the same thread*/
  public void postNotificationOnSameThread(Notification aNotification)
  { 
    // Check to see if we have any interested observers
    Vector someObservers = observersForNotification(aNotification.key);
    
    // The notification's delay is ignored here. Observers run on the caller's thread, and the
    // first observer exception stops the rest and reaches the caller wrapped in a
    // RuntimeException.
    NotificationMulticast msg = createNotificationMulticast(aNotification, someObservers);
    // send msg to observers
    if(msg == null || msg.observers == null || msg.notification == null)
      return;

    for (int i = 0; i < msg.observers.size(); i++) {
      Object anObserver = msg.observers.elementAt(i);

      Class observerClass = anObserver.getClass();
      // Get the observer to grab the notification.
      if(anObserver instanceof NotificationObserver) {
        try {
          ((NotificationObserver) anObserver).notificationReceived(msg.notification);
        } 
        catch (Exception clientEx) {
          // Rethrow so the poster sees the observer's failure
          log.trace("postNotificationOnSameThread:  caught, and rethrowing exception from observer: "+anObserver+" exception: "+clientEx, clientEx);
          throw new RuntimeException( clientEx );
        }
      } 
      else {
        log.debug("postNotificationOnSameThread: Unsupported observer class " + observerClass);
      }
    }
  }

  private NotificationMulticast createNotificationMulticast(final Notification aNotification, Vector someObservers)
  { 
    // Returns null when there is nothing to send. The caller treats that as "no observers".
    if(aNotification == null || someObservers == null || someObservers.size()==0) {
      if(debugEnabled){
        if(aNotification == null){
          log.debug(this + "NotificationCenter.postNotificationToObservers received null notification.");
        }
        if(someObservers == null){ 
          log.debug(this + "NotificationCenter.postNotificationToObservers received null observers.");
        }
        else if(someObservers.size()==0){
          log.debug(this + "NotificationCenter.postNotificationToObservers: no observers of " + aNotification.key);
        }
      }
      
      return null;
    }
    
    // Associate the broadcast with this center.
    aNotification.center = this;

    // Filter out uninterested observers.
    someObservers = filterObservers(aNotification, someObservers);

    // if there aren't any observers left, no point in receiving the request
    if(someObservers.size()>0) {
      // Don't log notifications flagged as silent
      if(debugEnabled && aNotification.info.get("silent") == null) {
        log.debug(this + "NotificationCenter: posting " + aNotification.key);
      }

      // Create a new vector so that we don't async send elements in vector as
      // main thread removes them
      Vector observerCopy = new Vector(someObservers.size());
      for (int i = 0; i < someObservers.size(); i++) {
        observerCopy.addElement(someObservers.elementAt(i));
      }

      //Post the notification request.
      return new NotificationMulticast(aNotification, observerCopy);
    }
    else if(debugEnabled) {
      log.debug(this + "NotificationCenter: No observers for " + aNotification.key + " notification");
    }
    
    return null;
  }


  /********* Filtering Notifications **************/

  /** Filter observers, so that only some receive the notification */
  protected Vector filterObservers(Notification aNotification, Vector someObservers)
  { 
    Vector filteredObservers = new Vector();
    // The key filter is looked up once and applied to every observer.
    NotificationFilter keyFilter = (NotificationFilter) _filtersByKey.get(aNotification.key);
    // Cycle through all of the observers interested in this particular notification.
    for (int i = 0; i < someObservers.size(); i++) {
      NotificationObserver anObserver = (NotificationObserver)someObservers.elementAt(i);
      
      // Check with the observer filter to see if the observer has any say
      NotificationFilter aFilter = (NotificationFilter)_filtersByObserver.get(anObserver);
      // Observers without an observer filter are still subject to the key filter.
      if(aFilter == null) {
        // If there is no filter, then allow those with no filter, unless the key filter refuses
        if(keyFilter == null || keyFilter.allowNotificationToObserver(aNotification, anObserver)) {
          filteredObservers.addElement(anObserver);
        }
      }
      else {
        if(someObservers.elementAt(i) instanceof NotificationObserver) {
          if(aFilter.allowNotificationToObserver(aNotification, anObserver)) {
            // Check the key filter
            if(keyFilter == null) {
              filteredObservers.addElement(anObserver);
            }
            else {
              if(keyFilter.allowNotificationToObserver(aNotification, anObserver) ) {
                filteredObservers.addElement(anObserver);
              }
              else if(debugEnabled) {
                log.debug(this + "Notification "+aNotification.key+" filtered from send to observer "+anObserver + " by key filter.");
              }
            }
          }
          else if(debugEnabled) {
            log.debug(this + "Notification "+aNotification.key+" filtered from send to observer "+anObserver);
          }
        }
        else {
          log.debug(this + "Unsupported notification observer class (" + anObserver.getClass() + ")");
        }
      }
    }
    
    return filteredObservers;
  }

  /********* Accessing Observers **************/

  /** Return observers with given key */
  protected synchronized Vector observersForKey(String aKey)
  { 
    // Returns the live registered Vector. Callers must copy it before iterating outside the lock.
    return (Vector)_observersByKey.get(aKey); 
  }
  
  /** Return observers for all notifications */
  protected synchronized Vector observersForAllNotifications()
  { 
    return _observersForAllKeys; 
  }

  /** Add an observer for a particular notification key */
  public synchronized void addObserverForKey(NotificationObserver anObserver, String aKey)
  {
    // If there are no observers for this key, initialize a vector
    if (!_observersByKey.containsKey(aKey)){ 
      // Per-key vectors are never removed. An emptied key still yields a copy of the all-keys
      // observers.
      _observersByKey.put(aKey, new Vector());
    }

    // Add the new observer, if it isn't already in the list.
    Vector observers = (Vector)_observersByKey.get(aKey);
    // Duplicates are detected with equals, so an equal observer is not added twice for the same
    // key.
    if (!observers.contains(anObserver)){ 
      observers.addElement(anObserver); 
    }
  }

  /** Add an observer for all notifications */
  public synchronized void addObserverForAllNotifications(NotificationObserver anObserver)
  {
     // Add the new observer, if it isn't already in the list.
    if (!_observersForAllKeys.contains(anObserver)) {
      _observersForAllKeys.addElement(anObserver);
    }
  }

  /** Remove an observer for a particular notification key */
  public synchronized void removeObserverForKey(NotificationObserver anObserver, String aKey)
  {
    // If there are no observers for this key, exit
    if (!_observersByKey.containsKey(aKey)) {
      return;
    }

    // Remove the observer
    Vector observers = (Vector)_observersByKey.get(aKey);
    observers.removeElement(anObserver);
  }

  /** Remove an observer from all notification keys */
  public synchronized void removeObserver(NotificationObserver anObserver)
  {
    for (Enumeration e = _observersByKey.elements(); e.hasMoreElements(); ) {
      Vector aV = (Vector)e.nextElement();
      aV.removeElement(anObserver);
    }
    // Also, remove the observer
    _observersForAllKeys.removeElement(anObserver);
  }

  /** Remove an observer that previously bound to all notifications */
  public synchronized void removeObserverOfAllNotifications(NotificationObserver anObserver)
  {
    _observersForAllKeys.removeElement(anObserver);
  }

  /** Set a filter which filters observers, so that only some receive the notification */
  public synchronized void setFilterForObserver(NotificationFilter aFilter, NotificationObserver anObserver)
  {
    // Each observer has at most one filter, and a new one replaces the old. Hashtable rejects a
    // null filter.
    _filtersByObserver.put(anObserver, aFilter);
  }

  /** Set a filter which will filter notifications based on the key */
  public synchronized void setFilterForKey(NotificationFilter aFilter, String aKey)
  {
    // Each key has at most one filter, and a new one replaces the old.
    _filtersByKey.put(aKey, aFilter);
  }

  /********* Delay Thread **************/

  /** Thread which delays sending the notification */
  class SendDelayThread extends Thread
  {
    NotificationMulticast theNotifBroadcast;

    private SendDelayThread() { 
    }

    /**
     * Starts itself on construction. Each delayed notification gets its own thread.
     */
    SendDelayThread(NotificationMulticast aNotifBroadcast)
    {
      theNotifBroadcast = aNotifBroadcast;
      start();
    }

    public void run()
    {
      try {
        sleep(theNotifBroadcast.notification.delay);
      } 
      catch (InterruptedException ex) {
        // An interrupted delay drops the notification without sending it.
        return;
      }

      // Send once wait is over.
      log.debug(this + "Sending Notification " + theNotifBroadcast.notification.key + " after delay of " + theNotifBroadcast.notification.delay + " milliseconds");
      // After the delay the broadcast joins the shared queue, so it is ordered behind anything
      // queued earlier.
      AsyncMessageSender.theSender().send(theNotifBroadcast);
    }
  };

  /********** Class which models a message **************/

  public class NotificationMulticast
  {
    /**
     * observers is a private copy built at post time, not a registered list.
     */
    public Vector observers;
    public Notification notification;

    public NotificationMulticast(Notification aNot, Vector theObservers)
    {
      notification = aNot;
      observers = theObservers;
    }
  }
}
