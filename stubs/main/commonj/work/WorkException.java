// Stand-in for the CommonJ Work Manager API (commonj.work), which no registry serves:
// only the members this project calls.
package commonj.work;

public class WorkException extends Exception
{
	public WorkException(Throwable cause)
	{
		super(cause);
	}
}
