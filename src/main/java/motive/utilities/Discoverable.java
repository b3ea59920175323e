package motive.utilities;

import commonj.work.Work;
import commonj.work.WorkException;
import commonj.work.WorkManager;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import motive.logging.Log;
import motive.springframework.MotiveSpringBeanFactory;
import motive.utilities.process.IPrintStreamLineHandler;

/**
 * Base class for any class which is responsible for discovering elements of a
 * system.
 */
public abstract class Discoverable implements Work
{
    /**
     * Message of the runtime exception thrown when discovery has exceeded the
     * time limits given to it.
     */
    public static final String TIMEOUT_EXCEPTION = "TIMEOUT_EXCEPTION";

    /**
     * No action has been taken to discover this component.
     */
    public static final int STATE_NOT_STARTED = 0;
    /**
     * Discovery on this component is in progress.
     */
    public static final int STATE_RUNNING = 1;
    /**
     * Discovery on this component has been completed.
     */
    public static final int STATE_DISCOVERED = 2;
    /**
     * Discovery of this component failed.
     */
    public static final int STATE_FAILED = 4;
    /**
     * Discovery of this component was cancelled.
     */
    public static final int STATE_CANCELLED = 5;
    /**
     * Discovery of this component was skipped.
     */
    public static final int STATE_SKIPPED = 6;
    /**
     * Indicates an optional component is not present.
     */
    public static final int STATE_OPTIONAL_NOT_PRESENT = 7;
    /**
     * Indicates a component option was not selected.
     */
    public static final int STATE_OPTION_NOT_SELECTED = 8;
    /**
     * Indicates discovery on this component has timed out and been stopped.
     */
    public static final int STATE_TIMED_OUT = 9;


    /**
     * Constructor that takes the parent monitor and the contexts list.
     *
     * @param monitor the parent monitor
     * @param contexts list of application contexts.  Can be null if application contexts are not being used.
     */
    public Discoverable(Discoverable monitor, List contexts)
    {
        this.monitor = monitor;
        this.contexts = contexts;
        dependencies = new ArrayList();
        undiscoveredDependencies = new ArrayList();
        dependants = new ArrayList();
    }

    /**
     * Returns the discover status of this particular component being monitored.
     * Return value is determined from one of the STATE_* constants.
     *
     * @return the discover status
     */
    public synchronized int getState()
    {
        return state;
    }

