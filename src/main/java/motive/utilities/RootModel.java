package motive.utilities;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import motive.logging.Log;

/**
 * Root model for all information model objects, including JDBC objects, DTO's. This is intended to be the base class for all business objects
 * where business rules are associated with the business object, for i.e. domain driven design.
 * 
 *  This class provides a wrapper around a hashtable  - "attributes". It is not intended to provide
 * all of the functionality of the hashtable. It provides additional functionality for object copying, plus various context
 * related methods.
 *   
 *
 */
public class RootModel implements Serializable, Cloneable {
    
    /**
     * Log object
     */
    private static final Log log = Log.getLog(RootModel.class); 
    
    /**static cache to improve performance for getting method information on field information using java reflection.
     * A Hashtable, since models on any thread read and fill it. */
    private static Map methodCache = new Hashtable(); 
    
    /** just an empty object array used as the argument list for reflective accessor calls */
    private static Object[] emptyParams = new Object[0];  
    
    /**
     * This is a map that is keyed by String attribute names. It stores so-called "normal" attributes for which there is 
     * not supposed to be any special "context" to their behavior. This is mostly for convenience, but cases could arise where 
     * some attribute is only valid in rare cases.
     */
    protected Hashtable attributes = new HashtableNullValuesAllowed();
        
    /**
     *  This is a map which is keyed by String attribute-context names. Attributes which have context, which now basically means that their meaning and 
     *  behavior depends on the context,  are stored in the subordinate map.
     *  By default, the context specific attributes are not persisted, since they often have runtime references. But there are 
     *  cases where we need context specific attributes to be passed. An important example of such a case is a web server environment
     *  where we often have to allow some way to pass the web page input information from the web client to the web server, and then from
     *  the web server to business methods for the model, without all of this information being persisted back to the database.   
     */
    protected Hashtable contextAttributes = new HashtableNullValuesAllowed();

    public static final String CLONED_ID = "clonedID";
        
     
    /** Default constructor
     */
    public RootModel(){  
    }
    
    /**
     * Copy constructor - copies the non-final, non-static fields declared in the superclass of the given object's class
     * 
     * @param anObject the ocject to be copied
     */
    public RootModel(RootModel anObject) {
        // super() runs the field initializers first, so this object starts with fresh attribute
        // tables that the reflective copy below may then replace.
        super();
        if (anObject == null) {
            log.error("RootModel copy constructor: null object passed");
            return;
        }

        // Only fields declared in the direct superclass of the argument's class are copied, by
        // reference. The attribute tables are then replaced by copies, below.
        Class copyFromClass = anObject.getClass();
        Class copyToClass = copyFromClass.getSuperclass();
        if (copyFromClass.equals(copyToClass)){
            //infinite loop protection
            return;
        }
        
        Field[] fields = copyToClass.getDeclaredFields();
        
        for (int i = 0; i < fields.length; i++) {
            Field copyToField = fields[i];
            if ((!Modifier.isFinal(copyToField.getModifiers())) &&
                (!Modifier.isStatic(copyToField.getModifiers()))) {
                try {
                    // Values are assigned by reference. If this object is not an instance of the
                    // declaring class, set throws IllegalArgumentException. A field not accessible
                    // from here throws IllegalAccessException. Both are logged, and the loop
                    // carries on with the next field.
                    copyToField.set(this, copyToField.get(anObject));
                }
                catch (IllegalArgumentException ex) {
                    log.error("RootModel copy constructor:",ex);
                }
                catch (IllegalAccessException ex) {
                    log.error("RootModel copy constructore: Could not set value for "+copyToField.getName());
                }
            }
        }
        // This object gets its own tables holding the argument's attributes, as a clone does.
        clearAllAttributes();
        addAttributes(anObject.attributes);
        for (Iterator it = anObject.contextAttributes.keySet().iterator(); it.hasNext(); ) {
            String cxt = (String)it.next();
            addContextAttributes((Map)anObject.contextAttributes.get(cxt), cxt);
        }
    }
    
    /**
     * Accessor method for attribute
     */
    public Object getAttribute(String key){
        return attributes.get(key);
    }
    
