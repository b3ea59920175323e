/*
 * Rewrites script source before execution, with or without a list of context objects.
 */
package motive.utilities.javascript;

import java.util.List;

public interface IJavaScriptTransformer
{
	public String transformScript(String originalScript);

	public String transformScript(String originalScript, List contextList);
}