    /**
     * Performs the common discovery steps for the discoverables controlled by
     * this monitor.  Discoverables whose dependencies have all been evaluated
     * are scheduled on the WorkManager, and doDiscover waits for the scheduled
     * work to return control to this monitor.  This repeats until no
     * undiscovered discoverables remain.
     *
     * @throws DiscoverableException
     */
    public void doDiscover() throws DiscoverableException
    {
        // A cycle must be rejected before scheduling. Two discoverables that wait on each other
        // never have all dependencies evaluated, so the undiscovered set would never empty and the
        // loop below would not end.
        if (hasCircularReferences())
        {
            String error = "circular dependency identified";
            log.error(error);
            throw new RuntimeException(error);
        }

        // The work manager is static and shared by every Discoverable. The first monitor that runs
        // without one fetches the "discoveryWorkManager" bean, and later instances reuse it.
        if (workManager == null)
        {
            log.warn("workManager has not been set, using default version");
            setWorkManager(MotiveSpringBeanFactory.getBeanFactory().getBean("discoveryWorkManager", WorkManager.class));
        }
        // Guards against offering the same discoverable to the work manager twice. Its state stays
        // STATE_NOT_STARTED until its run() begins, so the state check alone cannot catch a second
        // pass.
        HashSet started = new HashSet();
        Object syncObject = getMonitor();
        if(syncObject == null)
        {
            syncObject = this;
        }

        while (true)
        {
            // Failed entries and all their dependants are pruned first.
            // allDependenciesEvaluated treats a failed dependency as evaluated, so without this a
            // dependant of a failed component would be scheduled.
            pruneFailedDiscoverables();
            Collection undiscovered = getUndiscovered();
            debugDiscoverableCollection(undiscovered);

            // The loop ends only when every discoverable left in the map is in a final state.
            if (undiscovered.isEmpty())
            {
                break;
            }
            else
            {
                Collection unstarted = getUnstarted();
                if (debugging)
                {
                    debugDiscoverableCollection(unstarted);
                }
                Iterator it = unstarted.iterator();
                List workItems = new ArrayList();

                while (it.hasNext())
                {
                    Discoverable discoverable = (Discoverable)it.next();

                    // A discoverable is ready only when each dependency has reached a final state,
                    // it has not left STATE_NOT_STARTED and it was not scheduled earlier in this
                    // call.
                    if (discoverable.allDependenciesEvaluated() == true &&
                        discoverable.isDiscoveryStarted() == false &&
                        !started.contains(discoverable) )
                    {
                        try
                        {
                            if (debugging && workManager != null)
                            {
                                log.debug("starting discovery on: " + discoverable.getName());
                            }
                            printProcessingMessage(discoverable);
                            // This is recorded before schedule(), so a discoverable is offered at
                            // most once per doDiscover call, even when schedule throws
                            // WorkException. It then fails, so the loop does not wait on it.
                            started.add(discoverable);
                            Object workItem = workManager.schedule(discoverable);
                            // A null work item is not waited on.
                            if(workItem != null)
                            {
                                workItems.add(workItem);
                            }
                        }
                        catch (WorkException e)
                        {
                            log.error("Problem during discovery: " + e.getMessage());
                            discoverable.setState(STATE_FAILED);
                        }
                    }
                }
                if(!workItems.isEmpty())
                {
                    try
                    {
                        // When execution is untimed, waitForAll is given Long.MAX_VALUE instead of
                        // the remaining time.
                        long timeout = getExecutionSupervisor().getRemainingExecutionTime();
                        workManager.waitForAll(workItems, getExecutionSupervisor().isExecutionTimed() ? timeout : Long.MAX_VALUE);
                    }
                    catch (IllegalArgumentException e)
                    {
                        //Ignore
                    }
                    catch (InterruptedException e)
                    {
                        //Ignore
                    }
                }

                // Discovered entries whose dependencies are all evaluated leave the map, so the
                // next pass only sees work still outstanding.
                pruneDiscovered();

                if (getExecutionSupervisor().isExecutionTimed())
                {
                    if(!getExecutionSupervisor().canExecutionContinue())
                    {
                        if (log.isDebugEnabled())
                        {
                            log.debug("Ran out of time in discoverable.  Remaining time: " + getExecutionSupervisor().getRemainingExecutionTime());
                        }

                        setTimedOut();
                    }

                    // This also catches a timeout set elsewhere. A child's setTimedOut() walks up
                    // and marks this monitor, even when this monitor's own supervisor still has
                    // time.
                    if(isTimedOut())
                    {
                        if (log.isDebugEnabled())
                        {
                            log.debug("Found state to be TIMED_OUT - stopping processing");
                        }

                        // The message is TIMEOUT_EXCEPTION so callers can tell a timeout from
                        // other runtime failures. Because the exception is thrown, postDiscover is
                        // skipped.
                        throw new RuntimeException(TIMEOUT_EXCEPTION);
                    }

                    if (log.isDebugEnabled())
                    {
                        log.debug("Did not run out of time.  Remaining time: " + getExecutionSupervisor().getRemainingExecutionTime());
                    }
                }
            }
        }
    }

    /**
     * This method is responsible for performing work that has to be processed
     * after the children of this monitor have completed discovery.
     * Sub-Monitors should override this method and perform the necessary
     * discovery processing.  The default implementation of this method has no
     * logic.
     *
     * @throws DiscoverableException
     */
    public void postDiscover() throws DiscoverableException
    {
    }

    /**
     * Returns the name of this monitor.  This could return null if the monitor
     * does not have a name.
     *
     * @return name of this monitor
     */
    public String getName()
    {
        return name;
    }

    public Discoverable getMonitor()
    {
        return monitor;
    }