    /**
     * Accessor method for boolean attribute
     */
    public boolean getBoolean(String key,boolean defaultValue){
        // The default applies only when the key is absent. A key present with a non-Boolean value
        // fails the cast instead.
        if (!attributes.containsKey(key)) {
            return defaultValue;
        } 
        Boolean result = (Boolean)this.getAttribute(key);
        return result.booleanValue(); 
    }
    
    /**
     * Add boolean attribute. The type of the value passed in determines the type expected 
     * by the accessor method.
     */
    public void addBoolean( String aKey, boolean aValue ) {
        if ( aKey == null ) {
            throw new IllegalArgumentException( "key input can not be null" );
        }
        this.attributes.put(aKey, new Boolean(aValue));
    }
    
    /**
     * Add integer attribute. The type of the value passed in determines the type expected 
     * by the accessor method.
     */
    public void addInteger(String aKey, int aValue) {
        if (aKey == null) {
            throw new IllegalArgumentException("key input can not be null");
        }
        this.attributes.put(aKey, new Integer(aValue));
    }
    
    /**
     * Accessor method for integer attribute
     */
    public int getInteger(String key){
        // Absent keys read as 0, so a stored 0 cannot be told from a missing key. A non-Integer
        // value fails the cast.
        if (!attributes.containsKey(key)) {
            return 0;
        } 
        Integer result = (Integer)this.getAttribute(key);
        return result.intValue(); 
    }

    /**
     * Return the "attributes" Hashtable
     */
    public Hashtable getAttributes() {
        return this.attributes;
    }
    
    /**
     * Returns a collection containing the names of the attribute contexts
     */
    public Collection getAttributeContextNames() {
        if (contextAttributes == null) {
            return null;
        } else {
        return contextAttributes.keySet();
        }
    }
    
    /**
     * Can be overriden to indicate draconian runtime typing mode, requiring all attributes to have an access method.
     * Note that this will definitely affect performance.
     */
    protected boolean accessorMethodRequiredForAttributes(){
        return false; 
     }
    
    /**
     * Generic attribute setter
     */
    public void put(String aKey, Object aValue) {
        addAttribute(aKey, aValue);
    }
    
    
    /**
     * Adds an attribute to the generic attributes collection, allowing null values
     */
    public void addAttribute(String key, Object value){
        this.addAttribute(key,value,true);
    }
    
    /**
     * Removes the specified attribute-
     */
    public void removeAttribute(String key){
        this.attributes.remove(key);
    }

    /** Adds an attribute, rejecting null values with an IllegalArgumentException
     */
    public void addNonNullAttribute(String key, Object value){
        this.addAttribute(key,value,false);
    }
    
    /**
     * Generic attribute adder
     */
    public void addAttribute(String key, Object value, boolean allowNullValues){
        if (key == null){
            throw new IllegalArgumentException( "key input can not be null");
        }
        if ((!allowNullValues) && (value == null)){
            throw new IllegalArgumentException( "addAttribute: null value passed for a non-nullable attribute: "+key);
        }
        
        //accessor/mutator logic if configured
        Method accessorMethod = null;
        if (accessorMethodRequiredForAttributes()) {
            accessorMethod = this.methodForFieldAccessor(key);
            if (accessorMethod == null) {
                throw newRuntimeExceptionForNoMethod("RootModel.addAttribute: no accessor for " + key);
            }
            // In strict mode the value's class must be exactly the getter's return type. A
            // subclass instance is rejected, as is an Integer for a getter returning int. Any null
            // is rejected too, even when allowNullValues is true.
            if ((value == null)|| ((Class)accessorMethod.getReturnType() != (Class)value.getClass())) {
                throw new IllegalArgumentException("RootModel.addAttribute: wrong class for "+key);
            }
        }
        
        // end of accessor/mutator logic
       if (attributes == null ) {
           this.attributes = new HashtableNullValuesAllowed();
       }
       this.attributes.put(key, value);
    }

    /** 
     * Add a given collection of attributes to the generic attributes collection
     * 
     * @param aMap the hashtable, map, whatever containing the attributes to be added
     */
    public void addAttributes ( Map aMap ) {
        for ( Iterator itr = aMap.keySet().iterator(); itr.hasNext(); ) {
            String aKey = (String)itr.next(); 
            addAttribute( aKey, aMap.get( aKey ));
        }
    }
    
