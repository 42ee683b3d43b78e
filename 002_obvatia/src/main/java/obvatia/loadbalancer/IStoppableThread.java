/*
 * The single query a loop polls to learn that it should end.
 */
package obvatia.loadbalancer;

/**
 * A loop that checks between its steps whether it was asked to stop.
 */
public interface IStoppableThread {

	boolean isShouldStop();
}