    /**
     * Matches the exact fully qualified class name, so subclasses do not match. The search starts
     * at the parent, never this object, and returns null when no ancestor matches.
     */
    public Discoverable getMonitorOfType(String discoverableClassName)
    {
        Discoverable returnMonitor = null;
        Discoverable monitor = getMonitor();
        while(monitor != null)
        {
            if(monitor.getClass().getName().equals(discoverableClassName))
            {
                returnMonitor = monitor;
                break;
            }
            Discoverable tempMonitor = monitor.getMonitor();
            if(tempMonitor == null)
            {
                break;
            }
            else
            {
                monitor = tempMonitor;
            }
        }
        return returnMonitor;
    }

    /**
     * A cycle is reported when a discoverable's dependant has that discoverable among its own
     * dependants, theirs included, so a ring of any length is found. It is logged from each of its
     * members, so a cycle between A and B yields two warnings.
     */
    public boolean hasCircularReferences()
    {
        if (tracing)
        {
            log.trace("checking for circular references");
        }
        boolean hasCircularReferences = false;
        Iterator iterator = discoverables.keySet().iterator();

        while (iterator.hasNext())
        {
            String discoverableId = (String)iterator.next();
            Discoverable discoverable =
                (Discoverable)discoverables.get(discoverableId);
            Collection dependancies = discoverable.getDependants();
            Iterator dependancyIterator = dependancies.iterator();

            while (dependancyIterator.hasNext())
            {
                Discoverable dependancy =
                    (Discoverable)dependancyIterator.next();
                Collection reverseDepends = allDependants(dependancy);
                Iterator reverseDependancyIterator =
                    reverseDepends.iterator();

                while (reverseDependancyIterator.hasNext())
                {
                    Discoverable reverseDiscoverable = (Discoverable)
                        reverseDependancyIterator.next();

                    if (reverseDiscoverable.getId().equals(discoverableId))
                    {
                        log.warn("circular reference between components " + discoverable.getName() +
                            " and " + dependancy.getName());
                        hasCircularReferences = true;
                    }
                }
            }
        }
        return hasCircularReferences;
    }

    /**
     * The dependants of node and all of theirs, each once, so the walk ends on a cycle too.
     */
    private static Collection allDependants(Discoverable node)
    {
        HashSet all = new HashSet();
        List pending = new ArrayList(node.getDependants());
        while (!pending.isEmpty())
        {
            Discoverable dependant = (Discoverable)pending.remove(pending.size() - 1);
            if (all.add(dependant))
            {
                pending.addAll(dependant.getDependants());
            }
        }
        return all;
    }

    public Discoverable getDiscoverable(String id)
    {
        return (Discoverable)discoverables.get(id);
    }

    /**
     * After this method, all dependants of failed discoverables are marked
     * as failed and removed from the list of discoverables to process.
     */
    public void pruneFailedDiscoverables()
    {
        if (tracing)
        {
            log.trace("pruning failed discoverables");
        }
        // Ids are collected first and removed after the scan, because removing from the Hashtable
        // while iterating its key set is not allowed.
        Vector pruneList = new Vector();
        Iterator iterator = discoverables.keySet().iterator();

        while (iterator.hasNext())
        {
            String discoverableId = (String)iterator.next();
            Discoverable discoverable = (Discoverable)discoverables.get(discoverableId);

            if (discoverable.getState() == STATE_FAILED)
            {
                // Dependants are marked failed through pruneNode, theirs as well, so none of them
                // is scheduled. The failed entry and its direct dependants are then removed from
                // this map.
                Collection dependancies = discoverable.getDependants();
                Iterator dependancyIterator = dependancies.iterator();

                while (dependancyIterator.hasNext())
                {
                    Discoverable dependancy = (Discoverable)dependancyIterator.next();
                    printPruneDependancyMessage(dependancy.getName(), discoverable.getName());
                    pruneNode(dependancy);
                    pruneList.add(dependancy.getId());
                }
                pruneList.add(discoverableId);
            }
        }
        pruneDiscoverable(pruneList);
    }

