/*
 * Contract to register and unregister processes for failover updates, to stop updating, and to be
 * given its load balancer.
 */
package obvatia.loadbalancer;

/**
 * Keeps the failover records of the processes this server runs up to date.
 */
public interface IUpdateFailoverProcess {

	void addService(IPlantProcess pp);

	void removeService(IPlantProcess pp);

	void stopUpdate();

	void setLoadBalancer(ILoadBalancerAppServer loadBalancer);
}