    /**
     * copies all attributes maintained in the default collection up to 1 level deep
     * from this object to the given RootModel object.
     * 
     * @param model the sink to copy the attributes to
     */
    public void copyAttributesTo(RootModel model){
        // Hashtable methods lock the table itself, so holding its monitor keeps other threads from
        // changing it while the keys are iterated.
        synchronized (this.attributes){
            Map attrs = getAttributes();
            Iterator it = attrs.keySet().iterator();
            while(it.hasNext()){
                String key = (String)it.next();
                Object val = attrs.get(key);
                // Vectors are cloned so the target gets its own list. The list elements, and any
                // other value such as a Hashtable map attribute, stay shared with this object.
                if (val instanceof Vector){
                    // dont share references to this kind of list
                    Vector collVal = (Vector)val;
                    Vector newCollVal = (Vector)collVal.clone();
                    val = newCollVal;
                }
                // Goes through the target's addAttribute, so the target's accessor checks apply
                // and null values are kept.
                model.addAttribute(key,val);
            }
        }
    }
    
    /**
     * Creates a runtime exception for the case when a string is specified as the method name
     * but the method is not found
     * 
     * @param aMessage the detailed message for the runtime exception
     */
    private RuntimeException newRuntimeExceptionForNoMethod(String aMessage) {
        return new RuntimeException(aMessage, new NoSuchMethodException());
    }
    
    /**
    * Determines whether or not specific context attributes need to correspond to an actual method on the class
    */
    protected boolean accessorMethodRequiredForContextAttributes() {
       return false;
    }

    /**
    * Determines whether or not a context is transient. By default a context is transient.
    * Subclasses can override to provide more intelligent behavior.
    */
    public boolean isContextTransient(String aContext) {
        return true;
    }

    /**
    * Add an attribute for the specified context.
    */
    public void addContextAttribute(String key, Object value, String aContext){
        // Only a null context is rejected here; the key is not checked.
        if (aContext == null){
            throw new IllegalArgumentException( "RootModel.addContextAttribute: no context provided");
        }
        
        //accessor/mutator logic if configured
        Method accessorMethod = null;
        if (this.accessorMethodRequiredForContextAttributes()) {
            accessorMethod = this.methodForFieldAccessor(key);
            if (accessorMethod == null) {
                throw newRuntimeExceptionForNoMethod("RootModel.addContextAttribute: no accessor for "+key+" context "+aContext);
            }
            // Same exact-class rule as addAttribute. Only the key resolves the getter; the context
            // name plays no part.
            if ((value == null)|| ((Class)accessorMethod.getReturnType() != (Class)value.getClass())) {
                throw new IllegalArgumentException("RootModel.addContextAttribute: wrong class for "+key+" context "+aContext);
            }
        }
        // end of accessor/mutator logic
        
        Hashtable contextMap = (Hashtable)contextAttributes.get(aContext);
        // A context's map is created on its first attribute and is kept after it empties.
        if (contextMap == null) {
            contextMap = new HashtableNullValuesAllowed();
            contextAttributes.put(aContext, contextMap);
        }
        contextMap.put(key, value);
    }
    
    /**
    * Add a collection of attributes to the given context
    * 
    */
    public void addContextAttributes (Map aMap, String aContext) {
        // The context map is created and registered even when aMap is empty.
        Hashtable contextMap = (Hashtable)contextAttributes.get(aContext);
        if (contextMap == null) {
            contextMap = new HashtableNullValuesAllowed();
            contextAttributes.put(aContext, contextMap);
        }
        //slow
        if (this.accessorMethodRequiredForContextAttributes()) {
            // Strict mode copies one entry at a time so each key passes the getter check. The
            // other branch copies the whole map with no check.
            for ( Iterator itr = aMap.keySet().iterator(); itr.hasNext(); ) {
                String aKey = (String)itr.next(); 
                addContextAttribute( aKey, aMap.get( aKey ),aContext);
            }
        } else {
            //quick
            contextMap.putAll(aMap);
        }
    }

    /**
    * Remove the specified context-specific attribute
    */
    public void removeContextAttribute(String key,String aContext) {
        Hashtable contextMap = (Hashtable)contextAttributes.get(aContext);
        if (contextMap == null) {
            return;
        }
        contextMap.remove(key);
    }