    /**
     * Returns true if the discovery of this class has reached a final state
     * (discovered, failed, cancelled, skipped, optional not present or timed out).
     *
     * @return true if discovery is done
     */
    public boolean isDiscoveryComplete()
    {
        // STATE_NOT_STARTED, STATE_RUNNING and STATE_OPTION_NOT_SELECTED do not count as complete.
        // A discoverable in any of them keeps doDiscover looping.
        int state = getState();
        if ((state == STATE_DISCOVERED) ||
            (state == STATE_FAILED) ||
            (state == STATE_CANCELLED)  ||
            (state == STATE_SKIPPED) ||
            (state == STATE_OPTIONAL_NOT_PRESENT) ||
            (state == STATE_TIMED_OUT))
        {
            return true;
        }

        return false;
    }

    /**
     * Returns true if the discovery was successful.
     *
     * @return true if discover was successful
     */
    public boolean isDiscovered()
    {
        if (getState() == STATE_DISCOVERED)
        {
            return true;
        }

        return false;
    }

    /**
     * This method will return true if discovery for this component was
     * cancelled.
     *
     * @return true if discovery was cancelled
     */
    public boolean isCancelled()
    {
        if (getState() == STATE_CANCELLED)
        {
            return true;
        }
        return false;
    }

    /**
     * This method will return true if discovery for this component was
     * skipped.
     *
     * @return true if discovery for this component was
     * skipped.
     */
    public boolean isSkipped()
    {
        if (getState() == STATE_SKIPPED)
        {
            return true;
        }

        return false;
    }

    /**
     * Returns true if the discovery process failed.
     *
     * @return true if the discovery process failed
     */
    public boolean isFailed()
    {
        if (getState() == STATE_FAILED)
        {
            return true;
        }
        return false;
    }

    /**
     * Returns true if the discovery on this particular component has timed out
     * and has been stopped.
     * @return true if the discovery on this particular component has timed out
     * and has been stopped.
     */
    public boolean isTimedOut() {
        return getState() == STATE_TIMED_OUT;
    }

    public String getId()
    {
        return id;
    }

    /**
     * commonj entry point, called on a work-manager thread. It does nothing if discovery has
     * already started.
     */
    public void run()
    {
        try
        {
            if (!isDiscoveryStarted())
            {
                if (debugging)
                {
                    if (getName() != null)
                    {
                        log.debug("starting discovery on: " + getName());
                    }

                    if (getName() == null)
                    {
                        log.debug("starting discovery on a: " + getClass().getName());
                    }
                }

                discover();
            }
        }
        catch (Throwable t)
        {
            // Any Throwable, including the TIMEOUT_EXCEPTION runtime exception, ends here as
            // STATE_FAILED. setState is used rather than setFailed, so dependants are not notified
            // from this path.
            setState(STATE_FAILED);
        }

        // A monitor is required. Synchronizing on a null monitor throws NullPointerException.
        synchronized (monitor)
        {
            monitor.notify();
        }
    }

    /**
     * Returns a new Vector snapshot. Later changes to the map or to states do not alter it.
     */
    public Collection getDiscoverablesInState(int state)
    {
        Vector v = new Vector();
        Iterator it = discoverables.entrySet().iterator();

        while (it.hasNext())
        {
            Map.Entry entry = (Map.Entry)it.next();
            Discoverable discoverable = (Discoverable)entry.getValue();

            if (discoverable.getState() == state)
            {
                v.add(discoverable);
            }
        }

        return v;
    }

    public abstract void printProcessingMessage();

    public abstract void printProcessingMessage(Discoverable disc);

