/*
 * Persistence of States objects through the generic delegate alone; it declares no operations of
 * its own.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.States;
import obvatia.dal.IPersistenceDelegate;

public interface IPDStates extends IPersistenceDelegate<States> {

}