    /**
    * @param aKey attribute name
    * @return the object associated with aKey. The lifetime of the associated object is the same
    * as that of the RootModel.   
    */
    public Object getTransient(String aKey) {
        // Transients are an ordinary context named "TRANSIENT".
        // clearAllContextAttributes("TRANSIENT") removes them, along with the "TRANSIENT" entry of
        // every map attribute.
        return getContextAttribute(aKey,"TRANSIENT");
    }

    /**
    * Associate an object with aKey. The lifetime of the associated object is the same
    * as that of the RootModel
    */
    public void addTransient(String aKey, Object value) {
        addContextAttribute(aKey,value,"TRANSIENT");
    }
     
    /**
    * Remove the transient object associated with aKey
    */
    public void removeTransient(String aKey) {
        removeContextAttribute(aKey,"TRANSIENT");
    }
      
    /** 
     * copies an attribute from the given context to the generic attributes collection
     */
    public void copyFromContext(String aKey, String aContext) {
        addAttribute(aKey, getContextAttribute(aKey, aContext));
    }
      
    /** 
     * copies all attributes from the given context to the generic attributes collection using the context
     * specific attribute names.
     */
    public void copyAllFromContext(String aContext) {
        // A null context reads the generic attributes and copies them onto themselves.
        Map contextInfo = this.getContextAttributes(aContext);
        for (Iterator itr = contextInfo.keySet().iterator(); itr.hasNext(); ) {
            this.copyFromContext((String)itr.next(), aContext);
        }

    }
     
    /** 
     * copies an attribute to the given context from the generic attributes collection
     */
    public void copyToContext(String aKey, String aContext) {
        addContextAttribute(aKey, getAttribute(aKey),aContext);
    }

    /** 
     * copies all of the attributes to the given context from the generic attributes collection
     */
    public void copyAllToContext(String aContext) {
        // Passes the live generic table. With strict context checks off, its entries are copied in
        // one putAll without per-key checks.
        this.addContextAttributes(getAttributes(),aContext);
    }

    /** 
     * Call to indicate to subclasses that the information is now available in the named context
     */
    public void infoAvailableFromContext(String aContext) {
    }
     
    /** Returns the non-persisted attribute, without regard for the default attributes collection
     * 
     * @param key identifies the attribute 
     */
    public Object getContextAttribute(String key, String aContext){
        Object val = null;
        Hashtable contextMap = (Hashtable)contextAttributes.get(aContext);
        if (contextMap == null) {
            return null;
        }
        val = contextMap.get(key);
        return val;
    }

    /**
     * returns the Hashtable that is used to make up the named context
     * 
     * @param aContext the name of the context whose info is to be accessed
     */
    public Hashtable getContextAttributes(String aContext) {
        if (aContext == null) {
            // A null context means the generic attributes. The table returned is live, so changes
            // to it change this model.
            return this.getAttributes();
        }
        if (contextAttributes == null) {
            contextAttributes = new HashtableNullValuesAllowed();
            return contextAttributes;
        }
        Hashtable contextMap = (Hashtable)contextAttributes.get(aContext);
        // Reading an unknown context creates and registers an empty map for it, so it then appears
        // in getAttributeContextNames.
        if (contextMap == null) {
            contextMap = new HashtableNullValuesAllowed();
            contextAttributes.put(aContext, contextMap);
        }
        return contextMap;
    }

    /**
    * If no such attribute exists, initialize an attribute for a map
    */
    protected void initializeMapAttribute(String attrName) {
        if (this.getAttribute(attrName) == null) {
            // Map attributes are plain Hashtables, which reject null keys and values. A null
            // contextId or object put into one throws NullPointerException.
            Hashtable theMap = new Hashtable();
            this.addAttribute(attrName, theMap);
        }
     }

    /**
    * If no such attribute exists, initialize an attribute for an array collection
    */
    protected void initializeArrayAttribute(String attrName) {
        if (this.getAttribute(attrName) == null) {
            Vector theList = new Vector();
            this.addAttribute(attrName, theList);
        }
     }