    /**
     * Text comes from the UtilitiesStrings bundle in the default locale. Values without a constant
     * log a warning and use STATE_UNRECOGNIZED.
     */
    public static String getStateString(int state)
    {
        String stateString = "undefined";
        Locale locale = Locale.getDefault();
        String bundle = UTILITIES_BUNDLE;

        switch(state)
        {
            case STATE_NOT_STARTED:
                stateString = I18NResourceUtil.getLocalizedString("STATE_NOT_STARTED", bundle, locale);
                break;
            case STATE_RUNNING:
                stateString = I18NResourceUtil.getLocalizedString("STATE_RUNNING", bundle, locale);
                break;
            case STATE_DISCOVERED:
                stateString = I18NResourceUtil.getLocalizedString("STATE_DISCOVERED", bundle, locale);
                break;
            case STATE_FAILED:
                stateString = I18NResourceUtil.getLocalizedString("STATE_FAILED", bundle, locale);
                break;
            case STATE_CANCELLED:
                stateString = I18NResourceUtil.getLocalizedString("STATE_CANCELLED", bundle, locale);
                break;
            case STATE_SKIPPED:
                stateString = I18NResourceUtil.getLocalizedString("STATE_SKIPPED", bundle, locale);
                break;
            case STATE_OPTIONAL_NOT_PRESENT:
                stateString = I18NResourceUtil.getLocalizedString("STATE_OPTIONAL_NOT_PRESENT", bundle, locale);
                break;
            case STATE_OPTION_NOT_SELECTED:
                stateString = I18NResourceUtil.getLocalizedString("STATE_OPTION_NOT_SELECTED", bundle, locale);
                break;
            case STATE_TIMED_OUT:
                stateString = I18NResourceUtil.getLocalizedString("STATE_TIMED_OUT", bundle, locale);
                break;
            default:
                log.warn("Unrecognized discovery state value: " + state);
                stateString = I18NResourceUtil.getLocalizedString("STATE_UNRECOGNIZED", bundle, locale);
                break;
        }

        return stateString;
    }

