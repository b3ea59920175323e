package motive.utilities.javascript;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import motive.logging.Log;

/**
 * Wraps a script in a function and assigns the function's value to a result variable, adding a
 * return when the text has none.
 */
public class JavaScriptTransformer implements IJavaScriptTransformer
{
	private static Log log = Log.getLog(JavaScriptTransformer.class);
	private static boolean debugging = log.isDebugEnabled();

	public String transformScript(String originalScript)
	{
		return transformScript(originalScript, null);
	}

	public String transformScript(String originalScript, List contextList)
	{
		String transformedScript =
			processReturnStatement(originalScript, JavaScriptImpl.scriptReturnVariable);
			
		if(debugging)
			log.debug("originalScript:\n" + originalScript + "\ntransformedScript\n:" + transformedScript);
			
		return transformedScript;
	}

	protected static final Log log_ = Log.getLog(JavaScriptTransformer.class);
	protected static final boolean debugging_ = log_.isDebugEnabled();

	/**
	 * Example: "a + b" becomes "function generatedFunction() \n{return a + b ; ;\n
	 * }\nmotvInstrRetVal = generatedFunction();". The closing brace stands on its own line, so a
	 * trailing // comment cannot swallow it.
	 */
	public String processReturnStatement(String p_command, String aReturnValueVar)
	{
		if (debugging_)
		{
			log_.debug(this.getClass().getName()
				+ ".processReturnStatement("
				+ p_command
				+ ","
				+ aReturnValueVar
				+ ")");
		}

		//need to strip out comments without remove the end-of-line, ideally
		String tmpScript = removeCommentsFromScript(p_command);
		
		StringBuffer transformedScript = new StringBuffer();
		
		//now wrap the program in a function.
		transformedScript.append("function generatedFunction() \n{");
		//now force a return statement in the code.
		String returnScript = forceReturn(tmpScript);

		transformedScript.append(returnScript);

		//end the function
		transformedScript.append(";\n}");
		//now execute the function at the end, return it's value to the variable
		transformedScript.append("\n"+aReturnValueVar+" = generatedFunction();");
		
		return transformedScript.toString();
	}

	/**
	 * Appends JS that fills a LinkedHashMap named parametersMap, one put per non-null key. For
	 * example, key x gives parametersMap.put("x", ecosystem_var_x);. Keys must be Strings or the
	 * cast fails. They are inserted unescaped.
	 */
	public void getMethodParametersForComplexScript(
		Map aMethodParametersMap,
		String aMethodName,
		StringBuffer sb)
	{
		if (debugging_)
		{
			log_.debug(
				"ScriptResolver.getMethodParametersForComplexScript("
					+ aMethodParametersMap
					+ ","
					+ aMethodName
					+ ","
					+ sb
					+ ")");
		}
		sb.append(" var parametersMap = new java.util.LinkedHashMap(); ");
		if (aMethodParametersMap != null)
		{
			Iterator it = aMethodParametersMap.keySet().iterator();
			while (it.hasNext())
			{
				String parameterName = (String) it.next();
				if (parameterName != null)
				{
					sb.append("\nparametersMap.put(\"");
					sb.append(parameterName);
					sb.append("\", ");
					sb.append("ecosystem_var_");
					sb.append(parameterName);
					sb.append("); ");
				}
			}
		}
	}

	/**
	 * Scans the concatenated text for quotes from left to right. Returns true when a ' or " is
	 * still open at the end. A quote of the other kind inside an open string is ignored, and
	 * backslashes are not treated as escapes. For example, "a 'b" gives true.
	 */
	public boolean isInsideAQuotedString(String aTmpString, String aScript)
	{
		if (debugging_)
		{
			log_.debug("ScriptResolver.isInsideAQuotedString(" + aTmpString + "," + aScript + ")");
		}
		boolean unmatchedSingleQuote = false;
		boolean unmatchedDoubleQuote = false;
		StringBuffer tmpBuffer = new StringBuffer(aTmpString);
		tmpBuffer.append(aScript);

		String script = tmpBuffer.toString();

		int index = -1;
		int beginIndex = 0;

		//Find all first occurrences of matches
		while (beginIndex < script.length())
		{
			// Takes whichever of the next " or ' comes first.
			index = script.indexOf('\"', beginIndex);

			if (index == -1)
			{
				index = script.indexOf('\'', beginIndex);
			}
			else
			{
				if (script.indexOf('\'', beginIndex) != -1
					&& script.indexOf('\'', beginIndex) < index)
				{
					index = script.indexOf('\'', beginIndex);
				}
			}

			if (index != -1)
			{
				if (unmatchedSingleQuote)
				{
					if (script.charAt(index) == '\'')
					{
						//close the unmatched single quote
						unmatchedSingleQuote = false;
					}
				}
				else if (unmatchedDoubleQuote)
				{
					if (script.charAt(index) == '\"')
					{
						//close the unmatched double quote
						unmatchedDoubleQuote = false;
					}
				}
				else
				{
					//we're not in a quoted string.  Open one if we find some
					if (script.charAt(index) == '\'')
					{
						unmatchedSingleQuote = true;
					}
					if (script.charAt(index) == '\"')
					{
						unmatchedDoubleQuote = true;
					}
				}
				beginIndex = index + 1;

			}
			else
			{
				//Do not retry if not found - beginIndex has
				//moved beyond the end of the string
				//break out of while loop
				beginIndex = script.length();
			}

		}

		// At the end, the line has both quotes closed, so we're not
		// within a quoted string, or there is one open, and we are within a quoted string
		if (debugging_)
		{
			log_.debug("isInsideAQuotedString() returns: "
					+ (unmatchedSingleQuote || unmatchedDoubleQuote));
		}
		return unmatchedSingleQuote || unmatchedDoubleQuote;
	}

	public String removeCommentsFromScript(String sourceScript)
	{
		String uncommentedScript = CCommentPattern.matcher(sourceScript).replaceAll("");
		uncommentedScript = CPPCommentPattern.matcher(uncommentedScript).replaceAll("");
		
		if(debugging)
			log.debug("sourceScript:\n" + sourceScript + "\nuncommentedScript:\n" + uncommentedScript);
		
		return uncommentedScript;
	}

	/**
	 * Only applies when "return" appears nowhere in the text, including inside identifiers or
	 * strings. Blank lines are dropped first because a line break right after return would end the
	 * statement and yield undefined.
	 */
	private String forceReturn(String p_command)
	{
		String transformedScript = p_command;

		if (p_command.indexOf("return") < 0)
		{
			//Try to add return so that we get a result
			//however, middle empty lines, lines with all spaces or tabs might have been left there.
			transformedScript = emptyLine.matcher(p_command).replaceAll("");
			transformedScript = "return "+transformedScript + " ; ";
		}
		return transformedScript;
	}
	private static Pattern patternReturn = Pattern.compile("return");

	// block comments: /* ... */
	private static Pattern CCommentPattern =
		Pattern.compile(
		"/\\*[\\S\\s]*?\\*/"
		);

	/**
	 * Matches a whitespace-only line together with its newline. A last line without a newline is
	 * not matched.
	 */
	private static Pattern emptyLine =
		Pattern.compile("^\\s*$\\n", Pattern.MULTILINE);

	// lines holding only a // comment
	private static Pattern CPPCommentPattern =
		Pattern.compile("^[\\s]*//.*$", Pattern.MULTILINE);

}