    /**
    * If no such attribute exists, initialize an attribute for a map, and then
    * create an entry in the map for the contextId if one is not already stored
    */
    protected void initializeMapArrayAttribute(String attrName, String contextId) {
        this.initializeMapAttribute(attrName);
        // If the attribute already holds something other than a Hashtable, this cast throws
        // ClassCastException.
        Hashtable theMap = (Hashtable)this.getAttribute(attrName);
        // An existing list for the contextId is kept; only a missing entry gets a new empty
        // Vector.
        if (theMap.get(contextId) == null) {
            Vector theList = new Vector();
            theMap.put(contextId, theList);
        }
    }

    /**
    * Create a structure to map a contextId String to a Vector of objects. Useful when 
    * a one-to-many mapping is needed.
    */
    public void addToMapArrayAttribute(String attrName, String contextId, Object theObject) {
        this.initializeMapArrayAttribute(attrName, contextId);
        Hashtable theMap = (Hashtable)this.getAttribute(attrName);
        Vector theList = (Vector)theMap.get(contextId);
        theList.add(theObject);
    }

    /**
    * Same concept as addToMapArrayAttribute with the delete functionality added
    */
    public void removeFromMapArrayAttribute(String attrName, String contextId, Object theObject) {
        Hashtable theMap = (Hashtable)this.getAttribute(attrName);
        if (theMap == null) {
            return;
        }
        Vector theList = (Vector)theMap.get(contextId);
        if (theList == null) {
            return;
        }
        // Drops only the first element equal to theObject. The contextId entry stays even when its
        // list becomes empty.
        theList.remove(theObject);
    }


    /**
    * Removes the entry for the contextId from the map attribute
    */
    public void removeFromMapAttribute(String attrName, String contextId) {
        Hashtable theMap = (Hashtable)this.getAttribute(attrName);
        if (theMap == null) {
            return;
        }
        theMap.remove(contextId);
    }

    /**
    * similar to addToMapArrayAttribute, but you're adding a single object to a map
    * (the map is itself an attribute on the model)
    */
     protected void putMapAttribute(String attrName, String contextId, Object theObject) {
        Hashtable theMap = (Hashtable)this.getAttribute(attrName);
        if (theMap == null) {
            this.initializeMapAttribute(attrName);
            theMap = (Hashtable)this.getAttribute(attrName);
        }
        theMap.put(contextId, theObject);
    }

    /**
    * Accessor method for getting something out of a map attribute (a map attached to the model)
    * null is returned if there is invalid input (no map or no contextId to find)
    */
    public Object getFromMapAttribute(String attrName, String contextId) {
        Hashtable theMap = (Hashtable)this.getAttribute(attrName);
        if (theMap == null) {
            return null;
        }
        // Checked after the lookup because a plain Hashtable throws NullPointerException on a null
        // key.
        if (contextId == null) {
            return null;
        }
        return theMap.get(contextId);
    }

    /**
    * Checks for the existence of the given object. Returns true if found, false otherwise. 
    * false is returned if there is invalid input (no map or no contextId to find)
    */
    public boolean hasMapAttribute(String attrName, String contextId) {
        Hashtable theMap = (Hashtable)this.getAttribute(attrName);
        if (theMap == null) {
            return false;
        }
        if (contextId == null) {
            return false;
        }
        return theMap.containsKey(contextId);
    }


    /**
    * Dynamic accessor for model properties. Returns the Object pointed to by the passed String. 
    * The pointer should be dot delimited by field name and supports accessors and attributes for multiple levels
    */
    public Object get(String fieldPath) {
        return this.get(fieldPath, null, null);
    }
    
    public Object get(String fieldPath, Object defaultValue) {
        return this.get(fieldPath, defaultValue, null);
    }

