// Stand-in for the CommonJ Work Manager API (commonj.work), which no registry serves:
// only the members this project calls.
package commonj.work;

public interface WorkItem extends Comparable
{
	Work getResult() throws WorkException;

	int getStatus();
}
