// Stand-in for the CommonJ Work Manager API (commonj.work), which no registry serves:
// only the members this project calls.
package commonj.work;

public interface Work extends Runnable
{
	boolean isDaemon();

	void release();
}