    /**
     * Walks a dot path through public no-argument getters. With "address.city", getAddress() is
     * called on this object and getCity() on its result. When a segment has no getter, it is
     * looked up as an attribute of the current target, which must then be a RootModel, or in
     * aContext's map when a context is given, and the walk goes on from there. So "extra.city"
     * with no getExtra() gives the attribute "city" of the model held in the attribute "extra". A
     * null value, a missing key and an empty path all yield defaultValue.
     */
    public Object get(String fieldPath, Object defaultValue, String aContext) {

        if (fieldPath == null) {
            return defaultValue;
        }
        Object result = null;
        Object target = this;
        StringTokenizer tk = new StringTokenizer(fieldPath, ".");
         while (tk.hasMoreTokens()) {
            String aField = tk.nextToken();
            Method theMethod = methodForFieldAccessor(target.getClass(), aField);
            if (theMethod == null) {
                if (!(target instanceof RootModel)) {
                    return defaultValue;
                }
                if (aContext == null) {
                    result = ((RootModel)target).getAttribute(aField);
                    } else {
                    result = ((RootModel)target).getContextAttribute(aField, aContext);
                    }
                if (result == null) {
                    return defaultValue;
                } else if (!tk.hasMoreTokens()) {
                    return result;
                }
                target = result;
                continue;
            }
            try {
                // Any exception from the getter, including one the getter throws itself, is logged
                // and turned into defaultValue rather than propagated.
                result = theMethod.invoke(target, this.emptyParams);
            } catch (Exception ex) {
                log.error(
                    "RootModel.get: dynamic method invocation failed for method "
                        + theMethod
                        + " of class "
                        + target.getClass()
                        + " for fieldPath "
                        + fieldPath,ex);
                return defaultValue;
            }
            // A getter returning null ends the walk with defaultValue even when segments remain.
            if (result == null) {
                return defaultValue;
            } else if (!tk.hasMoreTokens()) {
                // we're done - result found
                return result;
            } else {
                // set up for the next loop
                target = result;
            }
        }
        return defaultValue;
    }

    /** 
     * For getting method by fieldPath using java reflection. Note that the given
     * fieldPath does not have to be a "root" field path. It is just a String that
     * knows how its dynamic accessors derive their names. If you know that it is a 
     * root field path then the method will return you the method to access that field.
     */
    public Method methodForFieldAccessor(String aFieldPath) {
        return methodForFieldAccessor(this.getClass(), aFieldPath);
    }

    /**
     * Creates and returns a copy of this object. 
    */
    @Override
    public synchronized Object clone() throws CloneNotSupportedException {
        // super.clone copies field references, so until the next line the clone shares both tables
        // with this object. Replacing them first gives the clone its own tables; without that, the
        // adds below would write into the original.
        RootModel clone = (RootModel)super.clone();
        clone.clearAllAttributes();
        synchronized(this.attributes){
           // The table is new, but values are copied by reference, so a Vector or map attribute is
           // shared between original and clone. The adds go through the clone's own accessor
           // checks and can throw if a subclass turns those on.
           clone.addAttributes(this.attributes);
        }        
        synchronized(this.contextAttributes){
            Iterator it = this.contextAttributes.keySet().iterator();
            while (it.hasNext()){
                String cxt = (String)it.next();
                Map values = (Map)this.contextAttributes.get(cxt);
                // Each context map is copied into a fresh map of the clone, so later puts into one
                // do not show in the other. The values themselves are still shared.
                clone.addContextAttributes(values,cxt);
            }
        }
        return clone;
    }
    
    /**
    * Clear all of the attributes
    */
    public void clearAllAttributes() {
        // Replaces the tables rather than emptying them. A table obtained earlier from
        // getAttributes or getContextAttributes keeps its entries and no longer belongs to this
        // model.
        this.attributes = new HashtableNullValuesAllowed();
        this.contextAttributes = new HashtableNullValuesAllowed();    
    }
    
    /**
     * Clear all of the attributes for the given context. With map attribute values in the given
     * context that have submaps, the submap corresponding to the context is also cleared
     * 
     * @param aContext the context name which is used to determine which attributes to clear
     */
    public void clearAllContextAttributes (String aContext) {
        if (aContext == null){
            throw new IllegalArgumentException( "RootModel.addContextAttribute: no context provided");
        }
        this.contextAttributes.remove(aContext);
        // Besides dropping the context itself, every Hashtable-valued generic attribute loses its
        // entry keyed by the context name. A map attribute holding {"ctxA": [..], "ctxB": [..]}
        // keeps only "ctxB" after clearing "ctxA".
        if (this.attributes.values()!=null)
        for (Iterator i=this.attributes.values().iterator();i.hasNext();){
            Object value=i.next();
            if (value instanceof Hashtable){
                Hashtable theMap = (Hashtable)value;
                if (theMap.containsKey(aContext)){
                    theMap.remove(aContext);
                }
            }
        }
    }
    
