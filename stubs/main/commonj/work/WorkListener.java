// Stand-in for the CommonJ Work Manager API (commonj.work), which no registry serves:
// only the members this project calls.
package commonj.work;

public interface WorkListener
{
	void workAccepted(WorkEvent event);

	void workRejected(WorkEvent event);

	void workStarted(WorkEvent event);

	void workCompleted(WorkEvent event);
}
