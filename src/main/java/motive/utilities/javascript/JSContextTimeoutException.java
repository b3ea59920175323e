/*
 * Unchecked exception MotiveJSContextFactory throws to abort a script once its supervisor refuses
 * continuation.
 */
package motive.utilities.javascript;

public class JSContextTimeoutException extends RuntimeException
{
	private static final long serialVersionUID = 130943899771112013L;
}