    /** 
     * For getting method by fieldPath using java reflection. Note that the given
     * fieldPath does not have to be a "root" field path. It is just a String that
     * knows how its dynamic accessors derive their names. If you know that it is a 
     * root field path then the method will return you the method to access that field.
     */
    public static Method methodForFieldAccessor(Class aClass, String aFieldPath) {
        // Lookups are cached per class and per path string. Only successes are cached, so a path
        // with no getter repeats both reflective lookups on every call. getMethod finds only
        // public methods, inherited ones included.
        Method aMethod = methodFromCache(aClass,aFieldPath);
        if (aMethod != null){
            return aMethod;
        }
        
        //otherwise not got from cache - generate.
        try {
            String  methodName = methodNameForFieldAccessor(aFieldPath);
            aMethod = aClass.getMethod(methodName);
            if (aMethod != null){
                addToMethodCache(aClass,aMethod,aFieldPath);
            }
        }
        catch (NoSuchMethodException ex) {
            try {
                //This may happen with coded dynamic method paths
                aMethod = aClass.getMethod(aFieldPath);
                if (aMethod != null){
                    addToMethodCache(aClass,aMethod,aFieldPath);
                }
            }
            catch (NoSuchMethodException ex1) {             
                return null;
            }
        }
        return aMethod;
    }

    /** 
     * Converts a given JavaBean field name to the correct accessor method name.
     * @param aFieldName the JavaBean field name
     * 
     * @return the correct method name.
     */
    public static String methodNameForFieldAccessor(String aFieldName) {
        // "name" becomes "getName". Only the first character is upper-cased, so "URL" gives
        // "getURL". A null name gives an empty string, which matches no method. An empty name
        // throws StringIndexOutOfBoundsException from charAt.
        if (aFieldName == null) {
            return "";
        }
        char[] charArray = new char[1];
        charArray[0] = aFieldName.charAt(0);
        //uppercase first letter
        String methodName = "get" + (new String(charArray).toUpperCase()) + aFieldName.substring(1);
        return methodName;
    }
    
    /**
     * get methods from cache
     * @param aClass the class the method belongs to
     * @param methodName the field path the method was cached under
     * @return the cached method, or null if none is cached
     */
    
    private static Method methodFromCache(Class aClass, String methodName){
        // The inner key is the path the method was found under, not the method name. Paths "name"
        // and "getName" cache the same getter under two keys.
        Hashtable cacheForClass = (Hashtable)RootModel.methodCache.get(aClass);
        if (cacheForClass == null) {
            return null;
        }
        return (Method)cacheForClass.get(methodName);
    }
    
    /**
     * put methods into cache
     * @param aClass the class the method belongs to
     * @param aMethod the method to cache
     * @param aFieldName the field path to cache the method under
     */
    
    private static void addToMethodCache(Class aClass, Method aMethod, String aFieldName){
        Hashtable cacheForClass = (Hashtable)RootModel.methodCache.get(aClass);
        if (cacheForClass == null){
            cacheForClass = new Hashtable();
            methodCache.put(aClass,cacheForClass);
        }
        cacheForClass.put(aFieldName,aMethod);
     }

    /** 
     * For getting a specific "uniquely named" method using java reflection. The first
     * public method with the given name is returned, regardless of its argument types.
     * @param aClass the class to search through
     * @param methodName the name of the method to search for
     */
    public static Method methodWithUniqueName(Class aClass, String methodName) {
        if ((aClass == null)||(methodName == null)){
            return null;
        }
        Method[] methods = null;
        try {
            methods = aClass.getMethods();
        }
        catch (Exception ex) {
            log.error("RootModel.methodWithUniqueName: ",ex);
            return null;
        }
        // getMethods returns public methods, inherited ones included, in no particular order. With
        // overloads, which one comes back is not defined.
        for (int i = 0; i < methods.length; i++) {
            if (methods[i].getName().equals(methodName)) {
                return methods[i];
            }
        }
        // did not find the method by this name on the object - bail out
        log.error("RootModel.methodWithUniqueName: Class "+aClass.getName()+" - could not find method "+methodName);
        return null;
    }

}
