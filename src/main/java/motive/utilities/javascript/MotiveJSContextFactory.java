/*
 * Rhino context factory that creates supervised contexts, aborts scripts whose supervisor refuses
 * continuation, and chooses the E4X XML implementation.
 */
package motive.utilities.javascript;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextFactory;
import org.mozilla.javascript.xml.XMLLib;

public class MotiveJSContextFactory extends ContextFactory
{
	String userEnteredE4xFactory = null;

	public MotiveJSContextFactory()
	{
		super();

		String e4xFactory =
			System.getProperty(
				"MotiveJSContextFactory.e4xImplementationFactory");
		// An empty property value is ignored, leaving the built-in choice below.
		if (e4xFactory != null && e4xFactory.length() > 0)
			userEnteredE4xFactory = e4xFactory;
	}

	protected Context makeContext()
	{
		MotiveJSContext cx = new MotiveJSContext(this);
		// Rhino calls observeInstructionCount after about every 1000 counted instructions, which
		// sets how often the supervisor is checked.
		cx.setInstructionObserverThreshold(1000);
		return cx;
	}

	protected void observeInstructionCount(Context cx, int instructionCount)
	{
		MotiveJSContext mcx = (MotiveJSContext) cx;
		if (mcx.getExecutionSupervisor().canExecutionContinue() == false) //Terminate script ASAP
			throw new JSContextTimeoutException();
	}

	protected XMLLib.Factory getE4xImplementationFactory()
	{
		if (userEnteredE4xFactory != null)
			return XMLLib.Factory.create(userEnteredE4xFactory);

		XMLLib.Factory result = null;
		// Tries the xmlbeans-based implementation next and falls back to Rhino's default factory
		// when create returns null.
		result =
			XMLLib.Factory.create("org.mozilla.javascript.xml.impl.xmlbeans.XMLLibImpl");
		if (result == null)
			result = super.getE4xImplementationFactory();
		return result;
	}
}