    public List getContexts()
    {
        return contexts;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public Hashtable getDiscoverables()
    {
        return discoverables;
    }

    public IPrintStreamLineHandler getErrorStream()
    {
        return errorStream;
    }

    public void setErrorStream(IPrintStreamLineHandler errorStream)
    {
        // A null stream is ignored and the current handler is kept.
        if (errorStream != null)
        {
            this.errorStream = errorStream;
        }
        else
        {
            if (debugging)
            {
                log.debug("attempted to set errorStream to null");
            }
        }
    }

    public IPrintStreamLineHandler getOutStream()
    {
        return outStream;
    }

    public void setOutStream(IPrintStreamLineHandler outStream)
    {
        // A null stream is ignored and the current handler is kept.
        if (outStream != null)
        {
            this.outStream = outStream;
        }
        else
        {
            if (debugging)
            {
                log.debug("Attempted to set outStream to null");
            }
        }
    }

    /**
     * This version only logs a warning.
     */
    public void release()
    {
        log.warn("release() called on " + getName() + " but discovery has not completed.");
    }

    /**
     * Cancels this monitor and every discoverable still in its map. Entries already pruned are not
     * touched, and completed ones are overwritten with STATE_CANCELLED.
     */
    public void cancel()
    {
        setCancelled();
        Iterator iterator = discoverables.keySet().iterator();

        while (iterator.hasNext())
        {
            String discoverableId = (String)iterator.next();
            Discoverable discoverable = (Discoverable)discoverables.get(discoverableId);
            if (log.isWarnEnabled())
            {
                log.warn("canceling discovery of " + discoverable.getName());
            }
            discoverable.setCancelled();
        }
    }

    /**
     * In commonj, false tells the work manager this work is not long-lived.
     */
    public boolean isDaemon()
    {
        return false;
    }

    public abstract ExecutionSupervisor getExecutionSupervisor();

    public static synchronized WorkManager getWorkManager()
    {
        return workManager;
    }

    private static Log log = Log.getLog(Discoverable.class);
    /**
     * Log levels are read once at class load. Changing the level later does not change these
     * flags.
     */
    private static boolean debugging = log.isDebugEnabled();
    private static boolean tracing = log.isTraceEnabled();
    private static String UTILITIES_BUNDLE = "motive.utilities.UtilitiesStrings";
    private String id = null;
    private String name = null;
    private int state = STATE_NOT_STARTED;
    private Discoverable monitor = null;
    private List contexts = null;
    private Hashtable discoverables = new Hashtable();
    private Hashtable dependencyMap = new Hashtable();
    private Collection dependencies;
    private Collection undiscoveredDependencies;
    private Collection dependants;
    private static WorkManager workManager = null;
    private static int waitInterval = 200;
    private IPrintStreamLineHandler outStream = null;
    private IPrintStreamLineHandler errorStream = null;

    /**
     * setRunning must come first. It moves the state off STATE_NOT_STARTED so run() and the
     * parent's scheduler treat this as started, and postDiscover runs only after the children
     * finish.
     */
    protected void discover() throws DiscoverableException
    {
        setRunning();
        preDiscover();
        doDiscover();
        postDiscover();
    }

    protected void setRunning()
    {
        setState(STATE_RUNNING);
    }

    protected void preDiscover() throws DiscoverableException
    {
    }

    protected void runDiscoverable(Discoverable discoverable) throws WorkException
    {
        if (debugging)
        {
            log.debug("starting run on " + discoverable.getName());
        }
        workManager.schedule(discoverable);
    }

    protected Collection getDependencies()
    {
        return dependencies;
    }

    protected Collection getUndiscoveredDependencies()
    {
        return undiscoveredDependencies;
    }

    protected Collection getDependants()
    {
        return dependants;
    }

    protected Collection<Discoverable> getUndiscovered()
    {
        Vector v = new Vector();
        Iterator it = discoverables.entrySet().iterator();

        while (it.hasNext())
        {
            Map.Entry entry = (Map.Entry)it.next();
            Discoverable discoverable = (Discoverable)entry.getValue();

            if (discoverable.isDiscoveryComplete() == false)
            {
                v.add(discoverable);
            }
        }

        return v;
    }

    protected Collection getUnstarted()
    {
        return getDiscoverablesInState(STATE_NOT_STARTED);
    }

    protected void pruneNode(Discoverable node)
    {
        pruneNode(node, STATE_FAILED);
    }

    /**
     * Depth first: dependants get pruneState before the node itself. The dependant graph must be
     * acyclic, or the recursion never ends.
     */
    protected void pruneNode(Discoverable node, int pruneState)
    {
        if (debugging)
        {
            log.debug("pruning discoverable: " + node.getName());
        }
        Iterator iterator = node.dependants.iterator();

        while (iterator.hasNext())
        {
            Discoverable subNode = (Discoverable)iterator.next();
            pruneNode(subNode, pruneState);
        }

        node.setState(pruneState);
    }

    protected void setDiscovered()
    {
        setDiscovered(false);
    }

    /**
     * Passing true records STATE_FAILED instead of STATE_DISCOVERED.
     */
    protected void setDiscovered(boolean hasErrors)
    {
        int state = (hasErrors == false)
            ? STATE_DISCOVERED
            : STATE_FAILED;

        if (debugging)
        {
            String s = (hasErrors == false)
                ? "complete"
                : "failed";
            log.debug("discoverable " + getName() + " is: " + s);
        }

        setState(state);
        notifyDependants();
    }

    protected void setFailed()
    {
        setState(STATE_FAILED);
        notifyDependants();
    }

    protected void setCancelled()
    {
        setState(STATE_CANCELLED);
        notifyDependants();
    }

    /**
     * This method is responsible for setting the state of this component to
     * STATE_TIMED_OUT and will also go up the monitor chain and set the state
     * of all monitors to be STATE_TIMED_OUT.  It will also recursively go down
     * to all dependants and set their state to STATE_TIMED_OUT
     */
    public void setTimedOut()
    {
        // Set yourself to TIMED OUT
        setState(STATE_TIMED_OUT);

        // Set your monitor to TIMED OUT
        if(getMonitor() != null)
        {
            getMonitor().setTimedOut();
        }

        // Set all your dependants to TIMED OUT
        Iterator it = getDependants().iterator();
        while(it.hasNext())
        {
            Discoverable discoverable = (Discoverable) it.next();
            discoverable.setTimedOut();
        }

        notifyDependants();
    }

    /**
     * An empty dependency list counts as evaluated. Any final state, including failure, counts as
     * evaluated, and the scan stops at the first dependency still pending.
     */
    public boolean allDependenciesEvaluated()
    {
        boolean allDependenciesEvaluated = true;
        Iterator iterator = dependencies.iterator();

        while (iterator.hasNext())
        {
            Discoverable discoverable = (Discoverable)iterator.next();
            if (discoverable.isDiscoveryComplete())
            {
                continue;
            }
            else
            {
                if(log.isDebugEnabled())
                {
                    log.debug("Discoverable: " + getName()+":"+getId() + " waiting on: " + discoverable.getName()+":"+discoverable.getId());
                }
                allDependenciesEvaluated = false;
                break;
            }
        }
        return allDependenciesEvaluated;
    }

    /**
     * addDependency and addDependant call each other. The contains checks stop the recursion after
     * one round trip. For example, a.addDependency(b) adds b to a's dependencies, then
     * b.addDependant(a) adds a to b's dependants and returns.
     */
    protected void addDependency(Discoverable dependency)
    {
        // Linking an already linked dependency again is ignored, so neither list holds it twice.
        if (dependencies.contains(dependency))
        {
            return;
        }
        dependencies.add(dependency);

        // undiscoveredDependencies holds only dependencies not yet complete when linked.
        // notifyDependants removes each one as it finishes.
        if (!dependency.isDiscoveryComplete())
        {
            undiscoveredDependencies.add(dependency);
        }

        if (!dependency.getDependants().contains(this))
        {
            dependency.addDependant(this);
        }
    }

    protected void addDependant(Discoverable dependant)
    {
        dependants.add(dependant);

        if (!dependant.getDependencies().contains(this))
        {
            dependant.addDependency(this);
        }
    }

    protected void dependencyEvaluated(Discoverable dependency)
    {
        undiscoveredDependencies.remove(dependency);
    }

    protected boolean isDiscoveryStarted()
    {
        if (getState() == STATE_NOT_STARTED)
        {
            return false;
        }

        return true;
    }

    protected void pruneDiscovered()
    {
        if (tracing)
        {
            log.trace("pruning discovered");
        }
        Vector pruneList = new Vector();
        Iterator iterator = discoverables.keySet().iterator();

        while (iterator.hasNext())
        {
            String discoverableId = (String)iterator.next();
            Discoverable discoverable = (Discoverable)discoverables.get(discoverableId);

            if (discoverable.isDiscovered() && discoverable.allDependenciesEvaluated())
            {
                pruneList.add(discoverableId);
            }
        }

        pruneDiscoverable(pruneList);
    }

    protected void setName(String name)
    {
        this.name = name;
    }

    protected void printPruneDependancyMessage(String dependancy, String dependent)
    {
        String message = "{0} cannot be discovered due to failure of {1}";
        Object[] args = {dependancy, dependent};

        log.warn(MessageFormat.format(message, args));
    }

    /**
     * Synchronized together with getState, so state written on a work-manager thread is seen by
     * the monitor thread.
     */
    protected synchronized void setState(int state)
    {
        if (debugging)
        {
            log.debug("Setting state of :" + getName() + " to " + state);
        }
        this.state = state;
    }

    protected void notifyDependants()
    {
        Iterator iterator = dependants.iterator();

        while (iterator.hasNext())
        {
            Discoverable discoverable = (Discoverable)iterator.next();
            discoverable.dependencyEvaluated(this);
        }
    }

    /**
     * Turns the id map built by addDependency(String, String) into object links. Every id must
     * still be registered in this monitor, otherwise getDiscoverable returns null and linking
     * throws NullPointerException.
     */
    protected void createDependencyGraph()
    {
        if (debugging)
        {
            log.debug("creating dependency graph for " + getName());
        }

        Iterator iterator = dependencyMap.entrySet().iterator();

        while (iterator.hasNext())
        {
            Map.Entry entry = (Map.Entry)iterator.next();
            Collection dependencies = (Collection)entry.getValue();
            String dependantKey = (String)entry.getKey();
            Discoverable dependant = getDiscoverable(dependantKey);

            if (dependencies != null && dependencies.size() > 0)
            {
                Iterator dependencyIterator = dependencies.iterator();

                while (dependencyIterator.hasNext())
                {
                    String dependencyID = (String)dependencyIterator.next();

                    if (debugging)
                    {
                        log.debug("\tadding dependency: " + entry.getKey() + " -> " + dependencyID);
                    }

                    Discoverable dependency = getDiscoverable(dependencyID);
                    dependency.addDependant(dependant);
                    dependant.addDependency(dependency);
                }
            }
        }
    }

    protected void setContexts(List contexts)
    {
        this.contexts = contexts;
    }

    public static void setWorkManager(WorkManager workManager)
    {
        Discoverable.workManager = workManager;
    }

    public static int getWaitInterval()
    {
        return waitInterval;
    }

    public static void setWaitInterval(int waitInterval)
    {
        Discoverable.waitInterval = waitInterval;
    }

    /**
     * Keyed by getId(). An equal id replaces the earlier entry, and Hashtable rejects a null id
     * with NullPointerException.
     */
    protected void addDiscoverable(Discoverable discoverable)
    {
        discoverables.put(discoverable.getId(), discoverable);
    }

    /**
     * Only records ids. Object links are made later by createDependencyGraph. Unknown ids are
     * silently ignored, and a self-dependency is logged and dropped.
     */
    protected void addDependency(String dependantId, String dependentId)
    {
        Discoverable dependant = getDiscoverable(dependantId);
        Discoverable dependent = getDiscoverable(dependentId);

        if (dependent != null && dependant != null)
        {
            if (dependent == dependant)
            {
                log.error("dependent and dependant are the same: dependent: " + dependent + "(" + dependentId + ") dependant: " +
                    dependant + "(" + dependantId + ")");

                return;
            }

            if (debugging)
            {
                log.debug("adding dependency: " + dependent.getName() + "-->" + dependant.getName());
            }

            // Duplicates are skipped. Calling addDependency("x", "y") twice leaves {"x": ["y"]}.
            if (dependencyMap.containsKey(dependantId))
            {
                Collection dependencies = (Collection)dependencyMap.get(dependantId);
                Iterator it = dependencies.iterator();
                boolean addIt = true;

                while (it.hasNext())
                {
                    String anId = (String)it.next();

                    if (anId.equals(dependentId))
                    {
                        addIt = false;

                        break;
                    }
                }

                if (addIt)
                {
                    dependencies.add(dependentId);
                }

                return;
            }

            Vector dependencies = new Vector();
            dependencies.add(dependentId);
            dependencyMap.put(dependantId, dependencies);

            return;
        }
    }

    protected void setOptionalNotPresent()
    {
        setState(STATE_OPTIONAL_NOT_PRESENT);
        notifyDependants();
    }

    /**
     * With cascade set, every dependant is skipped recursively, and each one notifies its own
     * dependants.
     */
    protected void setSkipped(boolean cascade)
    {
        setState(STATE_SKIPPED);
        notifyDependants();

        if (cascade)
        {
            Iterator it = getDependants().iterator();

            while (it.hasNext())
            {
                Discoverable discoverable = (Discoverable)it.next();
                discoverable.setSkipped(cascade);
            }
        }
    }

    /**
     * Unlike setSkipped(boolean), this does not notify dependants.
     */
    protected void setSkipped()
    {
        setState(STATE_SKIPPED);
    }

    protected void setMonitor(Discoverable monitor)
    {
        this.monitor = monitor;
    }

    protected Hashtable getDependencyMap()
    {
        return dependencyMap;
    }

    private void debugDiscoverableCollection(Collection discoverable)
    {
        if (debugging)
        {
            Iterator it = discoverable.iterator();
            while (it.hasNext())
            {
                Discoverable unDiscovered = (Discoverable) it.next();
                log.debug("discoverable: " + unDiscovered.getName() + " : " + unDiscovered.getId());
            }
        }
    }

    private void pruneDiscoverable(Collection pruneList)
    {
        Iterator it = pruneList.iterator();

        while (it.hasNext())
        {
            pruneDiscoverable((String)it.next());
        }
    }

    /**
     * A key already removed is ignored, so one id may appear in a prune list more than once.
     */
    private synchronized void pruneDiscoverable(String discoverableKey)
    {
        Discoverable discoverable = (Discoverable)discoverables.get(discoverableKey);

        if (discoverable != null)
        {
            if (debugging)
            {
                log.debug("pruning " + discoverable.getName());
            }

            discoverables.remove(discoverableKey);
        }
    }
}
