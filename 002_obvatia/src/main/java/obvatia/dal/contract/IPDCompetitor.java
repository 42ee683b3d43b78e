/*
 * Persistence contract for Competitor objects, adding nothing to the generic delegate.
 */
package obvatia.dal.contract;

import obvatia.bl.contract.Competitor;
import obvatia.dal.IPersistenceDelegate;

public interface IPDCompetitor extends IPersistenceDelegate<Competitor> {

}
