/*
 * Maps each element of a collection to the result of a reflectively invoked method, returning a
 * new collection of the same concrete class. The name-based variant resolves a public no-argument
 * method from the first element's class and delegates to the Method-based variant. Reflection
 * failures are logged and rethrown as RuntimeException.
 */
package motive.utilities;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;

import motive.logging.Log;

/**
 * This class has extra static methods to collections 
 * <p>
 */
public class CollectionExtras
{
    private final static Log log = Log.getLog(CollectionExtras.class);

    private static Hashtable methodCache = new Hashtable();

    public static Collection collectionFromInvoke(String aMethod, Collection sourceCollection)
    {
      if(sourceCollection == null) return null;
      // An empty collection is returned as the same instance, not a copy.
      if(sourceCollection.size() == 0) return sourceCollection;
        
      // Every element is assumed to share the first element's class; an element without the method
      // makes invoke throw an uncaught IllegalArgumentException.
      Class sourceClass = sourceCollection.iterator().next().getClass();
      Method m = null;
      try
      {
        // Null parameter types selects the overload taking no arguments.
        m = sourceClass.getMethod(aMethod, null);
      }
      catch (NoSuchMethodException ex)
      {
        throw new RuntimeException("CollectionExtras.collectionFromInvoke: No method name " + aMethod + " in class " + sourceClass, ex);
      }
      
      return collectionFromInvoke(m, sourceCollection, null);
    }
      

    public static Collection collectionFromInvoke(Method aMethod, Collection sourceCollection)
    {
      return collectionFromInvoke(aMethod, sourceCollection, null);
    }
      
    public static Collection collectionFromInvoke(Method aMethod, Collection sourceCollection, Object[] args)
    {
      if(aMethod == null)
      {
        throw new IllegalArgumentException("CollectionExtras.collectionFromInvoke: requires a method to invoke.");
      }

      if(sourceCollection == null) return null;

      Collection newCollection = null;
      try
      {
        // Needs a public no-argument constructor on the source's class; a Set source collapses
        // equal results, e.g. two elements both returning "a" give a one-element set.
        newCollection = (Collection) (sourceCollection.getClass().newInstance());
        for(Iterator itr = sourceCollection.iterator(); itr.hasNext(); /**/)
        {
          // A void method yields null, which is added as an element.
          newCollection.add(aMethod.invoke(itr.next(), args));
        }
        return newCollection;
      }
      catch (IllegalAccessException ex)
      {
        log.error("CollectionExtras.collectionFromInvoke:", ex);
        throw new RuntimeException("CollectionExtras.collectionFromInvoke: IllegalAccessException", ex);
      }
      catch (InvocationTargetException ex)
      {
        log.error("CollectionExtras.collectionFromInvoke:", ex);
        throw new RuntimeException("CollectionExtras.collectionFromInvoke: InvocationTargetException -- Could not invoke " + aMethod.getName(), ex);
      }
      catch (InstantiationException ex)
      {
        log.error("CollectionExtras.collectionFromInvoke:", ex);
        throw new RuntimeException("CollectionExtras.collectionFromInvoke: InstantiationException -- Could not create Collection", ex);
      }
    }
}
