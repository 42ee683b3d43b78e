/*
 * Names the collections that are cached for each source object during an invoice run.
 */
package obvatia.bl.invgen;

/**
 * The collections that an invoice generator gathers for one of its source objects (its collect
 * and getInitialGlobalCollection methods).
 */
public enum GlobalCollection {
	ROUTESTOP
}
