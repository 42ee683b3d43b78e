/*
 * Adds a settable stop flag and a shared monitor object to the stoppable loop contract.
 */
package obvatia.loadbalancer;

/**
 * The master's failover update loop: its stop flag and the monitor it waits on between rounds.
 */
public interface IUpdateFailoverMaster extends IStoppableThread {

	void setShouldStop(boolean shouldStop);

	Object getMonitor();
}
