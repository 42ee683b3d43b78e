/*
 * Minimal process contract: only the id, by which processes are started, killed and monitored.
 */
package obvatia.loadbalancer;

/**
 * A plant process as the load balancer starts, monitors and kills it: by its id.
 */
public interface IPlantProcess {

	long getID();
}
