/*
 * Abstract checked exception for discovery code that, besides the standard message and cause,
 * carries an id, an error message string, a list of message arguments and a list of stack-element
 * strings, each kept in its own field.
 */
package motive.utilities;

import java.util.ArrayList;
import java.util.List;

/**
 * Base exception class for any Discoverables.
 */
public abstract class DiscoverableException extends Exception
{
    public DiscoverableException()
    {
    }

    public DiscoverableException(final Throwable cause)
    {
        super(cause);
    }

    public DiscoverableException(final String msg)
    {
        super(msg);
    }

    public DiscoverableException(String id, String msg)
    {
        // The message constructor runs first, because a this(...) call must open a constructor;
        // the id is set afterwards.
        this(msg);
        setId(id);
    }

    public DiscoverableException(final String msg, final Throwable cause)
    {
        super(msg, cause);
    }

    public List getErrorMessageArguments()
    {
        return errorMessageArguments;
    }

    public void addErrorMessageArguments(String errorMessageArgument)
    {
        errorMessageArguments.add(errorMessageArgument);
    }

    public void setErrorMessageArguments(List errorArguments)
    {
        // Copies into a fresh list, so later changes to the caller's list do not reach this
        // exception.
        errorMessageArguments = new ArrayList();
        errorMessageArguments.addAll(errorArguments);
    }

    public List getStackTraceElements()
    {
        // Holds only strings added through addStackElement, apart from the Throwable's own stack
        // trace.
        return stackElements;
    }

    public void addStackElement(String s)
    {
        stackElements.add(s);
    }

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getErrorMessage()
    {
        // Kept apart from getMessage(); it stays null until set.
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage)
    {
        this.errorMessage = errorMessage;
    }

    private String id;
    protected String errorMessage;
    protected List errorMessageArguments = new ArrayList();
    protected List stackElements = new ArrayList();

}
