// Stand-in for the CommonJ Work Manager API (commonj.work), which no registry serves:
// only the members this project calls.
package commonj.work;

import java.util.Collection;

public interface WorkManager
{
	WorkItem schedule(Work work) throws WorkException, IllegalArgumentException;

	WorkItem schedule(Work work, WorkListener listener) throws WorkException, IllegalArgumentException;

	boolean waitForAll(Collection workItems, long timeout) throws InterruptedException, IllegalArgumentException;

	Collection waitForAny(Collection workItems, long timeout) throws InterruptedException, IllegalArgumentException;
}
