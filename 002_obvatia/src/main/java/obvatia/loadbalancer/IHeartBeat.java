/*
 * Read-only contract: a heartbeat exposes only getters, so its implementing class fills it.
 */
package obvatia.loadbalancer;

/**
 * What one application server tells another: which server, and its status.
 */
public interface IHeartBeat {

	IApplicationServer getAppServer();

	HeartBeatStatus getStatus();
}
